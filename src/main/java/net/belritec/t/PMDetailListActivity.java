/*
 * Shows the private-message conversation with one user as a chat list: messages whose sender uid
 * matches the signed-in account use the right-hand row layout, and all others use the left. Pages
 * are loaded by an AsyncTask that calls Controller with the peer's uid plus an optional page
 * number. The result either replaces the list, or is placed before it when the header history
 * button asks for an earlier page. Typed messages are added to the list at once and handed to one
 * long-lived sender thread that works through a queue and posts failures back to the UI thread. A
 * long press opens a dialog to delete or copy a message, and deletions run on a worker thread.
 */
package net.belritec.t;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

import net.belritec.t.controller.Controller;
import net.belritec.t.data.param.ImageDownloadParam;
import net.belritec.t.datasource.PMDetailListDataSource;
import net.belritec.t.models.PMDetail;
import net.belritec.t.models.PMDetailList;
import net.belritec.t.utils.AccountUtils;
import net.belritec.t.utils.AppDirHelper;
import net.belritec.t.utils.AsynImageLoader;
import net.belritec.t.utils.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 功能：私信详细列表页
 */
public class PMDetailListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, TextWatcher {

	/**
	 * Id passed to showDialog on a long press and matched in onCreateDialog.
	 */
	private static final int DIALOG_PMD_OPERATION = 101;
	/**
	 * afterTextChanged enables Send only at this many characters, and sendMessage rejects shorter
	 * text with a toast formatted with this value; "a" is refused, "ok" is accepted.
	 */
	private static final int MIN_MESSAGE_LENGTH = 2;

	private ListView m_lvMain;
	/**
	 * The adapter reads this list; onPostExecute may swap in the fetched list, while addToPmList
	 * and the delete paths change it in place, all on the UI thread.
	 */
	private PMDetailList pds = new PMDetailList(); // 数据源

	private PMDetailListAdapter adapterPMDetailList;
	private PMDetailListTask pmDetailListTask; // 加载私信详细记录

	/**
	 * When true, the next successful load replaces the list instead of merging into it;
	 * finishLoadList clears it.
	 */
	private boolean isRefresh = false; // 是否需要刷新页面

	/**
	 * Cleared in startLoadList and set again in finishLoadList; while it is false, loadList does
	 * nothing, so a request made during a load is dropped rather than queued.
	 */
	private boolean taskListFree = true; // 任务状态：只有处于空闲状态时，才执行任务
	/**
	 * Base query parameters sent with every load; onCreate adds the peer's uid here.
	 */
	private List<NameValuePair> otherParams = new ArrayList<NameValuePair>(); // 其它参数

