/*
 * Logs each HTTP exchange in an OkHttp chain to the Android log and masks credentials first. If
 * the app is not in debug mode or level is NONE, intercept passes the request through without
 * logging. Otherwise it logs the request and proceeds. It then logs either the response with its
 * elapsed time, or the exception, which it rethrows. Because the enum is ordered NONE < BASIC <
 * HEADERS < BODY, each log method adds detail with a >= check on level.
 */
package com.gartelix.core.network.interceptor

import android.util.Log
import com.gartelix.modulehome.abc.AppConfig
import okio.Buffer
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit

class LoggingInterceptor : Interceptor {

    // 定义日志级别
    var level: Level = Level.BODY

    // 定义敏感 Header 集合
    private val sensitiveKeys = setOf("Authorization", "Cookie", "password", "token")

    enum class Level { NONE, BASIC, HEADERS, BODY }

    override fun intercept(chain: Interceptor.Chain): Response {
        // 仅在 Debug 模式下输出
        if (!AppConfig.isDebug() || level == Level.NONE) {
            return chain.proceed(chain.request())
        }

        val request = chain.request()
        val startTime = System.nanoTime()

        // 1. 请求日志：脱敏处理
        logRequest(request)

        // The exception is logged and then rethrown unchanged, so callers see the same failure
        // they would see without this interceptor.
        val response = try {
            chain.proceed(request)
        } catch (e: Exception) {
            logException(e, chain)
            throw e
        }

        val duration = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startTime)

        // 2. 响应日志
        return logResponse(response, duration)
    }

    private fun logRequest(request: Request) {
        val sb = StringBuilder().apply {
            append("\n---------- Request Start ----------\n")
            append("Method: ${request.method}\n")
            append("URL: ${redactUrl(request.url.toString())}\n") // URL 脱敏

            if (level >= Level.HEADERS) {
                append("Headers:\n")
                request.headers.forEach { header ->
                    append(" ${redactHeader(header.first, header.second)}\n")
                }
            }

            if (level >= Level.BODY && request.body != null) {
                val buffer = Buffer().apply {
                    request.body?.writeTo(this)
                }
                val bodyString = buffer.readUtf8()
                append("Body:\n${redactBody(bodyString)}\n")
            }
            append("---------- Request End ----------")
        }
        Log.d("NETWORK", sb.toString())
    }

    private fun logResponse(response: Response, duration: Long): Response {
        val sb = StringBuilder().apply {
            append("\n---------- Response Start ----------\n")
            append("Status: ${response.code} ${response.message}\n")
            append("Time: ${duration}ms\n")
            append("URL: ${redactUrl(response.request.url.toString())}\n")

            if (level >= Level.HEADERS) {
                append("Headers:\n")
                response.headers.forEach { header ->
                    append(" ${redactHeader(header.first, header.second)}\n")
                }
            }

            if (level >= Level.BODY) {
                val responseBody = response.body
                val source = responseBody?.source()
                // Asks the source to buffer the whole body, so the clone below holds all of it.
                source?.request(Long.MAX_VALUE)
                val buffer = source?.buffer
                val contentType = responseBody?.contentType()
                val charset = contentType?.charset(Charset.forName("UTF-8")) ?: Charset.forName("UTF-8")

                append("Body:\n")
                // 限制输出长度
                if (responseBody != null && buffer != null) {
                    // Reads from a clone so the response's own buffer is not consumed and the
                    // caller can still read the body.
                    val redactedBody = redactBody(buffer.clone().readString(charset))
                    // Keeps the first 4096 characters of the redacted text; a 5000-character body
                    // prints 4096 and reports 904 more.
                    append(redactedBody.take(4096)) // 仅打印前 4K
                    if (redactedBody.length > 4096) append("\n--- [Body truncated ${redactedBody.length - 4096} bytes] ---")
                    append("\n")
                }
            }
            append("---------- Response End ----------")
        }
        Log.d("NETWORK", sb.toString())
        return response
    }

    // --- 敏感信息脱敏工具 ---

    private fun redactHeader(name: String, value: String): String {
        return if (sensitiveKeys.any { name.contains(it, ignoreCase = true) }) {
            "$name: ******" // 掩码替换
        } else {
            "$name: $value"
        }
    }

    private fun redactUrl(url: String): String {
        // 隐藏 URL 的全部查询参数
        return url.split('?').first() + if (url.contains('?')) "?...[query_redacted]" else ""
    }

    /**
     * Masks only non-empty, double-quoted values of keys named exactly password or token. For
     * example, "token": "abc" becomes "token": ******, and the quotes around the value are
     * dropped. replaceAfter cuts at the first colon, which is the one after the key.
     */
    private fun redactBody(body: String): String {
        // 保留字段名，替换冒号之后的值
        return body.replace(Regex("\"(password|token)\":\\s*\"[^\"]+\"")) { matchResult ->
            matchResult.value.replaceAfter(":", " ******")
        }
    }

    /**
     * Uses the chain's request because no response exists when proceed throws.
     */
    private fun logException(e: Exception, chain: Interceptor.Chain) {
        val sb = StringBuilder().apply {
            append("URL: ${redactUrl(chain.request().url.toString())}\n")
            append("Error: ${e.javaClass.simpleName}\n")
            append("Message: ${e.message}\n")
        }
        Log.e("NETWORK", "\n---------- Network Error ----------\n$sb------------------------------------")
    }
}
