/*
 * Shows one RoomInfo as a dialog whose layout is built in code. onCreate stacks a circular picture
 * loaded with Glide, then text lines made by the text helper with their own size and colour. Where
 * RoomInfo has two fields for one thing, the first non-null wins: headUrl over iconUrl, roomName
 * over name, roomCode over roomId. Lines for number, owner, intro and notice are added only when
 * their value is non-empty. Last, the window is made transparent and fixed at 300dp wide.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.gift2.RoomInfo
import com.app.hero.ui.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/** Card with a room's picture, name, number, owner, introduction and notice; a tap outside closes it. */
class RoomDetailDialog(context: Context, private val roomInfo: RoomInfo) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before any content is set, so this comes before
        // super.onCreate and setContentView; a later call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        val density = context.resources.displayMetrics.density
        val pad = (16 * density).toInt()
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(pad, pad, pad, pad)
            setBackgroundColor(Color.WHITE)
        }
        val picSize = (72 * density).toInt()
        val picture = ImageView(context)
        root.addView(picture, LinearLayout.LayoutParams(picSize, picSize))
        // Glide is bound to the picture view so the load follows that view; the default icon shows
        // while loading.
        Glide.with(picture)
            .load(roomInfo.headUrl ?: roomInfo.iconUrl)
            .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.user_default_icon))
            .into(picture)

        // The name line is added even when both name fields are null, leaving an empty padded
        // line.
        root.addView(text(roomInfo.roomName ?: roomInfo.name, 17f, Color.rgb(0x33, 0x33, 0x33)))
        val number = roomInfo.roomCode ?: roomInfo.roomId
        if (!number.isNullOrEmpty()) {
            // The number fills the format argument of the string resource.
            root.addView(text(context.getString(R.string.live_room_id_str2, number), 13f, Color.GRAY))
        }
        if (!roomInfo.nickName.isNullOrEmpty()) {
            root.addView(text(roomInfo.nickName, 14f, Color.rgb(0x66, 0x66, 0x66)))
        }
        roomInfo.intro?.takeIf { it.isNotEmpty() }?.let {
            // The intro is parsed as HTML so its tags render as styling; this overload of fromHtml
            // needs API 24.
            root.addView(text(Html.fromHtml(it, Html.FROM_HTML_MODE_LEGACY), 14f, Color.rgb(0x66, 0x66, 0x66)))
        }
        roomInfo.post?.takeIf { it.isNotEmpty() }?.let {
            root.addView(text(it, 13f, Color.rgb(0x99, 0x99, 0x99)))
        }
        setContentView(root)
        setCanceledOnTouchOutside(true)
        // A transparent window background drops the dialog's own frame so only the white root
        // shows; at density 3.0 the width is 900px.
        window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout((300 * density).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    private fun text(value: CharSequence?, sp: Float, color: Int) = TextView(context).apply {
        text = value
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sp)
        setTextColor(color)
        gravity = Gravity.CENTER
        // The 6dp top padding spaces each line from the one above it.
        setPadding(0, (6 * context.resources.displayMetrics.density).toInt(), 0, 0)
    }
}
