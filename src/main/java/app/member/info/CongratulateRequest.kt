/*
 * Posts a congratulation for one user to the API as a JSON body with a "target" field, and reports
 * the result through two callbacks that always run on the main dispatcher. Construction does the
 * whole job: init registers the user header, auth token and unauthorized-response transforms on
 * the inherited lists, then calls execute().
 */
package app.member.info

import app.banner.BaseRequest
import app.core.AppConfig
import app.network.InterceptorFactory
import app.network.UnauthorizedHandlerProvider
import app.util.android.jsonObjectOf
import app.util.toRequestBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.Response

class CongratulateRequest(
    private val userId: String,
    private val onSuccess: () -> Unit,
    private val onFailure: (Int) -> Unit
) : BaseRequest() {
    init {
        requestTransforms.add(InterceptorFactory.userHeaderInterceptor(context))
        requestTransforms.add(InterceptorFactory.authTokenInterceptor(context))
        responseTransforms.add(UnauthorizedHandlerProvider.unauthorizedHandler(context))

        // This is called last so that the transforms above are already registered when the request
        // is built and sent.
        execute()
    }

    override fun isSuccessful(response: Response) =
        response.isSuccessful

    override fun buildRequest() = Request.Builder()
        .url(
            AppConfig.urls.apiUrlWithPath(
                "congratulate"
            )
        )
        .post(
            jsonObjectOf(
                "target" to userId
            ).toRequestBody()
        ).build()

    override suspend fun onError(e: Exception) =
        withContext(Dispatchers.Main) {
            // The value -1 marks a thrown exception, as distinct from the HTTP status code passed
            // when a response is rejected.
            onFailure(-1)
        }

    override suspend fun handleResponse(response: Response) =
        withContext(Dispatchers.Main) {
            onSuccess()
        }

    override suspend fun handleInvalidResponse(response: Response) =
        withContext(Dispatchers.Main) {
            onFailure(response.code)
        }
}
