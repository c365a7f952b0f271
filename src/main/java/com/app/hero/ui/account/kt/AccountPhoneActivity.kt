/*
 * Shows the account's bound phone number in masked form and opens a binding screen to change it.
 * onCreate reads the number and area code from the launching intent before initViews, because
 * initViews masks them right away. It then subscribes to a notification whose callback updates
 * both fields and the label, so the set button always forwards the latest values. The subscription
 * is dropped again in onDestroy.
 */
package com.app.hero.ui.account.kt

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.app.hero.ui.R
import com.app.hero.ui.account.BindingTelephoneActivity
import com.app.hero.ui.context.SwipeBackActivity
import com.app.hero.ui.customview.TopBarView
import app.api.NotificationCenter

class AccountPhoneActivity : SwipeBackActivity() {
    private lateinit var topBar: TopBarView
    private lateinit var phoneText: TextView
    private var phone: String? = null
    private var areaCode: String? = null

    fun initViews() {
        topBar = findViewById(R.id.account_phone_topbar)
        topBar.setTitle("\u624b\u673a\u53f7\u7ed1\u5b9a")
        topBar.findViewById<LinearLayout>(R.id.topLeftLayout)
            .setOnClickListener { view: View ->
                onBackClick(
                    view
                )
            }

        phoneText = findViewById(R.id.account_phone_tv)

        phoneText.text = maskPhone(phone, areaCode)

        findViewById<TextView>(R.id.account_phone_set_btn).setOnClickListener { view: View ->
            val intent = Intent(this, BindingTelephoneActivity::class.java)
            // These extras, with the unmasked number and code, configure the binding screen.
            intent.putExtra("isShowPwd", 0)
            intent.putExtra("viewType", 1)
            intent.putExtra("phoneNum", phone)
            intent.putExtra("areaCode", areaCode)
            startActivity(intent)
        }
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Either extra may be missing; a null number leaves the label empty.
        phone = intent.getStringExtra("phone")
        areaCode = intent.getStringExtra("areaCode")

        setContentView(R.layout.account_phone_layout)
        setSwipeBackEnabled(true)
        initViews()
        // The selector string has to match onPhoneNumChanged's name for the by-name call to reach
        // it.
        NotificationCenter.getInstance().addObserver(
            this, "onPhoneNumChanged:",
            "account_phone_changed_2"
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the notification name is passed here, not this instance.
        NotificationCenter.getInstance().removeObserver("account_phone_changed_2")
    }

    // Invoked by name through NotificationCenter with a Pair of (area code, phone number).
    fun onPhoneNumChanged(obj: Any) {
        // Any exception raised while updating is swallowed, and the previous text stays.
        try {
            // Payloads that are not a Pair are ignored; elements that are not Strings become null,
            // and a null number clears the label.
            val parms = obj as? Pair<*, *> ?: return

            val code = parms.first as? String
            // The fields are updated too, so the set button passes the new number and code.
            phone = parms.second as? String
            areaCode = code

            phoneText.text = maskPhone(phone, code)
        } catch (e: Exception) {
        }
    }

    private fun onBackClick(view: View) {
        onBackPressed()
    }

    // Hides the middle digits of the phone number, prefixed with the area code when one is given.
    private fun maskPhone(phone: String?, code: String?): String {
        var maskPhone = ""
        if (phone == null || phone.length <= 0) {
            return maskPhone
        }
        if (code != null) {
            // Lengths 7 to 9 keep two digits at each end, so 1234567 gives 12****67. Lengths of 10
            // or more keep three leading and four trailing digits, so 13812345678 with code 86
            // gives +86 138****5678. Lengths 1 to 6 give an empty string.
            if (phone.length in 7..9) {
                val start = phone.substring(0, 2)
                val last = phone.substring(phone.length - 2)
                maskPhone = "+" + code + " " + start + "****" + last

            } else if (phone.length >= 10) {
                val start = phone.substring(0, 3)
                val last = phone.substring(phone.length - 4)
                maskPhone = "+" + code + " " + start + "****" + last
            }
        } else {
            if (phone.length in 7..9) {
                val start = phone.substring(0, 2)
                val last = phone.substring(phone.length - 2)
                maskPhone = start + "****" + last
            } else if (phone.length >= 10) {
                val start = phone.substring(0, 3)
                val last = phone.substring(phone.length - 4)
                maskPhone = start + "****" + last
            }
        }

        return maskPhone
    }

    /**
     * Back, including the top-bar button through onBackClick, just finishes this activity without
     * calling the superclass handler.
     */
    override fun onBackPressed() {
        finish()
    }
}
