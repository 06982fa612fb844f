/*
 * Tells the server whether an account is logged in on this device by queuing a retrying persistent
 * task under a named task manager. The task obtains a ServerProtocol, sends either a login or a
 * logout report depending on the account check, and releases the protocol on every exit path. Some
 * failures are logged and swallowed, so the task returns normally. Others are logged and rethrown,
 * so the task framework sees the error.
 */
package com.xiaomi.finddevice.v2.update;

import android.content.Context;

import com.xiaomi.finddevice.common.MTService;
import com.xiaomi.finddevice.common.task.PersistentAppTaskBuilder;
import com.xiaomi.finddevice.common.task.PersistentAppTaskManager;
import com.xiaomi.finddevice.common.util.AccountHelper;
import com.xiaomi.finddevice.v2.net.IRequestManager;
import com.xiaomi.finddevice.v2.net.SecurityManager;
import com.xiaomi.finddevice.v2.net.ServerProtocol;

import java.io.IOException;

import miui.cloud.common.XLogger;

public class ReportLoginStateTask {
    private static final String TASK_MANAGER_NAME = "ReportLoginStateTaskTaskManager";
    /**
     * Created once when the class loads and passed to every task that doAll adds, so all those
     * tasks share this controller.
     */
    private static final PersistentAppTaskManager.PersistentAppTaskController singleTaskController = PersistentAppTaskManager.buildSingleTaskController();

    public static void doAll(){
        // Only enqueues the work on the manager found by TASK_MANAGER_NAME; the report runs later
        // inside ReportLoginStateSubTask.run.
        PersistentAppTaskManager.get(TASK_MANAGER_NAME).addTask(PersistentAppTaskBuilder.build(true,new ReportLoginStateSubTask(),singleTaskController));
    }

    private static class ReportLoginStateSubTask implements PersistentAppTaskBuilder.PersistentAppTaskRunnableRetry {

        @Override
        public void run(Context context) throws IOException, PersistentAppTaskBuilder.ProvisionInProcessException, SecurityManager.AccountException, MTService.MTServiceNotAvailableException, IRequestManager.RequestException, IRequestManager.OperationFailedException {
            ServerProtocol sp = ServerProtocol.obtain(context);
            try {
                if (AccountHelper.hasXiaomiAccountLogined(context)){
                    sp.reportLogin();
                }else{
                    sp.reportLogout();
                }
                XLogger.log("SUCCESS");
            } catch (InterruptedException e) {
                XLogger.loge(e);
            } catch (IRequestManager.BadResponseException e) {
                XLogger.loge(e);
            } catch (IRequestManager.RequestPrepareException e) {
                XLogger.loge(e);
            } catch (SecurityManager.NullDeviceCredentialException e) {
                XLogger.loge(e);
            } catch (IRequestManager.OperationFailedException operationFailedException) {
                XLogger.loge(operationFailedException);
                throw operationFailedException;
            }catch (IRequestManager.RequestException requestException){
                XLogger.loge(requestException);
                throw requestException;
            }catch (IOException ioException){
                XLogger.loge(ioException);
                throw ioException;
            }catch (MTService.MTServiceNotAvailableException mtServiceNotAvailable){
                XLogger.loge(mtServiceNotAvailable);
                throw mtServiceNotAvailable;
            }catch (SecurityManager.AccountException accountException){
                XLogger.log(accountException);
            }finally {
               // Runs after both swallowed and rethrown exceptions, so sp is released on every
               // path.
               sp.release();
            }
        }
    }
}
