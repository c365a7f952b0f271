/*
 * Callback for a device row's offline button, receiving that row's DeviceInfo.
 */
package app.ui.onlinedevice

import app.device.DeviceInfo

interface DeviceItemListener {
    /**
     * 设备列表 item 中下线按钮的点击事件
     */
    fun onItemClick(deviceInfo: DeviceInfo?)
}
