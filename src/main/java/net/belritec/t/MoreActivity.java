/*
 * Builds the "more" screen: a list of seven rows whose icons and labels come from two parallel
 * collections filled in onCreate, shown through the inner MoreListAdapter. A tapped row's position
 * picks the action in onItemClick, so the order of icons added in onCreate must match the switch
 * cases there. Pressing back asks before stopping services and exiting instead of simply closing.
 * Each resume reports to the analytics agent and reloads the sound preference into a shared static
 * flag.
 */
package net.belritec.t;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import net.belritec.t.task.CheckVersionTask;
import net.belritec.t.utils.AccountUtils;
import net.belritec.t.utils.Constants;
import net.belritec.t.utils.Utils;

public class MoreActivity extends BaseActivity  implements AdapterView.OnItemClickListener
{
    /**
     * Icon resource ids in display order; a row's position indexes this list, and the id it holds
     * is also the key into m_aryItemText.
     */
    public ArrayList<Integer> m_aryItemIcon;
    /**
     * Row labels keyed by icon resource id, so each icon id must be distinct; a repeated id would
     * keep only the last label for both rows.
     */
    public LinkedHashMap<Integer,String> m_aryItemText;
    private ListView m_lvMoreItems;
    private ProgressDialog m_progressDialog;
    public boolean m_checkVersionTaskFree = true;

    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        super.setView(R.layout.more);
        // The title bar is set with only a title and no side buttons, which is why
        // handleTitleBarEvent below has nothing to do.
        super.setTitleBar(1, null, getString(R.string.main_more), null);

        m_aryItemIcon = new ArrayList<Integer>();

        m_aryItemText = new LinkedHashMap<Integer,String>();


        m_aryItemIcon.add(Integer.valueOf(R.drawable.moreitems_myhome));
        m_aryItemIcon.add(Integer.valueOf(R.drawable.moreitems_setting_icon));
        m_aryItemIcon.add(Integer.valueOf(R.drawable.moreitems_accountmanage_icon));
        m_aryItemIcon.add(Integer.valueOf(R.drawable.readmode_icon));
        m_aryItemIcon.add(Integer.valueOf(R.drawable.moreitems_feedback_icon));
        m_aryItemIcon.add(Integer.valueOf(R.drawable.moreitems_version));
        m_aryItemIcon.add(Integer.valueOf(R.drawable.moreitems_about_icon));
        
