/*
 * Hosts the call recorder's main screen: two tabs of recordings, a navigation drawer, a one-time
 * acknowledgement dialog and a microphone warning banner. onCreate builds the views. On API levels
 * above LOLLIPOP_MR1 with any permission missing, it asks for permissions (request code 101) and
 * attaches the tab adapter only after every permission is granted and checkAudioSource has probed
 * a working audio source. Fragments register as OnMenuClickListener, and overflow-menu and
 * action-mode events are forwarded to each of them with the current tab index. The
 * shared-preference keys "show_start" and "show_warning" control the dialog and the banner: an
 * empty value means show it.
 */
package com.fenleno.callrecorder.activity;

import android.Manifest;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.fenleno.callrecorder.R;
import com.fenleno.callrecorder.adapter.ListMenusAdapter;
import com.fenleno.callrecorder.model.Menu;
import com.fenleno.callrecorder.model.Settings;
import com.fenleno.callrecorder.notify.OnMenuClickListener;
import com.fenleno.callrecorder.ui.SlidingTabLayout;
import com.fenleno.callrecorder.ui.ViewPagerAdapter;
import com.fenleno.callrecorder.ulti.AppRater;
import com.fenleno.callrecorder.ulti.Utilities;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements ActionMode.Callback so that toolbar.startActionMode(this) sends the contextual bar's
 * create, click and destroy callbacks to the methods at the end of this class.
 */
public class MainActivity extends ActionBarActivity implements ActionMode.Callback {
    /**
     * Gets its adapter only after the permission check passes, so until then the tabs show no
     * pages.
     */
    ViewPager pager;
    SlidingTabLayout slidingTabLayout;
    /**
     * Kept as a field so onDestroy can dismiss it if it is still showing.
     */
    MaterialDialog mStartDialog;
    MaterialDialog mPermissionDialog;


    /**
     * Both counts start at 0, so the first update of one count shows the other as (0) in its tab
     * title.
     */
    private int mCallRecordCount;
    private int mSavedCallRecordCount;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;

    private Toolbar toolbar;
    /**
     * Listeners are called in registration order. regisOnMenuClickListener keeps duplicates out,
     * so each listener gets one call per event.
     */
    private ArrayList<OnMenuClickListener> mOnMenuClickListener = new ArrayList<>();
    /**
     * Set when multi-select or select-all starts. onPageSelected and onPause finish it, which in
     * turn fires onDestroyActionMode.
     */
    private ActionMode mActionMode;
    /**
     * Subfolder of the app's internal files directory where checkAudioSource writes its test
     * recording.
     */
    public static final String FILE_DIRECTORY = "callRecorder";
    private ViewPagerAdapter mViewPagerAdapter;
    private CheckBox mChbCountryLegal;
    private CheckBox mChbUninstallConfirm;
    private CheckBox mChbMoreOneCallRecorder;
    private CheckBox mChbAudioSource;
    private CheckBox mChbAutoSpeaker;
    private TextView mTxvRemind;
    private TextView mTxvDontShowAgain;
    private LinearLayout mLnMicWarning;
    /**
     * Updated in onPageSelected. 0 picks action_mode_menu in onCreateActionMode and any other
     * value picks action_mode_menu1. The value is also passed to every listener callback.
     */
    private int mTabIndex;

