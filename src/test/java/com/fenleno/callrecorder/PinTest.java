/*
 * Tests the PIN screen in its three uses: setting a PIN from the require-password option, changing
 * it, and unlocking the app, plus its forgot link. Digits are entered by touching the PIN
 * keyboard's buttons, and results are checked through LockManager's app lock and through Settings.
 * The settings helper reaches SettingsActivity the way a user does, through the main screen's
 * drawer.
 */
package com.fenleno.callrecorder;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.fenleno.callrecorder.activity.CustomPinActivity;
import com.fenleno.callrecorder.activity.MainActivity;
import com.fenleno.callrecorder.activity.SettingsActivity;
import com.fenleno.callrecorder.model.Settings;
import com.github.orangegangsters.lollipin.lib.managers.LockManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * CustomPinActivity, typed on lollipin's keyboard.
 */
public class PinTest extends AppTestCase {

    /**
     * Finds each key by the resource name pin_code_button_<digit> at run time. It sends a down and
     * then an up 50 ms later at the same point, and lets queued work run before the next digit.
     */
    private static void type(Activity pin, String digits) throws Exception {
        for (char digit : digits.toCharArray()) {
            View key = pin.findViewById(pin.getResources().getIdentifier("pin_code_button_" + digit, "id", pin.getPackageName()));
            long now = SystemClock.uptimeMillis();
            key.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
            key.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
            waitFor(() -> true);
        }
    }

    private SettingsActivity settings() throws Exception {
        returningUser();
        MainActivity main = launch(MainActivity.class).get();
        shadowOf((ListView) main.findViewById(R.id.navdrawer)).performItemClick(0);
        return follow(main, SettingsActivity.class).get();
    }

    @Test
    public void requirePasswordSetsAPinThatIsConfirmed() throws Exception {
        SettingsActivity settings = settings();
        settings.findViewById(R.id.rl_require_password).performClick();
        Intent setup = shadowOf(settings).getNextStartedActivityForResult().intent;
        // The setup request carries type 0. The same intent then starts the PIN screen directly,
        // so the screen sees what settings sent.
        assertEquals(0, setup.getIntExtra("type", -1));
        CustomPinActivity pin = Robolectric.buildActivity(CustomPinActivity.class, setup).setup().get();

        // A second entry that differs from the first leaves the screen open. The next two matching
        // entries finish it and store 2468.
        type(pin, "1234");
        type(pin, "5678");
        assertFalse(pin.isFinishing());
        type(pin, "2468");
        type(pin, "2468");
        assertTrue(pin.isFinishing());
        assertTrue(LockManager.getInstance().getAppLock().checkPasscode("2468"));

        // Hands the PIN screen's result code back to settings by hand, after which both the
        // checkbox and the saved setting are on.
        shadowOf(settings).receiveResult(setup, shadowOf(pin).getResultCode(), null);
        assertTrue(((android.widget.CheckBox) settings.findViewById(R.id.chb_require_password)).isChecked());
        assertTrue(Settings.getSetting(app).isIsRequirePass());
    }

    @Test
    public void changePasswordReplacesThePin() throws Exception {
        LockManager.getInstance().getAppLock().setPasscode("1234");
        SettingsActivity settings = settings();
        settings.findViewById(R.id.rl_change_password).performClick();
        CustomPinActivity pin = follow(settings, CustomPinActivity.class).get();

        // Change asks for the current PIN and then the new one twice; afterwards only the new PIN
        // checks.
        type(pin, "1234");
        type(pin, "5678");
        type(pin, "5678");
        assertTrue(pin.isFinishing());
        assertTrue(LockManager.getInstance().getAppLock().checkPasscode("5678"));
        assertFalse(LockManager.getInstance().getAppLock().checkPasscode("1234"));
    }

    @Test
    public void onlyTheRightPinUnlocksTheApp() throws Exception {
        returningUser();
        LockManager.getInstance().getAppLock().setPasscode("1234");
        Settings settings = Settings.getSetting(app);
        settings.setIsRequirePass(true);
        settings.save(app);
        CustomPinActivity pin = launch(CustomPinActivity.class).get();

        // A wrong PIN followed by back leaves the screen open and starts nothing; the right PIN
        // finishes it and leads to MainActivity.
        type(pin, "4321");
        pin.onBackPressed();
        assertFalse(pin.isFinishing());
        assertNull(shadowOf(pin).getNextStartedActivity());
        type(pin, "1234");
        assertTrue(pin.isFinishing());
        follow(pin, MainActivity.class);
    }

    @Test
    public void forgotShowsAMessageAndOpensNothing() throws Exception {
        // Built with no intent, so no type extra is passed.
        CustomPinActivity pin = Robolectric.buildActivity(CustomPinActivity.class).setup().get();
        pin.findViewById(pin.getResources().getIdentifier("pin_code_forgot_textview", "id", pin.getPackageName())).performClick();
        assertEquals(pin.getString(R.string.forgot_pin), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(pin).getNextStartedActivity());
        assertFalse(pin.isFinishing());
    }
}
