/*
 * Gson model of the server reply, and sendRequest reads only payload, the "data" object.
 */
package app.autoinstall

import com.google.gson.annotations.SerializedName

data class AutoInstallAppResponse(
    @SerializedName("code")
    private val code: Int,
    @SerializedName("data")
    private val data: AutoInstallDeepLinkInfo?
)
{
    val resultCode: Int get() = code
    val payload: AutoInstallDeepLinkInfo? get() = data
}
