/*
 * Streams an HTTP response body into a segment file, then moves that file onto the temporary
 * download file once the whole body is written. writeBody gets the paths and length through
 * ResponseHolder, reports progress as (total, done), copies the body in chunkSize reads on the IO
 * dispatcher, and returns 0 on success or 1 if its coroutine was cancelled.
 */
package app.download

import okio.buffer
import okio.sink
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import okhttp3.ResponseBody
import retrofit2.Response

class BodyDownloader : TransferBase() {
    companion object {}
    
    override suspend fun writeBody(
        service: ProtocolService, outcome: Response<ResponseBody>, progress: (suspend (Long, Long) -> Unit)?
    ): Int {
        val tmpFile = ResponseHolder.tmpFile(service)
        val segmentFile = ResponseHolder.segmentFile(tmpFile)
        
        ResponseHolder.prepare(service)
        val length = ResponseHolder.contentLength(outcome)
        body = ResponseHolder.bodyOf(outcome)
        
        // An unbounded transfer reports -1 as its total until the stream ends.
        total = if (isUnbounded) -1 else length
        with(ResponseHolder) { segmentFile.initialize() }
        progress?.invoke(total, done)
        
        val data = outcome.body() ?: throw RuntimeException("Response body is NULL")
        return coroutineScope {
            async(Dispatchers.IO) {
                segmentFile.sink().use { rawSink ->
                    rawSink.buffer().use { sink ->
                        sink.buffer.use { buffer ->
                            data.source().use { source ->
                                var read = source.read(buffer, chunkSize)
                                // Each pass counts and reports the chunk just read, reads the next
                                // one and flushes complete buffered segments; a -1 read ends the
                                // loop.
                                while (true) {
                                    if (read == -1L) {
                                        if (isUnbounded) {
                                            // For example, an unbounded body ending after 5000
                                            // bytes gets a final report of (5000, 5000).
                                            total = done
                                            progress?.invoke(total, done)
                                        }
                                        break
                                    }
                                    // 1 signals that the scope was cancelled before the body was fully written
                                    if (!isActive) {
                                        return@async 1
                                    }
                                    done += read
                                    progress?.invoke(total, done)
                                    read = source.read(buffer, chunkSize)
                                    sink.emitCompleteSegments()
                                }
                            }
                        }
                    }
                }
                // Checked again after the streams close, so a cancelled copy is never moved onto
                // the temporary file.
                if (!isActive) {
                    return@async 1
                }
                service.fileSystem().move(segmentFile, tmpFile)
                return@async 0
            }
        }.await()
    }
}
