package app.login

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment

/**
 * A page shown in place of content that needs a signed-in user: a note and a button that opens
 * the login screens.
 */
class LoginFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            addView(TextView(context).apply {
                text = "登录后即可查看"
                gravity = Gravity.CENTER
            })
            addView(Button(context).apply {
                text = "登录"
                setOnClickListener { ActivityNavigator(requireActivity()).showLogin(false) }
            })
        }
    }
}
