package com.xiaomi.finddevice.ui.preciselocation.anim.sub

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import miuix.animation.listener.TransitionListener

class BelsaDexWaveAnimView {
    private class WaveAnimGroup(private val scope: CoroutineScope) {
        private var finishAction: Runnable? = null

        private class WaveFinishListener(view: BelsaDexWaveAnimView, private val waveAnimGroup: WaveAnimGroup) : TransitionListener() {
            var group = view.getWaveState()

            override fun onCancel(toTag: Any?) = callFinish()

            override fun onComplete(toTag: Any?) = callFinish()

            private fun callFinish() {
                waveAnimGroup.scope.launch {
                    // The finish action waits for the group's delay, run in the scope so it can be
                    // cancelled with it.
                    delay(this@WaveFinishListener.group.getDelay())
                    // finishAction may be null, in which case the listener does nothing.
                    waveAnimGroup.finishAction?.run()
                }
            }
        }
    }
}
