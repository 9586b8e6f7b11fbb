/*
 * Shows the user's private messages in a pull-to-refresh list that is loaded one page at a time,
 * with a trailing "more" row that requests the next page. Every load goes through loadList, which
 * runs a PMListTask. startLoadList and finishLoadList bracket each run and toggle taskListFree, so
 * only one task is active at a time. On the first load the task tries the "pm" cache before the
 * network. onPostExecute then either replaces pmList (first load, empty list or refresh) or
 * appends the new page to it. A broadcast receiver and the static MainTabActivity.RELOAD_PM flag
 * both trigger a reload from the top.
 */
package com.melrotix.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.melrotix.home.cache.DataCache;
import com.melrotix.home.controller.Controller;
import com.melrotix.home.data.param.ImageDownloadParam;
import com.melrotix.home.data.param.NoticeNumber;
import com.melrotix.home.datasource.PMListDataSource;
import com.melrotix.home.models.PM;
import com.melrotix.home.models.PMList;
import com.melrotix.home.utils.AccountUtils;
import com.melrotix.home.utils.AppDirHelper;
import com.melrotix.home.utils.AsynImageLoader;
import com.melrotix.home.utils.Utils;
import com.melrotix.home.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 *私信帖子列表
 */
public class PMListActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Dialog id matched in onCreateDialog to build the delete-all menu.
     */
    private static final int DIALOG_PM_OPERATION = 101;

    private String uid;

    private PullToRefreshListView m_lvMain;
    private PMListAdapter adapterPMList;
    // 判断listview是否进行刷新操作
    private boolean isRefresh = false;
    /**
     * Set false by startLoadList and true again by finishLoadList. While it is false, loadList
     * ignores calls, so a refresh or page request made during a running task is dropped rather
     * than queued.
     */
    private boolean taskListFree = true;
    /**
     * True until the first task finishes. It decides whether doInBackground reads the cache,
     * whether the wait tips are shown, and whether a 400 result adds the empty-list footer.
     */
    private boolean isFirstLoading = true;
    private CommentMyMBlogReciver commentMyMBlogReciver;
    /**
     * Parameters added through setOtherParams; loadList copies them into every request ahead of
     * the per-call parameters.
     */
    private List<NameValuePair> otherParams = new ArrayList<NameValuePair>();
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

        }

    };
    /**
     * List the adapter draws from. It is null until a cache read or the first successful response,
     * and a 400 or 600 result during a refresh sets it back to null.
     */
    private PMList pmList;
    /**
     * Footer carrying the "no private messages" tip. It is added only after an empty first load or
     * refresh, and removed at the start of every onPostExecute.
     */
    private View vFooter;
    /**
     * Spinner of the tapped "more" row, kept so finishLoadList can hide it once the page arrives;
     * null when no page load is pending.
     */
    private ProgressBar m_pbMoreWait;
    private PMListTask pmListTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setView(R.layout.pm_list);
        super.showTitleBar(false);

        // onResume reads uid again, so a switched account is picked up after returning to this
        // screen.
        uid = AccountUtils.get(PMListActivity.this).uid;

        adapterPMList = new PMListAdapter(this, handler);

        m_lvMain = (PullToRefreshListView) findViewById(R.id.pmListView);
        m_lvMain.setAdapter(adapterPMList);
        m_lvMain.setOnItemClickListener(this);
        m_lvMain.setOnItemLongClickListener(this);
        m_lvMain.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            public void onRefresh() {
                reloadList();
            }
        });
        // onPostExecute is posted to the UI thread and so runs after onCreate returns, which means
        // vFooter below is already inflated when the first result is handled.
        loadList();

        vFooter = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_view_footer_tips, null);

        commentMyMBlogReciver = new CommentMyMBlogReciver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.melrotix.home.action.ACTION_PM_NEW");
        // Unregistered in onDestroy, so the receiver lives exactly as long as the activity.
        PMListActivity.this.registerReceiver(commentMyMBlogReciver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        uid = AccountUtils.get(PMListActivity.this).uid;

        // The flag is shared and static; it is cleared first so each setting causes one reload. On
        // the first resume after onCreate the initial load is still running, so the flag is
        // cleared without a second reload.
        if (MainTabActivity.RELOAD_PM) {
            MainTabActivity.RELOAD_PM = false;
            if (!isFirstLoading) {
                // Shows the refresh header and scrolls to the top, so the new first page is what
                // the user sees.
                m_lvMain.setRefreshing();
                m_lvMain.setSelection(0);
                reloadList();
            }
        }
    }

    protected String getCacheName() {
        return "pm";
    }

    protected void loadCache() {
        String cacheName = getCacheName();
        // Called from doInBackground, so the cached PMList is read off the UI thread and assigned
        // straight into pmList.
        if (cacheName != null && !TextUtils.isEmpty(cacheName))
            pmList = (PMList) DataCache.getInstance(this).load(cacheName);
    }

    /**
     * forceOverwrite is passed through to DataCache.save: finishLoadList passes false after the
     * first load and true after a refresh.
     */
    protected void saveCache(final boolean forceOverwrite) {
        String cacheName = getCacheName();
        if (cacheName != null && !TextUtils.isEmpty(cacheName))
            DataCache.getInstance(this).save(cacheName, pmList, forceOverwrite);
    }

    @Override
    public void setOtherParams(NameValuePair param) {
        if (otherParams == null)
            otherParams = new ArrayList<NameValuePair>();
        otherParams.add(param);
    }

    public int getListCount() {
        // Counts only real messages, not the extra "more" row that the adapter appends.
        return pmList != null ? pmList.pms.size() : 0;
    }

    /**
     * isRefresh is stored on the activity so the task and finishLoadList can read it. The per-call
     * params follow otherParams, so a more request carries the otherParams entries followed by
     * page=N.
     */
    public void loadList(boolean isRefresh, List<NameValuePair> params) {
        if (taskListFree) {
            this.isRefresh = isRefresh;
            pmListTask = new PMListTask(this);
            List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
            paramsList.addAll(otherParams);
            if (params != null)
                paramsList.addAll(params);
            if (uid != null && !TextUtils.isEmpty(uid)) {

            }
            // execute calls onPreExecute synchronously, so taskListFree is already false when this
            // returns and an immediate second call is ignored.
            pmListTask.execute(paramsList);
        }
    }

    public void loadList() {
        loadList(false, null);
    }

    public void reloadList() {
        loadList(true, null);
    }

    /**
     * Requests page currentPage+1 only while pages remain. For example, at page 2 of 3 it sends
     * page=3, and at 3 of 3 it sends nothing. pmList must be non-null; this holds when the call
     * comes from the more row, which exists only when messages are loaded.
     */
    public void loadMoreList() {
        List<NameValuePair> moreParams = new ArrayList<NameValuePair>();
        if (pmList.currentPage < pmList.pageCount) {
            int nextPage = pmList.currentPage + 1;
            moreParams.add(new BasicNameValuePair("page", String.valueOf(nextPage)));
            loadList(false, moreParams);
        }
    }

    /**
     * The full-screen wait tips appear only on the first load. Later loads show progress through
     * the pull header or the more-row spinner.
     */
    protected void startLoadList() {
        if (isFirstLoading)
            showWaitTips(R.string.loading);
        taskListFree = false;
    }

    /**
     * Runs at the end of every task, including a cancelled one. The first load saves the cache
     * without forcing it; a refresh closes the pull header and forces the save. Resetting
     * isRefresh and taskListFree lets the next loadList start.
     */
    protected void finishLoadList() {
        if (isFirstLoading) {
            isFirstLoading = false;
            cancelWaitTips();
            saveCache(false);
        }
        if (isRefresh) {
            m_lvMain.onRefreshComplete();
            saveCache(true);
        }
        isRefresh = false;
        taskListFree = true;
        closeMoreWaitProgress();
    }

    protected void closeMoreWaitProgress() {
        if (m_pbMoreWait != null)
            m_pbMoreWait.setVisibility(View.GONE);
        // Dropping the reference stops a later finish from touching a row view that the list may
        // have recycled.
        m_pbMoreWait = null;
    }

    @Override
    protected void onDestroy() {
        // Recycles the shared default avatar and the loader's bitmap cache, so the adapter must
        // not draw rows after this point.
        adapterPMList.releaseAuthorCache();
        PMListActivity.this.unregisterReceiver(commentMyMBlogReciver);
        super.onDestroy();
    }

    /**
     * Shows one row per message plus one trailing "more" row whenever at least one message exists.
     * Each of the two view types has its own holder.
     */
    public class PMListAdapter extends BaseAdapter {
        private final int TYPE_FRIEND_ITEM = 0;
        private final int TYPE_MORE_ITEM = 1;
        private final int VIEW_TYPE = 2;

        private Context context;
        private Handler handler;
        private Bitmap bitmapDefaultAuthor;
        private AsynImageLoader authorAsynLoader;

        public PMListAdapter(Context context, Handler handler) {
            this.context = context;
            this.handler = handler;
            authorAsynLoader = new AsynImageLoader(handler);
            // Decoded once and shown as the placeholder on every row until releaseAuthorCache
            // recycles it.
            bitmapDefaultAuthor = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.portrait);
        }

        public void releaseAuthorCache() {
            bitmapDefaultAuthor.recycle();
            authorAsynLoader.releaseBitmapCache();
        }

        /**
         * Adds the more row only to a non-empty list: 20 messages give 21 rows, and 0 messages
         * give 0 rows.
         */
        public int getCount() {
            int size = 0;
            if (pmList != null) {
                size = pmList.pms.size();
                if (size > 0)
                    size += 1;
            }
            return size;
        }

        public PM getItem(int position) {
            // Returns null for the more-row position.
            return position < getListCount() ? pmList.pms.get(position) : null;
        }

        public long getItemId(int position) {
            return position;
        }

        public int getItemViewType(int position) {
            int type = TYPE_FRIEND_ITEM;
            // The position just after the last message is the more row.
            if (position == getListCount())
                type = TYPE_MORE_ITEM;
            return type;
        }

        public int getViewTypeCount() {
            return VIEW_TYPE;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View currentView = convertView;
            int type = getItemViewType(position);
            // Views and holders are created only when there is no recycled view. A freshly
            // inflated more row returns at once, so its spinner keeps the layout's visibility; a
            // recycled more row has its spinner hidden by the second switch.
            if (convertView == null) {
                PMViewHolder pMViewHolder;
                MoreItemViewHolder moreItemViewHolder;
                switch (type) {
                    case TYPE_FRIEND_ITEM:
                        currentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pm_item_view, null);
                        pMViewHolder = new PMViewHolder();
                        pMViewHolder.include_faceAndVip = currentView.findViewById(R.id.include_pmlist);
                        pMViewHolder.ivAuthor = (ImageView) pMViewHolder.include_faceAndVip.findViewById(R.id.ivAuthor);
                        pMViewHolder.ivVipPic = (ImageView) pMViewHolder.include_faceAndVip.findViewById(R.id.ivVipPic);
                        pMViewHolder.tvNick = (TextView) currentView.findViewById(R.id.tvNick);
                        pMViewHolder.tvArea = (TextView) currentView.findViewById(R.id.tvArea);
                        pMViewHolder.tvPMArrow = (ImageView) currentView.findViewById(R.id.ivPMArrow);
                        pMViewHolder.tvMessage = (TextView) currentView.findViewById(R.id.tvMessage);
                        pMViewHolder.tvTime = (TextView) currentView.findViewById(R.id.tvTime);
                        currentView.setTag(pMViewHolder);
                        break;
                    case TYPE_MORE_ITEM:
                        currentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.more_list_item_view, null);
                        moreItemViewHolder = new MoreItemViewHolder();
                        moreItemViewHolder.tvMore = (TextView) currentView.findViewById(R.id.tvMore);
                        moreItemViewHolder.pbMoreWait = (ProgressBar) currentView.findViewById(R.id.pbMoreWait);
                        currentView.setTag(moreItemViewHolder);
                        return currentView;
                }
            }

            MoreItemViewHolder moreItemViewHolder;
            switch (type) {
                case TYPE_FRIEND_ITEM:
                    PMViewHolder pMViewHolder = (PMViewHolder) currentView.getTag();
                    PM pm = getItem(position);

                    //如果头像不存在，去后台下载并存在本地
                    String path = AppDirHelper.getNetInstance(context).getAuthorPath(pm.uid, 101);
                    // Pairs the sender's remote face URL with a local file keyed by pm.uid; the
                    // loader shows bitmapDefaultAuthor until that image is ready.
                    ImageDownloadParam imgParam = new ImageDownloadParam(pm.face, path, pm.uid, 259200L);
                    authorAsynLoader.loadBitmap(imgParam, pMViewHolder.ivAuthor, bitmapDefaultAuthor);

                    pMViewHolder.tvNick.setText(pm.nickname);
                    pMViewHolder.tvTime.setText(Utils.formatDate(pm.dateline, context));
                    // The message text is HTML and is rendered as styled text.
                    pMViewHolder.tvMessage.setText(Html.fromHtml(pm.message));
                    if (pm.isSend) {
                        //向左的箭头
                        pMViewHolder.tvPMArrow.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pm_arrow_left));
                    } else {
                        // The arrow bitmap is decoded from resources on every bind.
                        pMViewHolder.tvPMArrow.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pm_arrow_right));
                    }
                    break;
                case TYPE_MORE_ITEM:
                    moreItemViewHolder = (MoreItemViewHolder) currentView.getTag();
                    // A recycled more row starts with its spinner hidden; onItemClick shows it
                    // when the next page is requested.
                    moreItemViewHolder.pbMoreWait.setVisibility(View.GONE);
                    break;
            }
            return currentView;
        }

        public class PMViewHolder {
            View include_faceAndVip;
            ImageView ivAuthor;
            ImageView ivVipPic;
            TextView tvNick;
            TextView tvArea;
            ImageView tvPMArrow;
            TextView tvTime;
            TextView tvMessage;
        }

        public class MoreItemViewHolder {
            TextView tvMore;
            ProgressBar pbMoreWait;
        }
    }

    /**
     * One is subtracted so positions match adapter positions; after that, a value equal to
     * getListCount means the more row. With 20 messages, a tap at 21 becomes 20 and requests the
     * next page, a tap at 1 opens message 0, and a tap at 0 becomes -1 and is ignored.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (getListCount() < 1)
            return;

        if (parent == m_lvMain) {
            position -= 1;
            if (position == getListCount()) {
                if (pmList.currentPage < pmList.pageCount) {
                    loadMoreList();
                    // The spinner comes from the tapped row; finishLoadList hides it when the load
                    // ends.
                    m_pbMoreWait = (ProgressBar) view.findViewById(R.id.pbMoreWait);
                    m_pbMoreWait.setVisibility(View.VISIBLE);
                } else
                    Utils.showToast(this, R.string.tips_last_page, Toast.LENGTH_SHORT);
            } else if (position >= 0) {
                PM pm = pmList.pms.get(position);
                Utils.showPmDetailList(PMListActivity.this, pm.nickname, pm.uid);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true marks the long press as handled. That holds for an empty list and for any
        // position up to the message count, and no menu is shown here.
        if (getListCount() < 1)
            return true;

        return (parent == m_lvMain && position <= getListCount());

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void handleTitleBarEvent(int id) {
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // getParent is non-null when this activity is embedded in another, and the dialog is then
        // built on the parent's window.
        Activity activity = getParent() != null ? getParent() : this;
        AlertDialog dialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        switch (id) {
            case DIALOG_PM_OPERATION:
                builder.setTitle(R.string.menu_weibo_operation);
                dialog = builder.setItems(
                        new CharSequence[]{getString(R.string.op_delete_all_pm)},
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialogInterface, int i) {
                                switch (i) {
                                    case 0: //delete all

                                        break;
                                }
                            }
                        }).create();
                break;
        }
        return dialog;
    }

    /**
     * Loads one page in the background. onPreExecute and onPostExecute run on the UI thread and
     * call startLoadList and finishLoadList around the work.
     */
    class PMListTask extends AsyncTask<List<NameValuePair>, Void, Integer> {
        private Context c;
        private PMList newPMList;

        public PMListTask(Context c) {
            this.c = c;
        }

        @Override
        protected Integer doInBackground(List<NameValuePair>... params) {
            List<NameValuePair> param = null;
            // Only the first parameter list is used.
            if (params.length > 0)
                param = params[0];

            int code = 0;
            boolean isLoadCache = false;
            //如果是首次加载，在第一页取得数据前需要先加载
            //缓存中的数据，并在取得新的数据后进行替换
            if (isFirstLoading && pmList == null) {
                loadCache();
                // A cache hit with at least one message counts as 200 and skips the network for
                // this run. Fresh data then arrives only with a later refresh, more request or
                // broadcast.
                if (pmList != null && pmList.pms.size() > 0) {
                    code = HttpStatus.SC_OK;
                    isLoadCache = true;
                }
            }

            if (!isLoadCache) {
                // Network request on the background thread; its code decides whether newPMList is
                // set or the list is cleared.
                PMListDataSource pdc = Controller.getInstance(c).getPMList(param);
                code = pdc.code;
                switch (code) {
                    case HttpStatus.SC_OK:
                        newPMList = pdc.pmList;
                        break;
                    case HttpStatus.SC_BAD_REQUEST:
                        // A 400 or 600 clears the list only during a refresh, so a failed page
                        // load keeps the messages already shown.
                        if (isRefresh)
                            pmList = null;
                        break;
                    case 600:
                        if (isRefresh)
                            pmList = null;
                        break;
                }
            }
            return code;
        }

        @Override
        protected void onCancelled() {
            finishLoadList();
        }

        @Override
        protected void onPreExecute() {
            startLoadList();
        }

        @Override
        protected void onPostExecute(Integer result) {
            int code = result;
            // newPMList is set only by a 200 response from the network; a cache hit leaves it
            // null.
            if (newPMList != null) {
                // Replaces the list when there is none, when it is empty, or on a refresh;
                // otherwise it appends. For example, with page 1 of 3 holding 20 messages, a
                // page-2 result adds its messages and sets currentPage to 2.
                if (pmList == null || pmList.pms.size() < 1 || isRefresh) {
                    pmList = null;
                    System.gc();
                    pmList = newPMList;
                    //释放私信更新通知显示
                    Intent noticeNumberIntent = new Intent("com.melrotix.home.action.NOTICE");
                    // Zeroes the shared new-message count and broadcasts so the notice badge is
                    // cleared.
                    NoticeNumber.newpm = 0;
                    noticeNumberIntent.putExtra("dowhat", "release_pm_number");
                    sendBroadcast(noticeNumberIntent);
                } else {
                    //追加记录
                    pmList.currentPage = newPMList.currentPage;
                    pmList.pageCount = newPMList.pageCount;
                    pmList.pms.addAll(newPMList.pms);
                }
            }
            // Removing the footer before deciding whether to add it again keeps it from being
            // added twice.
            m_lvMain.removeFooterView(vFooter);

            // A 200 that leaves no messages is treated as 400, so the empty tip can appear.
            if (code == HttpStatus.SC_OK && pmList.pms.size() < 1)
                code = HttpStatus.SC_BAD_REQUEST;

            if (code == HttpStatus.SC_OK) {
                adapterPMList.notifyDataSetChanged();
            } else if (code == HttpStatus.SC_BAD_REQUEST) {
                // The empty tip shows only on the first load or a refresh; a 400 while loading
                // more leaves the list as it was.
                if (isRefresh || isFirstLoading) {
                    adapterPMList.notifyDataSetChanged();
                    ((TextView) vFooter.findViewById(R.id.tvTips)).setText(R.string.tips_no_pmessage);
                    m_lvMain.addFooterView(vFooter);
                }
            } else if (code == 600) {
                Utils.showToast(PMListActivity.this, R.string.error_600, Toast.LENGTH_SHORT);
            }
            // Called last so that isRefresh and isFirstLoading, read above, still describe this
            // run.
            finishLoadList();
        }
    }

    /**
     * 私信消息广播
     */
    class CommentMyMBlogReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any ACTION_PM_NEW broadcast while the activity exists, even while paused, reloads
            // from the top. It is ignored if a load is already running.
            if (intent.getAction().equals("com.melrotix.home.action.ACTION_PM_NEW")) {
                //刷新
                m_lvMain.setRefreshing();
                m_lvMain.setSelection(0);
                reloadList();
            }
        }

    }
}
