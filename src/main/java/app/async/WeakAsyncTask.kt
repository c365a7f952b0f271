package app.async

import app.callback.Action
import app.callback.AsyncDoneCallback
import app.callback.TaskCallback
import java.lang.ref.WeakReference
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WeakAsyncTask<WeakTarget, Result> (
	target: WeakTarget?
) {
	private val weakTarget: WeakReference<WeakTarget?> = WeakReference(target)
	private var callback: AsyncDoneCallback<WeakTarget, Result>? = null
	private var preExecute: TaskCallback<WeakTarget>? = null
	lateinit var asyncExec: Action<WeakTarget, Result>
	lateinit var scope: CoroutineScope

	private var started = false
	private var executed = false

	// Runs preExecute on the main thread, then the work. A preExecute that shows progress may also
	// call execute from its progress callback; the work still runs only once.
	private fun launch() {
		if (started) return
		started = true
		// Each start creates a fresh scope. The SupervisorJob keeps one failed child from
		// cancelling the scope.
		scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

		scope.launch(Dispatchers.Main) {
			try {
				// If the target is gone by dispatch time, nothing runs, including preExecute and
				// the callback.
				val target = weakTarget.get() ?: return@launch
				preExecute?.onPreExecute(target)
			} catch (e: Exception) {
				e.printStackTrace()
			}
			runWork()
		}
	}

	/**
	 * Callers use this two ways: at the end of a builder chain it starts the task, and from the
	 * cancel callback of the progress shown by preExecute it cancels the running task.
	 */
	fun execute() {
		if (!started) launch() else cancel()
	}

	// Runs asyncExec on the IO dispatcher and hands the result back on the main thread, once.
	private fun runWork() {
		if (executed) return
		executed = true
		scope.launch(Dispatchers.Main) {
			try {
				// From here on, the local holds a strong reference to the target until the work ends.
				val target = weakTarget.get() ?: return@launch
				val result = withContext(Dispatchers.IO) {
					// Without asyncExec, or when it throws, the result is null, and the callback is still invoked.
					try {
						if (this@WeakAsyncTask::asyncExec.isInitialized) asyncExec.execute(target) else null
					} catch (e: CancellationException) {
						throw e
					} catch (e: Exception) {
						e.printStackTrace()
						null
					}
				}
				callback?.onDone(target, result)
			} catch (e: Exception) {
				e.printStackTrace()
			}
		}
	}

	/**
	 * This reads the lateinit scope, so it throws if start was never called. Clearing the
	 * reference stops a not-yet-dispatched launch at its target check.
	 */
	fun cancel() {
		weakTarget.clear()
		scope.cancel()
	}

	class Builder<WeakTarget, Result> (target: WeakTarget) {
		private val task = WeakAsyncTask<WeakTarget, Result>(target)

		fun withAsyncExec(asyncExec: Action<WeakTarget, Result>) = task.apply {
			this.asyncExec = asyncExec
		}.let { this }

		fun withCallback(asyncDone: AsyncDoneCallback<WeakTarget, Result>?) = task.apply {
			this.callback = asyncDone
		}.let { this }

		fun withPreExecute(preExecute: TaskCallback<WeakTarget>?) = task.apply {
			this.preExecute = preExecute
		}.let { this }

		fun start() = task.launch()

		fun execute() = task.execute()

		// The same steps under the names other callers use.
		fun launch() = task.launch()

		fun doInBackground(asyncExec: Action<WeakTarget, Result>) = withAsyncExec(asyncExec)

		fun background(asyncExec: Action<WeakTarget, Result>) = withAsyncExec(asyncExec)

		fun asyncExec(asyncExec: Action<WeakTarget, Result>) = withAsyncExec(asyncExec)

		fun setAsyncExec(asyncExec: Action<WeakTarget, Result>) = withAsyncExec(asyncExec)

		fun setBackground(asyncExec: Action<WeakTarget, Result>) = withAsyncExec(asyncExec)

		fun onResult(asyncDone: AsyncDoneCallback<WeakTarget, Result>?) = withCallback(asyncDone)

		fun setCallback(asyncDone: AsyncDoneCallback<WeakTarget, Result>?) = withCallback(asyncDone)

		fun onPostExecute(asyncDone: AsyncDoneCallback<WeakTarget, Result>?) = withCallback(asyncDone)

		fun preExecute(preExecute: TaskCallback<WeakTarget>?) = withPreExecute(preExecute)

		fun onPreExecute(preExecute: TaskCallback<WeakTarget>?) = withPreExecute(preExecute)

		fun setPreExecute(preExecute: TaskCallback<WeakTarget>?) = withPreExecute(preExecute)

		fun onPrepare(preExecute: TaskCallback<WeakTarget>?) = withPreExecute(preExecute)

		fun onStart(preExecute: TaskCallback<WeakTarget>?) = withPreExecute(preExecute)

		fun cancel() {
			task.cancel()
		}
	}

	companion object {
		fun <WeakTarget, Result> create2(target: WeakTarget)
			= Builder<WeakTarget, Result>(target)
		fun <WeakTarget, Result> create(target: WeakTarget) = create2<WeakTarget, Result>(target)
		fun <WeakTarget, Result> with(target: WeakTarget) = create2<WeakTarget, Result>(target)
		fun <WeakTarget, Result> runAsync(target: WeakTarget) = create2<WeakTarget, Result>(target)
		fun <WeakTarget, Result> of(target: WeakTarget) = create2<WeakTarget, Result>(target)
		fun <WeakTarget, Result> builder(target: WeakTarget) = create2<WeakTarget, Result>(target)
		fun <WeakTarget, Result> newBuilder(target: WeakTarget) = create2<WeakTarget, Result>(target)
	}
}
