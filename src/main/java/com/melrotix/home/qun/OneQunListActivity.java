/*
 * Opens the group list for one category. It reads cat_id, cat_name and type from the launching
 * intent. It hands type and a cat_id request parameter to the parent list screen, then titles the
 * bar with the category name.
 */
package com.melrotix.home.qun;

import android.os.Bundle;

import com.melrotix.home.R;

import org.apache.http.message.BasicNameValuePair;

public class OneQunListActivity extends QunListActivity {

	private String cat_id;
	private String cat_name;
	private int type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle b = getIntent().getExtras();
		cat_id = b.getString("cat_id");
		cat_name = b.getString("cat_name");
		type = b.getInt("type");
		// Type and the cat_id parameter are set before super.onCreate, so both are in place when
		// the parent screen is created.
		super.setType(type);
		super.setOtherParams(new BasicNameValuePair("cat_id", cat_id));
		super.onCreate(savedInstanceState);
		super.setTitleBar(1, this.getString(R.string.imageviewer_back), cat_name, this.getString(R.string.main_reload));
		
	}
	
}
