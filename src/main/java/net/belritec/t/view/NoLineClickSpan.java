/*
 * A ClickableSpan that draws its text in the paint's link colour with no underline and, when
 * tapped, acts on the type given at construction: a mention opens user info by nick, a topic wraps
 * the text in a Topic with id "0" and opens its list, and a URL is opened through
 * Utils.openWebBrowser or an ACTION_VIEW intent, chosen by the "my_browser" preference.
 */
package net.belritec.t.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

import net.belritec.t.models.Topic;
import net.belritec.t.utils.Utils;

/**
 * 自定义 ClickableSpan 子类， 去掉了链接的点击下划线
 *
 */
public class NoLineClickSpan extends ClickableSpan {
	
	public final static int TYPE_AT = 101;
	public final static int TYPE_TOPIC = 102;
	public final static int TYPE_URL = 103;
	private Context context;
	private String text;
	
	/**
	 * The constructor always overwrites this default; a type other than the three constants makes
	 * onClick do nothing.
	 */
	private int spanType = TYPE_URL;
	
	public NoLineClickSpan(Context context,String text, int type){
		this.context = context;
		this.text = text;
		this.spanType = type;
	}

	@Override
    public void updateDrawState(TextPaint ds) {
        // 设置文字颜色
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false); // 去掉下划线
    }

	@Override
	public void onClick(View widget) {
		Log.v("debug-in-onclick", text);
		switch (spanType) {
		case TYPE_AT:
			Utils.showUserInfoFromNick(context, text);
			break;
		case TYPE_TOPIC:
			Topic topic = new Topic("0", text);
			Utils.showTopicMBlogList(context, topic);
			break;
		case TYPE_URL:
			// Defaults to true when the key is absent, so Utils.openWebBrowser handles URLs unless
			// the preference is set false.
			boolean is_systemBrowser = PreferenceManager
				.getDefaultSharedPreferences(context).getBoolean("my_browser", true);
			if (is_systemBrowser) {
				Utils.openWebBrowser(context, text);
			} else {
				// The span text is parsed as-is into the Uri, and the span's context starts the
				// activity.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(text));
				context.startActivity(intent);
			}
			break;
		default:
			break;
		}
		
	}
}
