/*
 * An EditText that calls one registered listener when the Enter key goes down, and still hands the
 * key to the normal EditText handling afterwards.
 */
package net.belritec.t.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * 微博编辑框：按下回车键时通知监听者
 */
public class EditBlogView extends EditText {

	/**
	 * 回车键监听
	 */
	public interface OnEnterListener {
		void onEnterKey();
	}

	private OnEnterListener m_EnterListener;

	public EditBlogView(Context context) {
		super(context);
	}

	public EditBlogView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnEnterListener(OnEnterListener listener) {
		m_EnterListener = listener;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_ENTER && m_EnterListener != null) {
			m_EnterListener.onEnterKey();
		}
		// Passing every key to super, Enter included, keeps the key's usual effect on the text
		// after the listener has run.
		return super.onKeyDown(keyCode, event);
	}
}
