package app.banner

import android.content.Context
import app.network.ApiClient
import app.util.awaitResponse
import dh.a0_2
import dh.c0_2
import dh.y_2
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONException

/**
 * Without a scope, GlobalScope is used, so the job outlives its caller and only cancel() stops it.
 */
abstract class BaseRequest(scope: CoroutineScope? = null) {
    private var job: Job? = null
    protected val coroutineContext = scope ?: GlobalScope // 协程任务作用域
    protected val requestTransforms = mutableListOf<(a0_2) -> a0_2>()  // 请求转换列表
    protected val responseTransforms = mutableListOf<(c0_2) -> c0_2>() // 响应转换列表
    protected val context: Context
        get() = ApiClient.getInstance().context
    protected open val client: y_2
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
    protected abstract fun buildRequest(): a0_2

    fun execute() {
        state = State.ONGOING
        job = coroutineContext.launch(Dispatchers.IO) {
            try {
                var request = buildRequest()
                // Transforms apply in list order, each one getting the previous result. Subclasses
                // fill the lists in init before calling execute().
                requestTransforms.forEach {
                    request = it(request)
                }

                val call = client.a(request)
                var response = call.awaitResponse()
                responseTransforms.forEach {
                    response = it(response)
                }

                // State becomes DONE before the handlers run, so handlers already see DONE.
                state = State.DONE

                if (isSuccessful(response)) {
                    handleResponse(response)
                } else {
                    handleInvalidResponse(response)
                }
                response.b()?.close()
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
    abstract suspend fun handleResponse(response: c0_2)

    @Throws(JSONException::class)
    abstract suspend fun handleInvalidResponse(response: c0_2)

    // 设置job属性
    protected fun setJob(job: Job) {
        this.job = job
    }

    /**
     * By default, success needs both A() and a non-null b(). Subclasses may loosen this.
     */
    open fun isSuccessful(response: c0_2): Boolean = response.A() && response.b() != null
}
