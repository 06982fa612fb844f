/*
 * Debug screen that drives the precise-location animation manager by hand: each click handler asks
 * the manager for an animation layer, sets its wave type, or pushes a direction, distance or UWB
 * error code. Direction and distance stay one step ahead: a click applies the stored value, labels
 * it, then draws the next random one. Two optional coroutines in lifecycleScope repeat these
 * updates on a timer. The activity lifecycle is forwarded to the manager's resume, pause and
 * destroy.
 */
package com.xiaomi.finddevice.test.debug

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.animation.AnimViewType
import app.animation.BelsaDexAnimManager
import app.belsadex.UwbErrorCode
import com.xiaomi.finddevice.R
import com.xiaomi.finddevice.ui.preciselocation.anim.sub.BelsaDexInitAnimView
import com.xiaomi.finddevice.ui.preciselocation.anim.sub.BelsaDexWaveAnimView
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.util.Random

/**
 * 精准找UI测试用Activity
 */
class UWBAnimTestActivity : AppCompatActivity() {

    private lateinit var animManager: BelsaDexAnimManager
    /**
     * Next direction to apply, in degrees; random values fall in [-180, 180).
     */
    private var direction = 0f
    /**
     * Next distance to apply; random values fall in [0.2, 1.0).
     */
    private var distance = 0.0
    /**
     * Non-null while the auto-direction loop runs; clickAutoDirection checks it to decide whether
     * to start or stop.
     */
    private var autoDirectionJob: Job? = null
    private var autoDistanceJob: Job? = null
    private val statusList = listOf(UwbErrorCode.OTHER,
        UwbErrorCode.EXCESSIVE_MOTION, UwbErrorCode.INSUFFICIENT_LIGHT, UwbErrorCode.SUCCESS)
    /**
     * Position in statusList of the code the next updateUwbCode call shows and applies.
     */
    private var index = 0
    private lateinit var uwbCodeView : TextView

    /**
     * 修改方向
     */
    private fun randomizeDirection() {
        // Labels the value before replacing it, so after clickDirection the button shows what was
        // just sent to the manager.
        findViewById<Button>(R.id.direction).text = "当前方向为" + direction
        // nextFloat is in [0, 1), so for example 0.25 gives 0.25*360-180 = -90.
        direction = Random().nextFloat() * 360 - 180
    }

    /**
     * 修改距离
     */
    private fun randomizeDistance() {
        findViewById<Button>(R.id.distance).text = "当前距离为" + distance
        // For example nextFloat 0.5 gives 0.5*0.8+0.2 = 0.6.
        distance = Random().nextFloat() * 0.8 + 0.2
    }

    /**
     * 修改uwbCode
     */
    private fun updateUwbCode() {
        uwbCodeView.text = "uwbCode: " + statusList[index]
        animManager.uwbErrorCode = statusList[index]
        // Cycles through the four codes: after index 3 it becomes 4, which resets to 0.
        index += 1
        if (index >= statusList.size) {
            index = 0
        }
    }

    /*********************切换不同动画效果*************************/

    /**
     * 进初始化动画
     */
    fun clickInit(view: View) {
        animManager.requestLayer(AnimViewType.INIT)
    }

    /**
     * 进UWB初始化
     */
    fun clickUwbInit(view: View) {
        animManager.requestLayer(AnimViewType.UWB_INIT)
    }

    /**
     * 进Track
     */
    fun clickUwbTrack(view: View) {
        animManager.requestLayer(AnimViewType.UWB_TRACKING)
    }

    /**
     * 进指向
     */
    fun clickUwbTarget(view: View) {
        animManager.requestLayer(AnimViewType.UWB_TARGET)
    }

    /**
     * 进UWB近场查找
     */
    fun clickUwbNear(view: View) {
        // Each wave handler selects the WAVE layer and then sets which wave variant it shows.
        animManager.requestLayer(AnimViewType.WAVE)
        animManager.animType = BelsaDexWaveAnimView.AnimType.UWB_NEAR
    }

    /**
     * wave here
     */
    fun clickWaveHere(view: View) {
        animManager.requestLayer(AnimViewType.WAVE)
        animManager.animType = BelsaDexWaveAnimView.AnimType.HERE
    }

