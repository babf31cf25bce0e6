/*
 * Startup screen that makes sure a private callRecorder folder exists under the app's files
 * directory, then opens the PIN screen when the stored settings require a password, or the main
 * screen otherwise. It finishes itself in both cases, so back does not return to it.
 */
package com.fenleno.callrecorder.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenleno.callrecorder.R;
import com.fenleno.callrecorder.model.Settings;

import java.io.File;

public class SplashActivity extends Activity {
	public static final String FILE_DIRECTORY = "callRecorder";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		createRecordFileFolder();
		// check setting
		if (Settings.getSetting(SplashActivity.this).isIsRequirePass()) {
			Intent intent = new Intent(SplashActivity.this, CustomPinActivity.class);
			startActivity(intent);
			finish();

		} else {
			Intent intent = new Intent(SplashActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * mkdirs runs only when the folder is missing, and its result is ignored.
	 */
	private void createRecordFileFolder() {
		String filepath = SplashActivity.this.getFilesDir().getAbsolutePath();
		File file = new File(filepath, FILE_DIRECTORY);
		if (!file.exists())
			file.mkdirs();
	}
}
