/*
 * Builds a debug settings screen from an XML preference resource and ties its checkboxes,
 * single-choice items and numeric text fields to shared in-process settings and to values saved
 * through SpStorage. onCreateView sets up the action bar and then runs setupPreferences, which
 * calls three setup methods that look up preferences by key; any key missing from the resource
 * yields null and is skipped through safe calls. The host and location choices are saved under the
 * companion keys, and the toasts ask for a restart before a choice applies. The numeric fields
 * write TimingConfig from inside their summary providers.
 */
package debug

import android.content.Intent
import android.os.Bundle
import android.os.SystemProperties
import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import androidx.preference.CheckBoxPreference
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import app.bluetooth.NativePolicy
import app.belsadex.TimingConfig
import app.proxy.Logger
import com.xiaomi.finddevice.FindDeviceResources
import com.xiaomi.finddevice.test.debug.UWBAnimTestActivity
import com.xiaomi.finddevice.ui.preciselocation.uwb.MiProximityManager
import com.xiaomi.finddevice.v2.SpStorage
import miuix.preference.SingleChoicePreference
import ui.BasePreferenceFragment

class DebugFragment : BasePreferenceFragment() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(FindDeviceResources.Xml.debug_preference, rootKey)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        actionBar?.let {
            it.setTitle("测试页面")
            it.setExpandState(1)
        }
        // Runs before super.onCreateView and relies on the preference tree already existing, since
        // findPreference returns null until the resource from onCreatePreferences has been
        // inflated.
        setupPreferences()
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()

        // The property defaults to false when unset; the value is only logged and changes nothing
        // on screen.
        val hasLicense = android.os.SystemProperties.getBoolean("persist.vendor.qti.proximity.license_validated", false)

        Logger.log(TAG, "#onResume: hasLicense=$hasLicense")
    }

    fun setupPreferences() {
        setupProximityPreferences()
        setupLocationPreferences()
        setupDomainPreferences()
    }

    fun setupProximityPreferences() {
        val proximityDebug = findPreference<CheckBoxPreference>("proximityDebug")
        // The box starts from the in-memory MiProximityManager.debugMode, and the listener writes
        // each change back to it; returning true lets the checkbox keep its new state.
        proximityDebug?.setChecked(MiProximityManager.debugMode)
        proximityDebug?.setOnPreferenceChangeListener { _, newValue ->
            newValue as Boolean
            MiProximityManager.debugMode = newValue
            true
        }

        setPreferenceListenerByKey("animDebugPage") {
            // Opens the UWB animation test activity; the lambda returns true.
            startActivity(Intent(requireContext(), UWBAnimTestActivity::class.java))
            true
        }

        val etThreshold = findPreference<EditTextPreference>("uwbDistanceThreshold")
        // The provider runs whenever the summary is drawn, and it also applies the value: text
        // that parses as a Double is written to TimingConfig.backoffFactor. For example, "2.5"
        // sets 2.5 and shows "2.5米", while "abc", empty or null text leaves the field as it is and
        // shows its current value.
        etThreshold?.setSummaryProvider(Preference.SummaryProvider<EditTextPreference> { preference ->
            val text = preference.text
            val value = if (!text.isNullOrEmpty()) {
                val inputValue = text.toDoubleOrNull()
                if (inputValue != null)
                    TimingConfig.backoffFactor = inputValue
                TimingConfig.backoffFactor
            } else TimingConfig.backoffFactor
            "${value}米"
        })
        etThreshold?.setOnBindEditTextListener {
            // Decimal keyboard without the signed flag, so a minus sign cannot be typed.
            it.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            it.hint = "输入一位小数"
        }

        val etDisconnectThreshold = findPreference<EditTextPreference>("uwbDisconnectThreshold")
        // Same pattern with Long parsing into TimingConfig.uploadInterval; "1500" sets 1500 and
        // shows "1500毫秒", but "1.5" fails toLongOrNull and the old value stays.
        etDisconnectThreshold?.setSummaryProvider(Preference.SummaryProvider<EditTextPreference> { preference ->
            val text = preference.text
            val value = if (!text.isNullOrEmpty()) {
                val inputValue = text.toLongOrNull()
                if (inputValue != null)
                    TimingConfig.uploadInterval = inputValue
                TimingConfig.uploadInterval
            } else TimingConfig.uploadInterval
            "${value}毫秒"
        })
        etDisconnectThreshold?.setOnBindEditTextListener {
            // Plain number input with no decimal flag, matching the Long parsing in the provider.
            it.inputType = InputType.TYPE_CLASS_NUMBER
            it.hint = "输入正整数"
        }

        val etNewStateThreshold= findPreference<EditTextPreference>("newStateThreshold")
        // Same Long pattern, writing TimingConfig.retryDelay.
        etNewStateThreshold?.setSummaryProvider(Preference.SummaryProvider<EditTextPreference> { preference ->
            val text = preference.text
            val value = if (!text.isNullOrEmpty()) {
                val inputValue = text.toLongOrNull()
                if (inputValue != null)
                    TimingConfig.retryDelay = inputValue
                TimingConfig.retryDelay
            } else TimingConfig.retryDelay
            "${value}毫秒"
        })
        etNewStateThreshold?.setOnBindEditTextListener {
            it.inputType = InputType.TYPE_CLASS_NUMBER
            it.hint = "输入正整数"
        }

        val etDirtyStateThreshold = findPreference<EditTextPreference>("proximityDirtyStateThreshold")
        // Same Long pattern, writing TimingConfig.pollInterval.
        etDirtyStateThreshold?.setSummaryProvider(Preference.SummaryProvider<EditTextPreference> { preference ->
            val text = preference.text
            val value = if (!text.isNullOrEmpty()) {
                val inputValue = text.toLongOrNull()
                if (inputValue != null)
                    TimingConfig.pollInterval = inputValue
                TimingConfig.pollInterval
            } else TimingConfig.pollInterval
            "${value}毫秒"
        })
        etDirtyStateThreshold?.setOnBindEditTextListener {
            it.inputType = InputType.TYPE_CLASS_NUMBER
            it.hint = "输入正整数"
        }
    }

    fun setupDomainPreferences() {
        val domainDebugCheckBox = findPreference<CheckBoxPreference>("domainDebug")
        val officalPreference = findPreference<SingleChoicePreference>("host_official")
        val devPreference = findPreference<SingleChoicePreference>("host_staging")
        // Null when no host has been saved; then neither item is checked, because both comparisons
        // are against literals.
        val selectHost = SpStorage.getString(context, BASE_HOST_KEY)
        officalPreference?.setChecked("official" == selectHost)
        devPreference?.setChecked("staging" == selectHost)
        domainDebugCheckBox?.setOnPreferenceChangeListener { _, newValue ->
            newValue as Boolean
            // Unchecking removes the saved host so the default applies after a restart, while
            // checking saves nothing by itself; a host is stored only when an item is clicked.
            if (!newValue) {
                SpStorage.remove(context, BASE_HOST_KEY)
                Toast.makeText(context, "已恢复默认，请重启", Toast.LENGTH_SHORT).show()
            }
            true
        }

        // Saves "official" and sets both items by hand to keep them mutually exclusive; returning
        // false leaves the preference's default click handling in place.
        officalPreference?.setOnPreferenceClickListener {
            SpStorage.saveString(context, BASE_HOST_KEY, "official")
            officalPreference.setChecked(true)
            devPreference?.setChecked(false)
            Toast.makeText(context, "已切换正式域名，请重启", Toast.LENGTH_SHORT).show()
            false
        }
        devPreference?.setOnPreferenceClickListener {
            SpStorage.saveString(context, BASE_HOST_KEY, "staging")
            devPreference.setChecked(true)
            officalPreference?.setChecked(false)
            Toast.makeText(context, "已切换测试域名，请重启", Toast.LENGTH_SHORT).show()
            false
        }
    }

    fun setupLocationPreferences() {
        val locationDebugPreference = findPreference<CheckBoxPreference>("locationDebug")
        val autoNaviPreference = findPreference<SingleChoicePreference>("location_auto_navi")
        val baiduPreference = findPreference<SingleChoicePreference>("location_baidu")
        val locationType = SpStorage.getString(context, DEBUG_LOCATION_TYPE_KEY)
        // A saved debug location type takes priority. Otherwise the checks follow NativePolicy's
        // current provider, and a provider that is neither "autonavi" nor "baidu" leaves both
        // unchecked.
        if (!TextUtils.isEmpty(locationType)) {
            autoNaviPreference?.setChecked("autonavi" == locationType)
            baiduPreference?.setChecked("baidu" == locationType)
        } else {
            autoNaviPreference?.setChecked("autonavi" == NativePolicy.getInstance().locationProvider)
            baiduPreference?.setChecked("baidu" == NativePolicy.getInstance().locationProvider)
        }
        locationDebugPreference?.setOnPreferenceChangeListener { _, newValue ->
            if (newValue as Boolean) {
                // Turning debug on syncs the checks with NativePolicy's provider, not with any
                // saved type; turning it off deletes the saved type.
                val locationProvider = NativePolicy.getInstance().locationProvider
                autoNaviPreference?.setChecked("autonavi" == locationProvider)
                baiduPreference?.setChecked("baidu" == locationProvider)
            } else {
                Toast.makeText(context, "取消成功，请重启进程", Toast.LENGTH_SHORT).show()
                SpStorage.remove(context, DEBUG_LOCATION_TYPE_KEY)
            }
            true
        }

        autoNaviPreference?.setOnPreferenceClickListener {
            // Marks this item, saves "autonavi" and unchecks the Baidu item, so only one choice
            // appears selected.
            autoNaviPreference.isChecked = true
            if (autoNaviPreference.isChecked) {
                Toast.makeText(context, "修改定位成功，请重启进程", Toast.LENGTH_SHORT).show()
                SpStorage.saveString(context, DEBUG_LOCATION_TYPE_KEY, "autonavi")
                baiduPreference?.setChecked(false)
            }
            false
        }
        baiduPreference?.setOnPreferenceClickListener {
            // Mirror of the AutoNavi handler, saving "baidu" and unchecking the AutoNavi item.
            baiduPreference.isChecked = true
            if (baiduPreference.isChecked) {
                Toast.makeText(context, "修改定位成功，请重启进程", Toast.LENGTH_SHORT).show()
                SpStorage.saveString(context, DEBUG_LOCATION_TYPE_KEY, "baidu")
                autoNaviPreference?.setChecked(false)
            }
            false
        }
    }

    /**
     * Keys shared with SpStorage reads and writes above; TAG labels the onResume log line.
     */
    companion object {
        const val TAG = "DebugFragment"
        const val DEBUG_LOCATION_TYPE_KEY = "debug_location_type"
        const val BASE_HOST_KEY = "base_host"
    }
}
