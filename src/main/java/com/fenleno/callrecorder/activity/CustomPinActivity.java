package com.fenleno.callrecorder.activity;

import android.content.Intent;
import android.widget.Toast;

import com.fenleno.callrecorder.R;
import com.github.orangegangsters.lollipin.lib.managers.AppLock;
import com.github.orangegangsters.lollipin.lib.managers.AppLockActivity;

/**
 * The PIN screen that lollipin shows: setting a PIN (type 0), changing it (type 2) and, with no
 * type, unlocking the app, which then opens the main screen.
 */
public class CustomPinActivity extends AppLockActivity {

    @Override
    public void showForgotDialog() {
        Toast.makeText(this, getResources().getString(R.string.forgot_pin), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPinFailure(int attempts) {
    }

    @Override
    public void onPinSuccess(int attempts) {
        if (getType() == AppLock.UNLOCK_PIN) {
            startActivity(new Intent(this, MainActivity.class));
        }
    }
}
