/*
 * Renders channel names into list rows whose look depends on the mode number given at
 * construction. Modes 0 and 2 show plain text and highlight the row whose channel id matches a
 * shared global id; mode 1 adds a follow or unfollow button. The name list and the channel list
 * are read at the same position, so they must stay index-aligned. A button press disables the
 * button and starts a FollowThread on a new thread, which posts UI changes through the adapter's
 * Handler and asks the Controller to add or delete a favorite. On code 200 it updates the shared
 * followed-channel lists in ChannelCategoryGlobal and flips the button's operation.
 */
package com.melrotix.home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.melrotix.home.R;
import com.melrotix.home.controller.Controller;
import com.melrotix.home.data.param.ChannelCategoryGlobal;
import com.melrotix.home.data.param.ChannelEdit;
import com.melrotix.home.datasource.OperationDataSource;
import com.melrotix.home.models.Channel;

import java.util.ArrayList;
import java.util.List;

public class MyFloatListAdapter extends BaseAdapter{

	Context context;
	List<String> list;
	TextView text;
	Button button;
	/**
	 * Operation codes stored in FollowParam.op, which both the click listener and FollowThread
	 * switch on: 101 adds a follow, 102 removes one.
	 */
	public final static int FRIEND_OP_ADD_FOLLOW=101;
	public final static int FRIEND_OP_DEL_FOLLOW=102;
	/**
	 * Picks the row style in getView: 0, 1 or 2. Any other value returns the inflated row with
	 * nothing set on it.
	 */
	private int type;
	private ArrayList<Channel> listchannel;
	/**
	 * Bound to the thread that builds the adapter, so FollowThread's posted Runnables run there.
	 * handleMessage does nothing because only post() is used.
	 */
	protected Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			
		}
	};
	public MyFloatListAdapter(Context context,List<String> list, ArrayList<Channel> listchannel, int type) {
		this.context = context;
		this.list = list;
		this.listchannel = listchannel;
		this.type = type;
	}

	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int postion, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused, so text and button
		// always refer to the row just built.
		convertView = LayoutInflater.from(context).inflate(R.layout.listitem, null);
		text=(TextView)convertView.findViewById(R.id.list_item);
    	button=(Button)convertView.findViewById(R.id.btnOperation);
		switch (type) {
		case 0:
			button.setVisibility(View.GONE);
			if (listchannel.get(postion).ch_id.equals(ChannelEdit.
					publishToWhichChannel_ID)) {
				text.setTextColor(Color.parseColor("#5CACEE"));
			}
			text.setText(list.get(postion));
			break;
		case 1:
			if (listchannel.get(postion).ch_id.equals(ChannelCategoryGlobal.
					currentChannelId)) {
				text.setTextColor(Color.parseColor("#5CACEE"));
			}
			// The operation starts as add and switches to delete if the channel id is in myCh_Id.
			// For example, with myCh_Id = [a, b] and channel b, the button shows the cancel-follow
			// label and op becomes 102.
			FollowParam f=new FollowParam();
	        f.op = FRIEND_OP_ADD_FOLLOW;
			for(int i=0;i<ChannelCategoryGlobal.myCh_Id.size();i++){
	            if(ChannelCategoryGlobal.myCh_Id.get(i).equals(listchannel.get(postion).ch_id)){
	            	button.setText(context.getString(R.string.cancle_follow));
	        		button.setBackgroundResource(R.drawable.follow_cancel_button_selector);
	        		f.op = FRIEND_OP_DEL_FOLLOW;
	            }
	        }
			f.button=button;
	        f.c=context;
	        f.postion=postion;
	        // The tag carries the FollowParam, so the listener reads op at click time. Because
	        // FollowThread rewrites op after a success, the next press does the opposite.
	        button.setTag(f);
	        button.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	                FollowParam f=(FollowParam)v.getTag();
	                // The button stays disabled until FollowThread's final post re-enables it, so
	                // one row cannot start two requests at once.
	                v.setEnabled(false);
	                switch(f.op){
	                case FRIEND_OP_ADD_FOLLOW:
	                    Thread t=new Thread(new FollowThread(f.c,handler,f));
	                    t.start();
	                    break;
	                case FRIEND_OP_DEL_FOLLOW:
	                    Thread t2=new Thread(new FollowThread(f.c,handler,f));
	                    t2.start();
	                    break;
	                }
	            }
	        });
	        // Names over 13 bytes in the default charset are shortened. trimGBK counts the
	        // characters inside the first 13 bytes, and the text keeps n-1 of them plus "...". For
	        // example, a 16-letter ASCII name gives n=13, so 12 letters are kept.
	        if(list.get(postion).getBytes().length>13)
			{
					int n=trimGBK(list.get(postion).getBytes(),13);
					text.setText(list.get(postion).substring(0, n-1)+"...");
			}
			else
				text.setText(list.get(postion));
			break;
		case 2:
			button.setVisibility(View.GONE);
			if (listchannel.get(postion).ch_id.equals(ChannelCategoryGlobal.
					currentChannelId)) {
				text.setTextColor(Color.parseColor("#5CACEE"));
			}
			text.setText(list.get(postion));
			break;
		}
		return convertView;
	}
	
	/**
	 * Counts the characters that fit in the first n bytes. A negative byte opens a two-byte pair,
	 * and the byte after it closes the pair and counts once; an ASCII byte counts once. For
	 * example, [-60, -29, 97] with n=3 gives 2. buf must hold at least n bytes.
	 */
	public static int trimGBK(byte[] buf, int n){
	         int num = 0;
	         boolean bChineseFirstHalf = false;
	         for(int i=0; i<n; i++){
	            if(buf[i]<0 && !bChineseFirstHalf){
	                 bChineseFirstHalf = true;
	            }else{
	              num++;
	               bChineseFirstHalf = false;
	            }
	         }
	         return num;
	   }
	/**
	 * Per-row state shared by the click listener, FollowThread and the Runnables it posts back.
	 */
	public class FollowParam{
        public Button button;
        public Context c;
        public int op;
        public int postion;
    }
	/**
	 * Runs the favorite request off the UI thread. It touches the button only through
	 * m_handler.post.
	 */
	public class FollowThread implements Runnable
	{
        private Context c;
        private Handler m_handler;
        private int code;
        private FollowParam followParam;
        private OperationDataSource operationDataSource;
        public FollowThread(Context c,Handler handler,FollowParam followParam){
                this.c = c;
                this.followParam = followParam;
                m_handler = handler;
        }
        public void run(){
        	// Both branches post the same in-progress label. Add reads the result code from the
        	// returned OperationDataSource, while delete returns the code directly.
        	switch(followParam.op){
              case FRIEND_OP_ADD_FOLLOW:
                   	m_handler.post(new Runnable(){
                        public void run(){
                        	followParam.button.setText(followParam.c.getString(R.string.follow_operating));
                        }
                   	});
	              	operationDataSource = Controller.getInstance(c).addChannelFavorite(listchannel.get(
	              			followParam.postion).ch_id);
	              	code=operationDataSource.code;
	              	break;
              case FRIEND_OP_DEL_FOLLOW:
                    m_handler.post(new Runnable(){
                         public void run(){
                              	followParam.button.setText(followParam.c.getString(R.string.follow_operating));
                     	 }
                    });
	              	code=Controller.getInstance(c).deleteChannelFavorite(listchannel.get(
	              			followParam.postion).ch_id);
	              	break;
        	}

        	// Runs on the handler's thread after the request and re-enables the button whether the
        	// request succeeded or failed.
        	m_handler.post(new Runnable(){
                   public void run(){
                          followParam.button.setEnabled(true);
                          // On success the shared globals are updated: add appends the id and name
                          // and increments channelMyNum, and delete does the reverse. Later mode-1
                          // getView calls then see the new follow state.
                          if(code==200){
                              	switch(followParam.op){
                              		case FRIEND_OP_ADD_FOLLOW:
                              			ChannelCategoryGlobal.myCh_Id.add(listchannel.get(followParam.postion).ch_id);
                              			ChannelCategoryGlobal.myCh_Name.add(listchannel.get(followParam.postion).ch_name);
                              			ChannelCategoryGlobal.channelMyNum = ChannelCategoryGlobal.channelMyNum + 1;
                                        followParam.button.setText(followParam.c.getString(R.string.cancle_follow));
                                        followParam.button.setBackgroundResource(R.drawable.follow_cancel_button_selector);
                                        followParam.op = FRIEND_OP_DEL_FOLLOW;
                                        break;
                              		case FRIEND_OP_DEL_FOLLOW:
                              			// remove(Object) drops only the first entry equal to this
                              			// id or name.
                              			ChannelCategoryGlobal.myCh_Id.remove(listchannel.get(followParam.postion).ch_id);
                              			ChannelCategoryGlobal.myCh_Name.remove(listchannel.get(followParam.postion).ch_name);
                              			ChannelCategoryGlobal.channelMyNum = ChannelCategoryGlobal.channelMyNum - 1;
                                        followParam.button.setText(followParam.c.getString(R.string.follow));
                                        followParam.button.setBackgroundResource(R.drawable.follow_button_selector);
                                        followParam.op = FRIEND_OP_ADD_FOLLOW;
                                        break;
                              	}
                          }
                          else
                              Toast.makeText(context, "关注失败", Toast.LENGTH_SHORT).show();
                    }
              });
        }
	}

}
