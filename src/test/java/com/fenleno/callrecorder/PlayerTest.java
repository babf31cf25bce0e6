/*
 * Tests the playback screen opened by tapping a record on one of the main screen's tabs. It covers
 * the caller's name and photo, play, pause and seeking through the seek bar, releasing the player
 * on close, and the share, save, delete and call actions. Record files are written before launch.
 * ShadowMediaPlayer is told a record's duration by path so playback has a length. Time moves only
 * when play idles the main looper.
 */
package com.fenleno.callrecorder;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenleno.callrecorder.activity.MainActivity;
import com.fenleno.callrecorder.activity.PlayAudioActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * PlayAudioActivity as a tap on a record opens it.
 */
public class PlayerTest extends AppTestCase {

    /**
     * Opens the first item of the given tab's list, which must show exactly one record.
     */
    private PlayAudioActivity open(File record, int tab) throws Exception {
        returningUser();
        MainActivity main = launch(MainActivity.class).get();
        shadowOf(list(main, tab, 1)).performItemClick(0);
        return follow(main, PlayAudioActivity.class).get();
    }

    private static String text(PlayAudioActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    /**
     * Advances the main looper's clock by ms, running the screen's progress updates and the
     * player's completion as they fall due.
     */
    private static void play(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void showsTheContactsNameAndPhoto() throws Exception {
        // Contact 7 carries a photo and the record's number, so the screen can show the contact's
        // name and an avatar built from that photo.
        PhoneContacts.add("7", "Alice", photo(), "5550100");
        PlayAudioActivity player = open(writeRecord(System.currentTimeMillis(), "5550100", false, 0, 1000), 0);

        assertEquals("Alice", text(player, R.id.txv_name));
        assertEquals(5, ((ImageView) player.findViewById(R.id.imv_avatar)).getDrawable().getIntrinsicWidth());
    }

    @Test
    public void playFollowsTheRecordingUntilPausedOrDone() throws Exception {
        File record = writeRecord(System.currentTimeMillis(), "5550100", false, 0, 1000);
        // MediaInfo sets a 20000 ms duration and no preparation delay, so the bar's maximum is
        // 20000 and playback starts at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(record.getPath()), new ShadowMediaPlayer.MediaInfo(20000, 0));
        PlayAudioActivity player = open(record, 0);
        View button = player.findViewById(R.id.playPauseButton);
        SeekBar bar = (SeekBar) player.findViewById(R.id.nowPlayingSeekBar);

        player.findViewById(R.id.playPauseButtonBackground).performClick();
        assertTrue(button.isSelected());
        assertEquals(20000, bar.getMax());
        play(3000);
        assertEquals("00:00:03", text(player, R.id.seekbarIndicatorText));
        assertEquals(3000, bar.getProgress());

        // Setting the progress and then pressing the bar seeks to 10 s; 2 s later the indicator
        // must read at least 00:00:11. Comparing the strings works because the hh:mm:ss format has
        // a fixed width.
        bar.setProgress(10000);
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        play(2000);
        assertTrue(text(player, R.id.seekbarIndicatorText).compareTo("00:00:11") >= 0);

        // Pausing returns to the start: the indicator reads 00:00:00 and the progress is 0.
        player.findViewById(R.id.playPauseButtonBackground).performClick();
        assertFalse(button.isSelected());
        assertEquals("00:00:00", text(player, R.id.seekbarIndicatorText));
        assertEquals(0, bar.getProgress());

        player.findViewById(R.id.playPauseButtonBackground).performClick();
        play(1000);
        assertEquals("00:00:01", text(player, R.id.seekbarIndicatorText));
        // 1 s already played plus 20 s passes the 20 s length, so playback completes and the
        // screen returns to its stopped state.
        play(20000);
        assertFalse(button.isSelected());
        assertEquals("00:00:00", text(player, R.id.seekbarIndicatorText));
    }

    @Test
    public void closingWhilePlayingReleasesThePlayer() throws Exception {
        File record = writeRecord(System.currentTimeMillis(), "5550100", false, 0, 1000);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(record.getPath()), new ShadowMediaPlayer.MediaInfo(20000, 0));
        returningUser();
        MainActivity main = launch(MainActivity.class).get();
        shadowOf(list(main, 0, 1)).performItemClick(0);
        ActivityController<PlayAudioActivity> screen = follow(main, PlayAudioActivity.class);
        screen.get().findViewById(R.id.playPauseButtonBackground).performClick();
        play(1500);
        // Reads the activity's player field by reflection. ASSERT makes any later call on a player
        // in the wrong state fail the test, so idling 2 s after destroy checks that nothing
        // touches the released player.
        MediaPlayer player = ReflectionHelpers.getField(screen.get(), "player");
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);

        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        play(2000);
    }

