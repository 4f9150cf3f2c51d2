package com.elberex.core.services.repository

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Where emitted data came from. */
enum class Source { NETWORK, DATABASE }

/** Hears how a piece of work goes: onStart, then onSuccess or onError, then onCompleted. */
interface EmitListener<T> {
    fun onStart()
    fun onSuccess(data: T, source: Source)
    fun onError(error: Throwable)
    fun onCompleted()
}

/** Builds an EmitListener from blocks; a block not given does nothing. */
open class EmitBuilder<T> {
    private var start: () -> Unit = {}
    private var success: (T, Source) -> Unit = { _, _ -> }
    private var error: (Throwable) -> Unit = {}
    private var completed: () -> Unit = {}

    fun onStart(block: () -> Unit) = apply { start = block }

    fun onSuccess(block: (T, Source) -> Unit) = apply { success = block }

    fun onSuccess(block: (T) -> Unit) = apply { success = { data, _ -> block(data) } }

    fun onError(block: (Throwable) -> Unit) = apply { error = block }

    fun onCompleted(block: () -> Unit) = apply { completed = block }

    open fun build(): EmitListener<T> = object : EmitListener<T> {
        override fun onStart() = deliver { start() }
        override fun onSuccess(data: T, source: Source) = deliver { success(data, source) }
        override fun onError(error: Throwable) = deliver { this@EmitBuilder.error(error) }
        override fun onCompleted() = deliver { completed() }
    }

    protected open fun deliver(block: () -> Unit) = block()
}

/** An EmitBuilder whose listener is called on the main thread. */
class MainThreadEmitBuilder<T> : EmitBuilder<T>() {
    private val handler = Handler(Looper.getMainLooper())

    override fun deliver(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else handler.post(block)
    }
}

/** Runs a suspending block in the background and tells the listener how it went. */
class RunnerEmitter<T> {
    fun run(emitListener: EmitListener<T>, runnable: suspend (emit: EmitListener<T>) -> T) {
        CoroutineScope(Dispatchers.IO).launch {
            emitListener.onStart()
            try {
                emitListener.onSuccess(runnable(emitListener), Source.NETWORK)
            } catch (e: Exception) {
                emitListener.onError(e)
            }
            emitListener.onCompleted()
        }
    }
}

/** An EmitBuilder that also holds the block to run; invoke runs it through a RunnerEmitter. */
class RunnableEmitBuilder<T> : EmitBuilder<T>() {
    private var runnable: (suspend (emit: EmitListener<T>) -> T)? = null

    fun run(block: suspend (emit: EmitListener<T>) -> T) = apply { runnable = block }

    operator fun invoke() {
        RunnerEmitter<T>().run(build(), runnable ?: return)
    }
}
