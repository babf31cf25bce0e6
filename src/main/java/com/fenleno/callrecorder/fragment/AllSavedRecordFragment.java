/*
 * Shows the saved call recordings in a list, lets the user open one for playback or select several
 * for deletion, and places banner, native and interstitial ads around those actions. onCreate
 * prepares the interstitials, onCreateView inflates the layout, and init wires the list, the
 * floating button and the banner, then registers the fragment as record-load callback and menu
 * listener. Each onResume shows the loading overlay and requests a fresh load, and onLoadSucceed
 * refills mListCallRecord on the UI thread. The position field carries the tapped row from the
 * click handler to the later points that open playback after an interstitial. mIsMultiSelect
 * switches a row tap between opening a record and toggling its selection.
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
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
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
import com.fenleno.callrecorder.ui.FloatingActionButton;
import com.fenleno.callrecorder.ulti.Utilities;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import uk.me.lewisdeane.ldialogs.BaseDialog;
import uk.me.lewisdeane.ldialogs.CustomDialog;

public class AllSavedRecordFragment extends Fragment implements
		OnLoadAllRecorderCallback, OnMenuClickListener {

	/**
	 * Key under which newInstance stores the position argument in the fragment's arguments bundle.
	 */
	private static final String ARG_POSITION = "position";

	private ListView mLivRecords;

	private FloatingActionButton mFloatingActionButton;
	/**
	 * Created with the looper of the thread that constructs the fragment; it is used to post row
	 * refreshes and the work after a deletion.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Backing list shared with the adapter, so it is cleared and refilled in place rather than
	 * replaced; row indices from clicks index into it.
	 */
	private ArrayList<CallRecord> mListCallRecord = new ArrayList<CallRecord>();
	private AllRecordAdapter mAllRecordAdapter;
	/**
	 * Index of the last tapped row, read later by the AdMob close callback and by onResume to open
	 * that record.
	 */
	private int position;
	/**
	 * Set by the select-all and multi-select menu callbacks for tab 1; cleared on pause, on back
	 * and after a deletion finishes.
	 */
	private boolean mIsMultiSelect;
	private AdView gAdView;
	/**
	 * Native ad layout, null until the Facebook native ad loads; hidden again if a later error
	 * falls back to the AdMob banner.
	 */
	private LinearLayout adView;

	private InterstitialAd fInterstitialAd;
	private FrameLayout mFrmDialog;
	private LinearLayout mLnAds;

	public static int REQUEST_CODE = 1000;
	private com.google.android.gms.ads.InterstitialAd gInterstitial;

	private boolean isInterstitialDisplayed; // flag to check displayed AD one time.
	/**
	 * Set when the Facebook interstitial logs an impression; onResume consumes it to open the
	 * remembered record.
	 */
	private boolean isFInterstitialShown;
	private NativeAd nativeAd;

	/**
	 * On API 15 and above a Facebook native ad is tried first and the AdMob banner is requested
	 * only if it errors; below API 15 the banner is requested directly.
	 */
	private void initAdview(View rootView) {
		final RelativeLayout adViewContainer = (RelativeLayout) rootView
				.findViewById(R.id.adViewContainer);
		adViewContainer.setVisibility(View.VISIBLE);

		gAdView = (AdView) rootView.findViewById(R.id.adView);
		// The banner is shown only once it has an ad and hidden on failure, so an empty banner
		// never takes space.
		gAdView.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				// hide g ad
				super.onAdFailedToLoad(errorCode);
				gAdView.setVisibility(View.GONE);
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				gAdView.setVisibility(View.VISIBLE);
			}
		});
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			nativeAd = new NativeAd(this.getActivity(), "fbnatuve");

			nativeAd.setAdListener(new com.facebook.ads.AdListener() {
				@Override
				public void onError(Ad ad, AdError adError) {
					Log.v("debug", "fan onError " + adError.getErrorMessage());
					// The error can arrive after the fragment is detached, when getResources would
					// throw, so nothing is loaded then.
					if (!isAdded())
						return;

					AdRequest adRequest = null;
					// With the test flag on, the request registers the emulator and a device id
					// from resources as test devices.
					if (Utilities.IS_SHOW_TEST_DEVICE) {
						adRequest = new AdRequest.Builder()
								.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
								.addTestDevice(
										getResources().getString(
												R.string.test_devices_id))
								.build();
					} else {
						adRequest = new AdRequest.Builder().build();
					}
					if (adView != null) {
						adView.setVisibility(View.GONE);
					}
					gAdView.loadAd(adRequest);
				}

				@Override
				public void onAdLoaded(Ad ad) {
					// The native ad takes the slot: the banner is hidden and the native layout is
					// inflated into the same container.
					gAdView.setVisibility(View.GONE);
					LayoutInflater inflater = LayoutInflater
							.from(getActivity());
					adView = (LinearLayout) inflater.inflate(
							R.layout.native_ad_layout1, adViewContainer, false);
					adViewContainer.addView(adView);

					ImageView nativeAdIcon = (ImageView) adView
							.findViewById(R.id.native_ad_icon);
					TextView nativeAdTitle = (TextView) adView
							.findViewById(R.id.native_ad_title);
					TextView nativeAdBody = (TextView) adView
							.findViewById(R.id.native_ad_body);

					Button nativeAdCallToAction = (Button) adView
							.findViewById(R.id.native_ad_call_to_action);
					nativeAdTitle.setText(nativeAd.getAdTitle());
					nativeAdBody.setText(nativeAd.getAdBody());
					nativeAdCallToAction.setText(nativeAd
							.getAdCallToAction());

					// Download and display the ad icon.
					NativeAd.Image adIcon = nativeAd.getAdIcon();
					NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

					// Add the AdChoices icon
					LinearLayout adChoicesContainer = (LinearLayout) adView
							.findViewById(R.id.ad_choices_container);
					AdChoicesView adChoicesView = new AdChoicesView(getActivity(),
							nativeAd, true);
					adChoicesContainer.addView(adChoicesView);

					// Register the Title and Button for fb interaction.
					List<View> clickableViews = new ArrayList<>();
					clickableViews.add(nativeAdTitle);
					clickableViews.add(nativeAdCallToAction);
					// Only the title and the call-to-action button are registered as clickable ad
					// views.
					nativeAd.registerViewForInteraction(adViewContainer,
							clickableViews);
				}

				@Override
				public void onAdClicked(Ad ad) {

				}

				@Override
				public void onLoggingImpression(Ad ad) {

				}
			});

			nativeAd.loadAd();
		} else {
			AdRequest adRequest = null;
			if (Utilities.IS_SHOW_TEST_DEVICE) {
				adRequest = new AdRequest.Builder()
						.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
						.addTestDevice(
								getResources().getString(R.string.test_devices_id))
						.build();
			} else {
				adRequest = new AdRequest.Builder().build();
			}

			gAdView.loadAd(adRequest);
		}
	}

	/**
	 * The position is stored in the arguments bundle, which Android keeps when it recreates the
	 * fragment.
	 */
	public static AllSavedRecordFragment newInstance(int position) {
		AllSavedRecordFragment f = new AllSavedRecordFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}

	/**
	 * The AdMob interstitial is created here but loaded only in requestNewGInterstitial, after the
	 * Facebook interstitial errors. fInterstitialAd stays null below API 15, which is why the
	 * click handler checks the SDK level before using it.
	 */
	private void initAds() {
		gInterstitial = new com.google.android.gms.ads.InterstitialAd(getActivity());
		gInterstitial.setAdUnitId(getResources().getString(
						R.string.ad_mob_in_id));

		gInterstitial.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// Playback of the tapped record is deferred until the AdMob interstitial is
				// closed.
				startViewAudio(mListCallRecord.get(position));
				super.onAdClosed();
			}
		});

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			fInterstitialAd = new InterstitialAd(getActivity(),
					getResources().getString(R.string.ad_fb_in_id));
			fInterstitialAd.setAdListener(new InterstitialAdListener() {
				@Override
				public void onInterstitialDisplayed(Ad ad) {
				}

				@Override
				public void onInterstitialDismissed(Ad ad) {
					Log.v("debug", "test onInterstitialDismissed");

				}

				@Override
				public void onError(Ad ad, AdError adError) {
					// On a Facebook error the AdMob interstitial is requested as the fallback.
					requestNewGInterstitial();
					Log.v("debug", "test onError");
				}

				@Override
				public void onAdLoaded(Ad ad) {
					Log.v("debug", "test onAdLoaded");
				}

				@Override
				public void onAdClicked(Ad ad) {
					Log.v("debug", "test onAdClicked");
				}

				@Override
				public void onLoggingImpression(Ad ad) {
					// An impression means the ad was on screen; the flag lets onResume open the
					// tapped record when the user returns.
					isFInterstitialShown = true;
					Log.v("debug", "test onLoggingImpression");
				}
			});

			fInterstitialAd.loadAd();
		}

	}

	private void requestNewGInterstitial() {

		AdRequest adRequest;
		if (Utilities.IS_SHOW_TEST_DEVICE) {
			adRequest = new AdRequest.Builder()
					.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
					.addTestDevice(
							getResources().getString(R.string.test_devices_id))
					.build();
		} else {
			adRequest = new AdRequest.Builder().build();
		}
		// displayGInterstitial shows the ad only if isLoaded already reports true at that moment.
		gInterstitial.loadAd(adRequest);
		displayGInterstitial();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reset so that the first qualifying tap of this fragment instance may show the AdMob
		// interstitial.
		isInterstitialDisplayed = false;
		initAds();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.main_layout, container, false);
		init(rootView);

		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == REQUEST_CODE){

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void startViewAudio(CallRecord record) {
		Intent i = new Intent(getActivity(), PlayAudioActivity.class);
		i.putExtra(PlayAudioActivity.CALL_RECORD, record);
		// Started through the activity, so the result for request code 1619 goes to the activity's
		// onActivityResult rather than this fragment's.
		getActivity().startActivityForResult(i, 1619);
		getActivity().overridePendingTransition(R.anim.f_in_next, R.anim.f_out_next);
	}

	CustomDialog.Builder builder;

	private void init(View rootView) {
		mFrmDialog = (FrameLayout) rootView.findViewById(R.id.frm_dialog);
		mLivRecords = (ListView) rootView.findViewById(R.id.liv_allRecord);
		mAllRecordAdapter = new AllRecordAdapter(getActivity(), 0,
				mListCallRecord);
		mLivRecords.setAdapter(mAllRecordAdapter);
		mLivRecords.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Outside multi-select a tap opens the record, possibly behind an interstitial;
				// inside it toggles that record's selection.
				if (!mIsMultiSelect) {
					// remember the clicked record so it opens once the ad is closed
					AllSavedRecordFragment.this.position = position;
					// A loaded Facebook interstitial is shown on any such tap; the record then
					// opens in onResume through isFInterstitialShown.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
								&& fInterstitialAd.isAdLoaded()) {
						fInterstitialAd.show();
						isInterstitialDisplayed = true;
					} else {
						// Only the first click without a loaded Facebook ad shows the AdMob
						// interstitial, if it is loaded; other clicks open the record directly.
						if (!isInterstitialDisplayed && gInterstitial.isLoaded()) {
							displayGInterstitial();
							isInterstitialDisplayed = true;
						} else {
							startViewAudio(mListCallRecord.get(position));
						}
					}
				} else {
					// Toggles the flag, then refreshes only the visible row whose path matches
					// instead of the whole list.
					mListCallRecord.get(position).setSelected(
							!mListCallRecord.get(position).IsSelected());
					updateInListView(mListCallRecord.get(position).getPath());
				}
			}
		});
		mFloatingActionButton = (FloatingActionButton) rootView
				.findViewById(R.id.fabButton);
		mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_DIAL, null);
				startActivity(i);
				getActivity().overridePendingTransition(R.anim.f_in_next, R.anim.f_out_next);
			}
		});
		initAdview(rootView);
		// Registers this fragment with the shared Application for load results and with
		// MainActivity for menu events.
		Application.getInstance(getActivity())
				.regisOnLoadAllSavedRecorderCallback(this);
		((MainActivity) getActivity()).regisOnMenuClickListener(this);
	}

	@Override
	public void onResume() {
		Log.v("debug", "onResume");
		// The overlay stays visible until onLoadSucceed hides it.
		mFrmDialog.setVisibility(View.VISIBLE);
		Application.getInstance(getActivity()).loadAllSavedRecorder();
		// The record is read from the list as it stands now, before the reload just requested has
		// delivered new data.
		if (isFInterstitialShown) {
			isFInterstitialShown = false;
			startViewAudio(mListCallRecord.get(position));
		}
		super.onResume();
		if (gAdView != null) {
			gAdView.resume();
		}
	}

	/**
	 * Shows the AdMob interstitial if one is loaded.
	 */

	public void displayGInterstitial() {
		if (gInterstitial.isLoaded()) {
			gInterstitial.show();
		}
	}

	@Override
	public void onLoadSucceed(final ArrayList<CallRecord> listRecord) {
		Log.v("debug", " onLoadSucceed  " + listRecord.size());
		// The callback may arrive off the UI thread, so the list is updated through runOnUiThread,
		// and skipped when detached.
		if(getActivity() != null){
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Refilled in place because the adapter holds this same list object.
					mListCallRecord.clear();
					mListCallRecord.addAll(listRecord);
					mAllRecordAdapter.notifyDataSetChanged();
					mFrmDialog.setVisibility(View.GONE);
					// set value in fragm all saved record
					if (getActivity() != null
							&& mListCallRecord != null) {
						((MainActivity) getActivity())
								.UpdateListSavedCallRecordCount(mListCallRecord
										.size());
					}
				}
			});
		}

	}

	@Override
	public void onLoadFailed(int errorCode) {

	}

	@Override
	public void onDestroyView() {
		// Ad views are released with the view hierarchy that holds them.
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
		// Leaving the page ends multi-select mode, but selection flags on the records are left as
		// they are.
		mIsMultiSelect = false;
		super.onPause();
	}

	@Override
	public void onSelectAllClick(int tabIndex) {
		// Only tab index 1 is handled by this fragment.
		if (tabIndex == 1) {
			setSelectAll(true);
			mIsMultiSelect = true;
		}
	}

	@Override
	public void onMultiSelectClick(int tabIndex) {
		if (tabIndex == 1) {
			mIsMultiSelect = true;
		}

	}

	@Override
	public void onSaveClick(ActionMode mode, int tabIndex) {

	}

	@Override
	public void onDeleteClick(final ActionMode mode, int tabIndex) {
		if (tabIndex == 1) {
			// With no records selected, the dialog is skipped: a toast is shown and the action
			// mode ends.
			if (mAllRecordAdapter.getListSelectedRecord().size() > 0) {
				builder = new CustomDialog.Builder(getActivity(), getResources()
						.getString(R.string.delete_record),
						getResources().getString(R.string.activity_dialog_accept));
				builder.content(getResources().getString(
						R.string.delete_dialog_title));
				builder.negativeText(getResources().getString(
						R.string.activity_dialog_decline));
				builder.darkTheme(false);
				builder.typeface(Typeface.SANS_SERIF);
				builder.positiveColor(getResources().getColor(R.color.light_blue_500));
				builder.negativeColor(getResources().getColor(R.color.light_blue_500));
				builder.rightToLeft(false);
				builder.titleAlignment(BaseDialog.Alignment.LEFT);
				builder.buttonAlignment(BaseDialog.Alignment.CENTER);
				builder.setButtonStacking(false);
				CustomDialog customDialog = builder.build();
				customDialog.setCanceledOnTouchOutside(false);
				customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				customDialog.setClickListener(new CustomDialog.ClickListener() {
					@Override
					public void onConfirmClick() {
						ArrayList<CallRecord> selectedRecords = mAllRecordAdapter
								.getListSelectedRecord();
						Log.v("debug", "test111111-------" + selectedRecords.size());

						// Earlier records are deleted with no listener; only the last carries one,
						// so the reload, the action-mode finish and the toast happen once per
						// confirm. With three selected, indices 0 and 1 pass null and index 2 gets
						// the listener.
						for (int i = 0; i < selectedRecords.size(); i++) {
							Log.v("debug", "test111111---" + i + "----"
									+ selectedRecords.size());
							if (i == selectedRecords.size() - 1) {
								Application.getInstance(getActivity())
										.deleteRecord(selectedRecords.get(i),
												new OnDeleteRecordsListner() {
													@Override
													public void onFinish() {
														// Posted through mHandler to run on its thread;
														// isAdded guards against the fragment having been
														// removed before the post runs.
														mHandler.post(
																		new Runnable() {
																			@Override
																			public void run() {
																				if (!isAdded())
																					return;
																				mFrmDialog
																						.setVisibility(View.VISIBLE);
																				Application
																						.getInstance(
																								getActivity())
																						.loadAllSavedRecorder();
																				mode.finish();
																				mIsMultiSelect = false;
																				Toast.makeText(
																						getActivity(),
																						getResources()
																								.getString(
																										R.string.deleted_records_succeed),
																						Toast.LENGTH_LONG)
																						.show();
																			}

																		});
													}
												});
								Log.v("debug", "test111111");
							} else {
								Application.getInstance(getActivity())
										.deleteRecord(selectedRecords.get(i), null);
							}
						}

					}

					@Override
					public void onCancelClick() {
					}
				});
				customDialog.show();

			} else {
				Toast.makeText(
						getActivity(),
						getResources().getString(
								R.string.please_select_records),
						Toast.LENGTH_LONG).show();
				mode.finish();
			}
		}

	}

	@Override
	public void onBackClick(int tabIndex) {
		// Back leaves multi-select mode and clears all selections, whatever the tab index.
		mIsMultiSelect = false;
		setSelectAll(false);
	}

	/**
	 * Scans only the visible rows from first to last, and calls getView with the row's existing
	 * child view so that it is rebound in place. If the first visible position is 10 and the match
	 * is at 12, child 2 is rebound; a row that is off screen is bound when it scrolls into view.
	 */
	private void updateInListView(final String url) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Find the ItemAtPosition which needs to be refreshed in
				// ListView
				int start = mLivRecords.getFirstVisiblePosition();
				int end = mLivRecords.getLastVisiblePosition();
				for (int i = start; i <= end; i++) {
					CallRecord cr = (CallRecord) mLivRecords
							.getItemAtPosition(i);
					String urlInList = cr.getPath();
					if (urlInList != null && urlInList.equals(url)) {
						// this is the file which needs to be refreshed
						View view = mLivRecords.getChildAt(i - start);
						mLivRecords.getAdapter().getView(i, view, mLivRecords);
						break;
					}
				}
			}
		});
	}

	/**
	 * Sets the flag on every loaded record, then refreshes the whole list at once.
	 */
	private void setSelectAll(boolean isSelect) {
		for (int i = 0; i < mListCallRecord.size(); i++) {
			mListCallRecord.get(i).setSelected(isSelect);
		}
		mAllRecordAdapter.notifyDataSetChanged();
	}
}
