/*
 * Shows a private-message conversation with one other user as a chat list, loads it page by page
 * in the background, and sends new messages typed into an edit box. onCreate reads the peer uid
 * and nickname from the intent, keeps the uid as a fixed request parameter, and starts the first
 * load through PMDetailListTask, whose pre and post hooks call startLoadList and finishLoadList to
 * guard against overlapping loads. Older pages fetched through the history header are reversed and
 * put in front of the held list. Sent text is added to the list at once and queued on one
 * long-lived SendMessageThread, which reports failures back through the handler. Long-pressing a
 * bubble records its position and opens a dialog to delete or copy that message.
 */
package com.melrotix.home;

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
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.melrotix.home.controller.Controller;
import com.melrotix.home.data.param.ImageDownloadParam;
import com.melrotix.home.datasource.PMDetailListDataSource;
import com.melrotix.home.models.PMDetail;
import com.melrotix.home.models.PMDetailList;
import com.melrotix.home.utils.AccountUtils;
import com.melrotix.home.utils.AppDirHelper;
import com.melrotix.home.utils.AsynImageLoader;
import com.melrotix.home.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * <p>
 * Title: PMDetailListActivity.java
 * </p>
 * <p>
 * Description: 私信详细列表Activity
 * </p>
 */
public class PMDetailListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, TextWatcher {
	// 最小消息长度
	private final static int MIN_MESSAGE_LENGTH = 2;
	// 详细对话框：对话操作id
	private final static int DIALOG_PMD_OPERATION = 101;

	// 私信详细列表
	private PMDetailList pds = new PMDetailList();
	// 私信详细列表适配器
	private PMDetailListAdapter adapterPMDetailList;
	// 私信详细列表任务
	private PMDetailListTask pmDetailListTask;
	// 是否刷新列表
	private boolean isRefresh = false;
	// 私信详细列表任务状态
	private boolean taskListFree = true;

	// 列表视图
	private ListView m_lvMain;
	// 历史记录
	private Button btnHistory;

	// 参数
	private List<NameValuePair> otherParams = new ArrayList<NameValuePair>();
	// 昵称
	private String nickName;
	// 用户id
	private String uid;
	// 用户头像url
	private String accountFace;
	// 登陆用户uid
	private String accountUid;

	// 是否为加载更多对话
	private Boolean isLoadMore = false;
	// 当前操作的条目位置
	private int itemPosition = 0;

	// 头部视图
	private View vHeader;
	// 发送信息任务
	private SendMessageThread sendMessageThread;
	// 发送
	private Button btnSend;
	// 删除信息初始标志
	private boolean taskDeleteFree = true;

	// 发信息编辑区
	private EditText etMessage;

	/**
	 * handler
	 */
	private Handler handler = new Handler() {
		// Incoming messages are ignored; worker threads use this handler only through post() to
		// run code on the main thread, and it is also passed to the adapter's image loader.
		@Override
		public void handleMessage(Message msg) {
		}
	};

	private Timer timerRef = new Timer();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setView(R.layout.pm_detail_list);

		// A missing or empty nickname falls back to a generic title string so the title bar always
		// has text.
		nickName = getIntent().getStringExtra("com.melrotix.home.intent.extra.NICK_NAME");
		if (nickName == null || TextUtils.isEmpty(nickName)) {
			nickName = getString(R.string.main_message);
		}

		uid = getIntent().getStringExtra("com.melrotix.home.intent.extra.UID");
		// The adapter compares each sender uid with accountUid to choose the right-hand or
		// left-hand bubble, so it must be set before any rows render.
		accountUid = AccountUtils.get(this).uid;

		// 标题栏设置
		super.setTitleBar(1, getString(R.string.imageviewer_back),
				nickName, getString(R.string.main_reload));

		// Stored in otherParams, which loadList copies into every request, so each page fetch
		// names this peer.
		setOtherParams(new BasicNameValuePair("uid", uid));

		adapterPMDetailList = new PMDetailListAdapter(this, handler);

