package com.appraterlibrary.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.teldatia.appraterlibrary.activity.R;

/**
 * Asks the user to rate the app. Submit opens the store page of the package named by the
 * "package_name" extra; no thanks just closes.
 */
public class AppRaterActivity extends Activity {

	private String packageName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_rater);
		// Read once at creation; submit puts it after "id=" in the store link, so callers pass the
		// app's package here.
		packageName = getIntent().getStringExtra("package_name");
	}

	/**
	 * Called by the submit button (android:onClick="submit").
	 */
	public void submit(View v) {
		// Finishing right after the store opens means coming back does not show this prompt again.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		finish();
	}

	/**
	 * Called by the no thanks button (android:onClick="noThanks").
	 */
	public void noThanks(View v) {
		finish();
	}
}
