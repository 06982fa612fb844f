/*
 * Starts a log dump when the broadcast arrives and passes the question_type extra as the
 * collection parameter. It only logs when the dump mission finishes or fails. It extends
 * BroadcastReceiver directly, so it runs without the owner-user check.
 */
package com.xiaomi.finddevice.v2.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.business.logreport.LogCollectionParam;
import com.xiaomi.finddevice.coreserver.business.logreport.LogReportBusiness;

import app.proxy.Logger;

public class MIUIDumpCacheLogReceiver extends BroadcastReceiver {
    public static final String LOG_TAG = "MIUIDumpCacheLogReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d(LOG_TAG, "onReceive action=" + intent.getAction());
        Logger.d(LOG_TAG, "onReceive getExtras=" + intent.getExtras());

        // When the intent has no extras, type stays null and the parameter is built with a null
        // question type.
        String type = null;
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            type = bundle.getString("question_type");
        }
        Logger.d(LOG_TAG, "onReceive questionType=" + type);

        LogCollectionParam param = new LogCollectionParam();
        param.setQuestionType(type);
        // The listener only logs the outcome; the outParams and the error event are not used.
        LogReportBusiness.getInstance().startDumpLog(param, new Mission.MissionStateListener() {
            @Override
            public void onMissionFinish(Mission mission, Task lastTask, Object outParams) {
                Logger.d(LOG_TAG, "onMissionFinish");
            }

            @Override
            public void onMissionError(Mission mission, Task lastTask, ErrorEvent event) {
                Logger.d(LOG_TAG, "onMissionError");
            }
        });
    }
}
