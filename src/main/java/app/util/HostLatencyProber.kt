/*
 * Measures TCP connect time to port 80 of a host, repeated a given number of times. probeHosts
 * resolves the name once on the IO dispatcher, then runs probeHost one attempt after another with
 * a 500 ms pause between them. Each attempt yields a PingResult carrying either a latency in
 * milliseconds or a negative error code with a message. Results come back in probe order.
 */
package app.util

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import kotlin.jvm.JvmStatic

object HostLatencyProber {
    private fun isIpv4Address(host: String): Boolean {
        try {
            // Throws if the host cannot be resolved
            InetAddress.getByName(host)

            // A literal IPv4 address has four numeric parts in 0..255
            val parts = host.split(".")
            if (parts.size != 4) {
                return false
            }

            for (part in parts) {
                val p = part.toIntOrNull() ?: return false
                if (p !in 0..255) {
                    return false
                }
            }
            return true
        } catch (ignored: Throwable) {
            return false
        }
    }

    private suspend fun probeHost(host: String, resolvedIP: String?, timeout: Double): PingResult {
        // When resolution failed, the raw host is passed on, so the socket address resolves it
        // again on its own.
        val ip = resolvedIP ?: host
        // The clock starts before the dispatcher switch, so the measured latency includes the
        // thread hop as well as the connect.
        val start = System.nanoTime()

        try {
            // Use withContext to move blocking network operation to IO thread
            return withContext(Dispatchers.IO) {
                val socket = Socket()
                try {
                    // Use a timeout
                    socket.connect(
                        InetSocketAddress(ip, 80),
                        (timeout * 1000).toInt()
                    )

                    val end = System.nanoTime()
                    val latencyMs = (end - start) / 1_000_000.0
                    PingResult(host, ip, latencyMs, 0, null)
                } finally {
                    try {
                        socket.close()
                    } catch (ignored: Throwable) {
                    }
                }
            }
        } catch (e: Exception) {
            val msg = e.message ?: ""
            // withContext rethrows failures from the IO block, and they land here. Code -2 marks
            // messages that mention timing out and -1 marks any other failure; both leave the
            // latency null.
            val isTimeout = msg.contains("timed out", ignoreCase = true)
            return if (isTimeout) {
                PingResult(host, ip, null, -2, "连接超时")
            } else {
                PingResult(host, ip, null, -1, "连接失败: " + e.message)
            }
        }
    }

    @JvmStatic
    suspend fun probeHosts(domain: String, count: Int, timeout: Double): List<PingResult> {
        // A count of zero or less returns at once, without any DNS lookup.
        if (count <= 0) return emptyList()

        // Resolve the host once
        val resolvedIP = withContext(Dispatchers.IO) {
            try {
                if (isIpv4Address(domain)) domain else InetAddress.getByName(domain).hostAddress
            } catch (ignored: Throwable) {
                // A null resolvedIP makes every probe hand the domain itself to the socket.
                null
            }
        }


        val results: MutableList<PingResult> = ArrayList(count)

        // Sequential probes add (count − 1) × 500 ms of pauses; for example, count 3 adds 1000 ms.
        for (i in 0..<count) {
            results.add(probeHost(domain, resolvedIP, timeout))
            // Pause 500 ms between probes
            if (i < count - 1) {
                delay(500)
            }
        }

        return results
    }
}
