/*
 * Feeds an Android ListView from an MBlogList: one row per post, plus a trailing 'more' row when
 * the list reports a further page. getCount recomputes the cached post count that getItem and
 * getItemViewType then use, so the list must call getCount before asking for items or types.
 * getView inflates or recycles a row and caches its child views in a holder kept as the row's tag.
 * It then fills the row from the post: avatar, pictures, relative time, highlighted text, the
 * quoted forwarded post, source channel and the like, comment and forward controls. Display
 * settings come from shared preferences at construction and can be changed later through the
 * setters.
 */
package net.belritec.t.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.belritec.t.R;
import net.belritec.t.data.param.MBlogDetailParam;
import net.belritec.t.data.param.MblogListToMblogDetail;
import net.belritec.t.models.Channel;
import net.belritec.t.models.MBlog;
import net.belritec.t.models.MBlogList;
import net.belritec.t.task.DigMblogAsyncTask;
import net.belritec.t.utils.AccountUtils;
import net.belritec.t.utils.ApiUtils;
import net.belritec.t.utils.MBlogHelper;
import net.belritec.t.utils.Utils;
import net.belritec.t.view.TextViewFixTouchConsume;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MBlogListAdapter extends BaseAdapter {

	private Context context;
	private MBlogList mblogs;
	private MBlog mblog = null;
	/**
	 * Row type codes returned by getItemViewType; they must stay within 0 to VIEW_TYPE-1, because
	 * the list keeps a separate recycle pool per type so a post row is never handed back as a
	 * 'more' row.
	 */
	private final int TYPE_MBLOG_ITEM = 0;
	private final int TYPE_MORE_ITEM = 1;
	private final int VIEW_TYPE = 2;
	/**
	 * Number of posts as last seen by getCount; the position equal to it is the 'more' row, and
	 * getItem returns null at or past it.
	 */
	private int m_listCount = 0;
	/**
	 * Read from the 'browse_mode' preference, default 1. In getView, 1 shows post pictures, 3
	 * hides the avatar and VIP badge, and any other value shows avatars without pictures.
	 */
	private int browseMode;// 查看模式，有图、无图、文字
	/**
	 * Text size applied to both the post text and the quoted post text, read from
	 * 'mblog_font_size' with a default of 15.
	 */
	private float fontSizeContent;// 字体大小
	protected ApiUtils.MBlogListType listType = ApiUtils.MBlogListType.MBlogListTypeHome;

	/**
	 * Placeholders decoded once in the constructor and shared by every row while pictures and
	 * avatars load.
	 */
	private Bitmap loadbitmapDefault;
	private Bitmap headbitmapDefault;
	/**
	 * Handed to the image loading helpers together with each target view.
	 */
	private Handler handler;
	/**
	 * Layout inflated for the 'more' row; it must contain tvMore and pbMoreWait, since getView
	 * looks both up and hides the progress bar on rebind.
	 */
	private int moreResId = R.layout.more_list_item_view;

	public MBlogListAdapter(Context context, Handler handler,
			MBlogList mblogdatas, ApiUtils.MBlogListType listType2) {
		// 初始化参数
		this.context = context;
		this.handler = handler;
		this.mblogs = mblogdatas;
		this.listType = listType2;

		// Both settings are read only here; later preference changes reach the adapter only
		// through setBrowseMode and setContentFontSize.
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this.context);
		browseMode = settings.getInt("browse_mode", 1);
		fontSizeContent = settings.getFloat("mblog_font_size", 15);

		loadbitmapDefault = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.default_pic);
		headbitmapDefault = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.portrait);
	}

	/**
	 * Prints the current time twice, once formatted and once assembled from Calendar fields;
	 * Calendar.MONTH counts from 0, so the second line shows a month one lower than the first.
	 */
	public static void main(String[] args) {
		// 这是转化成要显示的时间格式
		Date d = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		System.out.println(sdf.format(d));
		Calendar a = Calendar.getInstance();
		int c = a.get(Calendar.YEAR);
		int m = a.get(Calendar.MONTH);
		int f = a.get(Calendar.DATE);
		int h = a.get(Calendar.HOUR_OF_DAY);
		int s = a.get(Calendar.MINUTE);
		int r = a.get(Calendar.SECOND);
		System.out.println(c + "/" + m + "/" + f + " " + h + ":" + s + ":" + r);
	}

	/**
	 * None of the setters notify the list, so rows already on screen keep their old look until the
	 * list rebinds them, for example after notifyDataSetChanged.
	 */
	public void setContentFontSize(float size) {
		this.fontSizeContent = size;
	}

	public void setBrowseMode(int mode) {
		this.browseMode = mode;
	}

	/**
	 * Replaces the data source by reference; getCount picks up the new size the next time it runs.
	 */
	public void setMBlogList(MBlogList mBlogs) {
		this.mblogs = mBlogs;

	}

	/**
	 * The int argument selects List.remove(int), so this removes by row position, not by post id;
	 * an index out of range throws IndexOutOfBoundsException.
	 */
	public void deleteItem(int id) {
		mblogs.listMBlog.remove(id);
	}

	public void setListType(ApiUtils.MBlogListType listType2) {
		this.listType = listType2;
	}

	public void setMoreResId(int resId) {
		this.moreResId = resId;
	}

	/**
	 * Also refreshes m_listCount as a side effect. Example: 20 posts with page 1 and page_next 2
	 * give 21 rows, row 20 being 'more'; if page_next equals page, no 'more' row is added, and a
	 * null list or an empty one yields 0.
	 */
	@Override
	public int getCount() {
		// +1为显示“更多”
		int count = 0;
		if (mblogs != null) {
			m_listCount = mblogs.listMBlog.size();
			if (m_listCount > 0) {
				count = mblogs.page_next > mblogs.page ? (m_listCount + 1)
						: m_listCount;// 有更多页，+1显示“更多”
			}
		}
		return count;
	}

	/**
	 * Returns null for the 'more' position and anything past the cached count, so callers must
	 * check before dereferencing.
	 */
	@Override
	public MBlog getItem(int arg) {// 注意最后一个为 更多，需要单独处理
		MBlog curBlog = null;
		if (arg < m_listCount) {
			curBlog = mblogs.listMBlog.get(arg);
		}
		return curBlog;
	}
	// 取得转发的内容
	
	public MBlog getForwardMBlog(String id){
		// Looks the id up in the list's parent-post map; a null or empty map, or a missing key,
		// gives null.
		if (mblogs.listParentMBlog!=null&&mblogs.listParentMBlog.size()>0) {
			if (mblogs.listParentMBlog.containsKey(id)) {
				 final MBlog temp = mblogs.listParentMBlog.get(id);
			     return temp;
			}
		}
		return null;
		 
	}

	/**
	 * The row position doubles as the id, so ids change when rows are inserted or deleted.
	 */
	@Override
	public long getItemId(int arg) {
		return arg;
	}

	/**
	 * Only the position equal to m_listCount is the 'more' row, so the type depends on getCount
	 * having run for the current data.
	 */
	@Override
	public int getItemViewType(int position) {
		int viewType = TYPE_MBLOG_ITEM;
		if (position == m_listCount) {
			viewType = TYPE_MORE_ITEM;
		}
		return viewType;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE;
	}

	/**
	 * Works in two passes. If no recycled view is given, it inflates the layout for the row type
	 * and builds its holder; it then binds the current post into the holder. A newly inflated
	 * 'more' row returns straight away and skips the binding pass.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MBlog blog = getItem(position);
		int type = getItemViewType(position);

		if (convertView == null) {
			switch (type) {
			case TYPE_MBLOG_ITEM:
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.mblog_item_view, null);
				// Each child view is looked up once here and kept in the holder, which is stored
				// as the row's tag so recycled rows skip findViewById.
				final MBlogViewHolder viewHolder = new MBlogViewHolder();
				viewHolder.tvIsLongText = (TextView) convertView
						.findViewById(R.id.tv_isLongText);
				viewHolder.tvRootIsLongText = (TextView) convertView
						.findViewById(R.id.tv_rootIsLongText);
				viewHolder.tvNick = (TextView) convertView
						.findViewById(R.id.tvNick);

				viewHolder.ivImageIcon = (ImageView) convertView
						.findViewById(R.id.ivImageIcon);
				viewHolder.tvTime = (TextView) convertView
						.findViewById(R.id.tvTime);
				viewHolder.tvContent = (TextView) convertView
						.findViewById(R.id.tvContent);

				viewHolder.tvMblogImageTips = (TextView) convertView
						.findViewById(R.id.tvMblogImageTips);
				viewHolder.ivMblog = (ImageView) convertView
						.findViewById(R.id.ivMblog);
				viewHolder.rlMblogImage = (RelativeLayout) convertView
						.findViewById(R.id.rlMBlogImage);

				viewHolder.rlForward = (RelativeLayout) convertView
						.findViewById(R.id.rlForward);
				viewHolder.tvForwardContent = (TextView) convertView
						.findViewById(R.id.tvForwardContent);

				viewHolder.rlForwardMBlogImage = (RelativeLayout) convertView
						.findViewById(R.id.rlForwardMBlogImage);
				viewHolder.tvForwardMBlogImageTips = (TextView) convertView
						.findViewById(R.id.tvForwardMBlogImageTips);
				viewHolder.ivForwardMBlog = (ImageView) convertView
						.findViewById(R.id.ivForwardMBlog);
				viewHolder.ivForwardNums = (ImageView) convertView
						.findViewById(R.id.ivForwardMBlog);
				viewHolder.rlFrom = (RelativeLayout) convertView
						.findViewById(R.id.rlFrom);
				viewHolder.tvMBlogFrom = (TextView) convertView
						.findViewById(R.id.tvMBlogFrom);
				viewHolder.ll_fromChannel = (LinearLayout) convertView
						.findViewById(R.id.ll_fromChannel);
				viewHolder.tv_whichChannel = (TextView) convertView
						.findViewById(R.id.tv_whichChannel);
				viewHolder.tvCommentNums = (TextView) convertView
						.findViewById(R.id.tvCommentNums);
				viewHolder.ivCommentNums = (ImageView) convertView
						.findViewById(R.id.ivCommentNums);
				viewHolder.tvForwardNums = (TextView) convertView
						.findViewById(R.id.tvForwardNums);
				viewHolder.ivForwardNums = (ImageView) convertView
						.findViewById(R.id.ivForwardNums);
				viewHolder.tvDigNums = (TextView) convertView
						.findViewById(R.id.tvDigNums);
				viewHolder.ivDigNums = (ImageView) convertView
						.findViewById(R.id.ivDigNums);
				// The avatar and VIP badge sit inside an included layout, so they are searched for
				// within it rather than in the whole row.
				viewHolder.include_faceAndVip = (View) convertView
						.findViewById(R.id.include_faceAndVip);
				viewHolder.ivVipPic = (ImageView) viewHolder.include_faceAndVip
						.findViewById(R.id.ivVipPic);
				viewHolder.ivAuthor = (ImageView) viewHolder.include_faceAndVip
						.findViewById(R.id.ivAuthor);

				viewHolder.rlDig = (RelativeLayout) convertView
						.findViewById(R.id.rl_dig);
				viewHolder.ivDig = (ImageView) convertView
						.findViewById(R.id.iv_isDig);
				viewHolder.tvDigNum = (TextView) convertView
						.findViewById(R.id.tv_mblogDetailDigNum);
				// Each row gets its own animation instance for the '+1' marker that the like tap
				// plays.
				viewHolder.animation = AnimationUtils.loadAnimation(context,
						R.anim.dig_num_add_one);
				viewHolder.tv_digNumAddOne = (TextView) convertView
						.findViewById(R.id.tv_addOneDigAda);

				viewHolder.rlCom = (RelativeLayout) convertView
						.findViewById(R.id.rl_Com);
				viewHolder.ivCom = (ImageView) convertView
						.findViewById(R.id.iv_isCom);
				viewHolder.tvComNum = (TextView) convertView
						.findViewById(R.id.tv_mblogDetailComNum);
				viewHolder.rlRec = (RelativeLayout) convertView
						.findViewById(R.id.rl_Rec);
				viewHolder.ivRec = (ImageView) convertView
						.findViewById(R.id.iv_isRec);
				viewHolder.tvRecNum = (TextView) convertView
						.findViewById(R.id.tv_mblogDetailRecNum);

				convertView.setTag(viewHolder);
				break;
			case TYPE_MORE_ITEM:
				inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(moreResId, null);
				MoreItemViewHolder moreItemViewholder = new MoreItemViewHolder();
				moreItemViewholder.tvMore = (TextView) convertView
						.findViewById(R.id.tvMore);
				moreItemViewholder.pbMoreWait = (ProgressBar) convertView
						.findViewById(R.id.pbMoreWait);

				convertView.setTag(moreItemViewholder);

				// The 'more' row most recently inflated or rebound is exposed through viewMore to
				// code outside the adapter.
				this.viewMore = convertView;
				return convertView;
			}
		}
		final MBlogViewHolder viewHolder;
		switch (type) {
		case TYPE_MBLOG_ITEM:
			viewHolder = (MBlogViewHolder) convertView.getTag();

			// The listeners below read their post from view tags set on every bind, not from a
			// captured variable, so a recycled row acts on the post it currently shows.
			viewHolder.rlDig.setTag(getItem(position));
			viewHolder.rlDig.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Liking is refused for the signed-in account's own posts; the uid comparison
					// needs AccountUtils.account to be set.
					if (((MBlog) arg0.getTag()).uid
							.equals(AccountUtils.account.uid)) {
						Utils.showToast(context,
								R.string.can_not_dig_owm_mblog, Toast.LENGTH_SHORT);
					} else {
						// Whether this row was already liked is inferred from the label, which
						// shows the stored count (or a word when that count is 0) until a tap
						// changes it to count+1. Example: digcounts 5 shows '5'; a tap sets '6'
						// and starts the request; a second tap sees '6' differ from '5' and only
						// shows the toast. Rebinding resets the label from digcounts.
						if (!viewHolder.tvDigNum.getText().toString()
								.equals("赞")
								&& !("" + ((MBlog) arg0.getTag()).digcounts)
										.equals(viewHolder.tvDigNum.getText()
												.toString())) {
							Utils.showToast(context, R.string.diged_mblog,
									Toast.LENGTH_SHORT);
						}else {
							Utils.Shake(context, viewHolder.rlDig, true);
							viewHolder.tvDigNum
									.setText(""
											+ (((MBlog) arg0.getTag()).digcounts + 1));
							viewHolder.tv_digNumAddOne
									.setVisibility(View.VISIBLE);
							viewHolder.tv_digNumAddOne
									.startAnimation(viewHolder.animation);
							// The label is bumped and the '+1' marker shown before the request
							// starts, so feedback is immediate; the marker is hidden again after
							// one second.
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {

									viewHolder.tv_digNumAddOne
											.setVisibility(View.GONE);
								}
							}, 1000L);
							DigMblogAsyncTask mdigAsyncTask = new DigMblogAsyncTask(
									context, viewHolder.rlDig, viewHolder.ivDig,
									viewHolder.tvDigNum,
									viewHolder.tv_digNumAddOne,
									viewHolder.animation, (MBlog) arg0.getTag());
							// The task receives the same views and post, and is started with the
							// action string and the post's tid as its two parameters.
							mdigAsyncTask.execute("ADD_DIG", ((MBlog) arg0
									.getTag()).tid);

							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {

									viewHolder.tv_digNumAddOne
											.setVisibility(View.GONE);
								}
							}, 1000L);

						}

					}

				}
			});
			viewHolder.rlRec.setTag(getItem(position));
			viewHolder.rlRec.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// When qid is set from outside, the forward call gets true and that id;
					// otherwise it gets false and null.
					if (qid != null) {
						Utils.forward(context, ((MBlog) v.getTag()).tid, true,
								qid);
					} else {
						Utils.forward(context, ((MBlog) v.getTag()).tid, false,
								null);
					}

				}
			});
			// Two keyed tags carry the post and its row position, because the comment listener
			// needs both.
			viewHolder.rlCom.setTag(R.integer.commblog, getItem(position));
			viewHolder.rlCom.setTag(R.integer.compositon, position);
			viewHolder.rlCom.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					MBlog blog = (MBlog) v.getTag(R.integer.commblog);
					int num = (Integer) v.getTag(R.integer.compositon);
					final MBlog commentBlog;
					// The forwarded original, if there is one, goes to the detail screen together
					// with the post; otherwise it is null.
					if (blog.root_topic != null) {
						commentBlog = blog.root_topic;
					} else {
						commentBlog = null;
					}
					// The detail screen is given a position one less than this row's. Example: row
					// 3 stores 2 in MblogListToMblogDetail.whichPosition, a static field, so the
					// value persists after this call.
					int commentNum = num - 1;

					MblogListToMblogDetail.whichPosition = commentNum;
					Utils.showMBlogDetail(context, new MBlogDetailParam(blog,
							commentBlog), false, null);

				}
			});

			// A zero count shows a word instead of 0; the like check above relies on this same
			// rule.
			if (blog.digcounts == 0) {
				viewHolder.tvDigNum.setText("赞");
			} else {
				viewHolder.tvDigNum.setText("" + blog.digcounts);
			}

			// Mode 3 hides the author picture and badge; any other mode loads the avatar and tags
			// it with the uid whose profile a tap opens.
			if (browseMode == 3) {
				viewHolder.ivAuthor.setVisibility(View.GONE);
				viewHolder.ivVipPic.setVisibility(View.GONE);
			} else {
				Utils.setSmallHeadImage(context, blog.face, blog.face,
						viewHolder.ivAuthor, handler, headbitmapDefault);
				// 设置设tag为uid
				viewHolder.ivAuthor.setTag(blog.uid);
				viewHolder.ivAuthor.setVisibility(View.VISIBLE);
				viewHolder.ivAuthor.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String id = (String) v.getTag();
						Utils.showUserInfo(context, id);
					}
				});
				// 设置vip图标
				String vip_url = blog.vip_pic;
				// A null VIP picture url hides the badge; because rows are recycled, each branch
				// sets visibility explicitly.
				if (vip_url == null) {
					viewHolder.ivVipPic.setVisibility(View.GONE);
				} else {
					Utils.setVipImage(context, vip_url, vip_url,
							viewHolder.ivVipPic, handler);
					viewHolder.ivVipPic.setVisibility(View.VISIBLE);
				}
			}

			viewHolder.tvNick.setText(blog.nick);

			// Pictures appear only in mode 1 and only when the post has at least one; every other
			// case hides all picture views so a recycled row does not keep an earlier post's
			// image.
			if (browseMode == 1 && blog.image_list != null
					&& blog.image_list.size() > 0) {
				viewHolder.ivImageIcon.setVisibility(View.VISIBLE);
				viewHolder.rlMblogImage.setVisibility(View.VISIBLE);
				viewHolder.ivMblog.setVisibility(View.VISIBLE);
				int num = blog.image_list.size();
				// The count badge appears only for two or more pictures. Example: 3 pictures show
				// '3' over the thumbnail; 1 picture shows no badge.
				if (num > 1) {
					viewHolder.tvMblogImageTips.setText("" + num);
					viewHolder.tvMblogImageTips.setVisibility(View.VISIBLE);
				} else {
					viewHolder.tvMblogImageTips.setVisibility(View.GONE);
				}

				// 显示微博图片
				String url = MBlogHelper.getFirstMBlogImageUrl(
						blog.image_list, 101); // 取得其中一张图片，小图
				// The thumbnail is the first picture's url for size code 101, loaded with the
				// default bitmap as placeholder.
				Utils.setSmallPhoto(context, url, url, viewHolder.ivMblog,
						handler, loadbitmapDefault);

				// 设置图片点击事件
				// 设置小图
				ArrayList<String> listUrl = MBlogHelper.getMBlogImageUrlList(
						blog.image_list, 101);
				ArrayList<String> listUrl1 = MBlogHelper.getMBlogImageUrlList(
						blog.image_list, 102);
				// Both url lists ride on the view as keyed tags, so the click handler opens the
				// viewer with the 102 list first and the 101 list second.
				viewHolder.ivMblog.setTag(R.id.tag_small, listUrl);
				viewHolder.ivMblog.setTag(R.id.tag_middle, listUrl1); // 记下中图

				viewHolder.ivMblog.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						@SuppressWarnings("unchecked")
						ArrayList<String> urls1 = (ArrayList<String>) v
								.getTag(R.id.tag_middle);
						@SuppressWarnings("unchecked")
						ArrayList<String> urls = (ArrayList<String>) v.getTag(R.id.tag_small);
						Utils.showInImageViewer(MBlogListAdapter.this.context,
								urls1, urls);
					}
				});

			} else {
				viewHolder.ivImageIcon.setVisibility(View.GONE);
				viewHolder.rlMblogImage.setVisibility(View.GONE);
				viewHolder.ivMblog.setVisibility(View.GONE);
				viewHolder.tvMblogImageTips.setVisibility(View.GONE);
			}
			// 设置文本，粉红色的时间
			String s = Utils.formatDate(blog.addtime, this.context);
			// The formatted date and the default time colour are set first; the comparison below
			// may replace the text or the colour, and any case it does not match keeps these.
			viewHolder.tvTime
					.setTextColor(context.getResources().getColorStateList(
							R.color.time));
			viewHolder.tvTime.setText(s);

			/* 微博发布时间及距今的毫秒数 */
			Long time = new Long(blog.addtime);
			// Age of the post in milliseconds; addtime is subtracted from
			// System.currentTimeMillis, so it must also be in milliseconds.
			Long timeLong = (long) (Long.valueOf(System.currentTimeMillis()) - time);

			// 将数据变成秒
			String timestamp = Long.toString(time / 1000);
			// The post time is cut down to whole seconds and formatted so that fixed character
			// positions hold each field: year at 0–3, month at 5–6, day at 8–9, hour at 11–12 and
			// minute at 14–15. Each field is zero-padded, which the substring calls rely on.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");
			// 取得微博时间
			long ltimestamp = Long.valueOf(timestamp);
			Date date = new Date(ltimestamp * 1000);
			String dateStr1 = sdf.format(date);
			String mblogMonth = dateStr1.substring(5).substring(0, 2);
			String mblogDate = dateStr1.substring(8).substring(0, 2);
			System.out.println("时间是：" + mblogDate + "号");
			// 微博发布的年份
			String mblogYear = dateStr1.substring(0, 4);
			String mblogHours = dateStr1.substring(11).substring(0, 2);
			String mblogMinius = dateStr1.substring(14).substring(0, 2);
			/**
			 * 获取当前系统的年月日时间
			 */
			Date d1 = new Date();
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			String dataBefore = sdf1.format(d1);
			// A fresh Calendar gives the current date in the default time zone, the same one
			// SimpleDateFormat used above, so both sides are compared in local time; MONTH counts
			// from 0, hence the +1.
			Calendar a = Calendar.getInstance();// 这样每次重新获取系统时间
			// 获取当前系统的年
			int c = a.get(Calendar.YEAR);
			// 获取当前系统的月
			int m = a.get(Calendar.MONTH) + 1;
			// 获取当前系统的日
			int f = a.get(Calendar.DATE);
			// 获取当前系统的时
			int h = a.get(Calendar.HOUR_OF_DAY);

			String times = Integer.toString(f);
			// mtime is today's day of month minus the post's. Example: today the 12th and a post
			// on the 11th give 1. A post from another month or year is forced to -1, so no 'today'
			// or 'yesterday' label is picked across a month boundary.
			int mtime = Integer.parseInt(times)
					- Integer.valueOf(mblogDate);
			// 日差只在同年同月时有意义
			if (c != Integer.valueOf(mblogYear) || m != Integer.valueOf(mblogMonth)) {
				mtime = -1;
			}
			/**
			 * 比较系统时间与微博发布时间，得出判断标准
			 */
			if (timeLong > 1000 * 60 && timeLong <= 1000 * 60 * 30) {
				// The branches are tried in order. A post older than one minute and at most 30
				// minutes old gets the highlight colour and keeps the formatted text. Older
				// same-day posts show 'today HH:mm', and day differences of 1 and 2 show
				// 'yesterday' and 'the day before'. Anything else, including posts up to one
				// minute old, keeps the formatted text in the default colour.
				ColorStateList blue = context.getResources()
						.getColorStateList(R.color.highlight_time);
				viewHolder.tvTime.setTextColor(blue);
			} else if (mtime == 0 && timeLong > 1000 * 60 * 30) {
				viewHolder.tvTime.setText("今天" + " " + mblogHours + ":"
						+ mblogMinius);
			} else if (mtime == 1) {
				viewHolder.tvTime.setText("昨天" + " " + mblogHours + ":"
						+ mblogMinius);
			} else if (mtime == 2) {
				viewHolder.tvTime.setText("前天" + " " + mblogHours + ":"
						+ mblogMinius);
			} else if (c - Integer.valueOf(mblogYear) == 1) {
				// Only the year difference is checked here. Example: in January, a post from
				// December of the previous year has mtime -1, lands here and shows its month and
				// day.
				viewHolder.tvTime.setText("去年" + mblogMonth + "月" + mblogDate
						+ "日" + " " + mblogHours + ":" + mblogMinius);
			}
			else {
				ColorStateList pink = context.getResources()
						.getColorStateList(R.color.time);
				viewHolder.tvTime.setTextColor(pink);
			}

			// In a comment list the text is prefixed with the reply label and the replied-to
			// user's name, giving label + 'name : ' + text.
			String content = blog.raw_content;
			if (listType == ApiUtils.MBlogListType.MBlogListTypeComment) {
				content = context.getString(R.string.reply) + blog.tousername
						+ " : " + content;
			}

			// 替换emo、链接等内容为带链接的内容
			Spannable sp = MBlogHelper.getInstance(this.context)
					.highlightContent(content);

			// The movement method makes the link spans clickable; focusable is switched off last
			// so the text view does not take focus away from the list row.
			viewHolder.tvContent.setText(sp);
			viewHolder.tvContent.setTextSize(this.fontSizeContent);
			viewHolder.tvContent.setLinkTextColor(context.getResources()
					.getColor(R.color.mblog_link));
			viewHolder.tvContent
					.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod
							.getInstance());
			viewHolder.tvContent.setHighlightColor(context.getResources()
					.getColor(R.color.transparent));
			viewHolder.tvContent.setFocusable(false);
			// 长微博标识
			if (blog.longtextid > 0) {
				viewHolder.tvIsLongText.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tvIsLongText.setVisibility(View.GONE);
			}

			// 转发
			String forwardid = blog.roottid;
			if (listType == ApiUtils.MBlogListType.MBlogListTypeComment) {
				forwardid = blog.parent_id;
			}
			int forwardTid = 0;
			// A null, empty or non-numeric id, or one beyond int range, makes parseInt throw and
			// becomes 0, which hides the quoted panel just as an id of 0 does.
			try {
				forwardTid = Integer.parseInt(forwardid);
			} catch (NumberFormatException e) {
				forwardTid = 0;
			}
			if (forwardTid > 0) {
				MBlog forwardBlog = blog.root_topic;
				// The panel also needs the quoted post itself in root_topic; an id without it
				// hides the panel.
				if (forwardBlog != null) {
					viewHolder.rlForward.setVisibility(View.VISIBLE);
					String forwardcontent = "@" + forwardBlog.nick + " : "
							+ forwardBlog.raw_content;
					// The '@nick : text' string passes through MBlogHelper.romoveNewLine before
					// highlighting, then gets the same styling as the main text.
					forwardcontent = MBlogHelper.romoveNewLine(forwardcontent);
					Spannable spString = MBlogHelper
							.getInstance(this.context).highlightContent(
									forwardcontent);

					viewHolder.tvForwardContent.setText(spString);
					viewHolder.tvForwardContent.setTextSize(this.fontSizeContent);
					viewHolder.tvForwardContent.setLinkTextColor(context
							.getResources().getColor(R.color.mblog_link));
					viewHolder.tvForwardContent
							.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod
									.getInstance());
					viewHolder.tvForwardContent.setHighlightColor(context
							.getResources().getColor(R.color.transparent));
					viewHolder.tvForwardContent.setFocusable(false);
					// 被转发微博的长微博标识
					if (forwardBlog.longtextid > 0) {
						viewHolder.tvRootIsLongText.setVisibility(View.VISIBLE);
					} else {
						viewHolder.tvRootIsLongText.setVisibility(View.GONE);
					}

					// The quoted post's pictures follow the same rule as the main post: mode 1 and
					// at least one picture, with a count badge from two pictures up.
					if (this.browseMode == 1
							&& forwardBlog.image_list != null
							&& forwardBlog.image_list.size() > 0) {
						viewHolder.ivForwardMBlog.setVisibility(View.VISIBLE);
						viewHolder.rlForwardMBlogImage
								.setVisibility(View.VISIBLE);
						int numForwardImage = forwardBlog.image_list.size();
						if (numForwardImage > 1) {
							viewHolder.tvForwardMBlogImageTips
									.setText("" + numForwardImage);
							viewHolder.tvForwardMBlogImageTips
									.setVisibility(View.VISIBLE);
						} else {
							viewHolder.tvForwardMBlogImageTips
									.setVisibility(View.GONE);
						}

						String purl = MBlogHelper.getFirstMBlogImageUrl(
								forwardBlog.image_list, 101); // 取得其中一张图片，小图
						Utils.setSmallPhoto(context, purl, purl,
								viewHolder.ivForwardMBlog, handler,
								loadbitmapDefault);
						// 设置图片点击事件
						// 设置小图和中图数据
						ArrayList<String> listUrl = MBlogHelper
								.getMBlogImageUrlList(forwardBlog.image_list,
										101);
						ArrayList<String> listUrl1 = MBlogHelper
								.getMBlogImageUrlList(forwardBlog.image_list,
										102);
						// Same tag layout as the main picture, so the viewer gets the 102 urls
						// first and the 101 urls second.
						viewHolder.ivForwardMBlog.setTag(R.id.tag_small, listUrl);
						viewHolder.ivForwardMBlog.setTag(R.id.tag_middle, listUrl1);
						viewHolder.ivForwardMBlog
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {

										@SuppressWarnings("unchecked")
										ArrayList<String> urls1 = (ArrayList<String>) v
												.getTag(R.id.tag_middle);
										ArrayList<String> urls = (ArrayList<String>) v
												.getTag(R.id.tag_small);
										Utils.showInImageViewer(
												MBlogListAdapter.this.context,
												urls1, urls);
									}
								});
					} else {
						viewHolder.ivForwardMBlog.setVisibility(View.GONE);
						viewHolder.rlForwardMBlogImage.setVisibility(View.GONE);
						viewHolder.tvForwardMBlogImageTips
								.setVisibility(View.GONE);
					}

				} else {
					viewHolder.rlForward.setVisibility(View.GONE);
				}
			} else {
				viewHolder.rlForward.setVisibility(View.GONE);
			}
			// 微博来源
			viewHolder.tvMBlogFrom.setText(blog.from_string);
			// A non-null channel name replaces the source text with a tappable channel label; the
			// tap builds a Channel from the post's channel fields, with ch_id turned into a
			// string.
			if (blog.ch_name != null) {
				viewHolder.tvMBlogFrom.setVisibility(View.GONE);
				viewHolder.tv_whichChannel.setText(blog.ch_name);
				viewHolder.ll_fromChannel.setVisibility(View.VISIBLE);
				viewHolder.tv_whichChannel
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								// This listener captures the post from this bind. A later bind
								// with a channel name replaces the listener, and a bind without
								// one hides the label.
								Channel channel = new Channel();
								channel.ch_id = "" + blog.ch_id;
								channel.ch_name = blog.ch_name;
								channel.purview = blog.ch_purview;
								Utils.showChannelMBlogList(
										MBlogListAdapter.this.context, channel);
							}
						});
			} else {
				viewHolder.ll_fromChannel.setVisibility(View.GONE);
				viewHolder.tvMBlogFrom.setVisibility(View.VISIBLE);
			}
			// 评论，转发,赞
			viewHolder.rlCom.setVisibility(View.VISIBLE);
			viewHolder.tvComNum.setVisibility(View.VISIBLE);
			viewHolder.ivCom.setVisibility(View.VISIBLE);
			// Zero comments or forwards show a word instead of a number, the same as the like
			// label.
			if (blog.replys == 0) {
				viewHolder.tvComNum.setText("评论");
			} else {

				viewHolder.tvComNum.setText(String.valueOf(blog.replys));
			}
			viewHolder.rlRec.setVisibility(View.VISIBLE);
			viewHolder.tvRecNum.setVisibility(View.VISIBLE);
			viewHolder.ivRec.setVisibility(View.VISIBLE);
			if (blog.forwards == 0) {
				viewHolder.tvRecNum.setText("转发");
			} else {
				viewHolder.tvRecNum.setText(String.valueOf(blog.forwards));
			}

			viewHolder.rlDig.setVisibility(View.VISIBLE);
			viewHolder.tvDigNum.setVisibility(View.VISIBLE);
			viewHolder.ivDig.setVisibility(View.VISIBLE);
			// Comment lists hide the actions, the quoted panel, the source text and the count
			// widgets; this must come after the visibility resets above, or those would undo it.
			if (listType == ApiUtils.MBlogListType.MBlogListTypeComment) {
				viewHolder.rlRec.setVisibility(View.GONE);
				viewHolder.rlCom.setVisibility(View.GONE);
				viewHolder.rlDig.setVisibility(View.GONE);
				viewHolder.rlForward.setVisibility(View.GONE);
				viewHolder.tvMBlogFrom.setVisibility(View.GONE);
				viewHolder.ivCommentNums.setVisibility(View.GONE);
				viewHolder.ivForwardNums.setVisibility(View.GONE);
				viewHolder.tvCommentNums.setVisibility(View.GONE);
				viewHolder.tvForwardNums.setVisibility(View.GONE);
			}

			break;
		case TYPE_MORE_ITEM:
			MoreItemViewHolder moreItemViewholder = (MoreItemViewHolder) convertView
					.getTag();

			// A recycled 'more' row has its progress bar hidden and becomes the current viewMore.
			moreItemViewholder.pbMoreWait.setVisibility(View.GONE);
			this.viewMore = convertView;
			break;
		}

		return convertView;
	}

	/**
	 * Passed to Utils.forward by the forward button when not null; it is public so the owning
	 * screen can set it.
	 */
	public String qid;
	private int year;
	private int month;
	private int date;
	/**
	 * The last 'more' row the adapter inflated or rebound; it stays null until that row is first
	 * shown.
	 */
	public View viewMore;

	/**
	 * Holds one post row's child views; it is stored as the row's tag when the row is inflated and
	 * read back on each rebind.
	 */
	public class MBlogViewHolder {
		View include_faceAndVip;
		TextView tvNick;
		ImageView ivImageIcon;
		TextView tvIsLongText;
		TextView tvRootIsLongText;
		TextView tvTime;
		TextView tvContent;

		TextView tvMblogImageTips;
		ImageView ivMblog;
		RelativeLayout rlMblogImage;

		RelativeLayout rlForward;
		TextView tvForwardContent;

		RelativeLayout rlForwardMBlogImage;
		TextView tvForwardMBlogImageTips;
		ImageView ivForwardMBlog;
		RelativeLayout rlFrom;
		TextView tvMBlogFrom;

		LinearLayout ll_fromChannel;
		TextView tv_whichChannel;
		TextView tvCommentNums;
		ImageView ivCommentNums;
		TextView tvForwardNums;
		ImageView ivForwardNums;
		ImageView ivAuthor;
		ImageView ivCom;
		TextView tvDigNums;
		ImageView ivDigNums;
		ImageView ivDig;
		ImageView ivVipPic;
		TextView tv_digNumAddOne;
		TextView tvDigNum;

		RelativeLayout rlDig;
		RelativeLayout rlRec;
		RelativeLayout rlCom;
		TextView tvRecNum;
		TextView tvComNum;
		ImageView ivRec;
		Animation animation;
		MBlog blog;

	}

	/**
	 * Holder for the 'more' row's label and progress bar, kept as that row's tag.
	 */
	public class MoreItemViewHolder {
		TextView tvMore;
		ProgressBar pbMoreWait;
	}
}