		// 列表视图
		m_lvMain = (ListView) findViewById(R.id.lvPmDetail);
		m_lvMain.setDivider(null);
		// 列表底部视图
		View vFooter = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.list_view_footer, null);
		m_lvMain.addFooterView(vFooter);

		// 列表顶部视图
		vHeader = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.more_list_item_btn_view, null);
		// The header takes list position 0, which is why setSelection(getListCount()) lands on the
		// last message: with 3 messages they sit at 1 to 3 and position 3 is the newest.
		m_lvMain.addHeaderView(vHeader);
		this.btnHistory = (Button) vHeader.findViewById(R.id.btnHistory);
		btnHistory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadMoreList();
			}
		});
		// Stays disabled until finishLoadList finds an older page to fetch.
		btnHistory.setEnabled(false);

		m_lvMain.setAdapter(adapterPMDetailList);
		m_lvMain.setOnItemClickListener(this);

		loadList();

		// 发送按钮
		btnSend = (Button) findViewById(R.id.btnSend);
		// Clicks go to this activity's onClick, which handles the send button and passes other
		// views to the base class.
		btnSend.setOnClickListener(this);
		// Enabled by afterTextChanged once the text reaches MIN_MESSAGE_LENGTH.
		btnSend.setEnabled(false);

		// 编辑内容
		etMessage = (EditText) findViewById(R.id.etMessage);
		etMessage.addTextChangedListener(this);

	}

	/**
	 * 删除私信
	 * 
	 * @param msgId
	 */
	public void deletePMessage(String msgId) {
		// Only one delete may run at a time; the flag is cleared on the main thread by the
		// runnable DeleteMessageThread posts when the server answers.
		if (taskDeleteFree) {
			taskDeleteFree = false;

			new Thread(new DeleteMessageThread(this, handler, msgId)).start();
		} else {
			Utils.showToast(this, R.string.tips_previous_being_processed,
					Toast.LENGTH_SHORT);
		}

	}

	/**
	 * 显示至消息列表
	 * 
	 * @param message
	 *            要显示的内容
	 * @param isSendSuccess
	 *            是否发送成功
	 */
	public void addToPmList(String message, boolean isSendSuccess) {
		// Builds a local entry for the logged-in user; fromFace uses accountFace, which stays null
		// until the adapter has rendered one of the user's own messages.
		PMDetail pmd = new PMDetail();
		pmd.msgFromName = AccountUtils.get(PMDetailListActivity.this).nick;
		pmd.msgFromUid = AccountUtils.get(PMDetailListActivity.this).uid;
		pmd.fromFace = accountFace;

		pmd.isSendSuccess = isSendSuccess;
		// A failed send is shown as a new entry whose text is wrapped in the failure format
		// string.
		if (!pmd.isSendSuccess) {
			pmd.message = String.format(
					getString(R.string.tips_send_message_fail), message);
		} else {
			pmd.message = message;
		}

		// Local entries get the current time in milliseconds as their dateline, and no msgId,
		// which the delete dialog relies on.
		pmd.dateline = Long.valueOf(System.currentTimeMillis()).toString();
		pds.pmDetails.add(pmd);
		adapterPMDetailList.notifyDataSetChanged();
		// Scrolls to the newest entry; the header offset makes this index the last message row.
		m_lvMain.setSelection(getListCount());
	}

	/**
	 * 发送短消息
	 */
	public void sendMessage() {
		String message = etMessage.getText().toString();
		// With MIN_MESSAGE_LENGTH 2, a single character such as "a" only shows the length toast
		// and nothing is sent.
		if (message == null || TextUtils.isEmpty(message)
				|| message.length() < MIN_MESSAGE_LENGTH) {
			Utils.showToast(
					this,
					String.format(
							getString(R.string.tips_message_length_error),
							MIN_MESSAGE_LENGTH), Toast.LENGTH_SHORT);
		} else {
			// The message is shown as sent before the network call; clearing the box also disables
			// the send button through afterTextChanged.
			addToPmList(message, true);
			etMessage.setText("");

			// The first send creates and starts the worker with its message; later sends only
			// queue onto that same thread.
			if (sendMessageThread == null) {
				sendMessageThread = new SendMessageThread(
						PMDetailListActivity.this, nickName, message);
				sendMessageThread.start();
			} else {
				sendMessageThread.Send(message);
			}
		}
	}

	/**
	 * 按钮点击事件处理
	 */
	@Override
	public void onClick(View v) {
		if (v == btnSend) {
			sendMessage();
		} else {
			super.onClick(v);
		}
	}

	/**
	 * 添加请求参数
	 * 
	 * @param param
	 */
	@Override
	public void setOtherParams(NameValuePair param) {
		// Creates the list if it is null, so adding a parameter never fails for lack of a list.
		if (otherParams == null) {
			otherParams = new ArrayList<NameValuePair>();
		}

		otherParams.add(param);
	}

	public int getListCount() {
		return pds != null ? pds.pmDetails.size() : 0;
	}

	/**
	 * 获得私信详细列表数据
	 */
	public void loadList(boolean forceRefresh, List<NameValuePair> forceParams) {
		// A call made while a load is running is dropped silently; taskListFree is cleared in
		// startLoadList and set again in finishLoadList.
		if (taskListFree) {
			// Tells onPostExecute to replace the held list instead of merging the fetched page
			// into it.
			isRefresh = forceRefresh;

			pmDetailListTask = new PMDetailListTask(this);
			// A fresh list per request keeps one-off params such as "page" out of otherParams.
			List<NameValuePair> p = new ArrayList<NameValuePair>();
			p.addAll(otherParams);
			if (forceParams != null)
				p.addAll(forceParams);

			pmDetailListTask.execute(p);
		}
	}

	public void loadList() {
		loadList(false, null);
	}

	public void reloadList() {
		loadList(true, null);
	}

	public void loadMoreList() {
		List<NameValuePair> nextParam = new ArrayList<NameValuePair>();

		// For example, currentPage 1 of pageCount 3 requests page 2, while currentPage 3 of 3 only
		// shows the last-page toast.
		if (pds.currentPage < pds.pageCount) {
			isLoadMore = true;

			int nextPage = pds.currentPage + 1;
			nextParam.add(new BasicNameValuePair("page", nextPage + ""));

			loadList(false, nextParam);
		} else {
			Utils.showToast(this, R.string.tips_last_page, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 开始加载列表
	 */
	protected void startLoadList() {
		// Loading older history shows progress on the history button; any other load shows the
		// blocking wait tips.
		if (isLoadMore) {
			btnHistory.setText(R.string.tips_loading);
			btnHistory.setEnabled(false);
		} else {
			showWaitTips(R.string.loading);
		}

		taskListFree = false;
	}

	/**
	 * 加载列表完成
	 */
	protected void finishLoadList() {
		// Runs after every result, failed or cancelled too, so the wait tips close and new loads
		// are allowed again.
		cancelWaitTips();

		isRefresh = false;
		taskListFree = true;

		// After a load of older messages the scroll position is left alone; after a first load or
		// a reload the list jumps to the newest message.
		if (isLoadMore) {
			isLoadMore = false;
			btnHistory.setText(R.string.op_history);
			btnHistory.setEnabled(true);
		} else {
			m_lvMain.setSelection(getListCount());
		}

		if (pds != null) {
			// For a first load this is what enables the history button: currentPage 1 of 3 enables
			// it, while 1 of 1 leaves it disabled.
			if (pds.pageCount > 1 && pds.currentPage < pds.pageCount) {
				btnHistory.setEnabled(true);
			}
		}
	}

	@Override
	protected void handleTitleBarEvent(int whichButton) {
		// Button 1 closes the screen; button 0 reloads the conversation, replacing the held list.
		switch (whichButton) {
		case 1:
			finish();
			break;
		case 0:
			reloadList();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Frees the adapter's default avatar bitmap and image cache before the activity is torn
		// down.
		adapterPMDetailList.releaseAuthorCache();
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Activity parentAct;

		AlertDialog.Builder builder = null;
		AlertDialog alert = null;
		CharSequence[] items = null;

		// When this activity runs embedded in a parent activity, the dialog is built on the
		// parent.
		if (this.getParent() != null) {
			parentAct = this.getParent();
		} else {
			parentAct = this;
		}

		builder = new AlertDialog.Builder(parentAct);

		switch (id) {
		case DIALOG_PMD_OPERATION:
			builder.setTitle(R.string.menu_pm_operation);

			items = new CharSequence[] {
					getString(R.string.op_delete_current_pm),
					getString(R.string.op_copy_current_pm) };
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					// itemPosition is read when an item is tapped rather than captured, because
					// the long-click listener sets it just before showDialog and the dialog built
					// here is reused.
					PMDetail pmd = pds.pmDetails.get(itemPosition);

					switch (item) {
					case 0:
						// The entry leaves the list at once; one without a msgId exists only
						// locally and needs just a redraw, while the rest are also deleted on the
						// server and redrawn when it answers.
						pds.pmDetails.remove(itemPosition);

						if (pmd.msgId == null || TextUtils.isEmpty(pmd.msgId)) {
							// 刷新列表数据
							adapterPMDetailList.notifyDataSetChanged();
						} else {
							deletePMessage(pmd.msgId);
						}

						break;
					case 1:
						// 复制内容
						ClipboardManager clp = (ClipboardManager) PMDetailListActivity.this
								.getSystemService(Context.CLIPBOARD_SERVICE);
						// Copies the stored message text, which may still hold the HTML markup the
						// list renders through Html.fromHtml.
						clp.setText(pmd.message);

						break;

					default:
						break;
					}
				}
			});

			alert = builder.create();
			break;
		default:
			alert = null;
		}

		return alert;
	}

	/**
	 * 列表项点击事件处理
	 */
	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
	}

	/**
	 * Renders the activity's pds list with two row layouts, the user's own messages on the right
	 * and everyone else's on the left, and loads avatars asynchronously.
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

			authorAsynLoader = new AsynImageLoader(this.handler);
			bitmapDefaultAuthor = BitmapFactory.decodeResource(
					this.context.getResources(), R.drawable.portrait);
		}

		public void releaseAuthorCache() {
			// After this the default bitmap is recycled, so the adapter must not render any more
			// rows.
			bitmapDefaultAuthor.recycle();
			authorAsynLoader.releaseBitmapCache();
		}

		@Override
		public int getCount() {
			// 数据项数目
			int dataCount = 0;

			dataCount = pds != null ? pds.pmDetails.size() : 0;

			return dataCount > 0 ? dataCount : 0;
		}

		@Override
		public PMDetail getItem(int position) {

			PMDetail topic = null;

			// Returns null for a position past the held messages.
			if (position < getListCount()) {
				topic = pds.pmDetails.get(position);
			}

			return topic;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// 给每个条目一个type，这个type与getViewTypeCount()对应，系统会根据这个type来
		// 区分每个条目使用哪种layout文件，由于效率原因，这个区分在这里不是可选的（可选指在getView中判断view为null）
		// 对每个条目特殊处理，可让两种类型的条目复用复用的时候需要标记tag，因为view显示异常的原因都是由于没有加tag引起
		@Override
		public int getItemViewType(int position) {
			int viewType = 0;
			// A message whose sender uid equals accountUid is typed as a right-hand item; all
			// others are left-hand items.
			PMDetail pm1 = position >= 0 && position < getListCount() ? pds.pmDetails
					.get(position) : null;
			if (position < getListCount()
					&& accountUid.equals(pm1.msgFromUid)) {
				viewType = TYPE_RIGHT_ITEM;
			} else {
				viewType = TYPE_LEFT_ITEM;
			}

			return viewType;
		}

		// 会有两种类型的条目，告诉系统一共有type类型条目
		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE;
		}

		public class PMDetailViewHolder {
			public ImageView ivAuthor;
			public LinearLayout llMessage;
			public TextView tvMessage;
			public TextView tvTime;
		}

		public class MoreItemViewHolder {
			Button btnHistory;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			PMDetailViewHolder moreHolder;

			int type = getItemViewType(position);

			// A row is inflated and given a holder only when no recycled view is passed; because
			// getItemViewType and getViewTypeCount split the rows into two types, a recycled view
			// always carries the matching layout and holder.
			if (convertView == null) {
				// 根据不同条目返回不同view
				switch (type) {
				case TYPE_LEFT_ITEM:
					v = ((LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.pm_detail_item_left_view, null);
					PMDetailViewHolder lefthHolder = new PMDetailViewHolder();
					lefthHolder.ivAuthor = (ImageView) v
							.findViewById(R.id.ivAuthor);
					lefthHolder.tvMessage = (TextView) v
							.findViewById(R.id.tvMessage);
					lefthHolder.tvTime = (TextView) v.findViewById(R.id.tvTime);
					lefthHolder.llMessage = (LinearLayout) v
							.findViewById(R.id.llMessage);
					v.setTag(lefthHolder);
					break;
				case TYPE_RIGHT_ITEM:
					v = ((LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.pm_detail_item_right_view, null);
					PMDetailViewHolder rightHolder = new PMDetailViewHolder();
					rightHolder.ivAuthor = (ImageView) v
							.findViewById(R.id.ivAuthor);
					rightHolder.tvMessage = (TextView) v
							.findViewById(R.id.tvMessage);
					rightHolder.tvTime = (TextView) v.findViewById(R.id.tvTime);
					rightHolder.llMessage = (LinearLayout) v
							.findViewById(R.id.llMessage);
					v.setTag(rightHolder);
					break;
				default:
					break;

				}
			}

			if (type == TYPE_LEFT_ITEM
					|| type == TYPE_RIGHT_ITEM) {
				moreHolder = (PMDetailViewHolder) v.getTag();
				PMDetail pmDetail = getItem(position);

				// 加载用户头像
				String rootPath = AppDirHelper.getNetInstance(context)
						.getAuthorPath(pmDetail.msgFromUid, 101);
				ImageDownloadParam param = new ImageDownloadParam(
						pmDetail.fromFace, rootPath, pmDetail.msgFromUid,
						259200L);

				authorAsynLoader.loadBitmap(param, moreHolder.ivAuthor,
						bitmapDefaultAuthor);

				// 获取登陆用户头像url
				if (pmDetail.msgFromUid.equals(accountUid)) {
					if (accountFace == null || TextUtils.isEmpty(accountFace))
						accountFace = pmDetail.fromFace;
				}

				// The uid lives in the view's tag so the listener opens the right profile even
				// after the row is reused for another message.
				moreHolder.ivAuthor.setTag(pmDetail.msgFromUid);
				moreHolder.ivAuthor
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(android.view.View v) {
								String uid = (String) v.getTag();
								Utils.showUserInfo(
										PMDetailListActivity.this, uid);
							}
						});

				moreHolder.tvTime.setText(Utils.formatDate(pmDetail.dateline,
						context));
				moreHolder.tvMessage.setText(Html.fromHtml(pmDetail.message));

				// The long-click listener reads this position from the tag, stores it in
				// itemPosition and opens the operation dialog; returning false leaves the event
				// unconsumed.
				moreHolder.llMessage.setTag(new Integer(position));
				moreHolder.llMessage
						.setOnLongClickListener(new View.OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								itemPosition = (Integer) v.getTag();
								showDialog(DIALOG_PMD_OPERATION);

								return false;
							}
						});
			}

			return v;
		}

	}

	/**
	 * Fetches one page through the Controller off the main thread; the data source is kept in a
	 * field so onPostExecute can merge its list on the main thread.
	 */
	class PMDetailListTask extends
			AsyncTask<List<NameValuePair>, Void, Integer> {

		private Context c;
		// 后台加载的数据源
		private PMDetailListDataSource dataSource;

		/**
		 * 
		 * @param c
		 */
		public PMDetailListTask(Context c) {
			super();

			this.c = c;
		}

		@Override
		protected Integer doInBackground(List<NameValuePair>... p) {

			List<NameValuePair> params = null;
			// Only the first parameter list is used; with none, params stays null.
			if (p.length > 0) {
				params = p[0];
			}

			// 通过控制器获取私信详细列表
			dataSource = Controller.getInstance(c)
					.getPmDetailList(params);

			int code = dataSource.code;

			return new Integer(code);
		}

		protected void onCancelled() {
			finishLoadList();
		}

		protected void onPostExecute(Integer resultCode) {

			// Only code 200 changes the held data; any other code just ends the load.
			if (resultCode == 200) {
				// 已有数据且非刷新状态
				if (PMDetailListActivity.this.pds != null
						&& PMDetailListActivity.this.pds.pmDetails.size() >= 1
						&& !isRefresh) {
					// 更新分页信息
					PMDetailListActivity.this.pds.currentPage = dataSource.pds.currentPage;
					PMDetailListActivity.this.pds.pageCount = dataSource.pds.pageCount;

					// An older page is reversed and put in front of the held messages: held [d, e]
					// and fetched [c, b] become [b, c, d, e].
					if (isLoadMore) {
						// 将原数据保持
						List<PMDetail> workList = PMDetailListActivity.this.pds.pmDetails;
						// 载入数据翻转
						Collections.reverse(dataSource.pds.pmDetails);
						PMDetailListActivity.this.pds.pmDetails = dataSource.pds.pmDetails;
						// 添加原来数据到列表底部
						PMDetailListActivity.this.pds.pmDetails.addAll(workList);
					} else {
						// A repeat load that is neither a reload nor older history appends the
						// fetched page unchanged to the end.
						PMDetailListActivity.this.pds.pmDetails
								.addAll(dataSource.pds.pmDetails);
					}

				} else {
					// With no messages held, or on a reload, the fetched object replaces pds
					// entirely, paging fields included, with its messages reversed.
					PMDetailListActivity.this.pds = null;
					System.gc();

					PMDetailListActivity.this.pds = dataSource.pds;
					// 载入数据翻转
					List<PMDetail> workList = dataSource.pds.pmDetails;
					Collections.reverse(workList);
					PMDetailListActivity.this.pds.pmDetails = workList;
				}

				adapterPMDetailList.notifyDataSetChanged();
			}

			// Called whatever the code, so taskListFree is restored even when the request fails.
			finishLoadList();
		}

		protected void onPreExecute() {
			startLoadList();
		}
	}

	/**
	 * 
	 * <p>
	 * Title: DeleteMessageThread.java
	 * </p>
	 * <p>
	 * Description: 删除信息任务
	 * </p>
	 */
	private class DeleteMessageThread implements Runnable {
		private Context mc;
		private Handler mHandler;
		private String mPmid;
		private int code = 0;

		public DeleteMessageThread(Context c, Handler h, String pmid) {
			mc = c;
			mHandler = h;

			mPmid = pmid;
		}

		public void run() {
			// The server call runs on this worker thread; the result is handed to the main thread
			// through the handler, since toasts and the adapter need it.
			code = Controller.getInstance(mc).deletePMessage(mPmid);

			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (code == 200) {
						Utils.showToast(mc,
								R.string.tips_delete_message_success,
								Toast.LENGTH_SHORT);

						adapterPMDetailList.notifyDataSetChanged();
					} else {
						Utils.showToast(mc, R.string.tips_delete_message_fail,
								Toast.LENGTH_SHORT);
					}

					// Releases the single-delete guard set in deletePMessage, whether the delete
					// succeeded or not.
					taskDeleteFree = true;
				}
			});

		}
	}

	/**
	 * 
	 * <p>
	 * Title: SendMessageThread.java
	 * </p>
	 * <p>
	 * Description: 发短消息线程
	 * </p>
	 */
	private class SendMessageThread extends Thread {
		Context mc;
		String mNick;
		// task队列
		List<String> mTaskList = Collections.synchronizedList(new ArrayList<String>());

		/**
		 * Set while the worker waits on an empty queue, so Send only calls notify when someone is
		 * waiting.
		 */
		private volatile boolean mIsWait;

		public SendMessageThread(Context c, String nick, String message) {
			mTaskList.add(message);
			mc = c;
			mNick = nick;
		}

		public void Send(String message) {
			mTaskList.add(message);

			// A message added while the worker is busy sending needs no notify, because the worker
			// checks the queue again before it waits.
			if (mIsWait) {
				synchronized (this) {
					notify();
				}
			}

		}

		String currentMessage;

		public void run() {
			// 依次处理队列中的消息，队列为空时等待新消息
			while (!mTaskList.isEmpty()) {
				// The head is read but removed only after its send finishes, so the queue is never
				// empty while a send is in flight.
				final String message = mTaskList.get(0);
				mIsWait = false;
				currentMessage = message;

				Log.v("debug-message", message);

				int code = Controller.getInstance(mc).sendPMessage(mNick,
						message);
				// A failure is posted to the main thread because addToPmList changes the list and
				// its views.
				if (code != 200) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							addToPmList(message, false);
						}
					});
				}

				mTaskList.remove(0);

				if (mTaskList.isEmpty()) {
					try {
						mIsWait = true;
						synchronized (this) {
							// The loop re-checks the queue after each wake-up, so the worker goes
							// back to waiting unless a message really arrived.
							while (mTaskList.isEmpty()) {
								wait();
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Enables sending at the same minimum length that sendMessage checks, for example two
		// characters or more.
		int length = s.toString().length();

		if (length >= MIN_MESSAGE_LENGTH) {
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
	
	@Override
	public void onResume() {
		super.onResume();
		// Reports resume and pause to the Umeng analytics SDK so this screen's sessions are
		// counted.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
