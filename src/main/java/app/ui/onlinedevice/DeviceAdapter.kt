/*
 * Lists devices in a RecyclerView, one row per DeviceInfo. setItems replaces the list and redraws
 * every row, and getItemCount follows its size. onBindViewHolder picks an icon by device type,
 * then either marks the row as the local device or shows an offline button. That button hands the
 * row's DeviceInfo to the DeviceItemListener given at construction.
 */
package app.ui.onlinedevice

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.device.DeviceInfo
import com.app.hero.ui.R

class DeviceAdapter(private var mContext: Context, private var itemClickListener: DeviceItemListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var deviceInfoList: ArrayList<DeviceInfo>? = null
    private inner class DeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var deviceImg: ImageView = itemView.findViewById(R.id.online_device_item_iv)
        var deviceTitle: TextView = itemView.findViewById(R.id.online_device_title_tv)
        var deviceModel: TextView = itemView.findViewById(R.id.online_device_intro_tv)
        var localIsUserd: TextView = itemView.findViewById(R.id.online_device_local_tv)
        var offlineReq: TextView = itemView.findViewById(R.id.online_device_offline_btn)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return DeviceViewHolder(LayoutInflater.from(mContext).inflate(R.layout.activity_online_device_item, parent, false))
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A null list or an out-of-range position leaves the row untouched instead of throwing.
        if (deviceInfoList == null || position >= deviceInfoList!!.size) return
        val mDeviceViewHolder = holder as DeviceViewHolder
        val deviceInfo: DeviceInfo? = deviceInfoList!!.get(position)
        // Type 4 maps to the iPad icon, 6 to the Mac icon, and every other type to the iPhone
        // icon.
        val img = if (deviceInfo!!.type==4) R.drawable.kuro_device_ipad else if(deviceInfo.type==6) R.drawable.kuro_device_mac else R.drawable.kuro_device_iphone
        mDeviceViewHolder.deviceImg.setImageResource(img)
        mDeviceViewHolder.deviceTitle.setText(deviceInfo.getTitle())
        mDeviceViewHolder.deviceModel.setText(deviceInfo.getIntro())
        // A recycled holder may keep a click listener from an earlier non-local row, but the
        // button is hidden here, so it cannot be tapped.
        if (deviceInfo.isLocal) {
            mDeviceViewHolder.localIsUserd.setVisibility(View.VISIBLE)
            mDeviceViewHolder.offlineReq.setVisibility(View.GONE)
        } else {
            mDeviceViewHolder.localIsUserd.setVisibility(View.GONE)
            mDeviceViewHolder.offlineReq.setVisibility(View.VISIBLE)
            // The click passes the DeviceInfo bound at this time, captured by the lambda.
            mDeviceViewHolder.offlineReq.setOnClickListener(View.OnClickListener { itemClickListener?.onItemClick(deviceInfo) })
        }
    }


    fun setItems(deviceInfo: ArrayList<DeviceInfo>?) {
        deviceInfoList = deviceInfo
        // Every row is redrawn, since the whole list reference may have changed.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return if (deviceInfoList != null) deviceInfoList!!.size else 0
    }
}
