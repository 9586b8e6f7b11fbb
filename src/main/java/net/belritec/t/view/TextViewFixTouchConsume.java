package net.belritec.t.view;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 列表项里的文字：点中链接时处理链接，否则不消耗点击，列表项照常响应
 */
public class TextViewFixTouchConsume extends TextView {

	boolean linkHit;

	public TextViewFixTouchConsume(Context context) {
		super(context);
	}

	public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// linkHit is cleared before each event and set only by LocalLinkMovementMethod when the
		// touch lands on a ClickableSpan. Returning it instead of super's result leaves taps
		// outside links to the list row. This needs LocalLinkMovementMethod as the movement
		// method; with any other, every touch returns false.
		linkHit = false;
		super.onTouchEvent(event);
		return linkHit;
	}

	public static class LocalLinkMovementMethod extends LinkMovementMethod {
		private static LocalLinkMovementMethod sInstance;

		public static LocalLinkMovementMethod getInstance() {
			if (sInstance == null) {
				sInstance = new LocalLinkMovementMethod();
			}
			return sInstance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			int action = event.getAction();
			// Only DOWN and UP look for a link. Moves and cancels go to Touch, which scrolls the
			// text.
			if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
				return Touch.onTouchEvent(widget, buffer, event);
			}
			// Turns view coordinates into layout coordinates: padding removed, scroll added.
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			Layout layout = widget.getLayout();
			int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
			ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
			if (link.length == 0) {
				Selection.removeSelection(buffer);
				Touch.onTouchEvent(widget, buffer, event);
				// Not consumed, so the containing list row gets the tap.
				return false;
			}
			// Only the first span at that offset acts: DOWN selects its text, UP runs its click.
			if (action == MotionEvent.ACTION_UP) {
				link[0].onClick(widget);
			} else {
				Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
			}
			if (widget instanceof TextViewFixTouchConsume) {
				((TextViewFixTouchConsume) widget).linkHit = true;
			}
			return true;
		}
	}
}
