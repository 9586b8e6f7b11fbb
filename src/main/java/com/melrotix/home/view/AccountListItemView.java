/*
 * Builds one row of an account list, choosing at construction between a plain row and an edit row
 * with a delete button, and marking the row with a gray or green point. The row shows the
 * account's nick and reports clicks to the supplied ListItemEventHandler as event code 0 with the
 * account's uid.
 */
package com.melrotix.home.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrotix.home.ListItemEventHandler;
import com.melrotix.home.R;
import com.melrotix.home.models.Account;

public class AccountListItemView extends LinearLayout implements
		View.OnClickListener {
	private Activity context;
	private ListItemEventHandler handler;

	public static final int ITEM_NORMAL = 1;
	public static final int ITEM_SELECTED = 2;
	public static final int ITEM_EDIT_DELETE_SELECTED = 4;
	public static final int ITEM_EDIT_DELETE_NORMAL = 5;

	private ImageView point;
	private TextView tvNick;
	private Account m_Account;
	private Button deleteBtn;

	public AccountListItemView(Activity context, Account account, int itemtype,
			ListItemEventHandler handler) {
		super(context);
		this.context = context;
		this.handler = handler;
		this.m_Account = account;
		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Only these four constants inflate a layout. Any other value inflates nothing, yet the
		// nick lookup below needs a layout containing tvAccountName.
		switch (itemtype) {
		case ITEM_NORMAL:
			inflater.inflate(R.layout.account_item_view, this);
			point = (ImageView) findViewById(R.id.ivPoint);
			point.setImageDrawable(context.getResources().getDrawable(
					R.drawable.gray_point));
			break;
		case ITEM_SELECTED:
			inflater.inflate(R.layout.account_item_view, this);
			point = (ImageView) findViewById(R.id.ivPoint);
			point.setImageDrawable(context.getResources().getDrawable(
					R.drawable.green_point));
			break;
		case ITEM_EDIT_DELETE_SELECTED:
			inflater.inflate(R.layout.account_item_edit_view, this);
			point = (ImageView) findViewById(R.id.ivHighlightPoint);
			deleteBtn = (Button) findViewById(R.id.bnDelete);
			point
					.setImageDrawable(context.getResources().getDrawable(
							R.drawable.green_point));
			deleteBtn.setOnClickListener(this);
			break;
		// The edit row's point keeps whatever image the layout itself gives it.
		case ITEM_EDIT_DELETE_NORMAL:
			inflater.inflate(R.layout.account_item_edit_view, this);
			point = (ImageView) findViewById(R.id.ivHighlightPoint);
			deleteBtn = (Button) findViewById(R.id.bnDelete);
			deleteBtn.setOnClickListener(this);
			break;
		default:
			break;
		}
		tvNick = (TextView) findViewById(R.id.tvAccountName);
		// The account is dereferenced here, so a null account fails in the constructor.
		tvNick.setText(m_Account.nick);

	}

	public void onClick(View v) {
		// Only the delete button registers this listener in the constructor. Both branches send
		// the same event, and the second sends it only when an account is set.
		if (deleteBtn == v) {
			handler.handleListItemEvent(0,
					m_Account.uid);
		} else {
			if (m_Account != null) {
				handler.handleListItemEvent(
						0,
						m_Account.uid);
			}
		}
	}
}
