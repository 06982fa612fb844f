/*
 * Holds SDK settings in a builder style: each with method changes one field and returns this, so
 * calls can be chained, and the getters read the stored server and locale.
 */
package smarthome

import app.server.ServerRegions
import com.xiaomi.smarthome.frame.server_compact.ServerBean
import java.util.Locale

class SdkConfig {
    var debug: Boolean = false
    var server: ServerBean = ServerRegions.CN_SERVER
    var environment: String = "release"
    /**
     * Captured once at construction; later changes to the default locale are not seen unless
     * withLocale is called.
     */
    var locale = Locale.getDefault()

    /**
     * Staging means the staging ("st") server was chosen.
     */
    fun isStaging(): Boolean {
        return ServerRegions.isSt(server)
    }

    /**
     * The country of the configured locale.
     */
    fun getCountry(): String {
        return locale.country
    }

    fun withDebug(debug: Boolean): SdkConfig {
        this.debug = debug
        return this
    }

    /**
     * 国际化的地区
     */
    fun withRegion(region: Int): SdkConfig {
        // Codes 0 to 6 pick a region server; any other code, such as 7 or -1, falls back to CN.
        this.server = when (region) {
            0 -> ServerRegions.CN_SERVER
            1 -> ServerRegions.SG_SERVER
            2 -> ServerRegions.RU_SERVER
            3 -> ServerRegions.DE_SERVER
            4 -> ServerRegions.IN_SERVER
            5 -> ServerRegions.US_SERVER
            6 -> ServerRegions.ST_SERVER
            else -> ServerRegions.CN_SERVER
        }
        return this
    }

    fun withPreview(preview: Boolean): SdkConfig {
        // withPreview and withTest both write environment, so the last call wins; withTest(false)
        // resets a preview setting to "release".
        this.environment = if (preview) "preview" else "release"
        return this
    }

    fun withServer(server: ServerBean?): SdkConfig {
        // A null argument leaves the current server unchanged; withLocale treats null the same
        // way.
        server?.let { this.server = it }
        return this
    }

    fun withLocale(locale: Locale?): SdkConfig {
        locale?.let { this.locale = it }
        return this
    }

    fun withTest(test: Boolean): SdkConfig {
        this.environment = if (test) "at" else "release"
        return this
    }
}
