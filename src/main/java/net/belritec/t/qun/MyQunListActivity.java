/*
 * Shows a group list for the launching intent's "type" extra, handing it to the parent before its
 * setup runs, then labels the title bar.
 */
package net.belritec.t.qun;

import android.os.Bundle;

import net.belritec.t.R;

public class MyQunListActivity extends QunListActivity {

	private int type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Fails if the intent carries no extras; a missing "type" key reads as 0.
		type = getIntent().getExtras().getInt("type");
		super.setType(type);
		super.onCreate(savedInstanceState);
		super.setTitleBar(1, this.getString(R.string.imageviewer_back), this.getString(R.string.title_myqun), this.getString(R.string.main_reload));
		
	}
	
}
