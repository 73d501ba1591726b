/*
 * Runs one HTTP call on Dispatchers.IO per execute(), in the given scope or GlobalScope, and hands
 * the outcome to subclass hooks. The request from buildRequest() passes through requestTransforms
 * and is sent with the shared ApiClient's OkHttpClient. The response passes through
 * responseTransforms, then isSuccessful() picks handleResponse() or handleInvalidResponse(), and
 * the body is closed afterwards. Cancellation goes to onCancelled(), and any other exception,
 * including one thrown by a handler, goes to onError(). state moves from INITIAL to ONGOING to
 * DONE.
 */
package app.banner

import android.content.Context
import app.network.ApiClient
import app.util.await
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONException

abstract class BaseRequest(scope: CoroutineScope? = null) {
    private var job: Job? = null
    /**
     * Without a scope the job runs in GlobalScope, so only cancel() stops it.
     */
    protected val coroutineContext = scope ?: GlobalScope // 协程任务作用域
    /**
     * Applied in insertion order, each getting the previous result; subclasses fill both lists
     * before calling execute().
     */
    protected val requestTransforms = mutableListOf<(Request) -> Request>()  // 请求转换列表
    protected val responseTransforms = mutableListOf<(Response) -> Response>() // 响应转换列表
    protected val context: Context
        get() = ApiClient.getInstance().context
    protected open val client: OkHttpClient
        get() = ApiClient.getInstance().httpClient

    enum class State {
        INITIAL,
        ONGOING,
        DONE
    }

    var state = State.INITIAL
        private set

    fun cancel() {
        job?.cancel()
    }

    // 抽象方法
    @Throws(UnsupportedEncodingException::class, JSONException::class)
    protected abstract fun buildRequest(): Request

    open fun execute() {
        state = State.ONGOING
        job = coroutineContext.launch(Dispatchers.IO) {
            try {
                var request = buildRequest()
                requestTransforms.forEach {
                    request = it(request)
                }

                val call = client.newCall(request)
                var response = call.await()
                responseTransforms.forEach {
                    response = it(response)
                }

                // Set before the handlers run, so a handler already sees DONE.
                state = State.DONE

                try {
                    if (isSuccessful(response)) {
                        handleResponse(response)
                    } else {
                        handleInvalidResponse(response)
                    }
                } finally {
                    // Runs even if a handler throws; that exception then reaches onError below.
                    response.body?.close()
                }
            } catch (e: CancellationException) {  // 取消协程时抛出
                e.printStackTrace()
                state = State.DONE
                onCancelled(e)
            } catch (e: Exception) {
                e.printStackTrace()
                state = State.DONE
                onError(e)
            }
        }
    }

    open suspend fun onCancelled(e: CancellationException) {

    }

    // 抽象方法
    abstract suspend fun onError(e: Exception)

    @Throws(IOException::class)
    abstract suspend fun handleResponse(response: Response)

    @Throws(JSONException::class)
    abstract suspend fun handleInvalidResponse(response: Response)

    // 设置job属性
    protected fun setJob(job: Job) {
        this.job = job
    }

    open fun isSuccessful(response: Response): Boolean = response.isSuccessful && response.body != null
}
