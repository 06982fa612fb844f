/*
 * Gson model holding the link read from the "deepLink" key.
 */
package app.autoinstall

import com.google.gson.annotations.SerializedName

data class AutoInstallDeepLinkInfo(
    @SerializedName("deepLink")
    private val deepLink: String?
)
{
    val link: String? get() = deepLink
}
