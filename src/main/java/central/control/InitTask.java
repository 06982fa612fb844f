/*
 * Sends the connect request with the core's uid and homeId once the service is bound; initCore
 * runs it from onServiceConnected. If uid or homeId is empty, nothing is sent and no callbacks get
 * registered. A refused bind unbinds and resets the core.
 */
package central.control;

import android.text.TextUtils;

import logging.LogCategory;
import logging.Logger2;

//发送初始化给服务端方法
    public class InitTask extends CentralCore.ServiceTask {
        public final CentralCore core;

        public InitTask(CentralCore core) {
            core.super();
            this.core = core;
        }

        @Override
        public void onBindFailed() {
            Logger2.log(LogCategory.LOCAL_CONTROL, "Central-Core", "init bind fail: ");
            //发起初始化的时候绑定失败，需要执行destroy
            core.destroyService(false);
        }

        @Override
        public void runRemote() throws Exception {
            Logger2.log(LogCategory.LOCAL_CONTROL, "Central-Core", "init ");
            if (CentralCore.getService(core) != null
                    && !TextUtils.isEmpty(CentralCore.getUid(core))
                    && !TextUtils.isEmpty(CentralCore.getHomeId(core))) {
                // A new InitCallback for each call holds this task, so the reply can reach the
                // core.
                CentralCore.getService(core).connect(CentralCore.getUid(core), CentralCore.getHomeId(core), new InitCallback(this));
            }
        }
    }
