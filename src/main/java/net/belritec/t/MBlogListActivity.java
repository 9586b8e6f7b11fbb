/*
 * Shows a scrollable, pull-to-refresh list of microblog posts of one list type and lets the user
 * open, reply to, forward, favorite or delete them. All loading goes through loadMBlogList, which
 * builds the request parameters and starts an MBlogListTask. That task's onPreExecute and
 * finishLoadMBlogList bracket each fetch by toggling taskMBlogListFree, so only one fetch runs at
 * a time. The shared mblogs list is filled from a cache on first load for some types, replaced on
 * refresh, or extended by later pages, and the adapter is pointed at it after each fetch. A
 * long-press stores itemPosition, which the operation dialog listener and DeleteMBlogTask then
 * read.
 */
package net.belritec.t;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.belritec.t.adapter.MBlogListAdapter;
import net.belritec.t.cache.DataCache;
import net.belritec.t.controller.Controller;
import net.belritec.t.data.param.CommentParam;
import net.belritec.t.data.param.MBlogDetailParam;
import net.belritec.t.data.param.MblogListToMblogDetail;
import net.belritec.t.data.param.NoticeNumber;
import net.belritec.t.datasource.MBlogListDataSource;
import net.belritec.t.models.Account;
import net.belritec.t.models.MBlog;
import net.belritec.t.models.MBlogList;
import net.belritec.t.task.MblogFavoriteTask;
import net.belritec.t.utils.AccountUtils;
import net.belritec.t.utils.ApiUtils.MBlogListType;
import net.belritec.t.utils.Constants;
import net.belritec.t.utils.Utils;
import net.belritec.t.view.PullToRefreshListView;
import net.belritec.t.view.PullToRefreshListView.OnRefreshListener;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MBlogListActivity extends BaseActivity implements OnItemClickListener,
    OnItemLongClickListener, OnScrollListener {

  public static final int DIALOG_MBLOG_OPERATION = 101;

  public static final int FROM_MBLOG_LIST = 201;

  /**
   * Passed with FROM_MBLOG_LIST to MblogFavoriteTask when the favorite entry of the operation
   * dialog is chosen.
   */
  public static final int OP_FAV_ADD = 101;

  /**
   * Guard for loadMBlogList: set false in onPreExecute and back to true in finishLoadMBlogList, so
   * calls made while a fetch is running are ignored.
   */
  private boolean taskMBlogListFree = true;

  /**
   * The list the adapter shows; null until the first load or cache read, reset to null by
   * clearData and by refreshes that fail with code 400 or 600.
   */
  public MBlogList mblogs = null;

  protected MBlogListType listType = MBlogListType.MBlogListTypeHome;

  private String uid = "";

  private String token = null;

  protected boolean isFirstLoading = true;

  private boolean isRefresh = false;

  /**
   * Index into mblogs.listMBlog (list position minus the header row) of the last long-pressed
   * post; read by the dialog listener and by DeleteMBlogTask when it removes the row.
   */
  public int itemPosition = 0;

  /**
   * When true, the title bar's right button is swapped for a progress indicator while a fetch
   * runs.
   */
  private boolean isRefreshRight = true;

  private boolean isAutoLoadMore = false;

  private boolean isAutoLogin = true;

  public PullToRefreshListView m_lvMain;

  private View vFooter;

  private ProgressBar m_pbMoreWait;

  private MBlogListAdapter adapterMBlogList;

  private MBlogListTask mblogListTask;

  private LinearLayout ll_deleteMbloging;

  private Button btnScrollTop;

  /**
   * Passed to the adapter; its handleMessage ignores every message.
   */
  protected Handler handler = new Handler() {

    @Override
    public void handleMessage(Message msg) {

    }
  };

  /**
   * Handles the long-press dialog; which is the index of the chosen entry in the item array picked
   * by onItemLongClick.
   */
  DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
    public void onClick(DialogInterface dialog, int which) {
      final MBlog mblog = mblogs.listMBlog.get(itemPosition);
      switch (which) {
      // 回复
        case 0:
          boolean isHuifu = false;
          // A post counts as a reply when roottid is non-empty and not "0"; that flag goes to
          // CommentParam together with roottid and tid.
          if (null != mblog.roottid && !TextUtils.isEmpty(mblog.roottid) && !mblog.roottid.equals("0")) {
            isHuifu = true;
          }
          CommentParam cp = new CommentParam(MBlogListActivity.this, mblog.roottid, mblog.tid, isHuifu);
          Utils.comment(MBlogListActivity.this, cp, false, null);
          break;
        // 转发
        case 1:
          Utils.forward(MBlogListActivity.this, mblog.tid, false, null);
          break;
        // 收藏
        case 2:
          MblogFavoriteTask task = new MblogFavoriteTask(MBlogListActivity.this, OP_FAV_ADD, FROM_MBLOG_LIST);
          task.execute(mblog.tid);
          break;
        // 查看用户信息
        case 3:
          Utils.showUserInfo(MBlogListActivity.this, mblog.uid);
          break;
        case 4:
          Intent intent=new Intent(MBlogListActivity.this,SettingBrowseModeActivity.class);
          startActivity(intent);
          break;
        // Delete asks for confirmation first; only the positive button starts DeleteMBlogTask for
        // this post's tid.
        case 5:
          AlertDialog.Builder builder = new AlertDialog.Builder(MBlogListActivity.this);
          builder.setTitle(R.string.attention);
          builder.setMessage(R.string.is_want_delete_mblog);
          builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              DeleteMBlogTask deleteMBlogTask = new DeleteMBlogTask();
              deleteMBlogTask.execute(mblog.tid);
            }
          });
          builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
          });
          builder.show();
          break;
        default:
          break;
      }
    }
  };

  private int moreResId = R.layout.more_list_item_view;

  /**
   * The subclass-adjustable hooks (setLayout, listType, isAutoLogin, moreResId) are read here, so
   * they must be set before this method's body runs.
   */
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setLayout();

    // uid starts as "", so parseInt throws and iUid stays 0. Unless uid already holds a positive
    // integer, the stored account supplies uid and token.
    int iUid = 0;
    try {
      iUid = Integer.parseInt(uid);
    } catch (NumberFormatException e) {

    }
    if (uid == null || TextUtils.isEmpty(uid) || iUid <= 0) {
      Account account = AccountUtils.get(MBlogListActivity.this, isAutoLogin);
      if (account != null) {
        uid = account.uid;
        token = account.token;
      }
    }
    ll_deleteMbloging = (LinearLayout) findViewById(R.id.ll_mblogList_middle_waiting);

    btnScrollTop = (Button) findViewById(R.id.btnScrollTop);
    btnScrollTop.setOnClickListener(this);
    adapterMBlogList = new MBlogListAdapter(this, handler, mblogs, listType);
    adapterMBlogList.setMoreResId(moreResId);
    m_lvMain = (PullToRefreshListView) findViewById(R.id.mblogListView);
    m_lvMain.setOnScrollListener(this);
    m_lvMain.setAdapter(adapterMBlogList);
    m_lvMain.setOnItemClickListener(this);
    m_lvMain.setOnItemLongClickListener(this);
    m_lvMain.setOnRefreshListener(new OnRefreshListener() {
      public void onRefresh() {
        reloadMBlogList();
      }
    });
    // vFooter is inflated after the first fetch starts, but the task's onPostExecute runs on the
    // UI thread only after onCreate returns, so the footer exists by the time it is used.
    loadMBlogList();
    vFooter = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
        R.layout.list_view_footer_tips, null);
  }

  public void clearData() {
    if (mblogs != null) {
      mblogs = null;
    }
  }

  /**
   * The scroll-top button jumps to position 1, the first post after the pull-to-refresh header,
   * and hides itself until the next scroll state change.
   */
  public void onClick(View v) {
    if (v == btnScrollTop) {
      m_lvMain.setSelection(1);
      btnScrollTop.setVisibility(View.GONE);
    } else {
      super.onClick(v);
    }

  }

  /**
   * Reapplies user preferences on every resume, so changes made in settings take effect when
   * returning: fast scroll (default off), auto load more (off), sound (on), browse mode (1) and
   * font size (15).
   */
  protected void onResume() {
    super.onResume();
    MobclickAgent.onResume(this);
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
    boolean faseScroll = sp.getBoolean("fast_scroll", false);
    m_lvMain.setFastScrollEnabled(faseScroll);
    m_lvMain.setFocusable(faseScroll);

    isAutoLoadMore = sp.getBoolean("auto_load_more", false);
    Constants.OPERATION_SOUND = sp.getBoolean("sound", true);
    int browseMode = sp.getInt("browse_mode", 1);
    adapterMBlogList.setBrowseMode(browseMode);

    float fontSize = sp.getFloat("mblog_font_size", 15);
    adapterMBlogList.setContentFontSize(fontSize);

    adapterMBlogList.notifyDataSetChanged();
  }

  protected boolean isLogin() {
    // Logged in means uid is non-empty and not "0".
    return uid != null && !TextUtils.isEmpty(uid) && !uid.equals("0");
  }

  protected void setAutoLogin(boolean autoLogin) {
    this.isAutoLogin = autoLogin;
  }

  /**
   * Only the home, comment-my, at-my and favorite lists have a cache name; every other type
   * returns null, which makes loadCache and saveCache do nothing.
   */
  protected String getCacheName() {
    String cacheName = null;
    if (listType == MBlogListType.MBlogListTypeHome) {
      cacheName = "home";
    } else if (listType == MBlogListType.MBlogListTypeCommentMy) {
      cacheName = "comment_my";
    } else if (listType == MBlogListType.MBlogListTypeAtMy) {
      cacheName = "at_my";
    } else if (listType == MBlogListType.MBlogListTypeMyFavorite) {
      cacheName = "fav";
    }
    return cacheName;
  }

  protected void loadCache() {
    String cacheName = getCacheName();
    if (cacheName != null && !TextUtils.isEmpty(cacheName)) {
      mblogs = (MBlogList) DataCache.getInstance(MBlogListActivity.this).load(cacheName);
    }
  }

  /**
   * ref is handed straight to DataCache.save; finishLoadMBlogList passes false after the first
   * load and true after a pull refresh.
   */
  protected void saveCache(boolean ref) {
    String cacheName = getCacheName();
    if (cacheName != null && !TextUtils.isEmpty(cacheName)) {
      DataCache.getInstance(MBlogListActivity.this).save(cacheName, mblogs, ref);
    }
  }

  public void setMoreResId(int resId) {
    this.moreResId = resId;
  }

  protected void setLayout() {
    super.setView(R.layout.mblog_list);
  }

  public int getMBlogListCount() {
    int count = 0;
    if (mblogs != null) {
      count = mblogs.listMBlog.size();
    }
    return count;
  }

  public void setMBlogListType(MBlogListType type) {
    listType = type;
  }

  public void setRefreshRight(boolean ref) {
    this.isRefreshRight = ref;
  }

  public void setUid(String uid) {
    this.uid = uid;
  }

  public void setToken(String token) {
    this.token = token;
  }

  /**
   * Parameters are combined in this order: otherParams, then p, then uid when it is non-empty.
   * isRefresh is stored on the activity so the background task and finishLoadMBlogList can read
   * it.
   */
  public void loadMBlogList(boolean isRefresh, List<NameValuePair> p) {
    if (taskMBlogListFree) {
      this.isRefresh = isRefresh;
      mblogListTask = new MBlogListTask();
      List<NameValuePair> getParams = new ArrayList<NameValuePair>();
      if (otherParams != null && otherParams.size() > 0) {
        getParams.addAll(otherParams);
      }
      if (p != null) {
        getParams.addAll(p);
      }
      if (uid != null && !TextUtils.isEmpty(uid)) {
        getParams.add(new BasicNameValuePair("uid", uid));
      }
      // execute runs onPreExecute synchronously, which clears taskMBlogListFree before this method
      // returns, so an immediate second call is skipped.
      mblogListTask.execute(getParams);
      doOther();
    }
  }

  public void loadMBlogList() {
    loadMBlogList(false, null);
  }

  public void reloadMBlogList() {
    loadMBlogList(true, null);
  }

  /**
   * Requests the page number stored in mblogs.page_next by the previous fetch.
   */
  public void loadMoreMBlogList() {
    List<NameValuePair> p = new ArrayList<NameValuePair>();
    p.add(new BasicNameValuePair("page", new StringBuilder(String.valueOf(mblogs.page_next))
        .toString()));
    loadMBlogList(false, p);
  }

  /**
   * Empty hook called right after each fetch is started; subclasses may add work here.
   */
  protected void doOther() {

  }

  protected void startLoadMBlogList() {
    if (isFirstLoading) {
      showWaitTips(R.string.loading);
    }
    if (isRefreshRight) {
      ly.rightButton.setVisibility(View.GONE);
      ly.progressButton.setVisibility(View.VISIBLE);
    }

    taskMBlogListFree = false;
  }

  /**
   * After the first load the result is cached with ref false; after a pull refresh the header is
   * reset and the cache saved with ref true. Both flags are cleared last so the next load can
   * start.
   */
  protected void finishLoadMBlogList() {
    if (isFirstLoading) {
      isFirstLoading = false;
      cancelWaitTips();
      saveCache(false);
    }
    if (isRefreshRight) {
      ly.rightButton.setVisibility(View.VISIBLE);
      ly.progressButton.setVisibility(View.GONE);
    }
    if (isRefresh) {
      m_lvMain.onRefreshComplete();
      saveCache(true);
    }
    isRefresh = false;
    taskMBlogListFree = true;
    closeMoreWaitProgress();
  }

  /**
   * The reference is dropped after hiding so the next loadMore looks up the progress bar in the
   * view it is given.
   */
  protected void closeMoreWaitProgress() {
    if (m_pbMoreWait != null) {
      m_pbMoreWait.setVisibility(View.GONE);
    }
    m_pbMoreWait = null;
  }

  protected void reload() {
    m_lvMain.setRefreshing();
    m_lvMain.setSelection(0);
    reloadMBlogList();
  }

  /**
   * Title bar event 1 opens the new-post screen; any other value reloads the list.
   */
  protected void handleTitleBarEvent(int paramInt) {
    if (paramInt == 1) {
      Utils.publishNewBlog(MBlogListActivity.this, false, null);
    } else {
      reload();
    }
  }

  /**
   * The fetch starts before the progress bar is shown; when view is null, as with auto load, no
   * spinner appears.
   */
  public void loadMore(View view) {
    loadMoreMBlogList();
    if (view != null) {
      m_pbMoreWait = (ProgressBar) view.findViewById(R.id.pbMoreWait);
      m_pbMoreWait.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Positions are shifted by one for the header row. With 20 posts, list position 21 becomes 20,
   * equal to the count, and loads more; list position 5 opens post index 4.
   */
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    if (getMBlogListCount() < 1) {
      return;
    }
    if (adapterView == m_lvMain) {
      position = position - 1;
      if (position == getMBlogListCount()) {
        loadMore(view);
      } else if (position >= 0) {
        // Guests are only warned on the hot and new lists; on other lists the tap is ignored
        // silently.
        if (!isLogin()) {
          if (listType == MBlogListType.MBlogListTypeHotComments
              || listType == MBlogListType.MBlogListTypeHotForwards
              || listType == MBlogListType.MBlogListTypeNew) {
            Utils.showToast(this, R.string.no_login, Toast.LENGTH_SHORT);
          }
          return;
        }
        MBlog mblog = mblogs.listMBlog.get(position);
        MBlog mblogParent = null;
        String roottid = mblog.roottid;
        String parent_id = "";
        if (listType == MBlogListType.MBlogListTypeComment) {
          parent_id = mblog.parent_id;
        }
        if (mblog.root_topic != null) {
          mblogParent = mblog.root_topic;
        }
        // The tapped index is stored globally for the detail screen before it opens.
        MblogListToMblogDetail.whichPosition=position;
        Utils.showMBlogDetail(MBlogListActivity.this, new MBlogDetailParam(mblog, mblogParent),
            false, null);
      }
    }
  }

  /**
   * Position 0 and positions past the post count fall through and return false; all handled cases
   * return true to consume the press.
   */
  public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
    if (!isLogin()) {
      if (listType == MBlogListType.MBlogListTypeHotComments
          || listType == MBlogListType.MBlogListTypeHotForwards
          || listType == MBlogListType.MBlogListTypeNew) {
        Utils.showToast(this, R.string.no_login, Toast.LENGTH_SHORT);
      }
      return true;
    }
    if (getMBlogListCount() < 1) {
      return true;
    }
    // position 0 is the pull-to-refresh header
    if (adapterView == m_lvMain && position >= 1 && position <= getMBlogListCount()) {
      itemPosition = position - 1;
      String currentUid = mblogs.listMBlog.get(itemPosition).uid;
      Context c;
      // When hosted inside a parent activity, the dialog is built on the parent's context.
      if (getParent() != null) {
        c = getParent();
      } else {
        c = this;
      }
      AlertDialog.Builder builder = new AlertDialog.Builder(c);
      builder.setTitle(R.string.menu_weibo_operation);
      // Other users' posts get mblog_choose unless the role is admin; own posts and admins get
      // my_mblog_choose.
      if (!currentUid.equals(uid) && !Constants.ROLE_TYPE.equals("admin")) {
        builder.setItems(R.array.mblog_choose, listener);
      } else {
        builder.setItems(R.array.my_mblog_choose, listener);
      }
      builder.show();
      return true;
    }
    return false;
  }

  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
      int totalItemCount) {
    // Auto load needs the preference on and more than 20 rows, header and footer included.
    // Example: first 15, visible 6, total 21 gives 21 - 21 = 0, so the next page is requested;
    // repeats while a fetch runs are dropped by loadMBlogList.
    if (isAutoLoadMore && totalItemCount > 20) {
      int currentItemCount = firstVisibleItem + visibleItemCount;
      if (totalItemCount - currentItemCount == 0) {
        View v = adapterMBlogList.viewMore;
        loadMore(v);
      }
    }

  }

  /**
   * Any change of scroll state shows the scroll-top button again.
   */
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    if (!btnScrollTop.isShown()) {
      btnScrollTop.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Deletes one post by tid on a worker thread while the middle waiting layout is shown; only
   * status 200 removes the row at itemPosition from the adapter.
   */
  class DeleteMBlogTask extends AsyncTask<String, Void, Integer> {

    @Override
    protected Integer doInBackground(String... params) {
      String tid = params[0];
      int code = Controller.getInstance(MBlogListActivity.this).deleteMBlog(tid);
      return code;
    }

    @Override
    protected void onPostExecute(Integer ret) {
      if (ret == 200) {
        Utils.showToast(MBlogListActivity.this, R.string.delete_mblog_success, Toast.LENGTH_SHORT);
        adapterMBlogList.deleteItem(itemPosition);
        adapterMBlogList.notifyDataSetChanged();
      } else {
        Utils.showToast(MBlogListActivity.this, R.string.delete_mblog_fail, Toast.LENGTH_SHORT);
      }
      ll_deleteMbloging.setVisibility(View.GONE);
    }

    @Override
    protected void onPreExecute() {
      ll_deleteMbloging.setVisibility(View.VISIBLE);
    }

  }

  /**
   * Fetches one page of posts. doInBackground works on a worker thread, and onPostExecute applies
   * the result on the UI thread.
   */
  class MBlogListTask extends AsyncTask<List<NameValuePair>, Void, Integer> {

    /**
     * Holds a further page fetched in the background; onPostExecute appends it to mblogs on the UI
     * thread.
     */
    private MBlogList pendingMore = null;

    @Override
    protected Integer doInBackground(List<NameValuePair>... params) {
      List<NameValuePair> getData = null;
      if (params.length > 0) {
        getData = params[0];
      }
      int code = 0;
      boolean isLock = false;
      // On the very first load, the at-my and comment-my lists read the cache only when their
      // unread counter is zero. A non-empty cached list is reported as code 200 and skips the
      // network fetch.
      if (isFirstLoading && mblogs == null) {
        if (listType == MBlogListType.MBlogListTypeAtMy) {
          if (NoticeNumber.at_new <= 0) {
            loadCache();
          } else {
            isLock = true;
          }
        } else if (listType == MBlogListType.MBlogListTypeCommentMy) {
          if (NoticeNumber.comment_new <= 0) {
            loadCache();
          } else {
            isLock = true;
          }
        }
        if (mblogs != null && mblogs.listMBlog.size() > 0) {
          isLock = true;
          code = 200;
        }
      }
      synchronized (this) {
        if (!isLock) {
          MBlogListDataSource dataSource = Controller.getInstance(MBlogListActivity.this)
              .getMBlogList(listType, getData);
          code = dataSource.code;
          if (code == 200) {
            // An empty or absent list, or a refresh, replaces mblogs outright. Any other success
            // is treated as a next page and deferred to pendingMore.
            if (mblogs == null || mblogs.listMBlog.size() < 1 || isRefresh) {
              mblogs = null;
              mblogs = dataSource.mblogs;
              // After fresh at-my or comment-my data arrives, the matching unread counter is
              // zeroed and a NOTICE broadcast tells listeners which number to clear.
              Intent intent = new Intent("net.belritec.t.action.NOTICE");
              if (listType == MBlogListType.MBlogListTypeAtMy) {
                NoticeNumber.at_new = 0;
                intent.putExtra("dowhat", "release_atmy_number");
                sendBroadcast(intent);
              } else if (listType == MBlogListType.MBlogListTypeCommentMy) {
                NoticeNumber.comment_new = 0;
                intent.putExtra("dowhat", "release_commentmy_number");
                sendBroadcast(intent);
              }
            } else {
              pendingMore = dataSource.mblogs;
            }
          } else if (code == 400) {
            if (isRefresh) {
              mblogs = null;
            }
          } else if (code == 600) {
            if (isRefresh) {
              mblogs = null;
            }
          }
        }
      }
      return code;
    }

    @Override
    protected void onCancelled() {
      // Cancellation still runs the cleanup so taskMBlogListFree returns to true.
      finishLoadMBlogList();
    }

    @Override
    protected void onPostExecute(Integer ret) {
      int code = ret;
      // Merging a page appends posts and parent posts and takes over the new page counters, so the
      // next loadMoreMBlogList asks for the following page.
      if (pendingMore != null && mblogs != null) {
        mblogs.page_next = pendingMore.page_next;
        mblogs.page = pendingMore.page;
        mblogs.iTotalNum = pendingMore.iTotalNum;
        mblogs.listMBlog.addAll(pendingMore.listMBlog);
        mblogs.listParentMBlog.putAll(pendingMore.listParentMBlog);
      }
      pendingMore = null;
      m_lvMain.removeFooterView(vFooter);
      // A successful fetch with no posts is handled like code 400, the empty-list case.
      if (code == 200 && mblogs.listMBlog.size() < 1) {
        code = 400;
      }
      Log.i("info", "code" + code);
      if (code == 200) {
        adapterMBlogList.setMBlogList(mblogs);
        adapterMBlogList.notifyDataSetChanged();
      } else if (code == 400) {
        // The empty-list footer is only shown after a refresh or the first load, with text chosen
        // by list type; an empty further page changes nothing.
        if (isRefresh || isFirstLoading) {
          adapterMBlogList.setMBlogList(mblogs);
          adapterMBlogList.notifyDataSetChanged();
          TextView tvTips = (TextView) vFooter.findViewById(R.id.tvTips);
          int resId = R.string.tips_no_mblog;
          if (listType == MBlogListType.MBlogListTypeComment) {
            resId = R.string.tips_no_comment;
          } else if (listType == MBlogListType.MBlogListTypeSearch) {
            resId = R.string.tips_mblog_search_empty;
          }
          tvTips.setText(resId);
          m_lvMain.addFooterView(vFooter);
        }
      } else if (code == 600) {
        Utils.showToast(MBlogListActivity.this, R.string.error_600, Toast.LENGTH_SHORT);
      } else if (code == 12) {
        Utils.showToast(MBlogListActivity.this, R.string.ip_is_invalid, Toast.LENGTH_LONG);
      } else if (code == 13) {
        // Code 13 sends the user to SwitchUserActivity and finishes this activity, skipping
        // finishLoadMBlogList.
        Utils.showToast(MBlogListActivity.this, R.string.token_failure, Toast.LENGTH_SHORT);
        Intent intent = new Intent(MBlogListActivity.this, SwitchUserActivity.class);
        MBlogListActivity.this.startActivity(intent);
        MBlogListActivity.this.finish();
      }
      if (code != 13) {
        finishLoadMBlogList();
      }
    }

    @Override
    protected void onPreExecute() {
      startLoadMBlogList();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
  }

}
