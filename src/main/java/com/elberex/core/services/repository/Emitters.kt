package com.elberex.core.services.repository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Where emitted data came from. */
enum class Source { NETWORK, DATABASE }

/** Hears how a piece of work goes: onStart, then onSuccess or onError, then onCompleted. */
interface EmitListener<T> {
    suspend fun onStart()
    suspend fun onSuccess(data: T, source: Source)
    suspend fun onError(error: Throwable)
    suspend fun onCompleted()
}

/** Builds an EmitListener from blocks, which may suspend; a block not given does nothing. */
open class EmitBuilder<T> {
    private var start: suspend () -> Unit = {}
    private var success: suspend (T, Source) -> Unit = { _, _ -> }
    private var error: suspend (Throwable) -> Unit = {}
    private var completed: suspend () -> Unit = {}

    fun onStart(block: suspend () -> Unit) = apply { start = block }

    fun onSuccess(block: suspend (T, Source) -> Unit) = apply { success = block }

    fun onSuccess(block: suspend (T) -> Unit) = apply { success = { data, _ -> block(data) } }

    fun onError(block: suspend (Throwable) -> Unit) = apply { error = block }

    fun onCompleted(block: suspend () -> Unit) = apply { completed = block }

    open fun build(): EmitListener<T> = object : EmitListener<T> {
        override suspend fun onStart() = deliver { start() }
        override suspend fun onSuccess(data: T, source: Source) = deliver { success(data, source) }
        override suspend fun onError(error: Throwable) = deliver { this@EmitBuilder.error(error) }
        override suspend fun onCompleted() = deliver { completed() }
    }

    protected open suspend fun deliver(block: suspend () -> Unit) = block()
}

/** An EmitBuilder whose blocks run on the main thread. */
class MainThreadEmitBuilder<T> : EmitBuilder<T>() {
    override suspend fun deliver(block: suspend () -> Unit) = withContext(Dispatchers.Main) { block() }
}

/** Runs a suspending block in the background and tells the listener how it went. */
class RunnerEmitter<T> {
    fun run(emitListener: EmitListener<T>, runnable: suspend (emit: EmitListener<T>) -> T) {
        CoroutineScope(Dispatchers.IO).launch {
            emitListener.onStart()
            runCatching { runnable(emitListener) }
                .onSuccess { emitListener.onSuccess(it, Source.NETWORK) }
                .onFailure { emitListener.onError(it) }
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

/** Maps one model to another. */
interface Mapper<F, T> {
    fun map(from: F): T
}

/**
 * Sends what the device holds to the server: reads the database model (getFromDatabase), maps it
 * to what is sent, sends it (addToNetwork), maps the answer back and stores it (addToDatabase).
 * The listener hears the stored model, or the error, which onError hears first.
 */
abstract class SendRepository<N, S, D>(
    private val networkToDatabase: Mapper<N, D>,
    private val databaseToSend: Mapper<D, S>
) {
    abstract suspend fun getFromDatabase(args: Array<Any?>): D

    abstract suspend fun addToNetwork(model: S): N

    abstract suspend fun addToDatabase(model: D)

    abstract fun onError(error: Throwable)

    suspend fun sendData(emitter: EmitListener<D>, vararg args: Any?) {
        emitter.onStart()
        runCatching {
            val sent = networkToDatabase.map(addToNetwork(databaseToSend.map(getFromDatabase(arrayOf(*args)))))
            addToDatabase(sent)
            sent
        }.onSuccess {
            emitter.onSuccess(it, Source.NETWORK)
        }.onFailure {
            onError(it)
            emitter.onError(it)
        }
        emitter.onCompleted()
    }
}