    @Test
    public void shareOffersACopyThatTheReceivingAppCanRead() throws Exception {
        File record = writeRecord(System.currentTimeMillis(), "5550100", false, 0, 1000);
        PlayAudioActivity player = open(record, 0);

        player.findViewById(R.id.txv_share).performClick();
        Intent send = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI of the app's provider named after the file. A single read
        // into a 64-byte buffer must return the whole file, so the test needs the written record
        // to be at most that size.
        assertEquals("content://com.fenleno.callrecorder.provider/" + record.getName(), stream.toString());
        assertEquals("audio/*", app.getContentResolver().getType(stream));
        InputStream in = app.getContentResolver().openInputStream(stream);
        byte[] read = new byte[64];
        int length = in.read(read);
        in.close();
        byte[] expected = Files.readAllBytes(record.toPath());
        assertEquals(expected.length, length);
        assertArrayEquals(expected, java.util.Arrays.copyOf(read, length));
    }

    @Test
    public void saveRenamesTheRecordAndHidesItself() throws Exception {
        File record = writeRecord(System.currentTimeMillis(), "5550100", false, 0, 1000);
        PlayAudioActivity player = open(record, 0);

        // Saving changes the _false marker in the file name to _true. The rename may complete
        // after the click, hence the wait for the new file.
        player.findViewById(R.id.txv_save).performClick();
        assertEquals(View.GONE, player.findViewById(R.id.txv_save).getVisibility());
        assertEquals(player.getString(R.string.save_record_succeed), ShadowToast.getTextOfLatestToast());
        File saved = new File(record.getPath().replace("_false", "_true"));
        waitFor(saved::exists);
        assertFalse(record.exists());
    }

    @Test
    public void aSavedRecordOffersNoSave() throws Exception {
        PlayAudioActivity player = open(writeRecord(System.currentTimeMillis(), "5550100", true, 0, 1000), 1);
        assertEquals(View.GONE, player.findViewById(R.id.txv_save).getVisibility());
    }

    @Test
    public void deleteAsksThenRemovesTheRecordAndCloses() throws Exception {
        File record = writeRecord(System.currentTimeMillis(), "5550100", false, 0, 1000);
        PlayAudioActivity player = open(record, 0);

        player.findViewById(R.id.txv_delete).performClick();
        // Cancelling keeps both the file and the screen. Confirming closes the screen, and the
        // file is waited on because it may be removed afterwards.
        ShadowDialog.getLatestDialog().findViewById(R.id.ldialog_negative).performClick();
        assertTrue(record.exists());
        assertFalse(player.isFinishing());

        player.findViewById(R.id.txv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ldialog_positive).performClick();
        assertTrue(player.isFinishing());
        waitFor(() -> !record.exists());
    }

    @Test
    public void callOpensTheDialerWithTheNumber() throws Exception {
        PlayAudioActivity player = open(writeRecord(System.currentTimeMillis(), "5550100", false, 0, 1000), 0);

        // Opens the dialer with a tel: URI of the record's number rather than placing the call.
        player.findViewById(R.id.txv_call).performClick();
        Intent dial = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550100", dial.getDataString());
    }
}
