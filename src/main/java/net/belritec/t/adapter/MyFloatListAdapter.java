/*
 * Shows a list of channel labels in one of three modes chosen by type: modes 0 and 2 show plain
 * labels with the publish target or the current channel highlighted, and mode 1 adds a follow
 * button to each row. list supplies the label text and listchannel the Channel at the same index,
 * and both are read by position. In mode 1 a tap disables the button and starts a FollowThread.
 * The thread posts a progress label, calls the Controller to add or remove the channel favorite,
 * then posts the result through the adapter's handler, updating the shared ChannelCategoryGlobal
 * lists and flipping the button's op on success.
 */
package net.belritec.t.adapter;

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

import java.util.ArrayList;
import java.util.List;

import net.belritec.t.R;
import net.belritec.t.controller.Controller;
import net.belritec.t.data.param.ChannelCategoryGlobal;
import net.belritec.t.data.param.ChannelEdit;
import net.belritec.t.datasource.OperationDataSource;
import net.belritec.t.models.Channel;

public class MyFloatListAdapter extends BaseAdapter
{
    /**
     * Built with no Looper argument, so it posts to the thread that created the adapter;
     * handleMessage does nothing and the handler is used only for post.
     */
    protected Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
        }
    };
    /**
     * Label texts; getCount uses this size, so listchannel needs at least as many entries for
     * getView to index.
     */
    List<String> list;
    Context context;
    private ArrayList<Channel> listchannel;
    /**
     * t and b hold only the views of the row most recently bound.
     */
    TextView t;
    /**
     * Display mode, 0, 1 or 2 as handled in getView; any other value leaves the row as the layout
     * inflates it.
     */
    private int type;
    public static final int FRIEND_OP_ADD_FOLLOW = 101;
    public static final int FRIEND_OP_DEL_FOLLOW = 102;
    Button b;
    public MyFloatListAdapter(Context context, List<String> list, ArrayList<Channel> arrSecondChannel, int type)
    {
        this.context = context;
        this.list = list;
        this.listchannel = arrSecondChannel;
        this.type = type;
    }
    
    public int getCount()
    {
        return list.size();
    }
    
    public Object getItem(int position)
    {
        return this.list.get(position);
    }
    
    public long getItemId(int position)
    {
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A new row view is inflated on every call and convertView is not reused, so highlight
        // colors and button states never carry over from another row.
        LayoutInflater mInflater = LayoutInflater.from(context);
        convertView = mInflater.inflate(R.layout.listitem, null);
        t = (TextView)convertView.findViewById(R.id.list_item);
        b = (Button) convertView.findViewById(R.id.btnOperation);
        switch(type)
        {
        case 0:
            b.setVisibility(View.GONE);
            // Mode 0 highlights the channel chosen as the publish target.
            if (listchannel.get(position).ch_id.equals(ChannelEdit.publishToWhichChannel_ID)) {
                t.setTextColor(Color.parseColor("#5CACEE"));
            }
            t.setText(list.get(position));
            break;
        case 1:
            if (listchannel.get(position).ch_id.equals(ChannelCategoryGlobal.currentChannelId)) {
                t.setTextColor(Color.parseColor("#5CACEE"));
            }
            // The op starts as follow and becomes unfollow when this channel's id appears in
            // ChannelCategoryGlobal.myCh_Id; the loop checks every entry, so a duplicate id only
            // repeats the same setup.
            FollowParam fp=new FollowParam();
            fp.op=FRIEND_OP_ADD_FOLLOW;
            for (int i = 0; i < ChannelCategoryGlobal.myCh_Id.size(); i++) {
                if(ChannelCategoryGlobal.myCh_Id.get(i).equals(listchannel.get(position).ch_id)) {
                    b.setText(context.getString(R.string.cancle_follow));
                    b.setBackgroundResource(R.drawable.follow_cancel_button_selector);
                    fp.op=FRIEND_OP_DEL_FOLLOW;
                }
            }
            fp.button=b;
            fp.c=context;
            fp.postion=position;
            b.setTag(fp);
            b.setOnClickListener(new View.OnClickListener()
                        {  
                            @Override
                            public void onClick(View v)
                            {
                                FollowParam fp = (FollowParam)v.getTag();
                                // The button stays disabled until FollowThread's result runnable
                                // re-enables it, so a second tap cannot start another request
                                // meanwhile.
                                v.setEnabled(false);
                               
                                switch(fp.op)
                                {
                                 case FRIEND_OP_ADD_FOLLOW:
                                     new Thread(new FollowThread(fp.c ,handler,fp)).start();
                                     
                                    break;
                                case FRIEND_OP_DEL_FOLLOW:
                                    new Thread(new FollowThread(fp.c ,handler,fp)).start();
                                    break;
                                default: 
                                    break;
                                }
                            }
                        });
            // Labels over 13 bytes are cut: trimGBK counts characters in the first 13 bytes, and
            // one more is dropped before the ellipsis. Example: a 20-letter ASCII label gives 13,
            // so substring(0, 12) plus "..." is shown.
            if(list.get(position).getBytes().length > 13) {
                int n = trimGBK(list.get(position).getBytes(), 13);
                t.setText(list.get(position).substring(0, n-1) + "...");
            }else {
                t.setText(list.get(position));
            }
            break;
        case 2:
            b.setVisibility(View.GONE);
            // Mode 2 hides the button and highlights the current channel, as mode 1 does.
            if (listchannel.get(position).ch_id.equals(ChannelCategoryGlobal.currentChannelId)) {
                t.setTextColor(Color.parseColor("#5CACEE"));
            }
            t.setText(list.get(position));
            break;
        default: break;
        }
        
        return convertView;
    }
    
   /** 过滤掉半个汉字 **/  
   public static int trimGBK(byte[] buf, int n)
   {
      // Counts characters in the first n bytes: a negative byte opens a two-byte character that is
      // counted with its second byte, and a lone trailing first half is not counted. Example:
      // bytes {65, -60, -29, 66} with n 3 give 2, one for 65 and one for the pair. n must not
      // exceed buf.length.
      int num = 0;
      boolean bChineseFirstHalf = false;
      for(int i=0;i<n;i++)
      {
         if(buf[i] < 0 && !bChineseFirstHalf)
         {
             bChineseFirstHalf = true;
         }
         else
         {
            num++;
            bChineseFirstHalf = false;
         }
      }
      return num;
   }
   
   public class FollowParam
   {
       /**
        * Per-button state: op is the pending action, postion indexes listchannel, and button is
        * the view updated after the call.
        */
       public int op;
       public Button button;
       public Context c;
       public int postion;
   }
   public class FollowThread implements Runnable
   {
       private Context c;
       private int code;
       private Handler m_handler;
       private FollowParam followParam;
       private OperationDataSource operationDataSource;
       /**
        * Every UI update goes through the handler passed here, which getView always takes from the
        * adapter.
        */
       public FollowThread(Context c, Handler h, FollowParam fp)
       {
           this.c = c;
           this.followParam = fp;
           m_handler = h;
       }
       public void run()
       {
           // Each branch posts a progress label first, then makes the Controller call on this
           // worker thread; an add returns an OperationDataSource whose code is read, while a
           // delete returns the code directly. Any other op leaves code at 0, which the result
           // runnable treats as failure.
           switch(followParam.op)
           {
           case FRIEND_OP_ADD_FOLLOW:
               m_handler.post(new Runnable()
               {
                   @Override
                   public void run()
                   {  
                       followParam.button.setText(followParam.c.getString(R.string.follow_operating));
                   }
               });
               operationDataSource = Controller.getInstance(c).addChannelFavorite(listchannel.get(followParam.postion).ch_id);
               code = operationDataSource.code;
               break;
           case FRIEND_OP_DEL_FOLLOW:
               m_handler.post(new Runnable()
               {
                   @Override
                   public void run()
                   {  
                       followParam.button.setText(followParam.c.getString(R.string.follow_operating));
                   }
               });
               code = Controller.getInstance(c).deleteChannelFavorite(listchannel.get(followParam.postion).ch_id);
               break;
           default:
               break;
           }
           // The result runnable always re-enables the button; on code 200 it records or drops the
           // channel in ChannelCategoryGlobal and flips op, so the next tap does the reverse.
           m_handler.post(new Runnable()
           {

              @Override
              public void run()
              {
                  followParam.button.setEnabled(true);
                  if( code == 200)
                  {
                      
                      switch(followParam.op)
                      {
                      case FRIEND_OP_ADD_FOLLOW:
                          ChannelCategoryGlobal.myCh_Id.add(listchannel.get(followParam.postion).ch_id);
                          ChannelCategoryGlobal.myCh_Name.add(listchannel.get(followParam.postion).ch_name);
                          ChannelCategoryGlobal.channelMyNum++;
                          followParam.button.setText(followParam.c.getString(R.string.cancle_follow));
                          followParam.button.setBackgroundResource(R.drawable.follow_cancel_button_selector);
                          followParam.op = FRIEND_OP_DEL_FOLLOW;
                          break;
                      case FRIEND_OP_DEL_FOLLOW:
                          // remove(Object) drops the first matching id and the first matching
                          // name, and channelMyNum is kept in step with these lists by hand.
                          ChannelCategoryGlobal.myCh_Id.remove(listchannel.get(followParam.postion).ch_id);
                          ChannelCategoryGlobal.myCh_Name.remove(listchannel.get(followParam.postion).ch_name);
                          ChannelCategoryGlobal.channelMyNum--;
                          followParam.button.setText(followParam.c.getString(R.string.follow));
                          followParam.button.setBackgroundResource(R.drawable.follow_button_selector);
                          followParam.op = FRIEND_OP_ADD_FOLLOW;
                          break;
                      default:
                          break;
                      }
                  }
                  else
                  {
                      // Any failure, add or remove, shows the same fixed text and leaves op
                      // unchanged, so the next tap repeats the same action.
                      Toast.makeText(context, "关注失败", Toast.LENGTH_SHORT).show();
                  }
               
              }});        
       }
   }
}