	/**
	 * True only while an earlier page requested from the header button is loading; it decides
	 * whether onPostExecute places the page in front and which progress UI is shown.
	 */
	private Boolean isLoadMore = false; // 是否加载更多列表
	private Button btnHistory;
	/**
	 * Adapter position of the last long-pressed message, read by the dialog listener.
	 */
	private int itemPosition = 0;
	private Button btnSend;
	private EditText etMessage;
	private SendMessageThread sendMessageThread;
	/**
	 * Lets only one delete request run at a time; it is reset on the UI thread once the server
	 * replies.
	 */
	private boolean taskDeleteFree = true;
	private View vHeader;
	private String accountUid;
	private String nickName;
	private String uid;
	/**
	 * Avatar URL of the signed-in account, taken from the first own message that getView binds;
	 * addToPmList copies it into locally added messages, so it is null until such a row has been
	 * shown.
	 */
	private String accountFace;
	/**
	 * Built during activity construction on the main thread, so runnables that worker threads post
	 * here run on the UI thread; handleMessage ignores every message.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		}
	};
	private Timer timerRef=new Timer();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setView(R.layout.pm_detail_list);

		// 获取对方昵称
		nickName = getIntent().getStringExtra(
				"net.belritec.t.intent.extra.NICK_NAME");

		// Falls back to a generic title; the same value is the recipient passed to the sender
		// thread.
		if (nickName == null || TextUtils.isEmpty(nickName)){
			nickName = getString(R.string.main_message);
		}

		uid = getIntent().getStringExtra("net.belritec.t.intent.extra.UID");
		accountUid = AccountUtils.get(this).uid;

		super.setTitleBar(1, getString(R.string.imageviewer_back),
				nickName, getString(R.string.main_reload));

		// The peer's uid becomes a parameter of every list request.
		setOtherParams(new BasicNameValuePair("uid", uid));
		adapterPMDetailList = new PMDetailListAdapter(this, handler);

		m_lvMain = (ListView) findViewById(R.id.lvPmDetail);
		m_lvMain.setDivider(null);

		View vFooter = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.list_view_footer, null);

		m_lvMain.addFooterView(vFooter);
		vHeader = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.more_list_item_btn_view, null);
		
		// The header holds the history button, which stays disabled until finishLoadList finds
		// unread pages.
		m_lvMain.addHeaderView(vHeader);
		btnHistory = (Button) vHeader.findViewById(R.id.btnHistory);

		btnHistory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadMoreList();
			}
		});
		btnHistory.setEnabled(false);

		m_lvMain.setAdapter(adapterPMDetailList);

		m_lvMain.setOnItemClickListener(this);

		// The first load runs asynchronously, so its result arrives after onCreate returns.
		loadList();
		
		btnSend = (Button) findViewById(R.id.btnSend);
		btnSend.setOnClickListener(this);
		btnSend.setEnabled(false);
		etMessage = (EditText) findViewById(R.id.etMessage);
		etMessage.addTextChangedListener(this);

	}
	
	/**
	 * Asks the server to delete one message by id; while an earlier delete is in flight, the new
	 * one is refused with a toast.
	 */
	public void deletePMessage(String pmid) {
		if (taskDeleteFree) {
			taskDeleteFree = false;
			new Thread(new DeleteMessageThread(PMDetailListActivity.this,
					handler, pmid)).start();
		} else {
			Utils.showToast(PMDetailListActivity.this, R.string.tips_previous_being_processed, 0);
		}
	}

	/**
	 * onPreExecute and onPostExecute or onCancelled bracket each load with startLoadList and
	 * finishLoadList, so taskListFree is restored either way.
	 */
	class PMDetailListTask extends AsyncTask<List<NameValuePair>, Void, Integer> {
		private Context c;
		private PMDetailListDataSource mDataSource;

		public PMDetailListTask(Context context) {
			this.c = context;
		}

		@Override
		protected Integer doInBackground(
				List<NameValuePair>... params) {
			List<NameValuePair> getData = null;
			if (params.length > 0)
				getData = params[0];

			PMDetailListDataSource dataSource = Controller.getInstance(c)
					.getPmDetailList(getData);
			// Kept in a field because onPostExecute receives only the status code.
			mDataSource = dataSource;

			return dataSource.code;
		}

		@Override
		protected void onCancelled() {
			finishLoadList();
		}

		@Override
		protected void onPostExecute(Integer ret) {
			// Any code other than 200 leaves the list unchanged, but finishLoadList still runs.
			if (ret == 200) {
				PMDetailListDataSource dataSource = mDataSource;
				// Merge path: the list is non-empty and no refresh was asked for, so only the page
				// counters are taken from the response.
				if (pds != null && pds.pmDetails.size() >= 1 && !isRefresh) {
					pds.currentPage = dataSource.pds.currentPage;
					pds.pageCount = dataSource.pds.pageCount;
					// Example: rows [c, d] are shown and the fetched page [b, a] is reversed to
					// [a, b]; appending [c, d] then gives [a, b, c, d].
					if (isLoadMore) {
						List<PMDetail> tmpPd = pds.pmDetails;
						Collections.reverse(dataSource.pds.pmDetails);
						pds.pmDetails = dataSource.pds.pmDetails;
						pds.pmDetails
								.addAll(tmpPd);
					} else {
						// A non-history load into a non-empty list appends the page in fetched
						// order, without reversing it.
						pds.pmDetails.addAll(dataSource.pds.pmDetails);
					}
				} else {
					// Replace path, used for the first load, an empty list or a refresh: the
					// fetched list becomes the data and is reversed in place.
					pds = null;
					System.gc();
					pds = dataSource.pds;
					List<PMDetail> tmpPd = dataSource.pds.pmDetails;
					Collections.reverse(tmpPd);
					pds.pmDetails = tmpPd;
				}
				adapterPMDetailList.notifyDataSetChanged();
			}
			
			finishLoadList();
		}

