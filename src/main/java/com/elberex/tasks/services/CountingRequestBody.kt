/*
 * Wraps a request body so that writing it reports progress. Each chunk written into the sink adds
 * to a running count, which is passed to the listener with the total length.
 */
package com.elberex.tasks.services

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Okio

/** A body that tells the listener how many of its bytes are written, as they are written. */
class CountingRequestBody(private val body: RequestBody, private val listener: ProgressListener) : RequestBody() {
    interface ProgressListener {
        fun onRequestProgress(bytesWritten: Long, contentLength: Long)
    }

    override fun contentType(): MediaType? = body.contentType()

    override fun contentLength() = body.contentLength()

    override fun writeTo(sink: BufferedSink) {
        var written = 0L
        val counting = object : ForwardingSink(sink) {
            override fun write(source: Buffer, byteCount: Long) {
                super.write(source, byteCount)
                written += byteCount
                // The count runs for one writeTo call and starts again from 0 if the body is
                // written again.
                listener.onRequestProgress(written, contentLength())
            }
        }.let { Okio.buffer(it) }
        body.writeTo(counting)
        // Flushing pushes the buffered bytes through the counting sink before writeTo returns, so
        // the last chunk is written and reported.
        counting.flush()
    }
}
