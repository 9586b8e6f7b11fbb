/*
 * Builds one row of an account list. The constructor inflates one of two layouts chosen by the
 * type code, sets the status dot image, and shows the account nick. In the two edit layouts it
 * also wires the delete button to this view. Clicks are passed to the ListItemEventHandler as
 * event code 0 with the account's uid, so the handler decides what the event means.
 */
package net.belritec.t.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.belritec.t.ListItemEventHandler;
import net.belritec.t.R;
import net.belritec.t.models.Account;

public class AccountListItemView extends LinearLayout implements View.OnClickListener {
	private ImageView point;
	private TextView tvNick;
	private Button deleteBtn;
	private ListItemEventHandler handler;
	private Activity context;
	private Account m_Account;

	/**
	 * Row type codes are tested as exact values in the constructor's switch, not combined as bit
	 * flags. Two of them use the plain layout and two use the edit layout with a delete button.
	 */
	public static final int ITEM_NORMAL = 0x01;
	public static final int ITEM_SELECTED = 0x02;
	public static final int ITEM_EDIT_DELETE_SELECTED = 0x04;
	public static final int ITEM_EDIT_DELETE_NORMAL = 0x05;

	public AccountListItemView(Activity context, Account account, int type,
			ListItemEventHandler handler) {
		super(context);
		this.context = context;
		this.handler = handler;
		this.m_Account = account;
		// 首先判断Item类型
		LayoutInflater operator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A layout must be inflated into this view before findViewById can find ivPoint, bnDelete
		// or tvAccountName. ITEM_EDIT_DELETE_NORMAL keeps whatever dot image the edit layout
		// provides, while the other three types set gray or green explicitly.
		switch (type) {
		case ITEM_NORMAL:
			operator.inflate(R.layout.account_item_view, this);
			point = (ImageView) findViewById(R.id.ivPoint);
			point.setImageDrawable(context.getResources().getDrawable(
					R.drawable.gray_point));
			break;
		case ITEM_SELECTED:
			operator.inflate(R.layout.account_item_view, this);
			point = (ImageView) findViewById(R.id.ivPoint);
			point.setImageDrawable(context.getResources().getDrawable(
					R.drawable.green_point));
			break;
		case ITEM_EDIT_DELETE_SELECTED:
			operator.inflate(R.layout.account_item_edit_view, this);
			point = (ImageView) findViewById(R.id.ivHighlightPoint);
			deleteBtn = (Button) findViewById(R.id.bnDelete);
			point.setImageDrawable(context.getResources().getDrawable(
					R.drawable.green_point));
			deleteBtn.setOnClickListener(this);
			break;
		case ITEM_EDIT_DELETE_NORMAL:
			operator.inflate(R.layout.account_item_edit_view, this);
			point = (ImageView) findViewById(R.id.ivHighlightPoint);
			deleteBtn = (Button) findViewById(R.id.bnDelete);
			deleteBtn.setOnClickListener(this);
			break;
		default:
			break;
		}
		tvNick = (TextView) findViewById(R.id.tvAccountName);
		tvNick.setText(m_Account.nick);
	}

	@Override
	public void onClick(View v) {
		// Reports event code 0 with the uid of the account this row was built with.
		if (deleteBtn == v || m_Account != null) {
			handler.handleListItemEvent(0, m_Account.uid);
		}
	}
}
