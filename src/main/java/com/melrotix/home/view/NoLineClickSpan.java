/*
 * Marks a run of text as a clickable link drawn in the link color without an underline. On click
 * it acts on the run's text according to its type: it shows a user by nick, shows a topic's list,
 * or opens a URL.
 */
package com.melrotix.home.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

import com.melrotix.home.models.Topic;
import com.melrotix.home.utils.Utils;

public class NoLineClickSpan extends ClickableSpan {

	public static final int TYPE_AT = 101;
	public static final int TYPE_TOPIC = 102;
	public static final int TYPE_URL = 103;
	private int spanType = TYPE_URL;//默认为url
	private Context context;
	private String text;

	public NoLineClickSpan(Context context, String text, int spanType) {
		this.context = context;
		this.text = text;
		this.spanType = spanType;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(ds.linkColor);
		ds.setUnderlineText(false); // 去掉下划线
	}

	@Override
	public void onClick(View widget) {
		Log.v("debug-in-onclick", this.text);
		// Any type other than the three constants makes a click do nothing.
		switch(spanType){
		case TYPE_AT:
			Utils.showUserInfoFromNick(context, text);
			break;
		case TYPE_TOPIC:
			// Builds a Topic from the literal "0" and the span text.
			Topic topic = new Topic("0", text);
			Utils.showTopicMBlogList(context, topic);
			break;
		case TYPE_URL:
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.context);
			// The my_browser preference defaults to true, so the URL opens through
			// Utils.openWebBrowser unless that preference is off. Otherwise a system VIEW intent
			// handles it.
			boolean useMyBrowser = settings.getBoolean("my_browser",true);
			if(useMyBrowser){
				Utils.openWebBrowser(context, text);
			}else{
				Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(text));
				context.startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
}
