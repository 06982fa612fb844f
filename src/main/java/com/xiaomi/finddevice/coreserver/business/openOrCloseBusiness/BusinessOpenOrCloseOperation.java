/*
 * Static entry points that each build one mission around an anonymous state listener and submit it
 * to the CoreServer singleton; the mission's start and finish events are then forwarded to the
 * caller's listener on the UI thread. The passed Context is cast to Activity in every callback, so
 * callers must supply an Activity or the cast throws when the first event arrives. All
 * onMissionError bodies are empty, so only begin and finish events reach caller listeners. Finish
 * results arrive as a plain Object and are cast to the type each task hands to doFinish.
 */
package com.xiaomi.finddevice.coreserver.business.openOrCloseBusiness;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;

import com.xiaomi.finddevice.coreserver.CoreServer;
import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.business.openOrCloseBusiness.mission.ClosePhoneFindMission;
import com.xiaomi.finddevice.coreserver.business.openOrCloseBusiness.mission.ClosePhoneOfflineFindMission;
import com.xiaomi.finddevice.coreserver.business.openOrCloseBusiness.mission.OpenPhoneFindMission;
import com.xiaomi.finddevice.coreserver.business.openOrCloseBusiness.mission.OpenPhoneOfflineFindMission;
import com.xiaomi.finddevice.coreserver.business.openOrCloseBusiness.mission.QueryAccountExpiredMission;

public class BusinessOpenOrCloseOperation {
	private static final String TAG = "BusinessOpenOrCloseOperation";
	/**
	 * Code that TaskOpenPhoneFind matches against DeviceAlreadyBoundException.getCode() and
	 * returns as the second element of its result pair when they are equal.
	 */
	public static final int DEVICE_ALREADY_BOUND_CODE = 86413;

	public interface BusinessOpenPhoneFindListener {
		void onOpenPhoneFindMissionBegin();

		/**
		 * isSuccess holds the success flag first and an error code (or null) second;
		 * isOfflineSuccessEnable is true only when the finishing task is TaskOpenPhoneOfflineFind,
		 * and only then is isOfflineSuccess meaningful.
		 */
		void onOpenPhoneFindMissionFinish(Pair<Boolean, Integer> isSuccess, boolean isOfflineSuccessEnable, boolean isOfflineSuccess);
	}

	public interface BusinessOpenPhoneOfflineFindListener {
		void onOpenPhoneOfflineFindMissionBegin();

		void onOpenPhoneOfflineFindMissionFinish(boolean isSuccess);
	}

	public interface BusinessClosePhoneFindListener {
		void onClosePhoneFindMissionBegin();

		void onClosePhoneFindMissionFinish(TaskClosePhoneFind.CloseResult closeResult);
	}

	public interface BusinessClosePhoneOfflineFindListener {
		void onClosePhoneOfflineFindMissionBegin();

		void onClosePhoneOfflineFindMissionFinish(boolean isSuccess);
	}

	public interface BusinessQueryAccountExpiredListener {
		void onQueryBegin();

		void onQueryFinish(boolean isSuccess);
	}

	public static void openPhoneFind(Context context, BusinessOpenPhoneFindListener listener) {
		OpenPhoneFindMission openPhoneFindMission = new OpenPhoneFindMission(new Mission.MissionStateListener() {
			@Override
			public void onStart(Mission mission, Task task) {
				// Only the start of TaskOpenPhoneFind triggers the begin callback; starts of any
				// other task in the mission are not reported.
				if (task instanceof TaskOpenPhoneFind) {
					((Activity) context).runOnUiThread(listener::onOpenPhoneFindMissionBegin);
				}
			}

			@Override
			public void onMissionFinish(Mission mission, Task task, Object result) {
				// When the finishing task is not TaskOpenPhoneFind, the open step is reported as
				// (true, null); e.g. an offline task finishing with false yields openResult (true,
				// null), offlineSuccessEnable true, offlineSuccess false.
				Pair<Boolean, Integer> openResult = task instanceof TaskOpenPhoneFind ? (Pair<Boolean, Integer>) result : new Pair<>(true, null);
				boolean offlineSuccessEnable = task instanceof TaskOpenPhoneOfflineFind;
				// The && short-circuit matters: when TaskOpenPhoneFind finishes, result is a Pair,
				// and evaluating (boolean) result would throw ClassCastException.
				final boolean offlineSuccess = offlineSuccessEnable && (boolean) result;

				((Activity) context).runOnUiThread(() -> {
					listener.onOpenPhoneFindMissionFinish(openResult, offlineSuccessEnable, offlineSuccess);
				});

			}

			@Override
			public void onMissionError(Mission mission, Task task, ErrorEvent taskError) {
			}
		}, context);
		// 任务入列
		CoreServer.getInstance().executeMission(openPhoneFindMission);
	}

