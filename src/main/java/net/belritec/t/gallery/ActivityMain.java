/*
 * Shows an image gallery: takes the image list from the launching intent, builds an adapter that
 * creates reflected images, attaches it to the GalleryFlow view, and reports resume and pause to
 * the analytics agent.
 */
package net.belritec.t.gallery;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.umeng.analytics.MobclickAgent;
import net.belritec.t.R;

import java.util.ArrayList;

public class ActivityMain extends Activity {
	/**
	 * Passed to the adapter, but every message it receives is ignored.
	 */
	protected Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
		}
	};

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.layout_gallery);

		// Null if the intent lacks this extra; the adapter gets the value as is.
		ArrayList<String> images = getIntent().getStringArrayListExtra("net.belritec.t.intent.extra.IMAGES");
		ImageAdapter adapter = new ImageAdapter(this,images,handler);
		adapter.createReflectedImages();

		GalleryFlow galleryFlow = (GalleryFlow) findViewById(R.id.Gallery01);
		galleryFlow.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Paired with the onPause call so the agent can time this screen's visits.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
	}
}
