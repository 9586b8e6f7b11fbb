/*
 * Opens the group list filtered to one category, taking cat_id, cat_name and type from the
 * launching intent's extras.
 */
package net.belritec.t.qun;

import android.os.Bundle;

import net.belritec.t.R;

import org.apache.http.message.BasicNameValuePair;

public class OneQunListActivity extends QunListActivity {
	private String cat_id;
	private String cat_name;
	private int type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle bundle = getIntent().getExtras();
		cat_id = bundle.getString("cat_id");
		cat_name = bundle.getString("cat_name");
		type = bundle.getInt("type");
		
		// Set before super.onCreate so that the type and the cat_id parameter are in place while
		// the parent screen initialises.
		super.setType(type);
		this.setOtherParams(new BasicNameValuePair("cat_id", cat_id));
		super.onCreate(savedInstanceState);
		
		super.setTitleBar(1, this
				.getString(R.string.imageviewer_back), cat_name, this
				.getString(R.string.main_reload));
	}
}
