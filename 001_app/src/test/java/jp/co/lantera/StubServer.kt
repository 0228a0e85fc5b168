package jp.co.lantera

import java.io.File
import java.io.IOException
import java.net.InetSocketAddress
import java.security.cert.CertificateException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import javax.net.ssl.SSLException
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

/**
 * テスト用: アプリのバックエンドと SDK のサーバーの代役 (stubs/server/server.py) を子プロセスで起動する。
 * コードのホスト名は -Djdk.net.hosts.file で 127.0.0.1 を指し、証明書は -Djavax.net.ssl.trustStore で信頼される
 * (pom.xml の surefire 設定、ファイルは build/prepare.py が -Dstub.dir に作る)。テストは @Before で start() を呼ぶ。
 */
object StubServer {
    private const val PORT = 443

    private val root = File(System.getProperty("project.root") ?: System.getProperty("user.dir"))
    private val stubDir = File(System.getProperty("stub.dir") ?: File(root, "target/stub").path)
    // 前回のサーバーの pid (別のクラスローダーや異常終了した JVM が起動したものも止めるため、ファイルに残す)
    private val pidFile = File(stubDir, "server.pid")
    private var process: Process? = null
    private var hookAdded = false
    // 入れ子になった hold の数
    private var held = 0

    /**
     * 新しい状態でサーバーを起動し、TLS 接続を受け付けるまで待つ (動いているサーバーは先に止める)。
     * settings は server.py の --set にそのまま渡す (例: "app.maintenance=true")。
     */
    @Synchronized
    fun start(vararg settings: String) {
        stop()
        val command = mutableListOf(
            "python3", File(root, "stubs/server/server.py").path,
            "--cert", File(stubDir, "cert.pem").path, "--key", File(stubDir, "key.pem").path, "--port", PORT.toString()
        )
        settings.forEach { command += listOf("--set", it) }
        val log = File(stubDir, "server.log")
        val started = ProcessBuilder(command).redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.appendTo(log)).start()
        process = started
        pidFile.writeText(started.pid().toString())
        if (!hookAdded) {
            Runtime.getRuntime().addShutdownHook(Thread { stop() })
            hookAdded = true
        }

        val deadline = System.currentTimeMillis() + 15_000
        while (!acceptsTls()) {
            if (!started.isAlive) {
                throw IllegalStateException("stub server exited (${started.exitValue()}), see $log")
            }
            if (System.currentTimeMillis() > deadline) {
                stop()
                throw IllegalStateException("stub server did not answer on port $PORT, see $log")
            }
            Thread.sleep(50)
        }
    }

    /** 起動したサーバーを止める。 */
    @Synchronized
    fun stop() {
        process?.destroy()
        val pid = if (pidFile.exists()) pidFile.readText().trim().toLongOrNull() else null
        pid?.let { ProcessHandle.of(it).orElse(null) }
            ?.takeIf { it.info().commandLine().orElse("").contains("server.py") }
            ?.let { handle ->
                handle.destroy()
                try {
                    handle.onExit().get(5, TimeUnit.SECONDS)
                } catch (e: TimeoutException) {
                    handle.destroyForcibly()
                    handle.onExit().get(5, TimeUnit.SECONDS)
                }
            }
        process?.waitFor(5, TimeUnit.SECONDS)
        process = null
        pidFile.delete()
    }

    /** block の間、動いているサーバーを一時停止する (接続は受け付けたまま、答えは block の後)。 */
    fun <T> hold(block: () -> T): T {
        val pid = process?.pid() ?: return block()
        fun signal(name: String) = ProcessBuilder("sh", "-c", "kill -$name $pid").start().waitFor()
        // 入れ子の hold では、一番外の block が終わるまで止めておく
        if (held++ == 0) signal("STOP")
        try {
            return block()
        } finally {
            if (--held == 0) signal("CONT")
        }
    }

    /** TLS の握手まで済めば true。接続できなければ false、証明書が信頼されなければ例外。 */
    private fun acceptsTls(): Boolean {
        try {
            (SSLSocketFactory.getDefault().createSocket() as SSLSocket).use { socket ->
                socket.connect(InetSocketAddress("127.0.0.1", PORT), 1000)
                socket.soTimeout = 5000
                socket.startHandshake()
            }
            return true
        } catch (e: SSLException) {
            if (generateSequence<Throwable>(e) { it.cause }.any { it is CertificateException }) {
                throw IllegalStateException("stub server certificate is not trusted (javax.net.ssl.trustStore)", e)
            }
            return false
        } catch (e: IOException) {
            return false
        }
    }
}
