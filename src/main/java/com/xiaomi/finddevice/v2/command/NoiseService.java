package com.xiaomi.finddevice.v2.command;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.xiaomi.finddevice.FindDeviceResources;
import com.xiaomi.finddevice.coreserver.business.noise.NoiseBusiness;
import com.xiaomi.finddevice.coreserver.business.noise.NoiseServiceManager;
import com.xiaomi.finddevice.v2.SystemControlService;

import app.device.common.ForegroundNotifications;
import app.device.common.OwnerChecker;

import java.io.IOException;

import miui.cloud.finddevice.FindDeviceStatusManager;

import miuix.core.util.SystemProperties;

import o0.FocusNotificationFeature;

import util.ScreenUtils;

import app.proxy.Logger;

/**
 * Plays a looping alarm at forced volume and vibrates until stopped or until 60 s after the last
 * start. The user's alarm volume and ringer mode are saved and restored.
 */
public class NoiseService extends Service {
    public static final long DEFAULT_DELAY_MS = 1000L;
    public static final String ACTION_STOP_NOISE_SERVICE = "action_stop_noise_service";
    public static final String EXTRA_START_ID = "start_id";

    public static final String KEY_VOLUME = "volume";
    public static final String KEY_RINGER_MODE = "ringermode";

    public static final String NOISE_PREFS_NAME = "com.xiaomi.finddevice.NoiseService";

    public SharedPreferences prefs;
    public AudioManager audioManager;
    public Vibrator vibrator;

    public MediaPlayer mediaPlayer;
    public Handler volumeHandler;
    public Handler showHideHandler;
    public Handler stopHandler;

    public String operator;
    public String sourceDeviceName;

    public PowerManager.WakeLock wakeLock;
    public KeyguardManager keyguardManager;
    public StopNoiseWindow stopWindow;

