/*
 * Settings screen that shows each stored recording option and writes every change straight back
 * through the Settings object. onCreate runs init(), which binds views and attaches listeners,
 * then loadUI(), which loads Settings into mSettings and sets the widgets. The listeners already
 * attached react to those programmatic changes, so mSettings must be assigned before any widget is
 * set. The format and audio-source spinners map positions to values through lists rebuilt by
 * getFormat() and getAudioSource(), so indices stay aligned only while those lists keep the same
 * order. initAdview() then fills the ad container, and onResume, onPause and onDestroy drive the
 * ad objects' lifecycle.
 */
package com.fenleno.callrecorder.activity;

import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.fenleno.callrecorder.R;
import com.fenleno.callrecorder.adapter.SpinnerAdapter;
import com.fenleno.callrecorder.model.Settings;
import com.fenleno.callrecorder.ulti.Utilities;
import com.fenleno.callrecorder.view.TextViewPlus;
import com.github.orangegangsters.lollipin.lib.managers.AppLock;
import com.github.orangegangsters.lollipin.lib.managers.LockManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrPosition;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class SettingsActivity extends ActionBarActivity {

    /**
     * Filled by ButterKnife.inject at the start of init(); setSupportActionBar in init() must run
     * after that call or it would receive null.
     */
    @InjectView(R.id.toolbar)
    Toolbar mToolbar;

    /**
     * Request code for the PIN-enable screen started by the require-password listener;
     * onActivityResult matches on this value to check or uncheck that box.
     */
    private int REQUEST_CODE_ENABLE = 1004;

    private RelativeLayout mBtnChangePassword;
    /**
     * Record-all and record-with-contacts are kept mutually exclusive by their listeners; each of
     * the other boxes mirrors one boolean in mSettings.
     */
    private CheckBox mChbRecordAll, mChbRecordWithContacts, mChbAutoRecord, mChbRequirePassword, mChbAutomaticSpeaker;
    /**
     * Loaded in loadUI() and again in onResume(); the listeners read this field at call time, so
     * they write into the most recently loaded object.
     */
    private Settings mSettings;
    private EditText mEdtDeleteAfterDays;
    private TextViewPlus mTxvPath;
    private Spinner mSpAudioSource, mSpFormat;
    /**
     * mSpinerAdapter backs the format spinner, mSpAudioSourceAdapter the audio-source spinner.
     */
    private SpinnerAdapter mSpAudioSourceAdapter, mSpinerAdapter;
    /**
     * Row layouts; all but mBtnRecordWithcontacts forward their click to the matching checkbox
     * through performClick, so that checkbox's listener does the saving.
     */
    private RelativeLayout mBtnRecordAll, mBtnRequirePass, mBtnAutoRecord, mBtnRecordWithcontacts, mBtnNotifications, mBtnSpeakerOn;
    private CheckBox mChbEnableNotifications;
    /**
     * Shown only while auto-record is on; both loadUI() and the auto-record listener toggle it.
     */
    private LinearLayout mLnAutoRecordSettings;
    private LinearLayout mBtnRateForUS;
    private RelativeLayout mBtnSaveWithContacts;
    /**
     * On API 15 and above it requests the native ad first and loads the banner only when that
     * native request reports an error; below API 15 it loads the banner directly. It must run
     * after setContentView, because it looks up the container and banner by id.
     */
    private void initAdview() {
        final RelativeLayout adViewContainer = (RelativeLayout) findViewById(R.id.adViewContainer);
        adViewContainer.setVisibility(View.VISIBLE);
        gAdView = (AdView) findViewById(R.id.adView);
        // The banner's own listener decides its visibility: hidden when a load fails, shown once
        // an ad loads.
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

        // Prefer the Facebook native ad; fall back to the AdMob banner when it fails
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            // Kept in a field so onAdLoaded can read its content and onDestroy can release it.
            nativeAd = new NativeAd(this, "fbnative");
            nativeAd.setAdListener(new com.facebook.ads.AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.v("debug", "fan onError " + adError.getErrorMessage());
                    AdRequest adRequest;
                    // With the test flag set, the request names the emulator and the resource
                    // device id as test devices; otherwise a plain request is built.
                    if (Utilities.IS_SHOW_TEST_DEVICE) {
                        adRequest = new AdRequest.Builder()
                                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                                .addTestDevice(getResources().getString(R.string.test_devices_id))
                                .build();
                    } else {
                        adRequest = new AdRequest.Builder()
                                .build();
                    }
                    // adView is non-null only after a native layout was inflated earlier, so any
                    // such layout is hidden before the banner takes the space.
                    if (adView != null) {
                        adView.setVisibility(View.GONE);
                    }
                    gAdView.loadAd(adRequest);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Hides the banner so only the native layout shows in the container.
                    gAdView.setVisibility(View.GONE);
                    LayoutInflater inflater = LayoutInflater.from(SettingsActivity.this);
                    // Inflated against the container so its layout params apply, but attached only
                    // by the explicit addView that follows.
                    adView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout2, adViewContainer, false);
                    adViewContainer.addView(adView);

                    ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
                    TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
                    Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

                    nativeAdTitle.setText(nativeAd.getAdTitle());
                    nativeAdBody.setText(nativeAd.getAdBody());
                    nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                    NativeAd.Image adIcon = nativeAd.getAdIcon();
                    NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);
                    LinearLayout adChoicesContainer = (LinearLayout) adView.findViewById(R.id.ad_choices_container);
                    // The AdChoices view is built from the same nativeAd and placed in its own
                    // container inside the inflated layout.
                    AdChoicesView adChoicesView = new AdChoicesView(SettingsActivity.this, nativeAd, true);
                    adChoicesContainer.addView(adChoicesView);

                    // Only the title and call-to-action views are registered as clickable; the
                    // icon and body are not in the list.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdTitle);
                    clickableViews.add(nativeAdCallToAction);
                    nativeAd.registerViewForInteraction(adViewContainer, clickableViews);

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            // Starts the request; the outcome arrives through the listener set above, either
            // filling the native layout or falling back to the banner.
            nativeAd.loadAd();
        } else {
            // Devices below API 15 skip the native ad entirely and request the banner at once,
            // with the same test-device choice as the fallback path.
            AdRequest adRequest;
            if (Utilities.IS_SHOW_TEST_DEVICE) {
                adRequest = new AdRequest.Builder()
                        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                        .addTestDevice(getResources().getString(R.string.test_devices_id))
                        .build();
            } else {
                adRequest = new AdRequest.Builder()
                        .build();
            }
            gAdView.loadAd(adRequest);
        }
    }

    /**
     * Builder for the unsupported-audio-source warning; it is built again each time that warning
     * is needed.
     */
    MaterialDialog.Builder mAudioSourceWarningDialog;
    private AdView gAdView;
    private NativeAd nativeAd;
    /**
     * The inflated native ad layout; it stays null until a native ad loads, which the error path
     * checks before hiding it.
     */
    private LinearLayout adView;

    /**
     * Order matters here: init() binds views and attaches listeners, loadUI() needs those views
     * and assigns mSettings before setting any widget, and initAdview() needs the content view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_layout);
        overridePendingTransition(R.anim.f_in_next, R.anim.f_out_next);

        init();
        loadUI();
        initAdview();
    }

    /**
     * Handles only the PIN-enable request. RESULT_OK keeps the require-password box checked; any
     * other result unchecks it, which runs that box's listener and saves false.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_ENABLE) {
            if (resultCode == RESULT_OK) {
                mChbRequirePassword.setChecked(true);
            } else {
                mChbRequirePassword.setChecked(false);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Scales by the physical horizontal dpi over the 160 baseline rather than by the logical
     * density. For example, with xdpi 320, 32 dp becomes Math.round(32 * 2.0) = 64 px. Used for
     * the slide-back touch area.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int px = Math.round((dp) * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    /**
     * Call to initialize views and set listener for them.
     */
    public void init() {

        // Must come first so that mToolbar is set before setSupportActionBar further down.
        ButterKnife.inject(this);

        mChbRecordAll = (CheckBox) findViewById(R.id.chb_record_all);

        // Opens the contact screen with is_save true; the record-with-contacts row opens the same
        // screen with is_save false.
        mBtnSaveWithContacts = (RelativeLayout) findViewById(R.id.btn_contacts_to_save);
        mBtnSaveWithContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this
                        , ContactAcitivty.class);
                intent.putExtra("is_save", true);
                startActivity(intent);
            }
        });

        mChbRecordWithContacts = (CheckBox) findViewById(R.id.chb_record_with_contacts);

        // Checking this box unchecks the contacts box, whose listener also stores record-all true
        // and saves. The chain stops after one hop because setChecked fires a listener only when
        // the state actually changes, and this box is already checked by then.
        mChbRecordAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    try {
                        mChbRecordWithContacts.setChecked(false);
                        mSettings.setIsRecordAll(true);
                        mSettings.save(SettingsActivity.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        mChbRecordWithContacts.setChecked(true);
                        // Both branches store record-all false; with a zero-size contact list the
                        // second branch also shows a toast and opens ContactAcitivty with is_save
                        // false.
                        if (mSettings.getContacts().size() > 0) {
                            mSettings.setIsRecordAll(false);
                            mSettings.save(SettingsActivity.this);
                        } else {
                            mSettings.setIsRecordAll(false);
                            mSettings.save(SettingsActivity.this);
                            Toast.makeText(SettingsActivity.this, getResources().getString(R.string.please_insert_contact), Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(SettingsActivity.this
                                    , ContactAcitivty.class);
                            intent.putExtra("is_save", false);
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        // Mirror of the record-all listener: whichever box ends up checked, the other is set to
        // the opposite state, and the record-all flag in mSettings follows mChbRecordAll.
        mChbRecordWithContacts.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    try {
                        mChbRecordAll.setChecked(false);
                        mSettings.setIsRecordAll(false);
                        mSettings.save(SettingsActivity.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        mSettings.setIsRecordAll(true);
                        mChbRecordAll.setChecked(true);
                        mSettings.save(SettingsActivity.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        mChbAutomaticSpeaker = (CheckBox) findViewById(R.id.cb_automatic_speaker);
        mChbAutomaticSpeaker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mSettings.setAutoSpeakerOn(b);
                try {
                    mSettings.save(SettingsActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // A tap on the row delegates to the checkbox, so the box toggles and its listener saves
        // the new value.
        mBtnSpeakerOn = (RelativeLayout) findViewById(R.id.btn_automatic_speaker);
        mBtnSpeakerOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChbAutomaticSpeaker.performClick();
            }
        });

        mLnAutoRecordSettings = (LinearLayout) findViewById(R.id.ln_auto_record_settings);
        mBtnAutoRecord = (RelativeLayout) findViewById(R.id.rl_auto_record);
        // mChbAutoRecord is assigned only further down in init(); this works because the click can
        // happen only after init() has returned.
        mBtnAutoRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChbAutoRecord.performClick();
            }
        });

        mBtnRequirePass = (RelativeLayout) findViewById(R.id.rl_require_password);
        // Like the auto-record row, it reads mChbRequirePassword at click time, after init() has
        // assigned it.
        mBtnRequirePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChbRequirePassword.performClick();
            }
        });

        mBtnRateForUS = (LinearLayout) findViewById(R.id.ll_rate_for_us);
        mBtnRateForUS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store page through the market: scheme, so startActivity needs an
                // installed app that handles that scheme.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.fenleno.callrecorder")));
                overridePendingTransition(R.anim.f_in_next, R.anim.f_out_next);
            }
        });
        mBtnNotifications = (RelativeLayout) findViewById(R.id.btn_notifycation);
        mBtnNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mChbEnableNotifications is assigned just below, before any click can reach this
                // listener.
                mChbEnableNotifications.performClick();
            }
        });

        mChbEnableNotifications = (CheckBox) findViewById(R.id.cb_notifycation);
        mChbEnableNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mSettings.setIsShowNotifyCation(b);
                try {
                    mSettings.save(SettingsActivity.this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        mBtnChangePassword = (RelativeLayout) findViewById(R.id.rl_change_password);
        mBtnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, CustomPinActivity.class);
                // The type extra picks the CustomPinActivity mode: changing the PIN here, setting
                // one in the require-password setup.
                intent.putExtra(AppLock.EXTRA_TYPE, AppLock.CHANGE_PIN);
                // Started without a result, unlike the enable flow, so nothing in this activity
                // reacts when it closes.
                startActivity(intent);
            }
        });


        mBtnRecordAll = (RelativeLayout) findViewById(R.id.btn_record_all);
        mBtnRecordWithcontacts = (RelativeLayout) findViewById(R.id.btn_with_contacts);
        mBtnRecordAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChbRecordAll.performClick();
            }
        });
        // Toggles no checkbox; it only opens the contact screen with is_save false.
        mBtnRecordWithcontacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, ContactAcitivty.class);
                intent.putExtra("is_save", false);
                startActivity(intent);
            }
        });
        int primary = getResources().getColor(R.color.primaryDark);
        int secondary = getResources().getColor(R.color.primary_dark_material_dark);

        // Installs the injected toolbar as the action bar and shows the up arrow, whose press
        // onOptionsItemSelected handles by finishing.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.setting));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Slide-to-dismiss from the left edge, using the two colors above, with a touch area 32 dp
        // wide converted by dpToPx.
        SlidrConfig config = new SlidrConfig.Builder().primaryColor(primary)
                .secondaryColor(secondary)
                .position(SlidrPosition.LEFT)
                .touchSize(dpToPx(32))
                .build();

        Slidr.attach(this, config);

        mEdtDeleteAfterDays = (EditText) findViewById(R.id.edt_days);
        mEdtDeleteAfterDays.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit is parsed and saved at once. An empty or non-numeric field makes
                // parseInt throw; the broad catch swallows it and the stored value stays
                // unchanged. The setText in loadUI also runs this watcher, saving the value it
                // just loaded.
                try {
                    mSettings.setDeleteAfterDays(Integer.parseInt(
                            mEdtDeleteAfterDays.getText().toString()));
                    mSettings.save(SettingsActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mChbRequirePassword = (CheckBox) findViewById(R.id.chb_require_password);

        // Stores the new state and saves before anything else. When the box is checked and no
        // passcode is set yet, it launches the PIN screen for a result; onActivityResult unchecks
        // the box again unless that screen returns RESULT_OK. Unchecking only stores false and
        // does not touch the lock manager.
        mChbRequirePassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                mSettings.setIsRequirePass(isChecked);
                try {
                    mSettings.save(SettingsActivity.this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (isChecked) {
                    if (!LockManager.getInstance().getAppLock().isPasscodeSet()) {
                        Intent intent = new Intent(SettingsActivity.this, CustomPinActivity.class);
                        intent.putExtra(AppLock.EXTRA_TYPE, AppLock.ENABLE_PINLOCK);
                        startActivityForResult(intent, REQUEST_CODE_ENABLE);
                    }
                }
            }
        });

        mChbAutoRecord = (CheckBox) findViewById(R.id.chb_auto_record);

        // Besides saving, it shows or hides the auto-record sub-settings so the panel follows the
        // box, including when loadUI changes the box.
        mChbAutoRecord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                mSettings.setIsAutoRecord(isChecked);
                try {
                    mSettings.save(SettingsActivity.this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (isChecked) {
                    mLnAutoRecordSettings.setVisibility(View.VISIBLE);
                } else {
                    mLnAutoRecordSettings.setVisibility(View.GONE);
                }
            }
        });

        mTxvPath = (TextViewPlus) findViewById(R.id.txv_path);

        mTxvPath.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Saves whatever text the view holds after each change, including the setText in
                // loadUI that loads the stored path.
                mSettings.setDataFolderPath(mTxvPath.getText().toString());
                try {
                    mSettings.save(SettingsActivity.this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        mSpAudioSource = (Spinner) findViewById(R.id.spn_audio_source);
        mSpFormat = (Spinner) findViewById(R.id.spn_format);
        mSpFormat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes a freshly built getFormat() list in the adapter's order,
                // and its string value is parsed back to the MediaRecorder output format constant.
                // The initial selection made in loadUI also passes through here and saves again.
                mSettings.setDataFormat(Integer.parseInt(getFormat().get(position).getValue()));
                try {
                    mSettings.save(SettingsActivity.this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The adapter holds its own getFormat() result, while the listener above rebuilds the list
        // for each selection, so both depend on getFormat() returning entries in the same order.
        mSpinerAdapter = new SpinnerAdapter(SettingsActivity.this, R.layout.spinner_layout, getFormat());
        mSpFormat.setAdapter(mSpinerAdapter);
        mSpinerAdapter.notifyDataSetChanged();

    }

    /**
     * used to load UI
     */
    public void loadUI() {
        // Must come before every setChecked and setSelection below, because the listeners attached
        // in init() fire on those changes and write through mSettings.
        mSettings = Settings.getSetting(this);

        mSpAudioSourceAdapter = new SpinnerAdapter(SettingsActivity.this, R.layout.spinner_layout
                , getAudioSource());
        mSpAudioSource.setAdapter(mSpAudioSourceAdapter);
        mSpAudioSourceAdapter.notifyDataSetChanged();

        // Selection and tag are both set to the stored source's index before the listener is
        // attached, so the initial selection counts as already handled. A stored source missing
        // from the list maps to index 0, the microphone entry.
        mSpAudioSource.setSelection(getCurrentAudioSource(mSettings.getAudioSource()));
        mSpAudioSource.setTag(getCurrentAudioSource(mSettings.getAudioSource()));
        mChbAutomaticSpeaker.setChecked(mSettings.isAutoSpeakerOn());
        mEdtDeleteAfterDays.setText(String.valueOf(mSettings.getDeleteAfterDays()));
        mChbRequirePassword.setChecked(mSettings.isIsRequirePass());
        mChbAutoRecord.setChecked(mSettings.isIsAutoRecord());

        // Set explicitly because setChecked(false) on a box that is already unchecked fires no
        // listener, which would leave the panel's visibility unset.
        if (mSettings.isIsAutoRecord()) {
            mLnAutoRecordSettings.setVisibility(View.VISIBLE);
        } else {
            mLnAutoRecordSettings.setVisibility(View.GONE);
        }

        // Checking one box of the pair lets the listener chain uncheck the other, so only the box
        // matching the stored flag needs setting.
        if (mSettings.isRecordAll()) {
            mChbRecordAll.setChecked(true);
        } else {
            mChbRecordWithContacts.setChecked(true);
        }

        mTxvPath.setText(mSettings.getDataFolderPath());
        // An unknown stored format falls back to the first entry, which is AMR on API 10 and above
        // and 3GP below.
        mSpFormat.setSelection(getCurrentFormat(mSettings.getDataFormat()));

        mChbEnableNotifications.setChecked(mSettings.isIsShowNotifyCation());


        // The tag holds the last handled position so re-selecting it is ignored
        mSpAudioSource.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, final int position, long id) {
                // The cast unboxes the Integer tag. A source that is not in the settings'
                // not-supported list is saved at once. A listed source first shows a warning that
                // cannot be cancelled: its Yes text sits on the negative button, which saves, and
                // its No text on the neutral button, which moves the spinner back to the saved
                // source.
                if ((int) mSpAudioSource.getTag() != position) {
                    if (mSettings.getListAudioSourceNotSupported().contains(Integer.parseInt(getAudioSource().get(position).getValue()))) {
                        Log.v("debug", "getListAudioSourceNotSupported  " + getAudioSourceName(Integer.parseInt(getAudioSource().get(position).getValue())));
                        mAudioSourceWarningDialog = new MaterialDialog.Builder(SettingsActivity.this)
                                .title(getResources().getString(R.string.warning))
                                .content(getResources().getString(R.string.audio_source_warning, getAudioSourceName(Integer.parseInt(getAudioSource().get(position).getValue()))))
                                .typeface("Roboto-Medium.ttf", "Roboto-Regular.ttf")
                                .neutralText(getResources().getString(R.string.no))
                                .cancelable(false)
                                .negativeText(getResources().getString(R.string.yes))
                                .forceStacking(true)
                                .neutralColor(getResources().getColor(R.color.colorPrimary))
                                .negativeColor(getResources().getColor(R.color.colorPrimary))
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onNegative(MaterialDialog dialog) {

                                        // position is the final parameter captured from
                                        // onItemSelected, so this saves the source chosen when the
                                        // dialog opened.
                                        mSettings.setAudioSource(Integer.parseInt(getAudioSource().get(position).getValue()));
                                        try {
                                            mSettings.save(SettingsActivity.this);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onNeutral(MaterialDialog dialog) {
                                        mSpAudioSource.setSelection(getCurrentAudioSource(mSettings.getAudioSource()));
                                        dialog.dismiss();
                                        super.onNeutral(dialog);
                                    }
                                });
                        mAudioSourceWarningDialog.show();

                    } else {
                        mSettings.setAudioSource(Integer.parseInt(getAudioSource().get(position).getValue()));
                        try {
                            mSettings.save(SettingsActivity.this);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // The tag is updated before the dialog is answered. After No, the restored
                    // selection therefore differs from the tag and is handled again like a fresh
                    // selection.
                    mSpAudioSource.setTag(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) item finishes the activity and reports the item as handled; any other item
        // goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Linear search comparing string values; it returns the index of the first match, or 0 when
     * nothing matches. For example, a stored MPEG_4 on API 10 and above gives index 2, after AMR
     * and 3GP.
     */
    public int getCurrentFormat(int format) {
        ArrayList<BasicNameValuePair> listFormat = getFormat();
        for (int i = 0; i < listFormat.size(); i++) {
            if (listFormat.get(i).getValue().equals(String.valueOf(format))) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Same search over the audio-source list. For example, a stored VOICE_CALL value gives index
     * 1, and any value not in the list gives 0.
     */
    public int getCurrentAudioSource(int source) {
        ArrayList<BasicNameValuePair> listAudioSource = getAudioSource();
        for (int i = 0; i < listAudioSource.size(); i++) {
            if (listAudioSource.get(i).getValue().equals(String.valueOf(source))) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Returns the display name for a source value, or an empty string when the value is not
     * listed; the warning text and the log line use it.
     */
    public String getAudioSourceName(int audioSource) {
        ArrayList<BasicNameValuePair> listAudioSource = getAudioSource();
        for (int i = 0; i < listAudioSource.size(); i++) {
            if (listAudioSource.get(i).getValue().equals(String.valueOf(audioSource))) {
                return listAudioSource.get(i).getName();
            }
        }
        return "";
    }

    /**
     * Built fresh from string resources on each call. The spinner positions and the listener's
     * indices refer to this order, so it must stay fixed. Values are the MediaRecorder.AudioSource
     * constants as strings.
     */
    public ArrayList<BasicNameValuePair> getAudioSource() {
        ArrayList<BasicNameValuePair> listSource = new ArrayList<>();
        listSource.add(new BasicNameValuePair(getResources().getString(R.string.source_mic), String.valueOf(MediaRecorder.AudioSource.MIC)));
        listSource.add(new BasicNameValuePair(getResources().getString(R.string.source_voice_call), String.valueOf(MediaRecorder.AudioSource.VOICE_CALL)));
        listSource.add(new BasicNameValuePair(getResources().getString(R.string.source_voice_communication), String.valueOf(MediaRecorder.AudioSource.VOICE_COMMUNICATION)));
        listSource.add(new BasicNameValuePair(getResources().getString(R.string.source_camcorder), String.valueOf(MediaRecorder.AudioSource.CAMCORDER)));
        listSource.add(new BasicNameValuePair(getResources().getString(R.string.source_voice_recognition), String.valueOf(MediaRecorder.AudioSource.VOICE_RECOGNITION)));
        listSource.add(new BasicNameValuePair(getResources().getString(R.string.source_voice_downlink), String.valueOf(MediaRecorder.AudioSource.VOICE_DOWNLINK)));
        listSource.add(new BasicNameValuePair(getResources().getString(R.string.source_voice_uplink), String.valueOf(MediaRecorder.AudioSource.VOICE_UPLINK)));
        return listSource;
    }

    /**
     * On API 10 and above the list starts with AMR and has three entries; below that it has two,
     * and every index shifts down by one.
     */
    public ArrayList<BasicNameValuePair> getFormat() {
        ArrayList<BasicNameValuePair> listFormat = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
            listFormat.add(new BasicNameValuePair(getResources().getString(R.string.amr_format), String.valueOf(MediaRecorder.OutputFormat.AMR_NB)));
        }
        listFormat.add(new BasicNameValuePair(getResources().getString(R.string.threegp_format), String.valueOf(MediaRecorder.OutputFormat.THREE_GPP)));
        listFormat.add(new BasicNameValuePair(getResources().getString(R.string.mp4_format), String.valueOf(MediaRecorder.OutputFormat.MPEG_4)));

        return listFormat;
    }

    @Override
    protected void onResume() {

        // Hides any soft keyboard the days field may have left open when the screen comes back.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEdtDeleteAfterDays.getWindowToken(), 0);

        // Reloads settings from storage each time the screen resumes, replacing the object the
        // listeners write through.
        mSettings = Settings.getSetting(this);
        // With no contacts stored, record-with-contacts is not kept: record-all is forced on and
        // saved, and checking the box runs its listener, which unchecks the contacts box.
        if(mSettings.getContacts().size() == 0)
        {
            mSettings.setIsRecordAll(true);
            mChbRecordAll.setChecked(true);
            try {
                mSettings.save(this);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        super.onResume();
        // gAdView is set in initAdview() during onCreate; the check guards the resume call all the
        // same.
        if (gAdView != null) {
            gAdView.resume();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases both ad objects. Either may be null; nativeAd, for example, is never created
        // below API 15.
        if (gAdView != null) {
            gAdView.destroy();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Pauses the banner while the screen is not in front; onResume resumes it.
        if (gAdView != null) {
            gAdView.pause();
        }
        super.onPause();
    }
}
