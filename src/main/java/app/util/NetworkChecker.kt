package app.util

import app.network.ServerHost
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

/**
 * Measures the server hosts the config names: a ping (TCP connect time to port 80) and a speed
 * test (time to fetch the host's root page), each repeated [ValueHolder.count] times, both to the
 * server that the server setting names in place of the host. The best time per host, in ms, is
 * kept; -1 marks a host that never answered.
 */
class NetworkChecker private constructor() {
    private val executor = Executors.newFixedThreadPool(4)
    private val pingTimes = ConcurrentHashMap<String, Long>()
    private val loadTimes = ConcurrentHashMap<String, Long>()

    fun startPing(hosts: List<ValueHolder>) {
        for (host in hosts) {
            executor.execute { pingTimes[host.label] = best(host.count) { connectTime(host.label) } }
        }
    }

    fun startSpeedTest(hosts: List<ValueHolder>) {
        for (host in hosts) {
            executor.execute { loadTimes[host.label] = best(host.count) { loadTime(host.label) } }
        }
    }

    fun getPingTime(host: String): Long = pingTimes[host] ?: -1

    fun getLoadTime(host: String): Long = loadTimes[host] ?: -1

    private fun best(count: Int, probe: () -> Long): Long {
        var best = -1L
        repeat(count.coerceAtLeast(1)) {
            val time = probe()
            if (time >= 0 && (best < 0 || time < best)) best = time
        }
        Logger.log("NetworkChecker", "best time $best")
        return best
    }

    private fun connectTime(host: String): Long = try {
        val start = System.currentTimeMillis()
        val server = URL(ServerHost.apply("http://$host/"))
        Socket().use { it.connect(InetSocketAddress(server.host, if (server.port < 0) 80 else server.port), TIMEOUT_MS) }
        System.currentTimeMillis() - start
    } catch (e: Exception) {
        -1
    }

    private fun loadTime(host: String): Long = try {
        val start = System.currentTimeMillis()
        val connection = URL(ServerHost.apply("http://$host/")).openConnection() as HttpURLConnection
        connection.connectTimeout = TIMEOUT_MS
        connection.readTimeout = TIMEOUT_MS
        connection.inputStream.use { it.readBytes() }
        connection.disconnect()
        System.currentTimeMillis() - start
    } catch (e: Exception) {
        -1
    }

    companion object {
        private const val TIMEOUT_MS = 5000
        private val instance by lazy { NetworkChecker() }

        fun get(): NetworkChecker = instance
    }
}
