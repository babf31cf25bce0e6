/*
 * Counts launches in the "apprater" preferences. After at least five launches and three days since
 * the first launch, it shows a dialog to rate, to be reminded later or to never be asked. Rate and
 * never both set "dontshowagain", which stops all further counting. Later leaves the counters as
 * they are, so the dialog comes back on every following launch.
 */
package com.fenleno.callrecorder.ulti;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.fenleno.callrecorder.R;

/**
 * Asks the user to rate the app once it has been launched often enough over enough days.
 */
public class AppRater {
    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final int LAUNCHES_UNTIL_PROMPT = 5;
    /**
     * Milliseconds in a day; multiplied by DAYS_UNTIL_PROMPT it gives the wait after the first
     * launch.
     */
    private static final long DAY_TIME = 86400000l;

    /**
     * Counts this launch; past both thresholds it offers to rate the app, to ask later (at the next
     * launch) or never again.
     */
    public static void app_launched(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }
        // This launch is counted before the check, so the fifth launch is the first one that can
        // prompt.
        long launchCount = prefs.getLong("launch_count", 0) + 1;
        long firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // A stored 0 means there has been no first launch yet. The current time becomes the first
        // launch and is stored from then on.
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
        }
        prefs.edit().putLong("launch_count", launchCount).putLong("date_firstlaunch", firstLaunch).commit();
        // Both conditions must hold. For a first launch at t, even many launches do not prompt
        // until now >= t + 259200000.
        if (launchCount >= LAUNCHES_UNTIL_PROMPT && System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * DAY_TIME) {
            showRateDialog(context, prefs);
        }
    }

    private static void showRateDialog(final Context context, final SharedPreferences prefs) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.rate_for_us)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_for_us, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("dontshowagain", true).commit();
                        // The flag is stored before the listing opens, so the prompt stays off
                        // even if startActivity throws because no app handles the link.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.fenleno.callrecorder")));
                    }
                })
                .setNeutralButton(R.string.remind_me_later, null)
                .setNegativeButton(R.string.rate_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("dontshowagain", true).commit();
                    }
                })
                .show();
    }
}
