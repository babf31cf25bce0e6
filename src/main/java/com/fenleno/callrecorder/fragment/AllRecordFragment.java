/*
 * Shows every call record loaded through the shared Application object in a list, opens a tapped
 * record in PlayAudioActivity, and runs multi-select save and delete driven by MainActivity's
 * action-mode menu. init wires the views, builds the adapter over mListCallRecord and registers
 * this fragment as the load callback and menu listener. onResume shows the loading overlay and
 * asks for a reload, and onLoadSucceed later refills the list on the UI thread and hides the
 * overlay. Menu callbacks act only for tab index 0 and switch mIsMultiSelect, which decides
 * whether a tap opens the player or toggles a selection. An ad area first tries a Facebook native
 * ad and falls back to an AdMob banner.
 */
package com.fenleno.callrecorder.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.fenleno.callrecorder.R;
import com.fenleno.callrecorder.activity.MainActivity;
import com.fenleno.callrecorder.activity.PlayAudioActivity;
import com.fenleno.callrecorder.adapter.AllRecordAdapter;
import com.fenleno.callrecorder.application.Application;
import com.fenleno.callrecorder.model.CallRecord;
import com.fenleno.callrecorder.notify.OnDeleteRecordsListner;
import com.fenleno.callrecorder.notify.OnLoadAllRecorderCallback;
import com.fenleno.callrecorder.notify.OnMenuClickListener;
import com.fenleno.callrecorder.notify.OnSaveRecordsListner;
import com.fenleno.callrecorder.ui.FloatingActionButton;
import com.fenleno.callrecorder.ulti.Utilities;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import uk.me.lewisdeane.ldialogs.BaseDialog;
import uk.me.lewisdeane.ldialogs.CustomDialog;

/**
 * Implements both listener interfaces so that, once init has registered it, the Application object
 * can deliver loaded lists and MainActivity can forward menu actions for the tab shown.
 */
