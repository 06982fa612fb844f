/*
 * Checks whether ARCore is usable and, when the installed ARCore is reported too old, launches
 * ARCore's profile download screen together with the app's loading activity so that it can update.
 * getAvailability reads the installed version code and passes it to checkWhenInstalled. That
 * method compares it with getMinApkVersion before asking ArCoreApk. The arcoreUpdateStarted flag
 * allows only one launch until resetUpdateFlag clears it. A lifecycle watcher registered on the
 * application follows the loading activity: it polls the task while that activity exists, runs the
 * finish callback when it pauses, and unregisters itself when it is destroyed.
 */
package app.belsadex

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.Toast
import androidx.annotation.RequiresApi
import network.NetworkUtils
import com.google.ar.core.ArCoreApk
import com.google.ar.core.ArCoreApk.Availability
import com.xiaomi.finddevice.R
import com.xiaomi.finddevice.ui.FindMainActivity
import com.xiaomi.finddevice.ui.preciselocation.ARCoreLoadingActivity
import app.bluetooth.ReconnectingServiceClient
import app.proxy.Logger
import java.lang.ref.WeakReference
import kotlin.math.max

@RequiresApi(36)
internal class ArCoreChecker(activity: Activity, updateARCoreFinishCallback: Runnable) {
    companion object {
        private const val TAG = "ARCoreChecker"
        private const val PROFILE_DOWNLOAD_ACTIVITY =
            "com.google.ar.core.services.profiles.ProfileDownloadActivity"
        private const val MIN_APK_VERSION_KEY = "com.google.ar.core.min_apk_version"
        /**
         * Built-in floor for getMinApkVersion; a manifest value below it has no effect.
         */
        private const val MIN_ARCORE_APK_VERSION = 253140493
    }

    private val context = activity.applicationContext
    /**
     * Held weakly, so the checker does not keep the activity alive; if the activity has been
     * collected, no update screens are launched.
     */
    private val activityRef = WeakReference(activity)
    /**
     * Created with the checker, so the watcher's baseline activity count is taken now and not when
     * an update is launched.
     */
    private val lifecycleWatcher =
        ActivityLifecycleWatcher(activity, updateARCoreFinishCallback)

    /**
     * Set before the update screens are launched, so repeated checks do not launch them again.
     */
    @Volatile
    var arcoreUpdateStarted = false

