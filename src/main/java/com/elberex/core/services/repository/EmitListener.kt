/*
 * Starts coroutine work either by handing a runnable and listener to a new RunnerEmitter, or by
 * configuring a RunnableEmitBuilder through block and invoking it.
 */
package com.elberex.core.services.repository

inline fun <T> runCoroutineWithEmitter(
    emitListener: EmitListener<T>,
    noinline runnable: suspend (emit: EmitListener<T>) -> T
) {
    RunnerEmitter<T>().run(emitListener, runnable)
}

inline fun <T> runCoroutine(block: RunnableEmitBuilder<T>.() -> Unit) {
    return RunnableEmitBuilder<T>().apply(block).invoke()
}