public class AllRecordFragment extends Fragment implements OnLoadAllRecorderCallback,
        OnMenuClickListener {

    /**
     * Key under which newInstance stores the position in the argument bundle.
     */
    private static final String ARG_POSITION = "position";
    public static int REQUEST_CODE = 1000;
    private int position;

    /**
     * Bound to the looper of the thread that creates the fragment, normally the main thread; used
     * to post row refreshes and the UI work that follows a save or delete.
     */
    private Handler mHandler = new Handler();
    /**
     * The adapter holds this same instance, so reloads must change it in place with clear and
     * addAll rather than assign a new list.
     */
    private ArrayList<CallRecord> mListCallRecord = new ArrayList<>();
    private ListView mLivRecords;
    /**
     * Loading overlay, made visible before each reload and hidden in onLoadSucceed.
     */
    private FrameLayout mFrmDialog;
    private LinearLayout mLnAds;
    private AllRecordAdapter mAllRecordAdapter;
    private FloatingActionButton mFloatingActionButton;
    /**
     * When true, a tap toggles a record's selection instead of opening the player; it is set by
     * select-all or multi-select on tab 0 and cleared on pause, on back, and after a save or
     * delete finishes.
     */
    private boolean mIsMultiSelect;
    /*Ads*/
    private AdView gAdView;
    /**
     * Facebook native ad; adView stays null until that ad loads and its layout is inflated.
     */
    private NativeAd nativeAd;
    private LinearLayout adView;
    /**
     * Makes the ad container visible, then on API 15 and later requests a Facebook native ad whose
     * onError falls back to an AdMob banner; older devices go straight to AdMob. The banner's own
     * listener hides it when it fails to load and shows it when it loads.
     */
    private void initAdview(View view){
        /*For Admob*/
        final RelativeLayout adViewContainer = (RelativeLayout) view.findViewById(R.id.adViewContainer);
        adViewContainer.setVisibility(View.VISIBLE);

        gAdView = (AdView) view.findViewById(R.id.adView);
        gAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Hiding the banner on failure keeps the empty ad slot from taking up space.
                Log.v("debug", "onAdFailedToLoad " + errorCode);
                super.onAdFailedToLoad(errorCode);
                gAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                gAdView.setVisibility(View.VISIBLE);
            }
        });
        final String PLACEMENT_ID = "fbnative";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            /*For Facebook Ads*/
            nativeAd = new NativeAd(getActivity(), PLACEMENT_ID);
            // Set a listener to get notified on changes or when the user interact with the ad.
            nativeAd.setAdListener(new com.facebook.ads.AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback: fall back to AdMob
                    Log.v("debug", "fan onError " + adError.getErrorMessage());
                    // The Facebook callback can arrive after the fragment has detached, and
                    // getResources would then throw, so the fallback request is built only while
                    // the fragment is still added.
                    if (isAdded()) {
                        AdRequest adRequest;
                        // In test mode the emulator and a device id from resources are registered
                        // as test devices, so they receive demo ads.
                        if (Utilities.IS_SHOW_TEST_DEVICE) {
                            adRequest = new AdRequest.Builder()
                                    // set emulator to test Ads (demo Ads)
                                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                                    .addTestDevice(getResources().getString(R.string.test_devices_id))
                                    .build();
                        } else {
                            adRequest = new AdRequest.Builder().build();
                        }
                        // Removes any previously shown native ad from view before the banner loads
                        // into the same container.
                        if (adView != null) {
                            adView.setVisibility(View.GONE);
                        }
                        gAdView.loadAd(adRequest);
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Ad loaded callback
                    gAdView.setVisibility(View.GONE);
                    // Inflated with the container as parent only for layout params (attach is
                    // false), then added once explicitly.
                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                    // Add the Ad view into the ad container.
                    adView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout1, adViewContainer, false);
                    adViewContainer.addView(adView);

                    // Create native UI using the ad metadata.
                    ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
                    TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
                    Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

                    // Set the Text.
                    nativeAdTitle.setText(nativeAd.getAdTitle());
                    nativeAdBody.setText(nativeAd.getAdBody());
                    nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

                    // Download and display the ad icon.
                    NativeAd.Image adIcon = nativeAd.getAdIcon();
                    NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

                    // Add the AdChoices icon
                    LinearLayout adChoicesContainer = (LinearLayout) adView.findViewById(R.id.ad_choices_container);
                    // The AdChoices icon goes into its own container inside the native layout.
                    AdChoicesView adChoicesView = new AdChoicesView(getActivity(), nativeAd, true);
                    adChoicesContainer.addView(adChoicesView);

                    // Register the Title and CTA button to listen for clicks.

                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdTitle);
                    clickableViews.add(nativeAdCallToAction);

                    nativeAd.registerViewForInteraction(adViewContainer, clickableViews);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                }
            });

            // Request an ad
            nativeAd.loadAd();
        } else {
            // Pre-API-15 path: only the AdMob banner is requested, with the same test-device rule
            // as the fallback.
            AdRequest adRequest;
            if (Utilities.IS_SHOW_TEST_DEVICE) {
                adRequest = new AdRequest.Builder()
                        // set emulator to test Ads (demo Ads)
                        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                        .addTestDevice(getResources().getString(R.string.test_devices_id))
                        .build();
            } else {
                adRequest = new AdRequest.Builder().build();

            }
            gAdView.loadAd(adRequest);
        }
    }

    /**
     * Stores the position in the argument bundle, which Android keeps when it recreates the
     * fragment, rather than in a constructor.
     */
    public static AllRecordFragment newInstance(int position) {
        AllRecordFragment fragment = new AllRecordFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_layout, container, false);
        init(view);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("debug", "onActivityResult " + requestCode + "--------" + resultCode);
        if (requestCode == REQUEST_CODE) {
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The record goes to the player as an extra under PlayAudioActivity.CALL_RECORD; because the
     * activity, not the fragment, starts it with code 1619, the result is delivered to the
     * activity's onActivityResult.
     */
    private void startViewAudio(CallRecord callRecord) {
        Intent intent = new Intent(getActivity(), PlayAudioActivity.class);
        intent.putExtra(PlayAudioActivity.CALL_RECORD, callRecord);
        getActivity().startActivityForResult(intent, 1619);
    }

    /**
     * Views must be wired before registering the callbacks, since onLoadSucceed and the menu
     * handlers use mFrmDialog, mAllRecordAdapter and mLivRecords; the cast requires the host to be
     * MainActivity.
     */
    private void init(View view) {
        mFloatingActionButton = (FloatingActionButton) view.findViewById(R.id.fabButton);
        mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL with no data opens the dialer with an empty number.
                Intent i = new Intent(Intent.ACTION_DIAL, null);
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.f_in_next, R.anim.f_out_next);
            }
        });
        mFrmDialog = (FrameLayout) view.findViewById(R.id.frm_dialog);
        mLivRecords = (ListView) view.findViewById(R.id.liv_allRecord);
        // Resource id 0 is passed, and the adapter wraps mListCallRecord itself, so changes to
        // that list show after notifyDataSetChanged.
        mAllRecordAdapter = new AllRecordAdapter(getActivity(), 0, mListCallRecord);
        mLivRecords.setAdapter(mAllRecordAdapter);
        Log.v("debug", "onclick in list1");
        mLivRecords.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.v("debug", "onclick in list");
                // In multi-select mode only the tapped row is re-bound through updateInListView
                // rather than refreshing the whole list.
                if (!mIsMultiSelect) {
                    startViewAudio(mListCallRecord.get(position));
                    getActivity().overridePendingTransition(R.anim.f_in_next, R.anim.f_out_next);
                } else {
                    mListCallRecord.get(position).setSelected(!mListCallRecord.get(position).IsSelected());
                    updateInListView(mListCallRecord.get(position).getPath());

                }
            }
        });
        initAdview(view);
        // Registration lets Application call onLoadSucceed after each loadAllRecorder request.
        Application.getInstance(getActivity()).regisOnLoadAllRecorderCallback(this);
        ((MainActivity) getActivity()).regisOnMenuClickListener(this);
    }

    @Override
    public void onResume() {
        // The overlay covers the list while loading and is hidden by onLoadSucceed.
        mFrmDialog.setVisibility(View.VISIBLE);
        // Reloading on each resume makes the list reflect changes made while the player, dialer or
        // another screen was in front.
        Application.getInstance(getActivity()).loadAllRecorder();
        super.onResume();
        if (gAdView != null) {
            gAdView.resume();
        }
    }

    // Re-binds the visible row that shows the record with the given path.
    private void updateInListView(final String url) {
        // Scans only the visible positions; child views are indexed from the first visible row, so
        // with first visible 5 and the match at 7 the view is child 2. Calling getView with that
        // view as convertView re-binds it in place, and the loop stops at the first path match. A
        // row that is off screen is skipped and picks up its state when it is next bound.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                int start = mLivRecords.getFirstVisiblePosition();
                for (int i = start, j = mLivRecords.getLastVisiblePosition(); i <= j; i++){
                    final String urlInList = ((CallRecord) mLivRecords.getItemAtPosition(i)).getPath();
                    if (urlInList != null && urlInList.equals(url)){
                        View view = mLivRecords.getChildAt(i - start);
                        mLivRecords.getAdapter().getView(i, view, mLivRecords);
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void onLoadSucceed(final ArrayList<CallRecord> listRecord) {
        Log.v("debug", " onLoadSucceed  " + listRecord.size());
        // The callback may come from a worker thread, and ListView adapter data must change on the
        // main thread, so the list update runs through runOnUiThread and is skipped when no
        // activity is attached.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Replacing contents rather than the list keeps the adapter pointed at the
                    // data it shows.
                    mListCallRecord.clear();
                    mListCallRecord.addAll(listRecord);
                    mAllRecordAdapter.notifyDataSetChanged();
                    mFrmDialog.setVisibility(View.GONE);
                    // Checked again because the activity can detach between posting and running;
                    // the new count is passed to MainActivity.
                    if (getActivity() != null) {
                        if (mListCallRecord != null) {
                            ((MainActivity) getActivity()).UpdateListCallrecordCount(
                                    mListCallRecord.size());
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onLoadFailed(int code) {
    }

    /**
     * Builder for the delete confirmation dialog, replaced on each onDeleteClick.
     */
    CustomDialog.Builder builder;


    @Override
    public void onDestroyView() {
        if (gAdView != null) {
            gAdView.destroy();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        ((MainActivity) getActivity()).unRegisOnMenuClickListener(this);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        if (gAdView != null) {
            gAdView.pause();
        }
        // Leaving the screen drops multi-select mode, so the next tap after resuming opens the
        // player.
        mIsMultiSelect = false;
        super.onPause();
    }

    /**
     * Sets the flag on each record and refreshes the whole list; with an empty list only the
     * refresh runs.
     */
    private void setSelectAll(boolean isSelect) {
        for (int i = 0; i < mListCallRecord.size(); i++) {
            mListCallRecord.get(i).setSelected(isSelect);
        }
        mAllRecordAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSelectAllClick(int tabIndex) {
        // Tab index 0 is the one this fragment handles; other indices are ignored. Select-all also
        // enters multi-select mode.
        if (tabIndex == 0) {
            setSelectAll(true);
            mIsMultiSelect = true;
        }
    }

    @Override
    public void onMultiSelectClick(int tabIndex) {
        // Only enters the mode; the selection is built by later taps.
        if (tabIndex == 0) {
            mIsMultiSelect = true;
        }
    }

    @Override
    public void onSaveClick(final ActionMode mode, int tabIndex) {
        if (tabIndex == 0) {
            if (mAllRecordAdapter.getListSelectedRecord().size() > 0) {
                final ArrayList<CallRecord> selectedRecords = mAllRecordAdapter.getListSelectedRecord();
                Log.v("debug", "test111111-------" + selectedRecords.size());
                for (int i = 0; i < selectedRecords.size(); i++) {

                    Log.v("debug", "test111111---" + i + "----" + selectedRecords.size());

                    // Only the last record gets a listener, which reloads the list when done.
                    if (i == selectedRecords.size() - 1) {
                        Application.getInstance(getActivity()).saveRecord(selectedRecords.get(i), new OnSaveRecordsListner() {
                            @Override
                            public void onFinish() {
                                // The finish callback may run off the main thread, so the UI work
                                // is posted to it, and skipped once the fragment is detached.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The save can finish after the fragment has detached,
                                        // when getActivity and getResources are not usable, so the
                                        // UI work is dropped then.
                                        if (!isAdded())
                                            return;
                                        mFrmDialog.setVisibility(View.VISIBLE);
                                        Application.getInstance(getActivity()).loadAllRecorder();
                                        // Ends the action-mode bar opened by MainActivity for the
                                        // selection.
                                        mode.finish();
                                        mIsMultiSelect = false;
                                        Toast.makeText(getActivity(),
                                                getResources().getString(R.string.save_records_succeed),
                                                Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        });
                        Log.v("debug", "test111111");
                    } else {
                        Application.getInstance(getActivity()).saveRecord(selectedRecords.get(i), null);
                    }
                }
            } else {
                Toast.makeText(getActivity(),
                        getResources().getString(R.string.please_select_records), Toast.LENGTH_LONG).show
                        ();
                mode.finish();
            }

        }
    }

    @Override
    public void onDeleteClick(final ActionMode mode, int tabIndex) {
        if (tabIndex == 0) {
            if (mAllRecordAdapter.getListSelectedRecord().size() > 0) {
                builder = new CustomDialog.Builder(getActivity(), getResources().getString(
                        R.string.delete_record), getResources().getString(R.string
                        .activity_dialog_accept));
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
                final CustomDialog customDialog = builder.build();
                // The dialog cannot be dismissed by touching outside it, so the buttons decide.
                customDialog.setCanceledOnTouchOutside(false);
                // A transparent window background lets the dialog's own layout provide the visible
                // background.
                customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                customDialog.setClickListener(new CustomDialog.ClickListener() {
                    @Override
                    public void onConfirmClick() {
                        // The selection is read again at confirm time, from the adapter's selected
                        // records.
                        final ArrayList<CallRecord> selectedRecords = mAllRecordAdapter.getListSelectedRecord();
                        Log.v("debug", "test111111-------" + selectedRecords.size());
                        for (int i = 0; i < selectedRecords.size(); i++) {
                            Log.v("debug", "test111111---" + i + "----" + selectedRecords.size());
                            // As with save, only the last delete gets the listener that reloads
                            // the list and ends action mode; earlier ones pass null.
                            if (i == selectedRecords.size() - 1) {
                                Application.getInstance(getActivity()).deleteRecord(selectedRecords.get(i),
                                        new OnDeleteRecordsListner() {
                                            @Override
                                            public void onFinish() {
                                                mHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Skips the UI work when the delete finishes after
                                                        // the fragment has detached.
                                                        if (!isAdded())
                                                            return;
                                                        mFrmDialog.setVisibility(View.VISIBLE);
                                                        Application.getInstance(getActivity()).loadAllRecorder();
                                                        mode.finish();
                                                        mIsMultiSelect = false;
                                                        Toast.makeText(getActivity(),
                                                                getResources().getString(R.string.deleted_records_succeed),
                                                                Toast.LENGTH_LONG).show();
                                                    }
                                                });
                                            }
                                        });
                                Log.v("debug", "test111111");
                            } else {
                                Application.getInstance(getActivity()).deleteRecord(selectedRecords.get(i), null);
                            }
                        }
                    }

                    @Override
                    public void onCancelClick() {

                    }
                });
                customDialog.show();
            } else {
                // Nothing selected: a hint is shown and action mode is closed without opening the
                // dialog.
                Toast.makeText(getActivity(),
                        getResources().getString(R.string.please_select_records), Toast.LENGTH_LONG).show
                        ();
                mode.finish();
            }


        }
    }

    @Override
    public void onBackClick(int tabIndex) {
        // Unlike the other menu callbacks, tabIndex is not checked, so any back action clears the
        // mode and every record's selection.
        mIsMultiSelect = false;
        setSelectAll(false);
    }
}
