/*
 * Shows a downloaded picture full screen, using the file name passed in the intent, and closes on
 * any tap on it.
 */
package com.bravara.main;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.example.fragmenttabhost_njlg.R;

/**
 * Shows the picture HttpDownloader saved under /ydhq/bxxq/ on external storage (extra
 * "imagename"); a tap closes it.
 */
public class ImageActivty extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image);
		ImageView image = (ImageView) findViewById(R.id.image_picture);
		// A null extra would put the text "null" into the path.
		String path = Environment.getExternalStorageDirectory() + "/ydhq/bxxq/"
				+ getIntent().getStringExtra("imagename");
		// decodeFile returns null for a missing or unreadable file, so the view is then left blank
		// instead of failing.
		image.setImageBitmap(BitmapFactory.decodeFile(path));
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
