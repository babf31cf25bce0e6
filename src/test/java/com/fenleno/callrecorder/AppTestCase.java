package com.fenleno.callrecorder;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.fenleno.callrecorder.activity.MainActivity;
import com.fenleno.callrecorder.activity.SplashActivity;
import com.fenleno.callrecorder.application.Application;
import com.fenleno.callrecorder.ulti.Utilities;
import com.github.orangegangsters.lollipin.lib.managers.LockManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test on a new app as the phone starts it, with the phone's contacts registered.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static final String[] PERMISSIONS = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH,
            Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.RECEIVE_BOOT_COMPLETED,
            Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    protected android.app.Application app;

    @Before
    public void setUpPhone() {
        // Application keeps the first context it is given for the process; each test is a new app.
        Application.sInstance = null;
        app = RuntimeEnvironment.getApplication();
        PhoneContacts.reset();
        Robolectric.setupContentProvider(PhoneContacts.class, "com.android.contacts");
    }

    @After
    public void removePin() {
        LockManager.getInstance().getAppLock().disableAndRemoveConfiguration();
    }

    /**
     * A user who has granted the permissions and dismissed the first-launch warning for good.
     */
    protected void returningUser() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        Utilities.saveStringToSharedPreferences("false", app, "show_start");
    }

    /**
     * Launches the app from its launcher entry and returns the activity that the splash opens.
     */
    protected <T extends Activity> ActivityController<T> launch(Class<T> expected) {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        return follow(splash, expected);
    }

    /**
     * Starts the activity that the given one started last, as the system would.
     */
    protected <T extends Activity> ActivityController<T> follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + expected.getSimpleName() + ", got " + next,
                next != null && next.getComponent().getClassName().equals(expected.getName()));
        return Robolectric.buildActivity(expected, next).setup();
    }

    /**
     * Writes a recording the way the recorder names it, with a duration the media shadow reports.
     */
    protected File writeRecord(long start, String number, boolean saved, int callType, long durationMs) throws IOException {
        File dir = new File(app.getFilesDir(), "vdgRecorder");
        dir.mkdirs();
        File file = new File(dir, "vdgrecord_" + start + "_" + number + "_" + saved + "_" + callType + ".amr");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[]{'#', '!', 'A', 'M', 'R', '\n'});
        out.close();
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        return file;
    }

    /**
     * The record list of a tab of the main screen, once its records are in.
     */
    protected static ListView list(final MainActivity main, int tab, final int count) throws Exception {
        final View page = main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tab).getView();
        final ListView list = (ListView) page.findViewById(R.id.liv_allRecord);
        waitFor(() -> page.findViewById(R.id.frm_dialog).getVisibility() == View.GONE
                && list.getAdapter().getCount() == count && list.getChildCount() == count);
        return list;
    }

    /**
     * A small PNG, as a contact's photo.
     */
    protected static byte[] photo() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(5, 3, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /**
     * Runs the main looper until the condition holds, while the app's loader threads work.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
