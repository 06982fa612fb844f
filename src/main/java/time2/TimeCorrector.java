/*
 * Adds a job to the task manager for a named queue; the job compares server time with the device
 * clock and sets the clock when the two differ by ten minutes or more. When the job runs,
 * CorrectionCallback.run fetches server time through CloudApi and subtracts the local time. Only
 * past the threshold does it call AlarmManager.setTime and notify the user. Each caught failure is
 * logged and handed to ErrorHelper, so the job ends without rethrowing.
 */
package time2;

import android.app.AlarmManager;
import android.content.Context;

import account.auth.CloudApi;
import account.auth.FindService;

import app.device.common.ErrorHelper;
import app.persistent.ConditionFactory;
import app.persistent.PersistentAppTaskManager;
import app.proxy.Logger;

import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;
import com.xiaomi.finddevice.v2.utils.FindDeviceNotification;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

public class TimeCorrector {

  public static final String queueName = "TimeCorrectionTaskQueue";

  public static void scheduleCorrection() {
    PersistentAppTaskManager manager = PersistentAppTaskManager.getManager(queueName);
    manager.addTask(ConditionFactory.createJob(true, new CorrectionCallback()));
  }

  public static class CorrectionCallback implements ConditionFactory.ContextAction {

    /**
     * Equals 600000 ms. For example, a server 9 minutes ahead gives a delta of 540000, which is
     * below the threshold, so nothing changes. A server 11 minutes behind gives -660000, whose
     * absolute value 660000 reaches the threshold, so the clock is set.
     */
    public static final long thresholdMillis = 10 /* minutes */ * 60 /* seconds */ * 1000; //10min

    @Override
    public void run(Context context) {

      CloudApi client = CloudApi.create(context, DeviceTypeBasedFactory.getDeviceCredentialManager(context));

      try {

        long serverTimeMillis = client.getServerTime();//获取当前服务器时间
        long localTimeMillis = System.currentTimeMillis();//获取当前系统时间

        DateFormat formater = DateFormat.getDateTimeInstance();
        Logger.info("Time got. ", "server: ", formater.format(new Date(serverTimeMillis)),
            "local: ", formater.format(new Date(localTimeMillis)));

        long deltaTimeMillis = serverTimeMillis - localTimeMillis;

        // The test is a strict less-than, so a difference of exactly 600000 ms still triggers a
        // correction.
        if (Math.abs(deltaTimeMillis) < thresholdMillis) {//时间差过小

          Logger.info("delta too small, not going to correct time. ");

        } else {

          AlarmManager alarmManager = (AlarmManager)
              context.getSystemService(Context.ALARM_SERVICE);
          // Sets the server reading as fetched, with no allowance for the time spent since the
          // request.
          alarmManager.setTime(serverTimeMillis);

          // The user is notified only when the clock was actually changed.
          FindDeviceNotification.notifyUserTimeCorrectionSuccess(context);

        }

      } catch (IOException e) {
        // Every caught exception type is handled alike: it is logged and passed to ErrorHelper,
        // and the job returns normally without touching the clock.
        Logger.error("Failed to get time. ", e);
        ErrorHelper.getErrorMessage(context, e);
      } catch (FindService.HttpException e) {
        Logger.error("Failed to get time. ", e);
        ErrorHelper.getErrorMessage(context, e);
      } catch (FindService.RequestException e) {
        Logger.error("Failed to get time. ", e);
        ErrorHelper.getErrorMessage(context, e);
      } catch (FindService.ResponseException e) {
        Logger.error("Failed to get time. ", e);
        ErrorHelper.getErrorMessage(context, e);
      } catch (InterruptedException e) {
        Logger.error("Failed to get time. ", e);
        ErrorHelper.getErrorMessage(context, e);
      } catch (FindService.ApiException e) {
        Logger.error("Failed to get time. ", e);
        ErrorHelper.getErrorMessage(context, e);
      }

    }
  }

}
