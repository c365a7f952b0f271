/*
 * Menu fragment offering photo, camera, gift and file items. Each tap is forwarded as a numeric
 * type code to a weakly held SendMsgListener.
 */
package app.chat.message

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.app.hero.ui.R
import java.lang.ref.WeakReference

/**
 * When family is true, the gift item is hidden and gets no click handler.
 */
class SendMsgMenuFragment(private val family: Boolean = false) : Fragment(), View.OnClickListener {
    /**
     * Weak, so once the listener is unreachable, taps do nothing.
     */
    private var listener: WeakReference<SendMsgListener>? = null
    private var rootView: View? = null

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View? {
        // Stored so that onViewCreated can look up the menu items.
        this.rootView =
            layoutInflater.inflate(R.layout.msg_content_send_other_layout, viewGroup, false)
        return this.rootView
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        this.rootView?.findViewById<LinearLayout?>(R.id.send_msg_photo)
            ?.setOnClickListener(this)

        this.rootView?.findViewById<LinearLayout?>(R.id.send_msg_camera)
            ?.setOnClickListener(this)

        if (this.family) {
            this.rootView?.findViewById<LinearLayout?>(R.id.send_msg_gift)?.setVisibility(View.GONE)
        } else {
            this.rootView?.findViewById<LinearLayout?>(R.id.send_msg_gift)
                ?.setOnClickListener(this)
        }
        this.rootView?.findViewById<LinearLayout?>(R.id.send_msg_file)
            ?.setOnClickListener(this)
    }

    /**
     * Maps item ids to codes: photo 1, camera 2, gift 3, file 4; any other id is ignored. Example:
     * tapping the file item calls onSendTypeSelected(4).
     */
    override fun onClick(view: View?) {
        if (view != null) {
            when (view.getId()) {
                R.id.send_msg_camera -> this.listener?.get()?.onSendTypeSelected(2)
                R.id.send_msg_file -> this.listener?.get()?.onSendTypeSelected(4)
                R.id.send_msg_gift -> this.listener?.get()?.onSendTypeSelected(3)
                R.id.send_msg_photo -> this.listener?.get()?.onSendTypeSelected(1)
                else -> {}
            }
        }
    }

    /**
     * Until this is called the field is null and taps are dropped.
     */
    fun setListener(listener: SendMsgListener) {
        this.listener = WeakReference<SendMsgListener>(listener)
    }
}
