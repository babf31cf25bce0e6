/*
 * Plays back one call recording passed in the launching intent and offers share, save, dial and
 * delete actions on it, with an ad slot below. onCreate reads the CallRecord extra, wires every
 * button, creates the MediaPlayer with this activity as its prepared, completion and error
 * listener, then starts ad loading. The play button toggles a selected state: selecting it resets
 * and synchronously prepares the player, and a Handler-posted runnable then refreshes the seek bar
 * and time label about once a second while audio plays. onDestroy stops that runnable, releases
 * the player and destroys the ads.
 */
package com.fenleno.callrecorder.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.fenleno.callrecorder.R;
import com.fenleno.callrecorder.application.Application;
import com.fenleno.callrecorder.model.CallRecord;
import com.fenleno.callrecorder.notify.OnLoadFileListner;
import com.fenleno.callrecorder.ulti.ContachImageLoader;
import com.fenleno.callrecorder.ulti.Utilities;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.makeramen.RoundedImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import uk.me.lewisdeane.ldialogs.BaseDialog;
import uk.me.lewisdeane.ldialogs.CustomDialog;

public class PlayAudioActivity extends Activity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
	/**
	 * Intent extra key for the serialized CallRecord; onCreate reads the record without a null
	 * check, so callers must always supply it.
	 */
	public static final String CALL_RECORD = "record_selected";

	private TextView mTxvName, mTxvCall;

	private TextView mTxvShare, mTxvSave, mTxvDelete;

	RoundedImageView mImvAvatar;

	private ImageView mImvPlay;

	private SeekBar mStreamingProgressBar;

	private TextView mTxvDuration;

	private RelativeLayout mBtnPlay;

	private CallRecord mCurrentCallRecord;

	private ContachImageLoader mImageLoader;

	/**
	 * Single player created in onCreate and reused for every play through reset(); it is released
	 * only in onDestroy.
	 */
	private MediaPlayer player;

    CustomDialog.Builder builder;

    AdView gAdView;

    /**
     * Native ad layout, null until the native ad loads and is inflated into the container; the
     * native error handler checks it before hiding it.
     */
    private LinearLayout adView;
    private NativeAd nativeAd;

	/**
	 * Created during construction on the main thread, so progressUpdater runs on the UI thread and
	 * may update views directly.
	 */
	private final Handler handler = new Handler();

    /**
     * Shows the ad container and, on API 15 and above, tries the native ad first; a native failure
     * hides any native view and loads the banner instead, while older versions go straight to the
     * banner. The banner listener hides the banner on failure and shows it once loaded.
     */
    private void initAdview() {


        RelativeLayout adViewContainer = (RelativeLayout) findViewById(R.id.adViewContainer);

        adViewContainer.setVisibility(View.VISIBLE);

        gAdView = (AdView) findViewById(R.id.adView);

        gAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                gAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                gAdView.setVisibility(View.VISIBLE);
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {

            nativeAd = new NativeAd(this, "fbnative");
            nativeAd.setAdListener(new com.facebook.ads.AdListener() {
                @Override
                public void onError(final Ad ad, AdError error) {
                    // Native ad failed: fall back to the banner ad
                    Log.v("debug", "fan onError "+(error.getErrorMessage()));
                    AdRequest adRequest;
                    if(Utilities.IS_SHOW_TEST_DEVICE)
                        adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice(getResources().getString(R.string.test_devices_id)).build();
                    else
                        adRequest = new AdRequest.Builder().build();

                    if(adView != null)
                        adView.setVisibility(View.GONE);
                    // Fallback path: the banner is requested only after the native ad has reported
                    // an error.
                    gAdView.loadAd(adRequest);

                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // A loaded native ad takes the slot, so the banner is hidden before the native
                    // layout is added to the same container.
                    gAdView.setVisibility(View.GONE);
                    LayoutInflater inflater = LayoutInflater.from(PlayAudioActivity.this);
                    adView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout1, adViewContainer, false);
                    adViewContainer.addView(adView);

                    ImageView    nativeAdIcon   = (ImageView) adView.findViewById(R.id.native_ad_icon);
                    TextView     nativeAdTitle  = (TextView)  adView.findViewById(R.id.native_ad_title);
                    TextView     nativeAdBody   = (TextView)  adView.findViewById(R.id.native_ad_body);
                    Button       nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

                    // Setting the Text
                    nativeAdTitle.setText(nativeAd.getAdTitle());
                    nativeAdBody.setText(nativeAd.getAdBody());
                    nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

                    // Downloading and setting the ad icon.
                    NativeAd.Image adIcon = nativeAd.getAdIcon();
                    NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

                    // Add the AdChoices icon
                    LinearLayout adChoicesContainer = (LinearLayout) adView.findViewById(R.id.ad_choices_container);
                    AdChoicesView adChoicesView = new AdChoicesView(PlayAudioActivity.this, nativeAd, true);
                    adChoicesContainer.addView(adChoicesView);

                    // Register the Title and CTA button to listen for clicks.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdTitle);
                    clickableViews.add(nativeAdCallToAction);

                    // The whole container is registered, but only the title and call-to-action
                    // views are passed as clickable.
                    nativeAd.registerViewForInteraction(adViewContainer, clickableViews);

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });

            // Request an ad
            nativeAd.loadAd();

        }else {

            AdRequest adRequest;
            if(Utilities.IS_SHOW_TEST_DEVICE)
                adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice(getResources().getString(R.string.test_devices_id)).build();
            else
                adRequest = new AdRequest.Builder().build();
            gAdView.loadAd(adRequest);
        }

    }

    /**
     * Streams src into dst in 1024-byte chunks, overwriting dst; read() returns -1 at end of file,
     * which ends the loop, and an empty file copies nothing. The finally block closes both streams
     * even when a read or write throws.
     */
    public void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        try {
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_now_playing);
		if (getIntent() != null) {
			mCurrentCallRecord = (CallRecord) getIntent().getSerializableExtra(CALL_RECORD);
		}

		mTxvSave = (TextView) findViewById(R.id.txv_save);

		// An already saved record has nothing to save, so the save action is hidden.
		if (mCurrentCallRecord.isIsSave())
			mTxvSave.setVisibility(View.GONE);

		Log.v("debug", "path = " + mCurrentCallRecord.getPath());
		mImageLoader = ContachImageLoader.getInstance(this);

		mTxvShare = (TextView) findViewById(R.id.txv_share);

		mImvAvatar = (RoundedImageView) findViewById(R.id.imv_avatar);

		mTxvName = (TextView) findViewById(R.id.txv_name);

		mTxvCall = (TextView) findViewById(R.id.txv_call);

		mTxvName.setText(mCurrentCallRecord.getDisplayName());

		// The avatar is looked up by phone number, with default_avatar as the fallback; the load
		// callbacks are left empty.
		mImageLoader.DisplayImage(mCurrentCallRecord.getPhoneNumber(), mImvAvatar, new OnLoadFileListner() {

			@Override
			public void onSuccess(boolean isAnimation) {

			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFailed(ImageView imv) {

			}
		}, R.drawable.default_avatar);

		mTxvShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

                // Copy the record into the cache dir so the content provider can serve it
                String cacheFileName = getCacheDir() + File.separator + (new File(mCurrentCallRecord.getPath())).getName();

                File cacheFile = new File(cacheFileName);
                try {
                    // If the copy fails the share is abandoned after logging, and no chooser is
                    // shown.
                    copy(new File(mCurrentCallRecord.getPath()), cacheFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }

				Intent intent = new Intent(Intent.ACTION_SEND);

				Log.v("debug", "path = " + (new File(mCurrentCallRecord.getPath())).getName());
                String fileName = cacheFile.getName();

				intent.setType("audio/*");
				// The stream URI carries only the file name of the cached copy, not the original
				// path.
				intent.putExtra(Intent.EXTRA_STREAM,Uri.parse("content://com.fenleno.callrecorder.provider/"+fileName));

				PlayAudioActivity.this.startActivity(Intent.createChooser(intent, "Share Sound File"));
			}
		});

		mTxvDelete = (TextView) findViewById(R.id.txv_delete);

		mTxvDuration = (TextView) findViewById(R.id.seekbarIndicatorText);

		mBtnPlay = (RelativeLayout) findViewById(R.id.playPauseButtonBackground);

		mTxvSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saves with a null callback, then hides the button so the same record is not
				// saved twice from this screen.
				Application.getInstance(PlayAudioActivity.this).saveRecord(mCurrentCallRecord, null);
				mTxvSave.setVisibility(View.GONE);
				Toast.makeText(PlayAudioActivity.this, getResources().getString(R.string.save_record_succeed), Toast.LENGTH_LONG).show();
			}
		});

		mTxvCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				String mobileNumber = mCurrentCallRecord.getPhoneNumber();
				// ACTION_DIAL opens the dialer with the number filled in; it does not place the
				// call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", mobileNumber, null));
				startActivity(intent);

			}
		});

		mTxvDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

                // Builds a confirmation dialog each time delete is pressed; only the confirm
                // button deletes, and cancel does nothing.
                builder = new CustomDialog.Builder(PlayAudioActivity.this, getResources().getString(R.string.delete_record), getResources().getString(R.string.activity_dialog_accept));
                builder.content(getResources().getString(R.string.delete_dialog_title));
                builder.negativeText(getResources().getString(R.string.activity_dialog_decline));
                builder.darkTheme(false);
                builder.typeface(Typeface.SANS_SERIF);

                builder.positiveColor(getResources().getColor(R.color.light_blue_500));
                builder.negativeColor(getResources().getColor(R.color.light_blue_500));
                builder.rightToLeft(false);

                builder.titleAlignment(BaseDialog.Alignment.LEFT);

                builder.buttonAlignment(BaseDialog.Alignment.CENTER);
                builder.setButtonStacking(false);

                CustomDialog dialog = builder.build();

                // Touching outside does not dismiss, so the user must pick one of the two buttons.
                dialog.setCanceledOnTouchOutside(false);

                // A transparent window background lets the dialog's own layout define its shape.
                dialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(android.graphics.Color.TRANSPARENT));

                dialog.setClickListener(new CustomDialog.ClickListener() {
                    @Override
                    public void onConfirmClick() {
                        // Deletes with a null callback, then finishes, because the screen has no
                        // record left to play.
                        Application.getInstance(PlayAudioActivity.this).deleteRecord(mCurrentCallRecord, null);
                        mTxvSave.setVisibility(View.GONE);
                        Toast.makeText(PlayAudioActivity.this, getResources().getString(R.string.deleted_record_succeed), Toast.LENGTH_LONG).show();
                        finish();
                    }

                    @Override
                    public void onCancelClick() {

                    }
                });

                dialog.show();
			}
		});

		mBtnPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				buttonClick();

			}
		});

		mImvPlay = (ImageView) findViewById(R.id.playPauseButton);
		mStreamingProgressBar = (SeekBar) findViewById(R.id.nowPlayingSeekBar);
		mStreamingProgressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.green), PorterDuff.Mode.SRC_IN);
		player = new MediaPlayer();
		// Returning false lets the SeekBar still handle the touch itself; seekChange runs on each
		// touch event.
		mStreamingProgressBar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				seekChange(v);
				return false;
			}
		});
		// Listeners and the stream type are set before the first play, which happens only when the
		// user presses play.
		initMusicPlayer();

        initAdview();
	}

	/**
	 * Sets the music stream to index 100 with flags 0, so no volume UI is shown, then routes the
	 * player to that stream.
	 */
	public void initMusicPlayer() {
		((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 100, 0);
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
	}

	/**
	 * reset() clears the previous source, so each press of play restarts from the beginning rather
	 * than resuming. Exceptions from setDataSource and prepare are only logged; any
	 * IllegalStateException from getDuration or start then reaches buttonClick's catch. The seek
	 * bar's max is the duration in milliseconds, so progress and seek positions share that unit.
	 */
	public void playSong() {

		player.reset();

		try {
			player.setDataSource(mCurrentCallRecord.getPath());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("MUSIC SERVICE", "Error setting data source", e);
		}

		try {
			player.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		mStreamingProgressBar.setMax(player.getDuration());
		player.start();

	}

	/**
	 * Seeking only applies while playing; the bar's progress is used directly as a millisecond
	 * position, for example progress 30000 seeks to 00:00:30.
	 */
	private void seekChange(View v) {
		if (player.isPlaying()) {
			ProgressBar sb = (ProgressBar) v;
			player.seekTo(sb.getProgress());
			mTxvDuration.setText(Utilities.getTimeDisplayForAudioTime(player.getCurrentPosition()));
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
	}

	/**
	 * The play image's selected state doubles as the playing flag: a press flips it, and the new
	 * value decides between starting and pausing.
	 */
	private void buttonClick() {

		mImvPlay.setSelected(!mImvPlay.isSelected());

		if (mImvPlay.isSelected()) {
			Log.v("debug", "play");
			try {

				playSong();
				startPlayProgressUpdater();

			} catch (IllegalStateException e) {
				e.printStackTrace();
				Log.v("debug", "pause1");
				// If starting failed the player is paused and the button stays selected.
				player.pause();
			}

		} else {

			// Pausing also resets the label and bar to zero, matching playSong restarting from the
			// start next time.
			mTxvDuration.setText("00:00:00");
			Log.v("debug", "pause");
			player.pause();

			mStreamingProgressBar.setProgress(0);
		}

	}

	/**
	 * Each run re-enters startPlayProgressUpdater only while playing, which posts the next run one
	 * second later; once playback stops nothing is posted and the chain ends. A 65-second
	 * recording therefore gets about 65 updates.
	 */
	Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (player.isPlaying()) {

				startPlayProgressUpdater();
				mTxvDuration.setText(Utilities.getTimeDisplayForAudioTime(player.getCurrentPosition()));
			}
		}
	};

	/**
	 * Right after start() isPlaying is true, so the first call schedules the updater; if playback
	 * has already stopped it clears any pending run and resets the button, label and bar.
	 */
	public void startPlayProgressUpdater() {

		Log.v("debug", "player.getCurrentPosition() " + player.getCurrentPosition());
		mStreamingProgressBar.setProgress(player.getCurrentPosition());

		if (player.isPlaying()) {
			handler.postDelayed(progressUpdater, 1000);
		} else {

			handler.removeCallbacks(progressUpdater);
			mTxvDuration.setText("00:00:00");
			player.pause();
			mImvPlay.setSelected(false);
			mStreamingProgressBar.setProgress(0);
		}

	}

	/**
	 * Resets the display when playback ends; a pending updater run then sees isPlaying false and
	 * does not repost.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		mTxvDuration.setText("00:00:00");
		mImvPlay.setSelected(false);
		mStreamingProgressBar.setProgress(0);
	}

	/**
	 * Returning false tells MediaPlayer the error was not handled, so onCompletion is called next
	 * and resets the UI.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	protected void onDestroy() {
		// The updater is stopped before the player is released, since it reads the player.
		handler.removeCallbacks(progressUpdater);
		player.stop();
		player.release();

        if(gAdView != null)
            gAdView.destroy();

        if(nativeAd != null)
            nativeAd.destroy();

		super.onDestroy();
		// Applies the exit animation pair after teardown.
		overridePendingTransition(R.anim.f_out_next, R.anim.f_out_preview);
	}

    /**
     * Banner lifecycle follows the activity: resumed here and paused before super.onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(gAdView != null)
            gAdView.resume();
    }

    @Override
    protected void onPause() {
        if(gAdView != null)
            gAdView.pause();
        super.onPause();
    }
}