		@Override
		protected void onPreExecute() {
			startLoadList();
		}

	}

	/**
	 * getViewTypeCount of 2 lets the ListView recycle left and right rows separately, so a
	 * recycled view always carries a holder for its own layout.
	 */
	public class PMDetailListAdapter extends BaseAdapter {
		private final int TYPE_LEFT_ITEM = 0;
		private final int TYPE_RIGHT_ITEM = 1;
		private final int VIEW_TYPE = 2;

		private Context context;

		private Handler handler;
		private AsynImageLoader authorAsynLoader;
		private Bitmap bitmapDefaultAuthor;

		public PMDetailListAdapter(Context context, Handler handler) {
			this.context = context;
			this.handler = handler;
			// Avatar results come back through the activity's handler.
			this.authorAsynLoader = new AsynImageLoader(handler);
			bitmapDefaultAuthor = BitmapFactory.decodeResource(
					this.context.getResources(), R.drawable.portrait);
		}

		/**
		 * Called from onDestroy; the default bitmap is recycled here, so no row may be bound after
		 * this call.
		 */
		public void releaseAuthorCache() {
			bitmapDefaultAuthor.recycle();
			authorAsynLoader.releaseBitmapCache();
		}

		public class PMDetailViewHolder {
			public ImageView ivAuthor;
			public TextView tvMessage;
			public TextView tvTime;
			public LinearLayout llMessage;
		}

		@Override
		public int getCount() {
			int count = 0;
			if (pds != null) {
				int m_listCount = pds.pmDetails.size();
				if (m_listCount > 0) {
					count = m_listCount;
				}
			}
			return count;
		}

		@Override
		public PMDetail getItem(int position) {
			PMDetail pd = null;
			// Positions past the end of the list return null.
			if (position < getListCount()) {
				pd = pds.pmDetails.get(position);
			}
			return pd;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			PMDetail pd = null;
			if (position >= 0 && position < getListCount()) {
				pd = pds.pmDetails.get(position);
			}
			int type = TYPE_LEFT_ITEM;
			// Positions outside the list default to the left layout.
			if (position < getListCount()
					&& accountUid.equals(pd.msgFromUid)) {
				type = TYPE_RIGHT_ITEM;
			}
			return type;
		}

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);

