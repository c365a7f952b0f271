/*
 * Returns true when the caller should stop: either the activity can no longer show UI, or result
 * is null and an error dialog was shown.
 */
package com.app.hero.ui.live.kt

import app.dialog.ConfirmDialog
import com.app.hero.ui.context.BaseActivity

fun showErrorIfEmpty(activity: BaseActivity?, result : Any?) : Boolean{
    // Returns before dismissProgress, so no UI call is made on a finishing or destroyed activity.
    if (null == activity || activity.isFinishing || activity.destroyed) {
        return true
    }
    // The progress indicator is dismissed whether or not the result is null.
    activity.dismissProgress()
    if (null == result) {
        val dialog = ConfirmDialog(activity, null, true)
        dialog.setTitle("温馨提示")
        dialog.setMessage("发生错误，请稍候重试")
        dialog.setCancelable(true, true)
        dialog.setPositiveButton("确认", null)
        dialog.show()
        return true
    }
    return false
}
