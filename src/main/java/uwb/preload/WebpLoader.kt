/*
 * Finds a device's UWB search and setup pictures by model, keeps the latest URL for each of three
 * keys and preloads each new URL with Glide. On construction, a background coroutine applies the
 * pictures from ThingsPolicyBusiness.getPictures, and if any of the three is blank it also
 * requests the things policy, whose callback applies pictures again. updatePath stores only
 * changed, non-null URLs and posts a preload. The posted block lets registered KeyFilters claim
 * the key first, and otherwise builds a GIF or drawable request that uses the key's bundled
 * resource as placeholder, error and fallback image.
 */
package uwb.preload

import android.content.Context
import android.graphics.drawable.Drawable
import app.bluetooth.ReconnectingServiceClient
import app.proxy.Logger
import options.PreloadOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.xiaomi.finddevice.FindDeviceResources
import com.xiaomi.finddevice.coreserver.business.status.ThingsPolicyBusiness
import com.xiaomi.finddevice.protocol.FDevice
import com.xiaomi.finddevice.protocol.ThingsBindPictures
import com.xiaomi.finddevice.protocol.ThingsPolicyInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.bumptech.glide.load.resource.gif.GifDrawable

class WebpLoader(private val context: Context, private val device: FDevice?) {
    companion object {
        private const val LOG_TAG = "BelsaDexTargetGifLoader"

        const val KEY_TARGET = "target"
        const val KEY_INIT_STEP_1 = "init_step_1"
        const val KEY_INIT_STEP_2 = "init_step_2"

        private const val IMAGE_SIZE = 800

        private const val TYPE_GIF = 0
        private const val TYPE_DRAWABLE = 1
    }

    /**
     * Checked in insertion order for each posted key, and the first filter that returns true stops
     * the default preload.
     */
    private val callbacks = ArrayList<KeyFilter>()
    /**
     * Written from background threads, so every access locks on this map. Insertion order means
     * addCallback replays keys in the order their URLs first arrived.
     */
    private val pathByKey = LinkedHashMap<String, String>()
    private var released = false

    private val resIdByKey: Map<String, Int> = mapOf(
        KEY_TARGET to FindDeviceResources.Drawable2.iot_icon_tag_uwb,
        KEY_INIT_STEP_1 to FindDeviceResources.Drawable2.uwb_init_step1,
        KEY_INIT_STEP_2 to FindDeviceResources.Drawable2.uwb_init_step2
    )

    private val typeByKey: Map<String, Int> = mapOf(
        KEY_TARGET to TYPE_GIF,
        KEY_INIT_STEP_1 to TYPE_DRAWABLE,
        KEY_INIT_STEP_2 to TYPE_DRAWABLE
    )

    /**
     * Replays keys that already have a URL to a late-registered filter, ignoring its result. The
     * snapshot lets accept run outside the lock.
     */
    fun addCallback(callback: KeyFilter) {
        callbacks.add(callback)
        val keys = synchronized(pathByKey) { pathByKey.keys.toList() }
        if (keys.isNotEmpty()) {
            keys.forEach { key ->
                callback.accept(key)
            }
        }
    }

    /**
     * Returns null until the key has a stored URL or when it has no resource id, e.g. KEY_TARGET
     * before any pictures have arrived.
     */
    private fun createGifRequest(key: String): RequestBuilder<GifDrawable>? {
        return synchronized(pathByKey) { pathByKey[key] }?.let { url ->
            val resId = resIdByKey[key]
            resId?.let { resId ->
                Glide.with(context).asGif().load(url)
                    .placeholder(resId)
                    .error(resId)
                    .fallback(resId)
                    .override(IMAGE_SIZE)
                    .apply(PreloadOptions.gifOptions())
            }
        }
    }

    fun getGifRequest(key: String): RequestBuilder<GifDrawable>? {
        return createGifRequest(key)
    }

    /**
     * Same null rules as the GIF request, but this one bypasses the memory cache.
     */
    private fun createDrawableRequest(key: String): RequestBuilder<Drawable>? {
        return synchronized(pathByKey) { pathByKey[key] }?.let { url ->
            val resId = resIdByKey[key]
            resId?.let { resId ->
                Glide.with(context).asDrawable().load(url)
                    .placeholder(resId)
                    .error(resId)
                    .fallback(resId)
                    .skipMemoryCache(true)
                    .override(IMAGE_SIZE)
                    .apply(PreloadOptions.drawableOptions())
            }
        }
    }