	public static void openPhoneOfflineFind(Context context, BusinessOpenPhoneOfflineFindListener listener) {
		OpenPhoneOfflineFindMission openPhoneOfflineFindMission = new OpenPhoneOfflineFindMission(new Mission.MissionStateListener() {
			@Override
			public void onStart(Mission mission, Task task) {
				// As in openPhoneFind, only the start of TaskOpenPhoneOfflineFind is reported to
				// the listener.
				if (task instanceof TaskOpenPhoneOfflineFind) {
					((Activity) context).runOnUiThread(listener::onOpenPhoneOfflineFindMissionBegin);
				}
			}

			@Override
			public void onMissionFinish(Mission mission, Task task, Object result) {
				// Unboxing cast; a null result here would throw NullPointerException before the UI
				// callback is posted.
				boolean isSuccess = (boolean) result;
				((Activity) context).runOnUiThread(() -> {
					listener.onOpenPhoneOfflineFindMissionFinish(isSuccess);
				});
			}

			@Override
			public void onMissionError(Mission mission, Task task, ErrorEvent taskError) {
			}
		}, context);
		// 任务入列
		CoreServer.getInstance().executeMission(openPhoneOfflineFindMission);
	}

	/**
	 * targetFid is handed to the mission; TaskClosePhoneFind treats null or the local fid as
	 * closing this device and any other fid as closing that device.
	 */
	public static void closePhoneFind(Context context, String targetFid, BusinessClosePhoneFindListener listener) {
		ClosePhoneFindMission closePhoneFindMission = new ClosePhoneFindMission(new Mission.MissionStateListener() {
			@Override
			public void onStart(Mission mission, Task task) {
				((Activity) context).runOnUiThread(listener::onClosePhoneFindMissionBegin);
			}

			@Override
			public void onMissionFinish(Mission mission, Task task, Object closeResult) {
				// The CloseResult keeps the caught exception, so the listener can inspect why
				// closing failed rather than just a flag.
				TaskClosePhoneFind.CloseResult result = (TaskClosePhoneFind.CloseResult) closeResult;
				((Activity) context).runOnUiThread(() -> {
					listener.onClosePhoneFindMissionFinish(result);
				});
			}

			@Override
			public void onMissionError(Mission mission, Task task, ErrorEvent taskError) {
			}
		}, context, targetFid);
		// 任务入列
		CoreServer.getInstance().executeMission(closePhoneFindMission);
	}

	public static void closePhoneOfflineFind(Context context, BusinessClosePhoneOfflineFindListener listener) {
		ClosePhoneOfflineFindMission closePhoneOfflineFindMission = new ClosePhoneOfflineFindMission(new Mission.MissionStateListener() {
			@Override
			public void onStart(Mission mission, Task task) {
				((Activity) context).runOnUiThread(listener::onClosePhoneOfflineFindMissionBegin);
			}

			@Override
			public void onMissionFinish(Mission mission, Task task, Object result) {
				boolean isSuccess = (boolean) result;
				((Activity) context).runOnUiThread(() -> {
					listener.onClosePhoneOfflineFindMissionFinish(isSuccess);
				});
			}

			@Override
			public void onMissionError(Mission mission, Task task, ErrorEvent taskError) {
			}
		}, context);
		// 任务入列
		CoreServer.getInstance().executeMission(closePhoneOfflineFindMission);
	}

	public static void queryAccountExpired(Context context, BusinessQueryAccountExpiredListener listener) {
		QueryAccountExpiredMission queryAccountExpiredMission = new QueryAccountExpiredMission(new Mission.MissionStateListener() {
			@Override
			public void onStart(Mission mission, Task task) {
				((Activity) context).runOnUiThread(listener::onQueryBegin);
			}

			@Override
			public void onMissionFinish(Mission mission, Task task, Object result) {
				boolean isSuccess = (boolean) result;
				((Activity) context).runOnUiThread(() -> {
					listener.onQueryFinish(isSuccess);
				});
			}

			@Override
			public void onMissionError(Mission mission, Task task, ErrorEvent taskError) {
			}
		}, context);
		// 任务入列
		CoreServer.getInstance().executeMission(queryAccountExpiredMission);
	}
}