    /**
     * wave weak
     */
    fun clickWaveWeak(view: View) {
        animManager.requestLayer(AnimViewType.WAVE)
        animManager.animType = BelsaDexWaveAnimView.AnimType.WEAK
    }

    /**
     * wave strong
     */
    fun clickWaveStrong(view: View) {
        animManager.requestLayer(AnimViewType.WAVE)
        animManager.animType = BelsaDexWaveAnimView.AnimType.STRONG
    }

    /**
     * 进UWB异常
     */
    fun clickUwbError(view: View) {
        animManager.requestLayer(AnimViewType.UWB_ERROR)
    }

    /**
     * 轮流切换UWB异常文案
     */
    fun clickUwbStatus(view: View) {
        updateUwbCode()
    }

    /**
     * 设置方向
     */
    fun clickDirection(view: View) {
        animManager.direction = direction
        randomizeDirection()
    }

    /**
     * 设置距离
     */
    fun clickDistance(view: View) {
        animManager.distance = distance
        randomizeDistance()
    }

    /**
     * 自动修改自动方向
     */
    fun clickAutoDirection(view: View) {
        // A non-null job means the loop is running, so this click cancels it, clears the field and
        // resets the label.
        if (autoDirectionJob != null) {
            autoDirectionJob?.cancel()
            autoDirectionJob = null
            if (view is TextView) {
                view.text = "自动修改方向：关"
            }
            return
        }

        if (view is TextView) {
            view.text = "自动修改方向：开"
        }
        autoDirectionJob = lifecycleScope.launch {
            while (isActive) {
                // Steps 2 degrees every 50 ms and wraps past 180, for example 179.5 becomes 181.5
                // and then -179.
                direction += 2f
                if (direction > 180f) {
                    direction = -179f
                }
                animManager.direction = direction
                findViewById<Button>(R.id.direction).text = "当前方向为" + direction
                delay(50)
            }
        }
    }

    /**
     * 自动修改自动距离
     */
    fun clickAutoDistance(view: View) {
        if (autoDistanceJob != null) {
            autoDistanceJob?.cancel()
            autoDistanceJob = null
            if (view is TextView) {
                view.text = "自动修改距离：关"
            }
            return
        }
        if (view is TextView) {
            view.text = "自动修改距离：开"
        }
        autoDistanceJob = lifecycleScope.launch {
            while (isActive) {
                // Reuses clickDistance, so every 240 ms the pending distance is applied and a new
                // random one is drawn; clickDistance does not read the view passed in.
                clickDistance(view)
                delay(240)
            }
        }
    }

    /**
     * 取消当前动画层
     */
    fun clickCancel(view: View) {
        animManager.requestLayer(null)
    }

    /*********************切换不同动画效果*************************/

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)
        // animManager must exist before updateUwbCode below, which writes to it.
        animManager = BelsaDexAnimManager(findViewById<FrameLayout>(R.id.container))
        // Only the INIT view is pre-configured, and only when it is a BelsaDexInitAnimView, to
        // show the connecting state.
        val view = animManager.getView(AnimViewType.INIT)
        if ( view is BelsaDexInitAnimView) {
            view.loadingContainer.visibility = View.VISIBLE
            view.notFoundContainer.visibility = View.GONE
            view.textConnecting.text = getString(R.string.precise_find_connecting)
        }
        // Fills the labels with the initial 0 values and draws the first random values for the
        // first clicks.
        randomizeDirection()
        randomizeDistance()
        // uwbCodeView is lateinit, so it has to be set before updateUwbCode reads it.
        uwbCodeView = findViewById<TextView>(R.id.uwb_code)
        // Shows and applies OTHER now, so the first status click moves on to EXCESSIVE_MOTION.
        updateUwbCode()
    }

    override fun onResume() {
        super.onResume()
        // The manager is resumed and paused in step with the activity becoming visible or hidden.
        animManager.resume()
    }

    override fun onPause() {
        super.onPause()
        animManager.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the manager when the activity ends; the auto jobs in lifecycleScope are
        // cancelled with the activity.
        animManager.destroy()
    }
}
