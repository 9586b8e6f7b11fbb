/*
 * Search screen that shows a result list inside its own layout. The keyword and the post/user
 * choice come either from intent extras or from the text box and radio buttons. searchMBlog or
 * searchUser then starts the matching list activity through the local activity manager and puts
 * its window into llContainer. The query field holds the last submitted keyword, and the radio
 * buttons reuse it when the user switches between post and user results.
 */
package net.belritec.t;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import net.belritec.t.utils.Utils;

public class SearchActivity extends ActivityGroup implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Each prefix is joined with the keyword to form an embedded activity's id, so post and user
     * results never share an id.
     */
    private static final String FLG_SEARCH_MBLOG = "search_mblog";
    private static final String FLG_SEARCH_USER = "search_user";

    private AutoCompleteTextView tvSearch;
    private Button btnSearch;
    private Button btnSearchClear;
    private RadioButton rbMBlog;
    private RadioButton rbUser;
    private TextView titleText;
    private Button titleBack;
    private Button titleSave;

    private LinearLayout llContainer;

    /**
     * Last submitted keyword. It is set from the launching intent and replaced only by a non-empty
     * search from the button, so switching tabs reruns this value rather than the current text box
     * contents.
     */
    private String query;

    private SearchType st;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.search);

        tvSearch = (AutoCompleteTextView)findViewById(R.id.AutoCompleteTextView01);
        btnSearch = (Button)findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(this);

        btnSearchClear = (Button)findViewById(R.id.btnSearchClear);
        btnSearchClear.setOnClickListener(this);

        rbMBlog = (RadioButton)findViewById(R.id.rbSearchWeibo);
        rbMBlog.setOnCheckedChangeListener(this);

        rbUser = (RadioButton)findViewById(R.id.rbSearchUser);
        rbUser.setOnCheckedChangeListener(this);

        titleBack = (Button)findViewById(R.id.titleBack);
        titleBack.setVisibility(View.VISIBLE);
        titleBack.setOnClickListener(this);

        Drawable d = getResources().getDrawable(net.belritec.t.R.drawable.title_back);
        titleBack.setBackgroundDrawable(d);

        titleSave = (Button)findViewById(R.id.titleSave);
        titleSave.setVisibility(View.GONE);

        titleText = (TextView)findViewById(R.id.titleText);
        titleText.setText(R.string.main_search);

        query = getIntent().getStringExtra("net.belritec.t.intent.extra.QUERY");
        tvSearch.setText(query);

        llContainer = (LinearLayout)findViewById(R.id.llContainer);

        // The search type may be absent, and then neither branch runs and no list appears until
        // the user searches. Checking a radio button here already fires onCheckedChanged with the
        // same query, because the listeners are attached above.
        st = (SearchType)getIntent().getSerializableExtra("net.belritec.t.intent.extra.SEARCH_TYPE");
        if (st == SearchType.MBlog) {
            rbMBlog.setChecked(true);
            searchMBlog(query);
        } else if (st == SearchType.User) {
            rbUser.setChecked(true);
            searchUser(query);
        }
    }

    public void searchMBlog(String q) {
        Intent intentSearchMBlog = new Intent(this, SearchMBlogListActivity.class);
        intentSearchMBlog.putExtra("net.belritec.t.intent.extra.QUERY", q);

        // Only one result list is shown at a time, so the previous child view is removed first.
        // The id joins prefix and keyword: "search_mblog" plus "cat" gives "search_mblogcat", so
        // repeating the same search asks the manager for the same id.
        llContainer.removeAllViews();
        llContainer.addView(getLocalActivityManager().startActivity(FLG_SEARCH_MBLOG+q, intentSearchMBlog).getDecorView());
    }

    public void searchUser(String q) {
        Intent intentSearchUser = new Intent(this, SearchUserListActivity.class);
        intentSearchUser.putExtra("net.belritec.t.intent.extra.QUERY", q);

        llContainer.removeAllViews();
        llContainer.addView(getLocalActivityManager().startActivity(FLG_SEARCH_USER+q, intentSearchUser).getDecorView());
    }

    @Override
    public void onClick(View v) {
        if (v == btnSearch) {
            String q = tvSearch.getText().toString();
            // Empty text only shows a toast, and both query and the current list stay as they
            // were.
            if (TextUtils.isEmpty(q)) {
                Utils.showToast(this, R.string.tips_search_keyword_is_empty, Toast.LENGTH_SHORT);
            } else {
                query = q;
                if (rbMBlog.isChecked()) {
                    searchMBlog(query);
                } else if (rbUser.isChecked()) {
                    searchUser(query);
                }
            }
        } else if (v == btnSearchClear) {
            tvSearch.setText("");
        } else if (v == titleBack) {
            finish();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A radio change fires for both buttons, and the one losing its check arrives with
        // isChecked false. Only the newly checked button starts a search, using the stored query.
        if (isChecked) {
            if (buttonView == rbMBlog) {
                searchMBlog(query);
            } else if (buttonView == rbUser) {
                searchUser(query);
            }
        }
    }

    /**
     * The launching screen passes this as a serializable intent extra to preselect the tab.
     */
    public static enum SearchType {
        MBlog,
        User
    }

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