    public int lastStartId;
    public boolean receiverRegistered;

    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public final BroadcastReceiver userPresentReceiver = new BroadcastReceiver() {
        public final void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            if ("android.intent.action.USER_PRESENT".equals(intent.getAction())) {
                Logger.info("unlock screen, stop noise service");
                NoiseBusiness.getInstance(NoiseService.this.getApplicationContext()).stopPhoneNoiseAndReport();
            }
        }
    };

    public final void cancelVibration() {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    public final void cancelVolumeMonitor() {
        volumeHandler.removeMessages(0);
    }

    public final void clearSavedVolume() {
        prefs.edit()
            .remove(KEY_VOLUME)
            .remove(KEY_RINGER_MODE)
            .apply();
    }

    public final String buildNotificationContent() {
        if (operator != null) {
            String operator = NoiseService.this.operator;
            String sourceDeviceName = NoiseService.this.sourceDeviceName;
            if (sourceDeviceName != null) {
                return getString(
                    FindDeviceResources.StringRes.stop_noising_notification_content_with_device,
                    operator,
                    sourceDeviceName
                );
            }
            return getString(
                FindDeviceResources.StringRes.stop_noising_notification_content_without_device,
                operator
            );
        }
        return getString(FindDeviceResources.StringRes.find_device_noise_title);
    }

    public final boolean hasSavedVolume() {
        return prefs.contains(KEY_VOLUME);
    }

    public final void hideStopWindow() {
        Logger.info("hideStopWindow");
        if (stopWindow != null) {
            stopWindow.dismiss();
            stopWindow = null;
        }
        NoiseDialogManager.getInstance().dismissDialog();
    }

    /**
     * Ramps the player from 0.5125 to just under 1.0 over 40 steps, 100 ms apart. Each step is
     * (1.0-0.5125)/40 = 0.0121875, so step 39 is about 0.988, reached at 3.9 s.
     */
    public final void fadeInVolume() {
        int fadeInSteps = 40;
        float minVolume = 0.5125f;
        float maxVolume = 1.0f;
        float volumeStep = (maxVolume - minVolume) / fadeInSteps;
        for (int i = 0; i < fadeInSteps; i++) {
            float volume = minVolume + (i * volumeStep);
            long delay = i * 100L;
            mainHandler.postDelayed(new Runnable() {
                public void run() {
                    NoiseService.this.mediaPlayer.setVolume(volume, volume);
                }
            }, delay);
        }
    }

    public final boolean isNoiseFeatureEnabled() {
        return FocusNotificationFeature.get(NoiseService.this).isSupported();
    }

    public final boolean isKeyguardLocked2() {
        return ((KeyguardManager) NoiseService.this.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
    }

    public final boolean isIslandFeatureEnabled() {
        return SystemProperties.getBoolean("persist.sys.feature.island", false);
    }

    public static void stopNoiseService(Context context) {
        if (!OwnerChecker.isOwnerUser()) {
            Logger.warn("not owner, skip");
            return;
        }
        context.stopService(new Intent(context, NoiseService.class));
    }

    public void handleTimeout(int startId, int fgsType) {
        super.onTimeout(startId, fgsType);
        Logger.info("onTimeout");
        ForegroundNotifications.stopForegroundAndSelf(NoiseService.this);
    }

    @Override
    public void onTimeout(int startId, int fgsType) {
        handleTimeout(startId, fgsType);
    }

    public final void performShowHideStopWindow() {
        boolean keyguardLocked = keyguardManager.isKeyguardLocked();
        boolean shouldEnforceLockDevicePolicy = FindDeviceStatusManager.shouldEnforceLockDevicePolicy(NoiseService.this);
        Logger.info("performShowHideStopWindow locked=" + keyguardLocked + ", enforce=" + shouldEnforceLockDevicePolicy);
        if (!keyguardLocked && !shouldEnforceLockDevicePolicy) {
            showStopWindow();
        } else {
            hideStopWindow();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.warn("onCreate");
        SystemControlService.notifyStartNoising(this);
        NoiseServiceManager.getInstance(this).setService(this);

        // Uses device-protected storage so the saved volume can be read before the first unlock.
        prefs = NoiseService.this.createDeviceProtectedStorageContext().getSharedPreferences(NOISE_PREFS_NAME, Context.MODE_PRIVATE);
        audioManager = (AudioManager) NoiseService.this.getSystemService(Context.AUDIO_SERVICE);
        mediaPlayer = new MediaPlayer();
        vibrator = (Vibrator) NoiseService.this.getSystemService(Context.VIBRATOR_SERVICE);
        PowerManager powerManager = (PowerManager) NoiseService.this.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, NoiseService.this.getClass().getName());
        wakeLock.acquire();
        keyguardManager = (KeyguardManager) NoiseService.this.getSystemService(Context.KEYGUARD_SERVICE);
        showHideHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                NoiseService.this.performShowHideStopWindow();
                // Re-checks the keyguard every second, so the stop window appears only while the
                // device is unlocked and not under a lock policy.
                NoiseService.this.showHideHandler.sendEmptyMessageDelayed(0, DEFAULT_DELAY_MS);
            }
        };
        stopHandler = new Handler(Looper.getMainLooper());

        // Restores any volume still saved from a run that ended without cleanup, before startNoise
        // overwrites the saved value.
        restoreVolumeState();

        startNoise();
        startShowHideStopWindowLoop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.warn("onDestroy");
        mainHandler.removeCallbacksAndMessages(null);
        stopShowHideStopWindowLoop();
        releaseResources();
        wakeLock.release();
        stopHandler.removeCallbacksAndMessages(null);
        SystemControlService.notifyEndNoising(this);
        NoiseServiceManager.getInstance(this).removeService();
        if (receiverRegistered) {
            NoiseService.this.unregisterReceiver(userPresentReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A stop request counts only if it carries the latest startId. A dismissed notification
        // from an older start is ignored, and in that case the service does not go to the
        // foreground.
        if (intent != null && ACTION_STOP_NOISE_SERVICE.equals(intent.getAction())) {
            if (lastStartId == intent.getIntExtra(EXTRA_START_ID, Integer.MIN_VALUE)) {
                Logger.info("notification dismiss, stop service");
                NoiseBusiness.getInstance(NoiseService.this).stopPhoneNoiseAndReport();
            }
            return START_NOT_STICKY;
        }
        ForegroundNotifications.startHiddenForegroundDefault(NoiseService.this);
        if (intent == null) {
            Logger.warn("null intent");
            ForegroundNotifications.stopForegroundWithId(this, startId);
            return START_NOT_STICKY;
        }
        operator = intent.getStringExtra("operator");
        sourceDeviceName = intent.getStringExtra("source_device_name");
        Logger.info("NoiseCommand received, operator is " + operator + ", source_device_name is " + sourceDeviceName);
        if (isKeyguardLocked2() && isNoiseFeatureEnabled()) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.USER_PRESENT");
            // Registered only while locked, so that unlocking the device stops the noise.
            registerReceiver(userPresentReceiver, filter);
            receiverRegistered = true;
        }
        // Simplifies to: the island feature is on, or the keyguard is locked and the noise feature
        // is on.
        if (isIslandFeatureEnabled() || (!isIslandFeatureEnabled() && isKeyguardLocked2() && isNoiseFeatureEnabled())) {
            ForegroundNotifications.startLockScreenForeground(
                NoiseService.this,
                getString(FindDeviceResources.StringRes.find_device_noise_notification_land_title),
                getString(FindDeviceResources.StringRes.find_device_noise_notification_title),
                buildNotificationContent(),
                getString(FindDeviceResources.StringRes.find_device_noise_notification_land_title),
                getString(FindDeviceResources.StringRes.find_device_stop_noise),
                startId
            );
        }
        // Each new start resets the 60 s auto-stop, and stopSelf(startId) is ignored if a newer
        // start has arrived since.
        stopHandler.removeCallbacksAndMessages(null);
        stopHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                NoiseService.this.stopSelf(startId);
            }
        }, 60000L);
        lastStartId = startId;
        return START_NOT_STICKY;
    }

    public final void restoreVolumeState() {
        if (hasSavedVolume()) {
            audioManager.setStreamVolume(
                AudioManager.STREAM_ALARM,
                prefs.getInt(KEY_VOLUME, 0),
                0
            );
            // A missing key falls back to -1, but this branch runs only when a volume was saved,
            // and both keys are written together.
            audioManager.setRingerMode(prefs.getInt(KEY_RINGER_MODE, -1));
            clearSavedVolume();
        }
    }

    public final void saveVolumeState(int volume, int ringerMode) {
        prefs.edit()
            .putInt(KEY_VOLUME, volume)
            .putInt(KEY_RINGER_MODE, ringerMode)
            .apply();
    }

    public final void startVolumeMonitor() {
        int maxVolume;
        boolean isBigScreen = ScreenUtils.isLargeScreen(NoiseService.this);
        if (isBigScreen) {
            // On big screens the alarm is held at 10% of the maximum, truncated: a maximum of 15
            // gives 1.
            maxVolume = (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM) * 0.1f);
        } else {
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        }
        volumeHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, maxVolume, 0);
                // Re-applies the volume every 500 ms, so a user lowering it is overridden until
                // cancelVolumeMonitor runs.
                volumeHandler.sendEmptyMessageDelayed(0, 500L);
            }
        };
        volumeHandler.sendEmptyMessage(0);
    }

    public final void showStopWindow() {
        Logger.info("showStopWindow");
        if (isIslandFeatureEnabled() && isNoiseFeatureEnabled()) {
            NoiseDialogManager.getInstance().showNoiseDialog(operator, sourceDeviceName);
        } else if (stopWindow == null) {
            Bundle args = new Bundle();
            if (operator != null) {
                args.putString("operator", operator);
            }
            if (sourceDeviceName != null) {
                args.putString("source_device_name", sourceDeviceName);
            }
            stopWindow = new StopNoiseWindow(this, args);
            stopWindow.show();
        }
    }

    public final void startNoise() {
        // Must run before the ringer mode and volume are changed, or the forced values would be
        // saved as the user's.
        saveVolumeState(
            audioManager.getStreamVolume(AudioManager.STREAM_ALARM),
            audioManager.getRingerMode()
        );
        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        startVolumeMonitor();
        startVibration();

        Resources resources = getResources();
        AssetFileDescriptor afd = resources.openRawResourceFd(FindDeviceResources.Raw.noise);
        // openRawResourceFd returns null for compressed raw resources, which cannot be played from
        // a descriptor.
        if (afd == null) {
            throw new RuntimeException("afd == NULL,  the file exists but is compressed. ");
        }
        try {
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            mediaPlayer.setVolume(0.5f, 0.5f);
            mediaPlayer.setLooping(true);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Logger.debug("Complete playing noise. ");
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Logger.debug("Error on playing noise. ", String.format("What: %s, extra: %s. ", what, extra));
                    return false;
                }
            });
            mediaPlayer.prepare();
            mediaPlayer.start();
            fadeInVolume();
        } catch (IOException e) {
            throw new RuntimeException("Failed to load the noise resource. ", e);
        }
    }

    public final void startShowHideStopWindowLoop() {
        Logger.info("startToShowHideStopWindow");
        showHideHandler.sendEmptyMessage(0);
    }

    public final void startVibration() {
        if (vibrator != null && vibrator.hasVibrator()) {
            long[] timings = {0, 1000, 500};
            // Repeat index 0 loops the whole pattern, 1 s on and 0.5 s off, until cancel().
            vibrator.vibrate(VibrationEffect.createWaveform(timings, 0));
        }
    }

    public final void releaseResources() {
        mediaPlayer.stop();
        mediaPlayer.release();
        cancelVibration();
        cancelVolumeMonitor();
        restoreVolumeState();
    }

    public final void stopShowHideStopWindowLoop() {
        Logger.info("stopToShowHideStopWindow");
        showHideHandler.removeMessages(0);
        hideStopWindow();
        NoiseDialogManager.getInstance().dismissDialog();
    }

    public static Handler getVolumeHandler(NoiseService service) {
        return service.volumeHandler;
    }

    public static AudioManager getAudioManager(NoiseService service) {
        return service.audioManager;
    }

    public static MediaPlayer getMediaPlayer(NoiseService service) {
        return service.mediaPlayer;
    }

    public static Handler getShowHideHandler(NoiseService service) {
        return service.showHideHandler;
    }

    public static void triggerShowHideStopWindow(NoiseService service) {
        service.performShowHideStopWindow();
    }
}