			if (convertView == null) {
				switch (type) {
				case TYPE_LEFT_ITEM:
					convertView = ((LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.pm_detail_item_left_view, null);
					PMDetailViewHolder pmDetailViewHolder = new PMDetailViewHolder();
					pmDetailViewHolder.ivAuthor = (ImageView) convertView
							.findViewById(R.id.ivAuthor);
					pmDetailViewHolder.tvMessage = (TextView) convertView
							.findViewById(R.id.tvMessage);
					pmDetailViewHolder.tvTime = (TextView) convertView
							.findViewById(R.id.tvTime);
					pmDetailViewHolder.llMessage = (LinearLayout) convertView
							.findViewById(R.id.llMessage);
					convertView.setTag(pmDetailViewHolder);

					break;

				case TYPE_RIGHT_ITEM:
					convertView = ((LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.pm_detail_item_right_view, null);
					PMDetailViewHolder pmDetailRightViewHolder = new PMDetailViewHolder();
					pmDetailRightViewHolder.ivAuthor = (ImageView) convertView
							.findViewById(R.id.ivAuthor);
					pmDetailRightViewHolder.tvMessage = (TextView) convertView
							.findViewById(R.id.tvMessage);
					pmDetailRightViewHolder.tvTime = (TextView) convertView
							.findViewById(R.id.tvTime);
					pmDetailRightViewHolder.llMessage = (LinearLayout) convertView
							.findViewById(R.id.llMessage);
					convertView.setTag(pmDetailRightViewHolder);

					break;

				}

			}

			if (type == TYPE_LEFT_ITEM || type == TYPE_RIGHT_ITEM) {
				PMDetailViewHolder pmDetailViewHolder = (PMDetailViewHolder) convertView
						.getTag();
				int index = position;
				PMDetail pd = getItem(index);

				// The save path is keyed by sender uid, so every row from one sender shares one
				// cached avatar file.
				String savePath = AppDirHelper.getNetInstance(context)
						.getAuthorPath(pd.msgFromUid, 101);
				ImageDownloadParam imageDownloadParam = new ImageDownloadParam(
						pd.fromFace, savePath, pd.msgFromUid,
						259200L);

				authorAsynLoader.loadBitmap(imageDownloadParam,
						pmDetailViewHolder.ivAuthor, bitmapDefaultAuthor);
				// Records the account's avatar from the first own message that has one, for use by
				// addToPmList.
				if (pd.msgFromUid.equals(accountUid)
						&& (accountFace == null || TextUtils
								.isEmpty(accountFace))) {
					accountFace = pd.fromFace;
				}

				// The tag holds the sender uid, so the same listener code opens whichever profile
				// the row shows.
				pmDetailViewHolder.ivAuthor.setTag(pd.msgFromUid);
				pmDetailViewHolder.ivAuthor
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								String uid = (String) v.getTag();
								Utils.showUserInfo(PMDetailListActivity.this, uid);
							}
						});
				pmDetailViewHolder.tvTime
						.setText(Utils.formatDate(pd.dateline, context));
				pmDetailViewHolder.tvMessage.setText(Html
						.fromHtml(pd.message));
				// Rows are recycled for other positions, so the position tag is set again on every
				// bind.
				pmDetailViewHolder.llMessage.setTag(new Integer(position));
				pmDetailViewHolder.llMessage
						.setOnLongClickListener(new View.OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								itemPosition = (Integer) v.getTag();
								showDialog(DIALOG_PMD_OPERATION);
								return false;
							}
						});
			}
			return convertView;
		}

		public class MoreItemViewHolder {
			Button btnHistory;
		}

	}
	
	/**
	 * Shows the text in the list at once as sent and clears the input; the first send creates and
	 * starts the sender thread, and later sends join its queue.
	 */
	public void sendMessage() {
		String message = etMessage.getText().toString();
		if (message != null && !TextUtils.isEmpty(message) && message.length() >= MIN_MESSAGE_LENGTH) {
			addToPmList(message, true);
			etMessage.setText("");
			if (sendMessageThread == null) {
				sendMessageThread = new SendMessageThread(this, nickName, message);
				sendMessageThread.start();
			} else {
				sendMessageThread.Send(message);
			}
		} else {
			String tips = String.format(getString(R.string.tips_message_length_error), MIN_MESSAGE_LENGTH);
			Utils.showToast(this, tips, 0);
		}
	}

	/**
	 * Appends a message from the current account. When status is false, the text is wrapped in the
	 * failure template. The dateline is the current time in milliseconds, and the list scrolls to
	 * the end.
	 */
	public void addToPmList(String message, boolean status) {
		PMDetail pmd = new PMDetail();
		pmd.msgFromName = AccountUtils.get(this).nick;
		pmd.msgFromUid = AccountUtils.get(this).uid;
		pmd.fromFace = accountFace;
		pmd.isSendSuccess = status;
		if (!pmd.isSendSuccess) {
			String format = getString(R.string.tips_send_message_fail);
			String newMessage = String.format(format, message);
			pmd.message = newMessage;
		} else {
			pmd.message = message;
		}
		pmd.dateline = Long.valueOf(System.currentTimeMillis()).toString();
		pds.pmDetails.add(pmd);

		adapterPMDetailList.notifyDataSetChanged();
		m_lvMain.setSelection(getListCount());
	}
	
	@Override
	public void onClick(View v) {
		if (v == btnSend) {
			sendMessage();
		} else {
			super.onClick(v);
		}
	}

	/**
	 * Recreates the list if it is null; each call appends, so repeated calls send repeated
	 * parameters.
	 */
	@Override
	public void setOtherParams(NameValuePair param) {
		if (otherParams == null) {
			otherParams = new ArrayList<NameValuePair>();
		}

		otherParams.add(param);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

	public int getListCount() {
		int count = 0;
		if (pds != null) {
			count = pds.pmDetails.size();
		}

		return count;
	}

	/**
	 * Copies the parameters into a fresh list, so extras such as page never stay in otherParams.
	 * While a load is running, the call is ignored, including its refresh flag.
	 */
	public void loadList(boolean isRefresh, List<NameValuePair> extraParams) {
		if (taskListFree) {
			this.isRefresh = isRefresh;
			pmDetailListTask = new PMDetailListTask(this);
			List<NameValuePair> getParams = new ArrayList<NameValuePair>();
			getParams.addAll(otherParams);
			if (extraParams != null) {
				getParams.addAll(extraParams);
			}
			pmDetailListTask.execute(getParams);
		}
	}

	public void loadList() {
		loadList(false, null);
	}

	public void reloadList() {
		loadList(true, null);
	}

	/**
	 * Example: with currentPage 1 and pageCount 3, this requests page=2; on the last page it only
	 * shows a toast.
	 */
	public void loadMoreList() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (pds.currentPage < pds.pageCount) {
			isLoadMore = true;
			int nextPage = pds.currentPage + 1;
			params.add(new BasicNameValuePair("page", nextPage + ""));
			loadList(false, params);
		} else {
			Utils.showToast(this, R.string.tips_last_page, 0);
		}
	}

	protected void startLoadList() {
		if (isLoadMore) {
			btnHistory.setText(R.string.tips_loading);
			btnHistory.setEnabled(false);
		} else {
			showWaitTips(R.string.loading);
		}
		taskListFree = false;
	}

	/**
	 * Runs after success, failure and cancel. A normal load scrolls to the bottom; a history load
	 * keeps the position and restores the button.
	 */
	protected void finishLoadList() {

		// 取消转轮
		cancelWaitTips();
		isRefresh = false;
		taskListFree = true;

		if (isLoadMore) {
			isLoadMore = false;
			btnHistory.setText(R.string.op_history);
			btnHistory.setEnabled(true);

		} else {
			m_lvMain.setSelection(getListCount());
		}
		// Example: pageCount 3 and currentPage 1 enable the button; with currentPage 3 it keeps
		// its current state.
		if (pds != null && pds.pageCount > 1
				&& pds.currentPage < pds.pageCount) {
			btnHistory.setEnabled(true);
		}

	}

	/**
	 * Index 1 closes the screen and index 0 reloads the whole conversation.
	 */
	@Override
	protected void handleTitleBarEvent(int index) {
		if (index == 1) {
			finish();
		} else if (index == 0) {
			reloadList();
		}
	}

	@Override
	protected void onDestroy() {
		// When the sender thread is interrupted while waiting on an empty queue, the catch block
		// lets its loop end.
		if (sendMessageThread != null) {
			sendMessageThread.interrupt();
		}
		adapterPMDetailList.releaseAuthorCache();
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		// Inside a parent activity, the dialog is built on the parent.
		Activity activity = (getParent() == null) ? (this) : this.getParent();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		Dialog dialog = null;

		if (id == DIALOG_PMD_OPERATION) {
			builder.setTitle(R.string.menu_pm_operation);

			CharSequence[] menusAry = { getString(R.string.op_delete_current_pm),
					getString(R.string.op_copy_current_pm), };

			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					PMDetail pmd = pds.pmDetails.get(itemPosition);
					switch (which) {
					case 0:
						// Messages with no msgId, such as those added by addToPmList, are only
						// removed from the list; others are removed after the server confirms.
						if (pmd.msgId == null || TextUtils.isEmpty(pmd.msgId)) {
							pds.pmDetails.remove(itemPosition);
							adapterPMDetailList.notifyDataSetChanged();
						} else {
							deletePMessage(pmd.msgId);
						}
						break;
					case 1:
						// Copies the stored message string, not the HTML-rendered text.
						ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						cm.setText(pmd.message);
						break;
					}
				}
			};

			dialog = builder.setItems(menusAry, listener).create();
		}
		return dialog;
	}
	
	/**
	 * The worker thread sets code before posting, and the posted runnable reads it on the UI
	 * thread.
	 */
	private class DeleteMessageThread implements Runnable{
		private int code = 0;
		private Context mc;
		private Handler mHandler;
		private String mPmid;
		public DeleteMessageThread(Context context, Handler handler, String pmid){
			mc = context;
			mHandler = handler;
			mPmid = pmid;
		}
		@Override
		public void run() {
			code = Controller.getInstance(mc).deletePMessage(mPmid);
			mHandler.post(new Runnable(){
				@Override
				public void run() {
					if(code == 200){
						Utils.showToast(mc, R.string.tips_delete_message_success, 0);
						// Searches by msgId rather than position because the list may have changed
						// while the request ran; only the first match is removed.
						for (int i = 0; i < pds.pmDetails.size(); i++) {
							if (mPmid.equals(pds.pmDetails.get(i).msgId)) {
								pds.pmDetails.remove(i);
								break;
							}
						}
						adapterPMDetailList.notifyDataSetChanged();
					} else {
						Utils.showToast(mc, R.string.tips_delete_message_fail, 0);
					}
					taskDeleteFree = true;
				}});
		}}

	/**
	 * Send is enabled only at MIN_MESSAGE_LENGTH characters or more.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		String message = s.toString();
		if (message.length() >= MIN_MESSAGE_LENGTH) {
			btnSend.setEnabled(true);
		} else {
			btnSend.setEnabled(false);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * 依次发送队列中的私信，队列为空时等待新的私信
	 */
	private class SendMessageThread extends Thread {
		/**
		 * Queue shared by the UI thread, through Send, and this thread; the head is removed only
		 * after its send call returns.
		 */
		List<String> mTaskList = Collections.synchronizedList(new ArrayList<String>());
		String currentMessage;
		Context mc;
		String mNick;
		/**
		 * Volatile so that Send sees when the worker has gone idle.
		 */
		private volatile boolean mIsWait;
		public SendMessageThread(Context context, String nick, String message){
			mTaskList.add(message);
			mc = context;
			mNick = nick;
		}
		
		/**
		 * Queues the message and wakes the worker if it is waiting.
		 */
		public void Send(String message){
			mTaskList.add(message);
			if (mIsWait) {
				synchronized (this) {
					this.notify();
				}
			}
			
		}
		@Override
		public void run() {
			// Stops only when the queue is found empty here, which happens after an interrupt ends
			// the wait.
			while (!mTaskList.isEmpty()) {
				mIsWait=false;
				final String message = mTaskList.get(0);
				currentMessage = message;
				Log.v("debug-message", message);
				// Blocking network call on this thread. A failure is posted as an extra failure
				// entry, so the copy already shown as sent stays in the list.
				int code = Controller.getInstance(mc).sendPMessage(mNick, message);
				if (code != 200) {
					handler.post(new Runnable(){
						@Override
						public void run() {
							addToPmList(message, false);
						}});
				}
				// remove(Object) takes out the first equal string, which is this head entry.
				mTaskList.remove(message);
				if(mTaskList.isEmpty()){
					try {
						mIsWait = true;
						synchronized (this){
							// Checks again after each wake, guarding against spurious wakeups.
							while (mTaskList.isEmpty()) {
								this.wait();
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Reports the resume to the Umeng analytics agent, paired with onPause.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