    /**
     * Builds a non-cancelable dialog with five checkboxes in a chain. Ticking one enables the
     * next. Unticking one unticks and disables the next, and that unticking fires the next
     * listener too, so the reset cascades. Example: with all five ticked, unticking the first
     * unticks the second, third, fourth and fifth in turn, and finally disables "don't show
     * again". Only that last button stores the flag; "remind me later" just dismisses, so the
     * dialog returns on the next onCreate.
     */
    public void initStartdialog() {
        mStartDialog = new MaterialDialog.Builder(this).title(R.string.warning).theme(Theme.LIGHT)
                .cancelable(false)
                .customView(R.layout.start_dialog_layout, false)
                .show();
        View view = mStartDialog.getCustomView();
        mChbCountryLegal = (CheckBox) view.findViewById(R.id.chb_country_legal);
        mChbCountryLegal.setTypeface(Typeface.SANS_SERIF);
        // The listener uses mChbUninstallConfirm, which is assigned further down. Registering a
        // listener does not fire it, so the field is set before any user tap can reach this code.
        mChbCountryLegal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    mChbUninstallConfirm.setEnabled(true);
                    mChbUninstallConfirm.setTextColor(getResources().getColor(R.color.black));
                } else {
                    mChbUninstallConfirm.setEnabled(false);
                    mChbUninstallConfirm.setChecked(false);
                    mChbUninstallConfirm.setTextColor(getResources().getColor(R.color.gray_text));
                }
            }
        });
        mChbUninstallConfirm = (CheckBox) view.findViewById(R.id.chb_muninstall_confirm);
        mChbUninstallConfirm.setTypeface(Typeface.SANS_SERIF);
        mChbUninstallConfirm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    mChbMoreOneCallRecorder.setEnabled(true);
                    mChbMoreOneCallRecorder.setTextColor(getResources().getColor(R.color.black));
                } else {
                    mChbMoreOneCallRecorder.setEnabled(false);
                    mChbMoreOneCallRecorder.setChecked(false);
                    mChbMoreOneCallRecorder.setTextColor(getResources().getColor(R.color.gray_text));
                }
            }
        });
        // Every box after the first starts disabled, so the user has to tick them in order. Each
        // one only unlocks after the previous one is ticked.
        mChbUninstallConfirm.setEnabled(false);
        mChbMoreOneCallRecorder = (CheckBox) view.findViewById(R.id.chb_more_one_callrecorder);
        mChbMoreOneCallRecorder.setTypeface(Typeface.SANS_SERIF);
        mChbMoreOneCallRecorder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    mChbAudioSource.setEnabled(true);
                    mChbAudioSource.setTextColor(getResources().getColor(R.color.black));
                } else {
                    mChbAudioSource.setEnabled(false);
                    mChbAudioSource.setChecked(false);
                    mChbAudioSource.setTextColor(getResources().getColor(R.color.gray_text));
                }
            }
        });
        mChbMoreOneCallRecorder.setEnabled(false);
        mChbAudioSource = (CheckBox) view.findViewById(R.id.chb_audio_source);
        mChbAudioSource.setTypeface(Typeface.SANS_SERIF);
        mChbAudioSource.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    mChbAutoSpeaker.setEnabled(true);
                    mChbAutoSpeaker.setTextColor(getResources().getColor(R.color.black));
                } else {
                    mChbAutoSpeaker.setEnabled(false);
                    mChbAutoSpeaker.setChecked(false);
                    mChbAutoSpeaker.setTextColor(getResources().getColor(R.color.gray_text));
                }
            }
        });
        mChbAudioSource.setEnabled(false);
        mChbAutoSpeaker = (CheckBox) view.findViewById(R.id.chb_auto_speaker);
        mChbAutoSpeaker.setTypeface(Typeface.SANS_SERIF);
        // Disabled before its listener is set, as with the other later boxes. Its listener drives
        // mTxvDontShowAgain, which also starts disabled below.
        mChbAutoSpeaker.setEnabled(false);
        mChbAutoSpeaker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    mTxvDontShowAgain.setEnabled(true);
                    mTxvDontShowAgain.setTextColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    mTxvDontShowAgain.setEnabled(false);
                    mTxvDontShowAgain.setTextColor(getResources().getColor(R.color.gray_text));
                }
            }
        });
        // Dismisses without writing a preference, so "show_start" stays empty and onCreate shows
        // the dialog again on the next launch.
        mTxvRemind = (TextView) view.findViewById(R.id.btn_remind_me_later);
        mTxvRemind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mStartDialog.dismiss();
            }
        });
        mTxvDontShowAgain = (TextView) view.findViewById(R.id.btn_dont_show_again);
        mTxvDontShowAgain.setEnabled(false);
        mTxvDontShowAgain.setTypeface(Typeface.SANS_SERIF);
        mTxvDontShowAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mStartDialog.dismiss();

                // onCreate only checks whether the stored value is empty, so any non-empty string
                // here turns the dialog off for good.
                Utilities.saveStringToSharedPreferences("false", MainActivity.this, "show_start");
            }
        });
    }

    /**
     * Shows the warning banner in the activity layout and wires its three buttons. onResume calls
     * this on every resume where the conditions hold, and each call replaces the earlier click
     * listeners.
     */
    public void initDialog() {
        mLnMicWarning.setVisibility(View.VISIBLE);
        Log.v("debug", "---------initDialog");
        findViewById(R.id.btn_hide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLnMicWarning.setVisibility(View.GONE);
            }
        });
        // Activity.findViewById searches this activity's window, not the start dialog's window. So
        // this finds the banner's button, even though the dialog's custom view has a button with
        // the same id.
        findViewById(R.id.btn_dont_show_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once "show_warning" is non-empty, the first condition in onResume fails, and the
                // banner stays hidden on later resumes.
                Utilities.saveStringToSharedPreferences("false", MainActivity.this, "show_warning");
                mLnMicWarning.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.btn_goto_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.f_in_next, R.anim.f_out_next);
            }
        });

    }

    /**
     * The contains check uses the listener's equals, so registering an equal listener twice has no
     * effect.
     */
    public void regisOnMenuClickListener(OnMenuClickListener onMenuClickListener) {
        if (!mOnMenuClickListener.contains(onMenuClickListener)) {
            mOnMenuClickListener.add(onMenuClickListener);
        }
    }

    /**
     * Removes one matching entry. An unregistered listener is ignored.
     */
    public void unRegisOnMenuClickListener(OnMenuClickListener onMenuClickListener) {
        if (mOnMenuClickListener.contains(onMenuClickListener)) {
            mOnMenuClickListener.remove(onMenuClickListener);
        }
    }


    /**
     * Starts as the plain tab names. UpdateListCallrecordCount and UpdateListSavedCallRecordCount
     * replace them with names that include counts.
     */
    private String[] titles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sample);
        overridePendingTransition(R.anim.f_in_next, R.anim.f_out_next);
        mLnMicWarning = (LinearLayout) findViewById(R.id.ll_mic_warning);
        // An empty value means the user has never pressed "don't show again", so the
        // acknowledgement dialog opens on top of the screen being built.
        if (Utilities.getStringFromSharedPreferences("show_start", this).equals("")) {
            initStartdialog();
        }
        AppRater.app_launched(this);
        titles = new String[]{getResources().getString(R.string.all), getResources().getString(R.string.saved)};

        pager = (ViewPager) findViewById(R.id.viewpager);
        slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        ButterKnife.inject(this);

        mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), titles);
        // onPageSelected stores the new index before finishing the action mode, so the onBackClick
        // calls from onDestroyActionMode get the newly selected tab, not the old one.
        slidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                mTabIndex = position;
                if (mActionMode != null) {
                    mActionMode.finish();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                return Color.WHITE;
            }

        });
        // Returning false leaves the long click unconsumed, so it is passed on as if no listener
        // were set.
        slidingTabLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
        // Runtime permissions apply only above LOLLIPOP_MR1. Older versions attach the adapter
        // right away and never run checkAudioSource from this screen.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {

            if (!checkIfAlreadyhavePermission()) {
                // Declining finishes the activity. Accepting asks for the permissions, and
                // onRequestPermissionsResult then attaches the pager.
                mPermissionDialog = new MaterialDialog.Builder(this)
                        .positiveColor(getResources().getColor(R.color.colorPrimary))
                        .negativeColor(getResources().getColor(R.color.colorPrimary))
                        .theme(Theme.LIGHT).cancelable(false)
                        .positiveText(R.string.yes)
                        .negativeText(R.string.no)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull final MaterialDialog dialog, @NonNull final DialogAction which) {
                                requestForSpecificPermission();
                            }
                        }).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull final MaterialDialog dialog, @NonNull final DialogAction which) {
                        finish();
                    }
                }).show();
                // The message is set after the builder has already shown the dialog, and show is
                // called again so the content appears.
                mPermissionDialog.setContent(getResources().getString(R.string.requires_permission));
                mPermissionDialog.show();
                Log.v("debug", "checkIfAlreadyhavePermission ok");
            } else {
                // Permissions were granted on an earlier run, so the tabs are attached now. No
                // audio source probe happens on this path.
                pager.setAdapter(mViewPagerAdapter);
                slidingTabLayout.setViewPager(pager);
            }
        } else {
            pager.setAdapter(mViewPagerAdapter);
            slidingTabLayout.setViewPager(pager);
        }


        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.navdrawer);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Without a toolbar no support action bar is set. The drawer toggle below still receives
        // the same toolbar reference.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_ab_drawer);
        }
        // The order of this list sets the item positions handled in onItemClick: 0 settings, 1
        // privacy policy, 2 rate, 3 more apps, 4 share. Reordering it requires changing the
        // switch.
        ArrayList<Menu> menus = new ArrayList<Menu>();
        menus.add(new Menu(getResources().getString(R.string.setting), R.drawable.ic_settings));
        menus.add(new Menu(getResources().getString(R.string.privacy_policy), R.drawable.ic_privacypolicy));
        menus.add(new Menu(getResources().getString(R.string.rate_for_us), R.drawable.ic_rate));
        menus.add(new Menu(getResources().getString(R.string.menu_more_apps), R.drawable.ic_more));
        menus.add(new Menu(getResources().getString(R.string.share_this_app), R.drawable.ic_share));
        ListMenusAdapter adapter = new ListMenusAdapter(this, 0, menus);
        mDrawerList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Registered as the drawer listener so the navigation icon follows the drawer.
        // onPostCreate and onConfigurationChanged keep its state in sync.
        drawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.menu, R.string.app_name);
        mDrawerLayout.setDrawerListener(drawerToggle);

        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.v("debug", "position : " + position);
                switch (position) {
                    case 0:// setting
                        Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                        // When the setting requires a password, NO_HISTORY keeps the settings
                        // screen out of the back stack once the user leaves it.
                        if (Settings.getSetting(MainActivity.this).isIsRequirePass()) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        }
                        startActivity(intent);
                        overridePendingTransition(R.anim.f_in_next, R.anim.f_out_next);
                        break;
                    case 1:// privacy policy
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/terms/privacy-policy")));
                        overridePendingTransition(R.anim.f_in_next, R.anim.f_out_next);
                        break;
                    case 2:// rate for us
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.fenleno.callrecorder")));
                        overridePendingTransition(R.anim.f_in_next, R.anim.f_out_next);
                        break;
                    case 3:// More
                        // The market scheme works only if a store app can handle it. If none can,
                        // ActivityNotFoundException falls back to opening the web store page.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example Publisher")));
                            overridePendingTransition(R.anim.f_in_next, R.anim.f_out_next);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/developer?id=Example Publisher")));
                            overridePendingTransition(R.anim.f_in_next, R.anim.f_out_next);
                        }

                        break;
                    case 4:// share
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("text/plain");
                        i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_title));
                        // The subject and the start of the text both use share_title. The text
                        // adds the app's store link on a new line.
                        i.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_title) + ": \nhttps://play.google.com/store/apps/details?id=com.fenleno.callrecorder");
                        startActivity(Intent.createChooser(i, getResources().getString(R.string.share_via)));
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * All ten permissions must be granted for true, and one denial gives false. Keep this list
     * matched with the array in requestForSpecificPermission.
     */
    private boolean checkIfAlreadyhavePermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN);
        return (result == PackageManager.PERMISSION_GRANTED) &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.PROCESS_OUTGOING_CALLS) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_BOOT_COMPLETED) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.MODIFY_AUDIO_SETTINGS) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // 101 is the code passed in requestForSpecificPermission. Other codes go to the
        // superclass.
        switch (requestCode) {
            case 101:
                // An empty result array, as when the request is interrupted, falls through with no
                // effect: the pager stays without an adapter and the activity stays open.
                if (grantResults != null && grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        // Any result but PERMISSION_GRANTED closes the screen.
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            finish();
                            return;
                        }
                    }
                    // The audio source is probed and saved before the tabs are attached, once
                    // every permission has been granted.
                    checkAudioSource();
                    pager.setAdapter(mViewPagerAdapter);
                    slidingTabLayout.setViewPager(pager);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    // Probes which audio source can record on this device and stores it in the settings.
    private void checkAudioSource() {
        // A single variable holds the recorder for both attempts, so the stop and release at the
        // end act on whichever recorder was created last.
        MediaRecorder recorder = new MediaRecorder();
        File dir = new File(getFilesDir().getAbsolutePath(), FILE_DIRECTORY);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String dirPath = dir.getAbsolutePath();
        // The name is the current time in milliseconds, for example 1234567890123.amr, inside the
        // callRecorder folder created above.
        String fpath = dirPath + "/" + String.valueOf(System.currentTimeMillis()) + ".amr";
        try {
            // VOICE_CALL is tried first. An exception from any step up to start sends control to
            // the fallback in the catch block.
            recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_CALL);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(fpath);
            recorder.prepare();
            recorder.start();
            // The setting is saved only after start succeeds, so VOICE_CALL is stored only when it
            // could actually record.
            Settings settings = Settings.getSetting(this);
            settings.setAudioSource(MediaRecorder.AudioSource.VOICE_CALL);
            settings.save(this);
            Log.v("debug", "test path =" + fpath);
        } catch (Exception e) {
            try {
                Settings settings = Settings.getSetting(this);
                // VOICE_CALL is marked unsupported and saved before the fallback is tried. The
                // mark stays even if the fallback also fails.
                settings.addAudioSourceNotSupported(MediaRecorder.AudioSource.VOICE_CALL);
                settings.save(this);
                // A new recorder is used because the first one may be left in an error state after
                // the failed call; the failed one is released.
                recorder.release();
                recorder = new MediaRecorder();
                String manufacturer = Build.MANUFACTURER;
                // Only manufacturers whose lowercased name contains one of the two strings checked
                // here get VOICE_COMMUNICATION. Every other device gets MIC.
                if (manufacturer.toLowerCase().contains("samsung") || manufacturer.toLowerCase().contains("oppo")) {
                    recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
                } else {
                    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                }
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                recorder.setOutputFile(fpath);
                recorder.prepare();
                recorder.start();
                // The same manufacturer test is repeated so that the saved source matches the one
                // that just started recording.
                settings = Settings.getSetting(this);
                if (manufacturer.toLowerCase().contains("samsung") || manufacturer.toLowerCase().contains("oppo")) {
                    settings.setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
                } else {
                    settings.setAudioSource(MediaRecorder.AudioSource.MIC);
                }
                settings.save(this);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            Log.v("debug", "error1= " + e.getMessage());
            e.printStackTrace();

        }

        // stop ends the probe recording. It throws if the recorder never started, for example when
        // both attempts failed, so the call is wrapped and release still runs.
        try {
            recorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        recorder.release();

    }

    /**
     * Asks for the same ten permissions that checkIfAlreadyhavePermission tests. The code 101 must
     * match the case in onRequestPermissionsResult.
     */
    private void requestForSpecificPermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH
                        , Manifest.permission.PROCESS_OUTGOING_CALLS
                        , Manifest.permission.RECEIVE_BOOT_COMPLETED
                        , Manifest.permission.MODIFY_AUDIO_SETTINGS
                        , Manifest.permission.RECORD_AUDIO
                        , Manifest.permission.READ_CONTACTS
                        , Manifest.permission.READ_PHONE_STATE
                        , Manifest.permission.READ_EXTERNAL_STORAGE
                        , Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, 101);
    }


    /**
     * Both titles are rebuilt with the stored saved count. For example, with 5 recordings and the
     * saved count still 0, the tabs read all(5) and saved(0) in the resource text.
     */
    public void UpdateListCallrecordCount(int dataCount) {
        mCallRecordCount = dataCount;
        titles = new String[]{getResources().getString(R.string.all) + "(" + mCallRecordCount + ")", getResources().getString(R.string.saved) + "(" + mSavedCallRecordCount + ")",};
        slidingTabLayout.updateTitle(titles);
    }

    /**
     * Mirrors the method above: it stores the saved count and rebuilds both titles with the
     * current total count.
     */
    public void UpdateListSavedCallRecordCount(int dataCount) {
        mSavedCallRecordCount = dataCount;
        titles = new String[]{getResources().getString(R.string.all) + "(" + mCallRecordCount + ")", getResources().getString(R.string.saved) + "(" + mSavedCallRecordCount + ")",};
        slidingTabLayout.updateTitle(titles);
    }

    @Override
    protected void onResume() {
        // The banner appears only when the user has not turned it off, the saved source is MIC and
        // auto speaker is off. In every other case it is hidden.
        if (Utilities.getStringFromSharedPreferences("show_warning", this).equals("") && Settings.getSetting(this).getAudioSource() == MediaRecorder.AudioSource.MIC && !Settings.getSetting(this).isAutoSpeakerOn()) {
            initDialog();
        } else {
            mLnMicWarning.setVisibility(View.GONE);
        }
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Clears notification id 108 whenever this screen comes to the front.
        mNotifyMgr.cancel(108);
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The drawer toggle gets the first chance at each item, and the item switch runs only if
        // the toggle does not handle it.
        if (drawerToggle.onOptionsItemSelected(item)) {
            result = true;
        } else {
            switch (item.getItemId()) {
                case android.R.id.home:
                    mDrawerLayout.openDrawer(Gravity.START);
                    result = true;
                    break;
                case R.id.action_settings:// setting
                    Intent intent = new Intent(this, SettingsActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.f_in_next, R.anim.f_out_next);
                    result = true;
                    break;
                case R.id.action_multi_select:
                    // Starting the mode calls onCreateActionMode, which picks the menu from
                    // mTabIndex. Listeners are then told which tab entered multi-select.
                    mActionMode = toolbar.startActionMode(this);
                    if (mOnMenuClickListener != null) {
                        for (OnMenuClickListener onMenuClickListener : mOnMenuClickListener) {
                            if (onMenuClickListener != null) {
                                onMenuClickListener.onMultiSelectClick(mTabIndex);

                            }
                        }
                    }
                    // Unlike select-all, which returns true, this case returns the superclass
                    // result.
                    result = super.onOptionsItemSelected(item);
                    break;
                case R.id.action_select_all:
                    mActionMode = toolbar.startActionMode(this);
                    if (mOnMenuClickListener != null) {
                        for (OnMenuClickListener onMenuClickListener : mOnMenuClickListener) {
                            if (onMenuClickListener != null) {
                                onMenuClickListener.onSelectAllClick(mTabIndex);

                            }
                        }
                    }
                    result = true;
                    break;

                default:
                    result = super.onOptionsItemSelected(item);
            }
        }
        return result;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Dismissing a dialog that is still showing keeps its window from staying attached to the
        // destroyed activity.
        if (mStartDialog != null && mStartDialog.isShowing()) {
            mStartDialog.dismiss();
        }
        overridePendingTransition(R.anim.f_in_preview, R.anim.f_out_preview);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu item) {

        getMenuInflater().inflate(R.menu.menu, item);
        return true;
    }

    @Override
    protected void onPause() {
        // Finishing the mode here fires onDestroyActionMode, so every listener gets onBackClick
        // when the screen is paused.
        if (mActionMode != null) {
            mActionMode.finish();
        }
        super.onPause();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, android.view.Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        // Tab 0 (all recordings) and the other tab (saved) use different contextual menus.
        if (mTabIndex == 0) {
            inflater.inflate(R.menu.action_mode_menu, menu);
        } else {
            inflater.inflate(R.menu.action_mode_menu1, menu);
        }
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, android.view.Menu menu) {
        // Returning false signals that the menu was not changed after creation.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Save and delete pass the mode to each listener, so a listener can finish it. Any other
        // item returns false as unhandled.
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_save:
                if (mOnMenuClickListener != null) {
                    for (OnMenuClickListener onMenuClickListener : mOnMenuClickListener) {
                        if (onMenuClickListener != null) {
                            onMenuClickListener.onSaveClick(mode, mTabIndex);

                        }
                    }
                }
                break;
            case R.id.action_delete:

                if (mOnMenuClickListener != null) {
                    for (OnMenuClickListener onMenuClickListener : mOnMenuClickListener) {
                        if (onMenuClickListener != null) {
                            onMenuClickListener.onDeleteClick(mode, mTabIndex);
                        }
                    }
                }
                break;
            default:
                result = false;
        }
        return result;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Every way the mode ends, whether back, page change or pause, reaches this method, and
        // each listener gets onBackClick with the current tab index.
        if (mOnMenuClickListener != null) {
            for (OnMenuClickListener onMenuClickListener : mOnMenuClickListener) {
                if (onMenuClickListener != null) {
                    onMenuClickListener.onBackClick(mTabIndex);
                }
            }
        }


    }

}