    fun getDrawableRequest(key: String): RequestBuilder<Drawable>? {
        return createDrawableRequest(key)
    }

    /**
     * A fetch that is already running can still update paths, but its posted preloads return early
     * once this flag is set.
     */
    fun release() {
        released = true
        callbacks.clear()
    }

    private fun preloadFindTargetGif() {
        device?.let { fDevice ->
            fDevice.accessoryDeviceInfo?.let { info ->
                info.didModel?.let { model ->
                    Logger.debug(LOG_TAG, "#preloadFindTargetGif: model=$model")
                    // Because these let lambdas are inline, this return exits preloadFindTargetGif
                    // itself and launches nothing.
                    if (model.isBlank()) {
                        return
                    }
                    GlobalScope.launch(Dispatchers.Default) {
                        val pictures = ThingsPolicyBusiness.getInstance().getPictures(
                            context, model
                        )
                        // Pictures are applied before the completeness check, so any URLs already
                        // present start preloading even when others are missing.
                        applyPictures(pictures)
                        val uwbSearchPic = pictures?.uwbSearch
                        val uwbInitPic = pictures?.uwbInit
                        val uwbWalkingPic = pictures?.uwbWalking
                        // A second source is asked only when a picture is missing. updatePath
                        // skips URLs that are unchanged, so repeated values are not preloaded
                        // twice.
                        if (uwbSearchPic.isNullOrBlank() || uwbInitPic.isNullOrBlank() || uwbWalkingPic.isNullOrBlank()) {
                            Logger.debug(LOG_TAG, "#preloadFindTargetGif: no cache")
                            ThingsPolicyBusiness.getInstance().getThingsPolicy(
                                model,
                            ) { policyInfo: ThingsPolicyInfo? ->
                                applyPictures(policyInfo?.thingsBindPictures)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun postPreload(key: String) {
        ReconnectingServiceClient.post {
            // Checked when the block runs rather than when it is posted, since release may happen
            // in between.
            if (released) {
                return@post
            }
            for (callback in callbacks) {
                if (callback.accept(key)) {
                    return@post
                }
            }
            // Keys outside typeByKey are dropped without logging.
            val type = typeByKey[key] ?: return@post
            when (type) {
                TYPE_GIF -> {
                    createGifRequest(key)?.preload()
                }
                TYPE_DRAWABLE -> {
                    createDrawableRequest(key)?.preload()
                }
                else -> {
                    Logger.warn(LOG_TAG, "#preloadResource: unknown key $key")
                }
            }
        }
    }

    private fun applyPictures(pictures: ThingsBindPictures?) {
        if (pictures == null) {
            Logger.warn(LOG_TAG, "#prepareToPreload: pictures is null")
            return
        }
        val uwbSearchPic: String? = pictures.uwbSearch
        val uwbInitPic: String? = pictures.uwbInit
        val uwbWalkingPic: String? = pictures.uwbWalking
        updatePath(KEY_TARGET, uwbSearchPic)
        updatePath(KEY_INIT_STEP_1, uwbInitPic)
        updatePath(KEY_INIT_STEP_2, uwbWalkingPic)
    }

    private fun updatePath(key: String, path: String?) {
        synchronized(pathByKey) {
            // A null path never erases a stored URL. Setting the same URL again, e.g. a second
            // identical uwbSearch, posts nothing.
            if (pathByKey[key] != path && path != null) {
                pathByKey[key] = path
                // Called under the lock but only queues work; the posted block locks again when it
                // reads the URL.
                postPreload(key)
            }
        }
    }

    /**
     * Because this is a fun interface, callers can pass a lambda.
     */
    fun interface KeyFilter {
        // return true to ignore default preload
        fun accept(key: String): Boolean
    }

    /**
     * Placed after the map initializers so that resIdByKey and typeByKey already exist when the
     * coroutine starts.
     */
    init {
        preloadFindTargetGif()
    }
}
