package com.bravara.denglu;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.example.fragmenttabhost_njlg.R;

/**
 * Shown while DengLu logs in; closes itself after a short delay, so the login screen and its toast
 * are back whatever the answer.
 */
public class LoadingActivity extends Activity {

	private static final int DELAY = 1500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loading);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, DELAY);
	}
}