    private fun showNetworkErrorToast() {
        Toast.makeText(
            context,
            context.getString(R.string.error_network),
            Toast.LENGTH_SHORT
        ).show()
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun checkWhenInstalled(currentARCoreApkVersion: Int): Availability {
        val minVersion = getMinApkVersion()
        // A version below the minimum returns too-old without asking ArCoreApk and without
        // launching an update.
        if (currentARCoreApkVersion < minVersion) {
            Logger.i(TAG, "#checkWhenInstalled: currentARCoreApkVersion=$currentARCoreApkVersion, minVersion=$minVersion")
            return Availability.SUPPORTED_APK_TOO_OLD
        }
        var result = ArCoreApk.getInstance().checkAvailability(context)
        // Only the first too-old report launches the update; later reports fall through to the log
        // and return too-old.
        if (result == Availability.SUPPORTED_APK_TOO_OLD && !arcoreUpdateStarted) {
            // Without a network the flag stays false, so a later check can still try the update.
            if (!NetworkUtils.isNetworkAvailable(context)) {
                ReconnectingServiceClient.post {
                    showNetworkErrorToast()
                }
                return result
            }
            // Set even if the activity is gone or the launch fails, so no retry happens until
            // resetUpdateFlag.
            arcoreUpdateStarted = true
            // The watcher is registered before launching, so it receives the loading activity's
            // onActivityCreated.
            activityRef.get()?.also { activity ->
                activity.application.registerActivityLifecycleCallbacks(
                    lifecycleWatcher
                )
                val intent = Intent().apply {
                    component = ComponentName(
                        "com.google.ar.core",
                        PROFILE_DOWNLOAD_ACTIVITY
                    )
                }
                // If ARCore's download activity cannot be resolved, the watcher is removed and
                // too-old is returned.
                if (intent.resolveActivity(context.packageManager) != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    try {
                        Logger.i(TAG, "#checkWhenInstalled: begin start update arcore apk")
                        // Both intents go in one call; the watcher reacts only to the loading
                        // activity.
                        activity.startActivities(
                            arrayOf(
                                intent,
                                Intent(activity, ARCoreLoadingActivity::class.java)
                                    .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            )
                        )
                        // Once the screens are launched, the caller gets UNKNOWN_ERROR rather than
                        // too-old.
                        result = Availability.UNKNOWN_ERROR
                    } catch (ex: Exception) {
                        Logger.e(TAG, "#checkWhenInstalled: ", ex)
                        activity.application.unregisterActivityLifecycleCallbacks(lifecycleWatcher)
                    }
                } else {
                    activity.application.unregisterActivityLifecycleCallbacks(lifecycleWatcher)
                }
            }
            return result
        }
        // Reached when the result is not too-old, or when an update was already started.
        Logger.i(TAG, "#checkWhenInstalled: result=$result, hasLoadArcoreUpdateActivity=${arcoreUpdateStarted}")
        return result
    }

    /**
     * A missing ARCore package gives SUPPORTED_NOT_INSTALLED, and any throwable from the check
     * gives UNKNOWN_ERROR, including NameNotFoundException from getMinApkVersion.
     */
    fun getAvailability(): Availability {
        var currentVersion: Int
        var installed: Boolean
        try {
            currentVersion = context.packageManager.getPackageInfo("com.google.ar.core", 0).versionCode
            installed = true
        } catch (ignore: PackageManager.NameNotFoundException) {
            currentVersion = 0
            installed = false
        }

        return try {
            if (installed) {
                checkWhenInstalled(currentVersion)
            } else {
                Availability.SUPPORTED_NOT_INSTALLED
            }
        } catch (ex: Throwable) {
            Logger.e(TAG, "#getAvailability:", ex)
            Availability.UNKNOWN_ERROR
        }.also {
            Logger.i(TAG, "#updateArCoreAvailability: availability=$it")
        }
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun getMinApkVersion(): Int {
        val ai =
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        // Missing meta-data becomes an empty bundle, which yields 0, so the floor wins.
        val bundle = ai.metaData ?: Bundle()
        // For example, a manifest value above the floor is used as is, while a manifest value of
        // 100 is replaced by the floor.
        return max(
            if (bundle.containsKey(MIN_APK_VERSION_KEY)) {
                bundle.getInt(MIN_APK_VERSION_KEY)
            } else {
                0
            },
            MIN_ARCORE_APK_VERSION
        ).also {
            Logger.i(TAG, "#getMinApkVersion: result=$it")
        }
    }

    /**
     * Clearing the flag lets the next too-old result launch the update screens again.
     */
    fun resetUpdateFlag() {
        arcoreUpdateStarted = false
    }

    private class ActivityLifecycleWatcher(
        activity: Activity,
        private val finishCallback: Runnable
    ) : Application.ActivityLifecycleCallbacks {
        private val activityRef = WeakReference(activity)
        private val activityManager = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        /**
         * Baseline activity count of the top task; later counts are compared with it.
         */
        private val initialTaskCount = countRunningActivities()

        // 每 300 ms 轮询一次栈中 Activity 数量，新增的 Activity 少于两个时回到 FindMainActivity
        private val autoFinishRunnable = object : Runnable {
            override fun run() {
                // For example, with a baseline of 3, a count of 5 keeps polling, and a count of 4
                // brings FindMainActivity back with CLEAR_TOP.
                if (countRunningActivities() - initialTaskCount < 2) {
                    Logger.i(TAG, "#run: auto finish")
                    activityRef.get()?.also {
                        it.startActivity(
                            Intent(it, FindMainActivity::class.java)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                        )
                    }
                } else {
                    // Polls again on ReconnectingServiceClient's handler; polling ends only when
                    // the difference drops below two.
                    ReconnectingServiceClient.getHandler().postDelayed(this, 300)
                }
            }
        }

        private fun countRunningActivities(): Int {
            // Only the top running task is counted.
            return activityManager.getRunningTasks(1)[0].numActivities
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            if (activity.javaClass.name != ARCoreLoadingActivity::class.java.name) {
                return
            }

            // The first check runs immediately on the creating thread, and later checks are
            // posted.
            autoFinishRunnable.run()
        }

        override fun onActivityDestroyed(activity: Activity) {
            if (activity.javaClass.name != ARCoreLoadingActivity::class.java.name) {
                return
            }

            // The watcher removes itself once the loading activity is destroyed.
            activity.application.unregisterActivityLifecycleCallbacks(this)
        }

        override fun onActivityPaused(activity: Activity) {
            if (activity.javaClass.name != ARCoreLoadingActivity::class.java.name) {
                return
            }

            // Runs on every pause of the loading activity, so the callback may run more than once.
            finishCallback.run()
        }

        override fun onActivityResumed(activity: Activity) {
            // no op
        }

        override fun onActivityStarted(activity: Activity) {
            // no op
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            // no op
        }

        override fun onActivityStopped(activity: Activity) {
            // no op
        }
    }

}
