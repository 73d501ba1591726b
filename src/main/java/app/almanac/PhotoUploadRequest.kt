package app.almanac

import app.banner.ServerRequest
import app.config.ItemType
import ixvario.Ixvario
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.json.JSONObject
import java.io.File

/**
 * Replaces the photo of an ixvario item as its manager: POST {apiPath}/{id}/manager/photo,
 * multipart with the JPEG as "image" (the JSON body of ServerRequest is not sent); the server
 * answers with the updated item. Constructing it sends it; the callbacks run on the main thread.
 */
class PhotoUploadRequest(
    itemType: ItemType,
    itemId: String,
    image: File,
    onSuccess: (Ixvario) -> Unit,
    onError: () -> Unit,
) : ServerRequest(
    path = "${itemType.apiPath}/$itemId/manager/photo",
    method = { builder, _ ->
        builder.post(
            MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("image", "photo.jpg", image.asRequestBody("image/jpeg".toMediaTypeOrNull()))
                .build()
        )
    },
    body = JSONObject(),
    parseResponseFunction = Ixvario.factory,
    onSuccess = { onSuccess(it as Ixvario) },
    onFailure = { _, _ -> onError() },
)
