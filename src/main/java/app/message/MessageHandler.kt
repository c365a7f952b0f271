/*
 * Contract for handling an android.os.Message together with a target of type WeakTarget.
 */
package app.message

import android.os.Message

interface MessageHandler<WeakTarget> {
    fun handleMessage(target:WeakTarget, message: Message)
}
