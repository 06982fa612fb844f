/*
 * Keeps SDK-wide state in one singleton: the host API, the app context, the config and an
 * initialized flag. `init` must run first. It configures `AppContext` and the network path prefix,
 * starts MMKV storage, stores its arguments and installs the SDK's account and provisioning
 * implementations in their holders. `loginWithToken` then turns token info into a saved login
 * account and uses the stored config to choose country and server. `logout` clears the account and
 * drops the config.
 */
package smarthome

import account.SdkAccountProvider
import account.SmartTokenInfo
import android.annotation.SuppressLint
import android.content.Context
import android.util.Pair
import com.tencent.mmkv.MMKV
import com.xiaomi.smarthome.core.entity.net.NetRequest
import com.xiaomi.smarthome.frame.server_compact.ServerBean
import com.xiaomi.youpin.login.entity.account.LoginMiAccount
import com.xiaomi.youpin.login.entity.account.MiServiceTokenInfo
import core.AppContext
import account.service.AppContextHolder
import device.DeviceManager
import logging.LogCategory
import logging.Logger2
import login.LoginManager
import net.dalsalio.AccountBridge
import provision.core.ProvisionerHolder
import provisioning.SdkProvisioner
import app.settings.CountryInfoManager
import com.tencent.mmkv.MMKVLogLevel
import sync.TimeSync

/**
 * A `Context` is held in an object field, which lint reports as a static leak; the annotation
 * silences that check.
 */
@SuppressLint("StaticFieldLeak")
object SmartHomeSdk {
    private var initialized = false

    private var hostApi: CoreHostApi? = null

    private var appContext: Context? = null

    private val TAG = "SmartHomeSDK"

    fun getHostApi(): CoreHostApi? {
        return hostApi
    }

    fun setHostApi(coreHostApi: CoreHostApi) {
        hostApi = coreHostApi
    }

    private var config: SdkConfig? = null

    /**
     * Calling this before `init` only logs a message; it still returns the manager, which is
     * created along with the object.
     */
    fun getSmartManger(): DeviceManager {
        if (!initialized) {
            Logger2.log(LogCategory.DEVICE_LIST, TAG, "getSmartManger not init")
        }
        return smartManager
    }

    private val smartManager = DeviceManager()

    @JvmField
    var httpGet = "GET"

    @JvmField
    val httpPost = "POST"

    fun getAppContext(): Context? {
        return appContext
    }

    fun setAppContext(context: Context?) {
        appContext = context
    }

    fun isInitialized(): Boolean {
        return initialized
    }

    fun setInitialized(initialized: Boolean) {
        this.initialized = initialized
    }

    fun getTokenState(): Pair<Long, Boolean>? {
        return TimeSync.getTokenState()
    }

    /**
     * Returns false whenever no config is stored, which is the case before `init` and after
     * `logout`.
     */
    fun isStaging(): Boolean {
        return config?.isStaging() ?: false
    }

    fun init(context: Context, coreHostApi: CoreHostApi, config: SdkConfig) {

        AppContext.init(
            AppContext.Builder()
                .setContext(context)
                .setEnabled(true)
                .setDebug(false)
                .setStaging(false)
                .setEncrypt(false)
                .setHttpDns(false)
                .setHost("api.smarthome.example")
                .setPath("/app")
                .setAppName("findapp")
                .setBrand("mijia")
                .setChannel("miot-third-test")
                .setThirdParty(true)
                .build())
        NetRequest.pathPrefix = "/findapp"
        // MMKV must be initialized before `defaultMMKV` is fetched, and it logs at error level
        // only.
        MMKV.initialize(context, MMKVLogLevel.LevelError)
        MMKV.defaultMMKV()
        initialized = true
        this.hostApi = coreHostApi
        this.config = config
        this.appContext = context

        AppContextHolder.init(context, false)

        // After these two assignments, code that reaches account and provisioning logic through
        // these holders gets the SDK's implementations.
        AccountBridge.sInstance = SdkAccountProvider()
        ProvisionerHolder.setInstance(SdkProvisioner())
    }

    fun loginWithToken(smartTokenInfo: SmartTokenInfo) {
        val miServiceTokenInfo = MiServiceTokenInfo(
            smartTokenInfo.getSid(),
            smartTokenInfo.getCUserId(),
            smartTokenInfo.getServiceToken(),
            smartTokenInfo.getSecurity(),
            smartTokenInfo.getTimeDiff(),
            smartTokenInfo.getDomain()
        )

        val loginMiAccount = LoginMiAccount()
        // The account carries one service token, built above from the same token info.
        loginMiAccount.setAccountInfo(smartTokenInfo.getUserId(), smartTokenInfo.getPassToken(), true, mutableListOf(miServiceTokenInfo))
        // The old account is cleared, the new one set, then persisted, so the saved account is the
        // one just built.
        LoginManager.getInstance().clearAccount()
        LoginManager.getInstance().setAccount(loginMiAccount)
        LoginManager.getInstance().saveAccount()
        // With no config, country and server are left unchanged.
        config?.let {
            CountryInfoManager.getInstance().setCountry(it.getCountry())
            // A staging config ignores its own `server` and uses a fixed staging `ServerBean`.
            if (it.isStaging()) {
                CountryInfoManager.getInstance().setServer(ServerBean("st", "st", "Staging"))
            } else {
                CountryInfoManager.getInstance().setServer(it.server)
            }
        }

    }

    fun logout() {
        LoginManager.getInstance().clearAccount()
        // Afterwards `isStaging` returns false and `loginWithToken` skips country and server setup
        // until `init` runs again.
        config = null
    }
}
