/*
 * Builds the home screen's side menu, which has a fixed header of four entries (recommended, my
 * channel, my home, square) above a list of first-level channel categories, and retargets the
 * central post list when an entry is picked. Each click writes a key into the static
 * ScrollHomeSelectType.homeType. getScrollView then compares that key with the last applied one
 * and, only on a change, resets the central fragment's list type, request parameters and title,
 * and reloads it. The channel list is filled by a receiver registered in onCreateView: a success
 * broadcast loads ChannelCategoryGlobal.channelCategory into the adapter and stops the fetching
 * service, and a failure broadcast starts that service again.
 */
package net.belritec.t.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import net.belritec.t.R;
import net.belritec.t.adapter.ChannelCategoryFirstAdapter;
import net.belritec.t.data.param.ChannelCategoryGlobal;
import net.belritec.t.data.param.ScrollHomeSelectType;
import net.belritec.t.service.GetChannelCategoryService;
import net.belritec.t.utils.AccountUtils;
import net.belritec.t.utils.ApiUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LeftMenuFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	/**
	 * Taken from the hosting activity at the end of onCreateView, so every click handler assumes
	 * the host is a HomeMblogFragmentActivity whose center view already exists by then.
	 */
	private CenterMblogFragment centerMblogFragment ;
	//菜单listhead
	private View menuListHead;
	//我的频道
	private LinearLayout ll_menuHeadMyChannel;
	//我的首页
	private LinearLayout ll_menuHeadMyHome;
	//广场
	private LinearLayout ll_menuHeadSqure;
	
	private LinearLayout ll_menuHeadRecommend;
	
	private LinearLayout ll_menuHeadWaiting;
	//设置listview的适配器
	private ChannelCategoryFirstAdapter menuListAdapter;
	//菜单列表
	private ListView menuList;
	/**
	 * Created and registered only once, and unregistered in onDestroy.
	 */
	private ChannelFirstBroadcastReceiver channelbroadBroadcastReceiver;
	//用户名
	private TextView tv_menuHeadNick;
	/**
	 * The last key getScrollView applied. It starts as "home", so a first tap on My Home matches
	 * it and reloads nothing.
	 */
	public String  type = "home";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View scrollView = inflater.inflate(R.layout.menu_scroll_view, null);
		//初始化各个button  
		menuListHead = inflater.inflate(R.layout.menu_scroll_listview_head, null);
		tv_menuHeadNick = (TextView) menuListHead.findViewById(R.id.tv_menuNick);
		
		
		ll_menuHeadRecommend = (LinearLayout) menuListHead.findViewById(R.id.ll_menuHeadRecommend);
		ll_menuHeadRecommend.setOnClickListener(this);
		ll_menuHeadMyChannel = (LinearLayout) menuListHead.findViewById(R.id.ll_menuHeadMyChannel);
		ll_menuHeadMyChannel.setOnClickListener(this);
		
		ll_menuHeadMyHome = (LinearLayout) menuListHead.findViewById(R.id.ll_menuHeadMyHome);
		ll_menuHeadMyHome.setOnClickListener(this);
		
		ll_menuHeadSqure = (LinearLayout) menuListHead.findViewById(R.id.ll_mblog_squre);
		ll_menuHeadSqure.setOnClickListener(this);
		
		
		ll_menuHeadWaiting = (LinearLayout) menuListHead.findViewById(R.id.ll_menu_head_waiting);
		
		//设置listadapter
		menuListAdapter = new ChannelCategoryFirstAdapter(getActivity());
		
		menuList = (ListView) scrollView.findViewById(R.id.menuList);
		
		// The header is added before setAdapter, which older ListView versions require. It takes
		// position 0, so channel row i appears at position i + 1.
		menuList.addHeaderView(menuListHead);

		menuList.setAdapter(menuListAdapter);
		menuList.setOnItemClickListener(this);
		
		
		// The null check stops a recreated view from registering a second receiver on the same
		// fragment instance.
		if (channelbroadBroadcastReceiver==null) {
			channelbroadBroadcastReceiver = new ChannelFirstBroadcastReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("net.belritec.t.action.CHANNEL_CATEGORY");
			filter.addAction("net.belritec.t.action.CHANNEL_CATEGORY_FAIL");
			getActivity().registerReceiver(channelbroadBroadcastReceiver, filter);
		}
		
		//显示资料
		tv_menuHeadNick.setText(AccountUtils.get(getActivity()).nick);
		
		// Highlights My Home at start to match the initial type "home".
		ll_menuHeadMyHome.setBackgroundResource(R.drawable.menu_item_bg_sel);
		
		centerMblogFragment = ((HomeMblogFragmentActivity)getActivity()).getCentetView();
		return scrollView;
	}	
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onClick(View v) {
		// Each header branch clears the channel selection with -1, stores its key, applies it
		// through getScrollView, calls showLeft and dismisses the center popup. The top bar text
		// is enabled for recommended and my channel and disabled for home and square.
		if (v == ll_menuHeadRecommend) {
			//取消频道选定
			menuListAdapter.setSelectItem(-1);
			menuListAdapter.notifyDataSetChanged();
			ScrollHomeSelectType.homeType = "hot_recommend";
			getScrollView();
			((HomeMblogFragmentActivity)getActivity()).showLeft();
			centerMblogFragment.mPopupWindow.dismiss();
			centerMblogFragment.setTopBarTextEnable(true);
			
			
		} else if( v == ll_menuHeadMyChannel){
			//取消频道选定
			menuListAdapter.setSelectItem(-1);
			menuListAdapter.notifyDataSetChanged();
			ScrollHomeSelectType.homeType = "my_channel";
			getScrollView();
			((HomeMblogFragmentActivity)getActivity()).showLeft();
			centerMblogFragment.mPopupWindow.dismiss();
			centerMblogFragment.setTopBarTextEnable(true);
			
			
		} else if( v == ll_menuHeadMyHome){
			//取消频道选定
			menuListAdapter.setSelectItem(-1);
			menuListAdapter.notifyDataSetChanged();
			ScrollHomeSelectType.homeType = "home";
			getScrollView();
			((HomeMblogFragmentActivity)getActivity()).showLeft();
			centerMblogFragment.mPopupWindow.dismiss();
			centerMblogFragment.setTopBarTextEnable(false);
			
			
		} else if( v == ll_menuHeadSqure){
			//取消频道选定
			menuListAdapter.setSelectItem(-1);
			menuListAdapter.notifyDataSetChanged();
			ScrollHomeSelectType.homeType = "new_publish";
			getScrollView();
			((HomeMblogFragmentActivity)getActivity()).showLeft();
			centerMblogFragment.mPopupWindow.dismiss();
			centerMblogFragment.setTopBarTextEnable(false);
			
			
		}
	}
	


	
	/**
	 * Only acts when homeType differs from type. For example, with type "home" a tap on Square
	 * sets homeType to "new_publish", so type becomes "new_publish", the list type becomes New,
	 * the square title and highlight 4 are set, and the list reloads. A second tap on Square finds
	 * the keys equal and does nothing.
	 */
	public void  getScrollView() {
		if (!type.equals(ScrollHomeSelectType.homeType)) {
			type = ScrollHomeSelectType.homeType;
			// Clears the extra request parameters first, so a previous channel's id and orderby
			// are not sent with the new list type.
			centerMblogFragment.resetOtherParams(new ArrayList<NameValuePair>());
			if (type.equals("hot_recommend")) {
				centerMblogFragment.setMBlogListType(ApiUtils.MBlogListType.MBlogListTypeHotRecommend);
				centerMblogFragment.tv_topbar_nick.setText(getString(R.string.hot_Recommend)+getString(R.string.can_pull));
				
				// Leaving a channel clears the global current channel, so the channel branch below
				// only runs with values freshly set by onItemClick.
				ChannelCategoryGlobal.currentChannelName = null;
				ChannelCategoryGlobal.currentChannelId = null;
				menuChangeState(1);
				ChannelCategoryGlobal.currentChannelOderby = "new"; 
			} else if (type.equals("my_channel")) {
				centerMblogFragment.setMBlogListType(ApiUtils.MBlogListType.MBlogListTypeMyChannel);
				
				// My channel is requested with orderby=dig, while the other branches reset the
				// stored channel order to "new".
				NameValuePair orderby = new BasicNameValuePair("orderby" , "dig");
				centerMblogFragment.setOtherParams(orderby);
				centerMblogFragment.tv_topbar_nick.setText(getString(R.string.my_channel)+getString(R.string.can_pull));
				
				ChannelCategoryGlobal.currentChannelName = null;
				ChannelCategoryGlobal.currentChannelId = null;
				menuChangeState(2);
				ChannelCategoryGlobal.currentChannelOderby = "new"; 
			} else if (type.equals("home")) {
				centerMblogFragment.setMBlogListType(ApiUtils.MBlogListType.MBlogListTypeHome);
				
				centerMblogFragment.tv_topbar_nick.setText(AccountUtils.get(getActivity()).nick);
				
				ll_menuHeadMyHome.setBackgroundColor(R.drawable.menu_item_bg_sel);
				ChannelCategoryGlobal.currentChannelName = null;
				ChannelCategoryGlobal.currentChannelId = null;
				menuChangeState(3);
			} else if (type.equals("new_publish")) {
				centerMblogFragment.setMBlogListType(ApiUtils.MBlogListType.MBlogListTypeNew);
				
				centerMblogFragment.tv_topbar_nick.setText(getString(R.string.mblog_square));
				
				ChannelCategoryGlobal.currentChannelName = null;
				ChannelCategoryGlobal.currentChannelId = null;
				menuChangeState(4);
			} else if (type.equals("lookaround")) {
				centerMblogFragment.setMBlogListType(ApiUtils.MBlogListType.MBlogListTypeNew);
			} else if (type.equals("hot_comments")) {
				centerMblogFragment.setMBlogListType(ApiUtils.MBlogListType.MBlogListTypeHotComments);
			} else if (type.equals("hot_forwards")) {
				centerMblogFragment.setMBlogListType(ApiUtils.MBlogListType.MBlogListTypeHotForwards);
			} else {
				centerMblogFragment.setMBlogListType(ApiUtils.MBlogListType.MBlogListTypeFirstChannel);
				
				centerMblogFragment.tv_topbar_nick.setText(ChannelCategoryGlobal.currentChannelName+getString(R.string.can_pull));
				NameValuePair np1 = new BasicNameValuePair("id", ChannelCategoryGlobal.currentChannelId);
				NameValuePair np2 = new BasicNameValuePair("orderby", "new");
				centerMblogFragment.setOtherParams(np1);
				centerMblogFragment.setOtherParams(np2);
				ChannelCategoryGlobal.currentChannelOderby = "new";  
			}
			
			// Reload runs only after the list type and parameters are set, so the request uses the
			// new configuration.
			centerMblogFragment.reload();
		}
	}

	/**
	 * Case 0 clears all four header highlights and is used when a channel row is chosen. Cases 1
	 * to 4 highlight recommended, my channel, my home or square respectively. Any other value
	 * leaves the backgrounds unchanged.
	 */
	public void menuChangeState (int i ) {
		switch (i) {
		case 0:
			//选中这个ListView
			ll_menuHeadRecommend.setBackgroundResource(0);
			ll_menuHeadMyChannel.setBackgroundColor(0);
			ll_menuHeadSqure.setBackgroundColor(0);
			ll_menuHeadMyHome.setBackgroundColor(0);
			break;
		case 1:
			ll_menuHeadRecommend.setBackgroundColor(getResources().getColor(R.color.color_menu_select));
			ll_menuHeadMyChannel.setBackgroundColor(0);
			ll_menuHeadSqure.setBackgroundColor(0);
			ll_menuHeadMyHome.setBackgroundColor(0);
			break;
		case 2:
			ll_menuHeadRecommend.setBackgroundColor(0);
			ll_menuHeadMyChannel.setBackgroundColor(getResources().getColor(R.color.color_menu_select));
			ll_menuHeadSqure.setBackgroundColor(0);
			ll_menuHeadMyHome.setBackgroundColor(0);
			break;
		case 3:
			ll_menuHeadRecommend.setBackgroundColor(0);
			ll_menuHeadMyChannel.setBackgroundColor(0);
			ll_menuHeadSqure.setBackgroundColor(0);
			ll_menuHeadMyHome.setBackgroundColor(getResources().getColor(R.color.color_menu_select));
			break;
		case 4:
			ll_menuHeadRecommend.setBackgroundColor(0);
			ll_menuHeadMyChannel.setBackgroundColor(0);
			ll_menuHeadSqure.setBackgroundColor(getResources().getColor(R.color.color_menu_select));
			ll_menuHeadMyHome.setBackgroundColor(0);
		default:
			break;
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Position 0 is the header, so it is skipped. The other positions are shifted by one to
		// index the parallel lists firstCh_Name and firstCh_Id, so position 3 reads index 2. These
		// lists must line up with the adapter's rows.
		if (parent==menuList && position != 0) {
			//设置频道选定的效果
			menuListAdapter.setSelectItem(position-1);
			menuListAdapter.notifyDataSetChanged();
			menuChangeState(0);
			// The channel name itself becomes the type key, which sends getScrollView into its
			// channel branch unless the same channel is already applied.
			ScrollHomeSelectType.homeType = ChannelCategoryGlobal.firstCh_Name.get(position-1);
			ChannelCategoryGlobal.currentChannelName = ChannelCategoryGlobal.firstCh_Name.get(position-1);
			ChannelCategoryGlobal.currentChannelId = ChannelCategoryGlobal.firstCh_Id.get(position-1);
			getScrollView();
			((HomeMblogFragmentActivity)getActivity()).showLeft();
			centerMblogFragment.mPopupWindow.dismiss();
			centerMblogFragment.setTopBarTextEnable(true);
			 
		}
		
	}
	
	/**
	 * Pairs with the registration in onCreateView. It runs while getActivity() is still attached.
	 */
	@Override
	public void onDestroy() {
		//注销接受者
		getActivity().unregisterReceiver(channelbroadBroadcastReceiver);
		super.onDestroy();
	}
	
	/**
	 * Inner class, so it reaches the fragment's views and adapter and calls getActivity() on each
	 * broadcast.
	 */
	public class ChannelFirstBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if (action.equals("net.belritec.t.action.CHANNEL_CATEGORY")) {
				// Hides the waiting row once categories arrive.
				ll_menuHeadWaiting.setVisibility(View.GONE);
				
				// Reads the categories from the static ChannelCategoryGlobal rather than from the
				// intent, so the sender must fill that field before broadcasting.
				menuListAdapter.addDate(ChannelCategoryGlobal.channelCategory);
				menuListAdapter.notifyDataSetChanged();
				
				Intent intent_getChannelSecond = new Intent(getActivity(),GetChannelCategoryService.class);
				// Stops the fetching service after a successful load.
				getActivity().stopService(intent_getChannelSecond);
			}else if(action.equals("net.belritec.t.action.CHANNEL_CATEGORY_FAIL")){
				Intent intent_getChannelSecond = new Intent(getActivity(),GetChannelCategoryService.class);
				// A failure restarts the service to fetch again. No retry count is kept here, so
				// retries continue until a success broadcast arrives.
				getActivity().startService(intent_getChannelSecond);
			}
		}
	}
	
}
