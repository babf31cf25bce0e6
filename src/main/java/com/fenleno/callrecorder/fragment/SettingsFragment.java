/*
 * Runs the settings screen of a call recorder, binding its checkboxes, spinners and text fields to
 * one shared Settings object that is saved after every change. onCreateView calls init, which
 * finds the views, attaches their listeners, fills the format spinner and starts the banners, and
 * then loadUI, which loads the Settings, pushes its values into the widgets and only then attaches
 * the audio-source listener. Because the listeners write to mSettings, the programmatic updates in
 * loadUI and onResume also fire them and save. onResume reloads the Settings; onPause and
 * onDestroyView pause and free the banners.
 */
package com.fenleno.callrecorder.fragment;

import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.media.MediaRecorder.OutputFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.fenleno.callrecorder.R;
import com.fenleno.callrecorder.activity.ContactAcitivty;
import com.fenleno.callrecorder.activity.CustomPinActivity;
import com.fenleno.callrecorder.adapter.SpinnerAdapter;
import com.fenleno.callrecorder.model.Settings;
import com.fenleno.callrecorder.ulti.Utilities;
import com.fenleno.callrecorder.view.TextViewPlus;
import com.github.orangegangsters.lollipin.lib.managers.AppLock;
import com.github.orangegangsters.lollipin.lib.managers.LockManager;
import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class SettingsFragment extends Fragment {

	/**
	 * Bundle key under which newInstance stores the position argument.
	 */
	private static final String ARG_POSITION = "position";
	private RelativeLayout mBtnSaveWithContacts;
	private RelativeLayout mBtnNotifications;
	private RelativeLayout mBtnAutoRecord;
	private RelativeLayout mBtnRecordAll;
	private RelativeLayout mBtnRecordWithcontacts;
	private RelativeLayout mBtnChangePassword;
	private RelativeLayout mBtnRequirePass;
	private RelativeLayout mBtnSpeakerOn;
	private LinearLayout mBtnRateForUS;
	private EditText mEdtDeleteAfterDays;
	private CheckBox mChbRecordAll;
	private CheckBox mChbEnableNotifications;
	private CheckBox mChbRecordWithContacts;
	private CheckBox mChbRequirePassword;
	private CheckBox mChbAutoRecord;
	private CheckBox mChbAutomaticSpeaker;
	private LinearLayout mLnAutoRecordSettings;
	private TextViewPlus mTxvPath;
	/**
	 * Shared by every listener: each one mutates this object and calls save, so it must be loaded
	 * before any widget changes. loadUI and onResume both replace it with a fresh copy.
	 */
	private Settings mSettings;
	private com.google.android.gms.ads.AdView gAdView;
	private AdView fAdView;
	/**
	 * Matched in onActivityResult to recognise the result of the PIN setup started by the
	 * require-password box.
	 */
	private int REQUEST_CODE_ENABLE = 1004;
	private Spinner mSpFormat;
	private SpinnerAdapter mSpinerAdapter;
	private SpinnerAdapter mSpAudioSourceAdapter;
	/**
	 * Its tag holds the last accepted list position, an Integer that the selection listener
	 * compares against.
	 */
	private Spinner mSpAudioSource;
	/**
	 * Kept as a field so the confirmation dialog for a flagged audio source is built and shown
	 * from inside the selection callback.
	 */
	MaterialDialog.Builder mAudioSourceWarningDialog;

	/**
	 * Shows one banner in the container: on API 15 and up the com.facebook.ads banner is added and
	 * loaded first, and the Play services banner in the layout only loads if it reports an error;
	 * on older devices the Play services banner loads directly.
	 */
	private void initAdview(View rootView) {
		final RelativeLayout adViewContainer = (RelativeLayout) rootView.findViewById(R.id.adViewContainer);
		adViewContainer.setVisibility(View.VISIBLE);
		gAdView = (com.google.android.gms.ads.AdView) rootView.findViewById(R.id.adView);
		// The Play services banner hides itself when it fails and shows itself when it loads, so a
		// failed fallback leaves no empty space.
		gAdView.setAdListener(new com.google.android.gms.ads.AdListener() {

			@Override
			public void onAdFailedToLoad(int errorCode) {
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
			fAdView = new AdView(getActivity(), getActivity().getResources().getString(R.string.ad_fb_id), AdSize.BANNER_320_50);
			adViewContainer.addView(fAdView);
			AdSettings.addTestDevice(getResources().getString(R.string.fb_ad_test_id));
			// Falls back to the Google banner when the Facebook banner fails
			fAdView.setAdListener(new com.facebook.ads.AdListener() {

				@Override
				public void onLoggingImpression(Ad ad) {
				}

				@Override
				public void onError(Ad ad, AdError error) {
					AdRequest adRequest = null;
					// With the test flag set, the emulator and the device id from resources are
					// registered, so requests from them are served as test ads.
					if (Utilities.IS_SHOW_TEST_DEVICE) {
						adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice(getResources().getString(R.string.test_devices_id)).build();
					} else {
						adRequest = new AdRequest.Builder().build();
					}
					// The failed banner is hidden before the fallback loads, so only one banner
					// stays visible.
					fAdView.setVisibility(View.GONE);
					gAdView.loadAd(adRequest);
				}

				@Override
				public void onAdLoaded(Ad ad) {
					// A loaded Facebook banner hides the Play services banner, which may still be
					// visible from the layout.
					gAdView.setVisibility(View.GONE);
				}

				@Override
				public void onAdClicked(Ad ad) {
				}
			});
			fAdView.loadAd();
		} else {
			AdRequest adRequest = null;
			if (Utilities.IS_SHOW_TEST_DEVICE) {
				adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice(getResources().getString(R.string.test_devices_id)).build();
			} else {
				adRequest = new AdRequest.Builder().build();
			}
			gAdView.loadAd(adRequest);
		}
	}

	/**
	 * Must run after init, since it writes into the views init found and relies on the listeners
	 * init attached to save what it sets.
	 */
	public void loadUI() {
		// Loaded first because every setChecked, setText and setSelection below triggers a
		// listener that writes to mSettings.
		mSettings = Settings.getSetting(getActivity());
		mSpAudioSourceAdapter = new SpinnerAdapter(getActivity(), R.layout.spinner_layout, getAudioSource());
		mSpAudioSource.setAdapter(mSpAudioSourceAdapter);
		mSpAudioSourceAdapter.notifyDataSetChanged();
		// A stored source missing from the list falls back to position 0 through
		// getCurrentAudioSource.
		mSpAudioSource.setSelection(getCurrentAudioSource(mSettings.getAudioSource()));
		// Setting the tag to the same position before the listener is attached makes the first
		// selection callback find tag equal to position, so nothing is saved or shown at startup.
		mSpAudioSource.setTag(getCurrentAudioSource(mSettings.getAudioSource()));
		mChbAutomaticSpeaker.setChecked(mSettings.isAutoSpeakerOn());
		mEdtDeleteAfterDays.setText(String.valueOf(mSettings.getDeleteAfterDays()));
		mChbRequirePassword.setChecked(mSettings.isIsRequirePass());
		mChbAutoRecord.setChecked(mSettings.isIsAutoRecord());
		if (mSettings.isIsAutoRecord()) {
			mLnAutoRecordSettings.setVisibility(View.VISIBLE);
		} else {
			mLnAutoRecordSettings.setVisibility(View.GONE);
		}
		// Only one box is set; its listener clears the other and saves the matching record-all
		// value.
		if (mSettings.isRecordAll()) {
			mChbRecordAll.setChecked(true);
		} else {
			mChbRecordWithContacts.setChecked(true);
		}
		mTxvPath.setText(mSettings.getDataFolderPath());
		// The spinner's listener, attached in init, stores the format of whatever entry this
		// resolves to.
		mSpFormat.setSelection(getCurrentFormat(mSettings.getDataFormat()));
		mChbEnableNotifications.setChecked(mSettings.isIsShowNotifyCation());
		mSpAudioSource.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, final int position, long id) {
				// The tag holds the last accepted position
				if ((Integer) mSpAudioSource.getTag() != position) {
					// Values are compared as ints, parsed from the string value of the list entry
					// at the chosen position. A source in the Settings' not-supported list needs
					// confirmation; any other source is saved at once.
					if (mSettings.getListAudioSourceNotSupported().contains(Integer.parseInt(getAudioSource().get(position).getValue()))) {
						Log.v("debug", "getListAudioSourceNotSupported " +" "+ getAudioSourceName(Integer.parseInt(getAudioSource().get(position).getValue())));
						mAudioSourceWarningDialog = new MaterialDialog.Builder(getActivity()).title(getResources().getString(R.string.warning)).content(getActivity().getResources().getString(R.string.audio_source_warning, getAudioSourceName(Integer.parseInt(getAudioSource().get(position).getValue())))).typeface("Roboto-Medium.ttf", "Roboto-Regular.ttf").neutralText(getActivity().getResources().getString(R.string.no)).cancelable(false).negativeText(getActivity().getResources().getString(R.string.yes))
								.forceStacking(true).neutralColor(getResources().getColor(R.color.colorPrimary)).negativeColor(getResources().getColor(R.color.colorPrimary)).callback(new MaterialDialog.ButtonCallback() {

									@Override
									public void onNegative(MaterialDialog dialog) {
										// The negative button carries the yes label, so this is
										// the confirming path: the chosen source is saved.
										mSettings.setAudioSource(Integer.parseInt(getAudioSource().get(position).getValue()));
										try {
											mSettings.save(getActivity());
										} catch (JSONException e) {
											e.printStackTrace();
										}
										dialog.dismiss();
									}

									@Override
									public void onNeutral(MaterialDialog dialog) {
										// The no path: the tag is set before the selection is
										// restored, so the callback caused by setSelection finds
										// tag equal to position and does nothing.
										mSpAudioSource.setTag(getCurrentAudioSource(mSettings.getAudioSource()));
										mSpAudioSource.setSelection(getCurrentAudioSource(mSettings.getAudioSource()));
										dialog.dismiss();
										super.onNeutral(dialog);
									}

								});
						mAudioSourceWarningDialog.show();
					} else {
						// A source not flagged as unsupported is stored without asking.
						mSettings.setAudioSource(Integer.parseInt(getAudioSource().get(position).getValue()));
						try {
							mSettings.save(getActivity());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// The tag moves to the new position before the dialog is answered. onNeutral puts
					// it back with the spinner, so the revert is not taken as another change.
					mSpAudioSource.setTag(position);
				}
			}
		});
	}

	/**
	 * Factory that stores the given position in the arguments under ARG_POSITION before the
	 * fragment is attached.
	 */
	public static SettingsFragment newInstance(int position) {
		SettingsFragment f = new SettingsFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.settings_fragment_layout, container, false);
		// init must come first: loadUI writes into the views init looks up.
		init(rootView);
		loadUI();
		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The PIN setup started by the require-password box keeps the box checked only when it
		// succeeds.
		if (requestCode == REQUEST_CODE_ENABLE) {
			mChbRequirePassword.setChecked(resultCode == android.app.Activity.RESULT_OK);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Looks up the views and attaches listeners. None of these listeners may fire before loadUI
	 * assigns mSettings, because each one dereferences it.
	 */
	private void init(View rootView) {
		mChbRecordAll = (CheckBox) rootView.findViewById(R.id.chb_record_all);
		mBtnSaveWithContacts = (RelativeLayout) rootView.findViewById(R.id.btn_contacts_to_save);
		mBtnSaveWithContacts.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), ContactAcitivty.class);
				intent.putExtra("is_save", true);
				startActivity(intent);
			}
		});
		mChbRecordWithContacts = (CheckBox) rootView.findViewById(R.id.chb_record_with_contacts);
		// Keeps the two record-mode boxes opposite. setChecked only calls a listener when the
		// state changes, so the chain stops: checking this box clears the other, whose listener
		// sets record-all true and finds this box already checked.
		mChbRecordAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean b) {
				if (b) {
					try {
						mChbRecordWithContacts.setChecked(false);
						mSettings.setIsRecordAll(true);
						mSettings.save(getActivity());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					try {
						mChbRecordWithContacts.setChecked(true);
						// With no contacts saved, record-with-contacts is still stored, but a
						// toast asks for contacts and the contact picker opens with is_save false.
						if (mSettings.getContacts().size() > 0) {
							mSettings.setIsRecordAll(false);
							mSettings.save(getActivity());
						} else {
							mSettings.setIsRecordAll(false);
							mSettings.save(getActivity());
							Toast.makeText(getActivity(), getResources().getString(R.string.please_insert_contact), Toast.LENGTH_LONG).show();
							Intent intent = new Intent(getActivity(), ContactAcitivty.class);
							intent.putExtra("is_save", false);
							startActivity(intent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		});
		// Mirror of the record-all listener: unchecking this box re-checks record-all, and
		// checking it clears record-all.
		mChbRecordWithContacts.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean b) {
				if (b) {
					try {
						mChbRecordAll.setChecked(false);
						mSettings.setIsRecordAll(false);
						mSettings.save(getActivity());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					try {
						mSettings.setIsRecordAll(true);
						mChbRecordAll.setChecked(true);
						mSettings.save(getActivity());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		});
		mChbAutomaticSpeaker = (CheckBox) rootView.findViewById(R.id.cb_automatic_speaker);
		mChbAutomaticSpeaker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mSettings.setAutoSpeakerOn(isChecked);
				try {
					mSettings.save(getActivity());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		mBtnSpeakerOn = (RelativeLayout) rootView.findViewById(R.id.btn_automatic_speaker);
		mBtnSpeakerOn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicking the row forwards to the checkbox, so the checkbox listener does the
				// saving and only one path writes the setting.
				mChbAutomaticSpeaker.performClick();
			}
		});
		mLnAutoRecordSettings = (LinearLayout) rootView.findViewById(R.id.ln_auto_record_settings);
		mBtnAutoRecord = (RelativeLayout) rootView.findViewById(R.id.rl_auto_record);
		mBtnAutoRecord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mChbAutoRecord.performClick();
			}
		});
		mBtnRequirePass = (RelativeLayout) rootView.findViewById(R.id.rl_require_password);
		mBtnRequirePass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mChbRequirePassword.performClick();
			}
		});
		mBtnRateForUS = (LinearLayout) rootView.findViewById(R.id.ll_rate_for_us);
		mBtnRateForUS.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the app's store listing through a market URI, then applies the custom
				// transition.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.fenleno.callrecorder")));
				getActivity().overridePendingTransition(R.anim.f_in_next, R.anim.f_out_next);
			}
		});
		mBtnNotifications = (RelativeLayout) rootView.findViewById(R.id.btn_notifycation);
		mBtnNotifications.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mChbEnableNotifications.performClick();
			}
		});
		mChbEnableNotifications = (CheckBox) rootView.findViewById(R.id.cb_notifycation);
		mChbEnableNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mSettings.setIsShowNotifyCation(isChecked);
				try {
					mSettings.save(getActivity());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		mBtnChangePassword = (RelativeLayout) rootView.findViewById(R.id.rl_change_password);
		mBtnChangePassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CustomPinActivity.class);
				// Opens the PIN screen in change mode, unlike the require-password box, which uses
				// enable mode.
				intent.putExtra(AppLock.EXTRA_TYPE, AppLock.CHANGE_PIN);
				startActivity(intent);
			}
		});
		mBtnRecordAll = (RelativeLayout) rootView.findViewById(R.id.btn_record_all);
		mBtnRecordWithcontacts = (RelativeLayout) rootView.findViewById(R.id.btn_with_contacts);
		mBtnRecordAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mChbRecordAll.performClick();
			}
		});
		mBtnRecordWithcontacts.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This row only opens the contact picker with is_save false; the record mode
				// changes only through the checkbox.
				Intent intent = new Intent(getActivity(), ContactAcitivty.class);
				intent.putExtra("is_save", false);
				startActivity(intent);
			}
		});
		mEdtDeleteAfterDays = (EditText) rootView.findViewById(R.id.edt_days);
		mEdtDeleteAfterDays.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					// Empty or non-numeric text, or a number outside int range such as
					// 99999999999, throws NumberFormatException, which the catch swallows, so the
					// last valid day count stays saved.
					mSettings.setDeleteAfterDays(Integer.parseInt(mEdtDeleteAfterDays.getText().toString()));
					mSettings.save(getActivity());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		mChbRequirePassword = (CheckBox) rootView.findViewById(R.id.chb_require_password);
		mChbRequirePassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The flag is saved before any PIN exists; if setup fails, onActivityResult
				// unchecks the box, which runs this listener again and saves false.
				mSettings.setIsRequirePass(isChecked);
				try {
					mSettings.save(getActivity());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (isChecked) {
					// A PIN is only requested when the lock has none, so re-checking the box with
					// an existing passcode needs no setup.
					if (!LockManager.getInstance().getAppLock().isPasscodeSet()) {
						Intent intent = new Intent(getActivity(), CustomPinActivity.class);
						intent.putExtra(AppLock.EXTRA_TYPE, AppLock.ENABLE_PINLOCK);
						startActivityForResult(intent, REQUEST_CODE_ENABLE);
					}
				}
			}
		});
		mChbAutoRecord = (CheckBox) rootView.findViewById(R.id.chb_auto_record);
		mChbAutoRecord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Also controls the visibility of the auto-record options, matching what loadUI
				// does on startup.
				mSettings.setIsAutoRecord(isChecked);
				try {
					mSettings.save(getActivity());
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
		mTxvPath = (TextViewPlus) rootView.findViewById(R.id.txv_path);
		mTxvPath.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any text change, including the setText in loadUI, is written back as the data
				// folder path.
				mSettings.setDataFolderPath(mTxvPath.getText().toString());
				try {
					mSettings.save(getActivity());
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
		mSpAudioSource = (Spinner) rootView.findViewById(R.id.spn_audio_source);
		mSpFormat = (Spinner) rootView.findViewById(R.id.spn_format);
		mSpFormat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes a fresh getFormat list, so it must follow the same order as
				// the list the adapter was built from.
				mSettings.setDataFormat(Integer.parseInt(getFormat().get(position).getValue()));
				try {
					mSettings.save(getActivity());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// Built here, with the same getFormat order that onItemSelected and getCurrentFormat use.
		mSpinerAdapter = new SpinnerAdapter(getActivity(), R.layout.spinner_layout, getFormat());
		mSpFormat.setAdapter(mSpinerAdapter);
		mSpinerAdapter.notifyDataSetChanged();
		initAdview(rootView);
	}

	/**
	 * Maps a stored OutputFormat value to its spinner position by comparing string values. Below
	 * API 10 the list lacks AMR, so a stored AMR_NB value matches nothing and returns 0, the 3GP
	 * entry.
	 */
	public int getCurrentFormat(int format) {
		ArrayList<BasicNameValuePair> listFormat = getFormat();
		for (int i = 0; i < listFormat.size(); i++) {
			if ((listFormat.get(i).getValue()).equals(String.valueOf(format))) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Same lookup for audio sources; an unmatched value returns 0, the microphone entry.
	 */
	public int getCurrentAudioSource(int source) {
		ArrayList<BasicNameValuePair> listAudioSource = getAudioSource();
		for (int i = 0; i < listAudioSource.size(); i++) {
			if ((listAudioSource.get(i).getValue()).equals(String.valueOf(source))) {
				return i;
			}
		}
		return 0;
	}
	/**
	 * Returns the display label for a MediaRecorder source value, or an empty string when it is
	 * not listed.
	 */
	public String getAudioSourceName(int audioSource) {
		ArrayList<BasicNameValuePair> listAudioSource = getAudioSource();
		for (int i = 0; i < listAudioSource.size(); i++) {
			if ((listAudioSource.get(i).getValue()).equals(String.valueOf(audioSource))) {
				return listAudioSource.get(i).getName();
			}
		}
		return "";
	}
	/**
	 * Builds a new list on every call, pairing a label with the MediaRecorder.AudioSource constant
	 * as a string. The order of the seven entries defines the spinner positions used by every
	 * lookup above.
	 */
	public ArrayList<BasicNameValuePair> getAudioSource() {
		ArrayList<BasicNameValuePair> listSource = new ArrayList<BasicNameValuePair>();
		listSource.add(new BasicNameValuePair(getResources().getString(R.string.source_mic), String.valueOf(MediaRecorder.AudioSource.MIC)));
		listSource.add(new BasicNameValuePair(getResources().getString(R.string.source_voice_call), String.valueOf(MediaRecorder.AudioSource.VOICE_CALL)));
		listSource.add(new BasicNameValuePair(getResources().getString(R.string.source_voice_communication), String.valueOf(MediaRecorder.AudioSource.VOICE_COMMUNICATION)));
		listSource.add(new BasicNameValuePair(getResources().getString(R.string.source_camcorder), String.valueOf(MediaRecorder.AudioSource.CAMCORDER)));
		listSource.add(new BasicNameValuePair(getResources().getString(R.string.source_voice_recognition), String.valueOf(MediaRecorder.AudioSource.VOICE_RECOGNITION)));
		listSource.add(new BasicNameValuePair(getResources().getString(R.string.source_voice_downlink), String.valueOf(MediaRecorder.AudioSource.VOICE_DOWNLINK)));
		listSource.add(new BasicNameValuePair(getResources().getString(R.string.source_voice_uplink), String.valueOf(MediaRecorder.AudioSource.VOICE_UPLINK)));
		return listSource;
	}

	public ArrayList<BasicNameValuePair> getFormat() {
		ArrayList<BasicNameValuePair> listFormat = new ArrayList<BasicNameValuePair>();
		// AMR is listed only on API 10 and up, which shifts the positions of the 3GP and MP4
		// entries by one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
			listFormat.add(new BasicNameValuePair(getResources().getString(R.string.amr_format), String.valueOf(OutputFormat.AMR_NB)));
		}
		listFormat.add(new BasicNameValuePair(getResources().getString(R.string.threegp_format), String.valueOf(OutputFormat.THREE_GPP)));
		listFormat.add(new BasicNameValuePair(getResources().getString(R.string.mp4_format), String.valueOf(OutputFormat.MPEG_4)));
		return listFormat;
	}

	@Override
	public void onResume() {
		// Hides the keyboard that the day-count field may have opened.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEdtDeleteAfterDays.getWindowToken(), 0);
		mSettings = Settings.getSetting(getActivity());
		// Record-with-contacts cannot stand with an empty contact list, so record-all is forced
		// on; setChecked also fires its listener, which clears the other box and saves again.
		if (mSettings.getContacts().size() == 0) {
			mSettings.setIsRecordAll(true);
			mChbRecordAll.setChecked(true);
			try {
				mSettings.save(getActivity());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Null before initAdview runs; the Play services banner is told when the fragment resumes.
		if (gAdView != null) {
			gAdView.resume();
		}
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		// Both banners are destroyed along with the view that holds them.
		if (gAdView != null) {
			gAdView.destroy();
		}
		if (fAdView != null) {
			fAdView.destroy();
		}
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		// The Play services banner is paused whenever the fragment pauses.
		if (gAdView != null) {
			gAdView.pause();
		}
		super.onPause();
	}

}
