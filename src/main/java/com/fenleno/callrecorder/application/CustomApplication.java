/*
 * At process start, sets up the Facebook SDK, the analytics tracker and the PIN app lock. On API
 * 22 and below only, it then probes which audio source can record a call by starting a short AMR
 * recording into the check_source folder. It tries VOICE_CALL first and, if any step throws, a
 * fallback source. The source that started is saved in Settings, and a failing VOICE_CALL is also
 * marked unsupported. The recorder is then stopped and released, and its file is deleted.
 */
package com.fenleno.callrecorder.application;

import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.fenleno.callrecorder.R;
import com.fenleno.callrecorder.activity.CustomPinActivity;
import com.fenleno.callrecorder.model.Settings;
import com.github.orangegangsters.lollipin.lib.managers.LockManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.File;

public class CustomApplication extends android.app.Application {

    private Handler mHandler = new Handler();
    MediaRecorder mRecorder;

    @Override
    public void onCreate() {
        super.onCreate();

        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        // Config Google analytics
        analytics = GoogleAnalytics.getInstance(this);
        // Hits are held locally and sent every 1800 seconds, that is, every 30 minutes.
        analytics.setLocalDispatchPeriod(1800);
        tracker = analytics.newTracker("UA-XXXXXXXX-X");
        tracker.enableExceptionReporting(true);
        tracker.enableAutoActivityTracking(true);

        LockManager<CustomPinActivity> lockManager = LockManager.getInstance();
        // Registers CustomPinActivity as the PIN screen that the lock manager shows for this app.
        lockManager.enableAppLock(this, CustomPinActivity.class);
        lockManager.getAppLock().setLogoId(R.drawable.ico_launcher);

        String filepath = getFilesDir().getAbsolutePath();

        // check_source is created so that the probe's output file has an existing parent
        // directory.
        File file = new File(filepath, "check_source");
        if (!file.exists()) {
            file.mkdirs();
        }

        String path = file.getAbsolutePath();

        // Probe which audio source the device supports for call recording
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            mRecorder = new MediaRecorder();

            // The name is the current time in ms, e.g. 1500000000000.amr, so each launch writes a
            // new file, deleted once the probe ends.
            final String fpath = path + "/" + String.valueOf(System.currentTimeMillis()) + ".amr";
            try {
                mRecorder.setAudioSource(MediaRecorder.AudioSource.VOICE_CALL);
                mRecorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
                mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                mRecorder.setOutputFile(fpath);
                mRecorder.prepare();
                mRecorder.start();

                // This is reached only when every call above succeeded, so VOICE_CALL is saved
                // only on a device where it actually started.
                Settings setting = Settings.getSetting(this);
                setting.setAudioSource(MediaRecorder.AudioSource.VOICE_CALL);
                setting.save(this);

                Log.v("debug", "test path =" + fpath);
            } catch (Exception e) {
                // This inner try covers the whole fallback. If anything in it throws after the
                // first save, VOICE_CALL stays marked unsupported but no replacement source is
                // saved; only the stack trace is printed.
                try {
                    Settings setting = Settings.getSetting(this);
                    setting.addAudioSourceNotSupported(MediaRecorder.AudioSource.VOICE_CALL);
                    setting.save(this);

                    // The failed recorder is released and replaced rather than reconfigured.
                    // VOICE_COMMUNICATION is used for Samsung or Oppo and MIC otherwise, and is
                    // saved only if that recorder starts.
                    mRecorder.release();
                    mRecorder = new MediaRecorder();
                    String manufacturer = Build.MANUFACTURER;
                    if (manufacturer.toLowerCase().contains("samsung") || manufacturer.toLowerCase().contains("oppo")) {
                        mRecorder.setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
                    } else {
                        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    }
                    mRecorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
                    mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                    mRecorder.setOutputFile(fpath);
                    mRecorder.prepare();
                    mRecorder.start();

                    setting = Settings.getSetting(this);
                    if (manufacturer.toLowerCase().contains("samsung")||manufacturer.toLowerCase().contains("oppo")) {
                        setting.setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
                    } else {
                        setting.setAudioSource(MediaRecorder.AudioSource.MIC);
                    }
                    setting.save(this);

                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                e.printStackTrace();
            }
            // stop runs in its own try because it throws when the recorder never started, and it
            // may throw when almost no audio was captured. Either way, release and the file delete
            // still run.
            try {
                mRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The probe file is only a test recording, so it is removed with the recorder.
            mRecorder.release();
            new File(fpath).delete();

            Log.v("debug", "mRecorder.start()" + System.currentTimeMillis());
        }
    }


    /**
     * These fields are static so other classes can reach them through CustomApplication; they stay
     * null until onCreate sets them.
     */
    public static GoogleAnalytics analytics;
    public static Tracker tracker;

}