        m_aryItemText.put(R.drawable.moreitems_myhome, getString(R.string.moreitems_homepage));
        m_aryItemText.put(R.drawable.moreitems_setting_icon, getString(R.string.moreitems_setting));
        m_aryItemText.put(R.drawable.moreitems_accountmanage_icon, getString(R.string.moreitems_account));
        m_aryItemText.put(R.drawable.readmode_icon, getString(R.string.moreitems_browsemode));
        m_aryItemText.put(R.drawable.moreitems_feedback_icon, getString(R.string.moreitems_feedback));
        m_aryItemText.put(R.drawable.moreitems_version, getString(R.string.moreitems_checkversion));
        m_aryItemText.put(R.drawable.moreitems_about_icon, getString(R.string.moreitems_about));
        // The adapter reads both collections directly, so they are fully filled before it is
        // attached.
        MoreListAdapter ad = new MoreListAdapter(this);
        m_lvMoreItems = (ListView) findViewById(R.id.moreItemsListView);
        // Dividers are removed because each row draws its own rounded top, middle or bottom
        // background.
        m_lvMoreItems.setDivider(null);
        m_lvMoreItems.setAdapter(ad);
        m_lvMoreItems.setOnItemClickListener(this);

    }

    @Override
    protected void handleTitleBarEvent(int buttonId) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Intent intent = null;

        // Positions follow the icon order from onCreate: 0 home page, 1 settings, 2 accounts, 3
        // browse mode, 4 feedback, 5 version check, 6 about.
        switch(position)
        {
            case 0:
            {
                // With no current account the home page row does nothing.
                if (AccountUtils.get(this, true) != null) {
                    Intent intent2 = new Intent(this, UserDetailInfoActivity.class);
                    intent2.putExtra("net.belritec.t.intent.extra.UID", AccountUtils.get(this, true).uid);
                    intent2.putExtra("net.belritec.t.intent.extra.EXTRA_TITLE", 1);
                    startActivity(intent2);
                }
            }
                break;
            case 1:
                // Rows 1 to 3 only build an intent here; it is started once after the switch,
                // while other rows start their own activity or call a helper and leave intent
                // null.
                intent = Utils.goToSetting(this);
                break;
            case 2:
                intent = new Intent(this, AccountManageActivity.class);
                break;
            case 3:
                intent = new Intent(this, SettingBrowseModeActivity.class);
                break;
            case 4:
                Utils.feedback(this);
                break;
            case 5:
            {
                // A manual check also records the current time under "checkVersion_lastDate" in
                // the default preferences.
                checkVersion();
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor = sp.edit();
                editor.putLong("checkVersion_lastDate", System.currentTimeMillis());
                editor.commit();
                break;
            }
            case 6:
            {
                Intent intent2 = new Intent(this, WLXAboutActivity.class);
                startActivity(intent2);
                break;
            }
        }

        if (null!=intent)
        {
            startActivity(intent);
        }

    }

    private void showProgressDialog()
    {
        String tips = this.getString(R.string.check_version_now);
        m_progressDialog = ProgressDialog.show(this, null, tips);
        m_progressDialog.setCancelable(false);
    }

    private void checkVersion()
    {
        CheckVersionTask checkVersionTask = new CheckVersionTask(this, "manual");
        checkVersionTask.execute();
    }

    /**
     * Inner class so it can read the activity's icon list and label map directly; both must stay
     * the same length.
     */
    public class MoreListAdapter extends BaseAdapter {

        private Context context;
        private ImageView ivIcon;
        private ImageView ivRIcon;

        private TextView tvTitle;

        public MoreListAdapter(Context ctx) {
            context = ctx;
        }

        @Override
        public int getCount() {
            return m_aryItemIcon.size();
        }

        @Override
        public Integer getItem(int position) {
            return m_aryItemIcon.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh row and ignores convertView.
            View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.more_item_view, null);

            tvTitle = (TextView)v.findViewById(R.id.TextView01);
            ivIcon = (ImageView) v.findViewById(R.id.ImageView01);
            ivRIcon = (ImageView) v.findViewById(R.id.ImageView02);
            Integer icoResId = getItem(position);
            ivIcon.setImageDrawable(v.getResources().getDrawable(icoResId.intValue()));

            // The label is looked up by the row's icon id, not by its position.
            String strTitle = m_aryItemText.get(icoResId);
            tvTitle.setText(strTitle);

            ivRIcon.setImageDrawable(v.getResources().getDrawable(R.drawable.triangle));

            // Backgrounds give the list a grouped look: with seven rows, position 0 gets the top
            // shape, 6 the bottom, 1 to 5 the middle. A single-row list would get only the top
            // shape, since position 0 is checked first.
            if (position == 0)
            {
                v.setBackgroundResource(R.drawable.circle_list_top);
            }
            else
            if (position == getCount()-1)
            {
                v.setBackgroundResource(R.drawable.circle_list_bottom);
            }
            else
            {
                v.setBackgroundResource(R.drawable.circle_list_middle);
            }

            return v;
        }
    }

    /**
     * Shows a confirm dialog; only the positive button stops all services and exits the app, while
     * cancel just closes the dialog.
     */
    private void exit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tips);
        builder.setMessage(R.string.tips_exit);
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Utils.stopAllService(MoreActivity.this);
                Utils.exit(MoreActivity.this);
            }

        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });

        builder.create().show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandled = false;
        // Returning true for back keeps the default handling from closing the activity, so leaving
        // goes only through the exit dialog.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            exit();
            isHandled = true;
        } else {
            isHandled = super.onKeyDown(keyCode, event);
        }
        return isHandled;
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);

        // Refreshed on every resume so a sound setting changed elsewhere takes effect on return;
        // it defaults to on when never set.
        Constants.OPERATION_SOUND = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("sound", true);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
