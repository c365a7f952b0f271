/*
 * Passes main-thread messages to a callback along with a target held only weakly, so queued
 * messages stop reaching code once the target is collected. The builder creates the handler, sets
 * the callback and exposes it through its handler property.
 */
package app.async

import android.os.Handler
import android.os.Looper
import android.os.Message
import app.message.MessageHandler
import java.lang.ref.WeakReference

class WeakHandler<WeakTarget>(target: WeakTarget) : Handler(Looper.getMainLooper()) {
	private val weakTarget: WeakReference<WeakTarget> = WeakReference(target)
	private var handleCallback: MessageHandler<WeakTarget>? = null

	override fun handleMessage(msg: Message) {
		val target = weakTarget.get() ?: return

		// With no callback set, the message is consumed silently.
		handleCallback?.handleMessage(target, msg)
	}

	class Builder<WeakTarget>(target: WeakTarget) {
		val handler = WeakHandler(target)

		fun withCallback(handle: MessageHandler<WeakTarget>?)
			= handler.apply { handleCallback = handle }.let { this }
	}

	companion object {
		fun <WeakTarget> create(target: WeakTarget)
			= Builder(target)
	}
}
