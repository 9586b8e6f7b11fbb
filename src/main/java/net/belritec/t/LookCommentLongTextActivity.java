/*
 * Loads one post by the tid given in the intent and shows its raw content as highlighted,
 * clickable text. onCreate and the title bar's reload action both start a LoadLongTextTask, which
 * fetches the post through Controller in the background and then fills the text view. The waiting
 * panel and the title bar progress button are shown before each load and hidden after it.
 */
package net.belritec.t;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import net.belritec.t.controller.Controller;
import net.belritec.t.datasource.MBlogDetailDataSource;
import net.belritec.t.models.MBlog;
import net.belritec.t.utils.MBlogHelper;
import net.belritec.t.utils.Utils;

public class LookCommentLongTextActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_longtext;
    private String tid;
    private LinearLayout ll_wait;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.look_comment_longtext_activity);
        super.setTitleBar(1, this.getString(R.string.imageviewer_back), this.getString(R.string.comment_longtext),
                this.getString(R.string.main_reload));

        init();
        tid = getIntent().getStringExtra("tid");

        LoadLongTextTask loadLongTextTask = new LoadLongTextTask();
        loadLongTextTask.execute(tid);
    }

    private void init() {
        tv_longtext = (TextView) findViewById(R.id.tv_lookLongText);
        ll_wait = (LinearLayout) findViewById(R.id.ll_lookCommentLongtext_middle_waiting);
        ll_wait.setVisibility(View.VISIBLE);
    }

    /**
     * Title bar code 1 closes the screen, and 0 starts a fresh load of the same tid; other codes
     * do nothing.
     */
    @Override
    protected void handleTitleBarEvent(int which) {
        if (which == 1) {
            finish();
        } else if (which == 0) {
            LoadLongTextTask loadLongTextTask = new LoadLongTextTask();
            loadLongTextTask.execute(tid);
        }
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

    /**
     * mBlog is set only when the fetch returns code 200, and onPostExecute reads it only in that
     * case.
     */
    public class LoadLongTextTask extends AsyncTask<String, Void, Integer> {
        public MBlog mBlog;

        @Override
        protected Integer doInBackground(String... params) {
            String tid = params[0];
            MBlogDetailDataSource mblogDetailDataSource = Controller.getInstance(LookCommentLongTextActivity.this)
                    .getMBlogDetail(tid);
            if (mblogDetailDataSource.code == 200) {
                mBlog = mblogDetailDataSource.mblogDetail;
            }
            // The result code is returned whatever its value, so onPostExecute decides what to
            // show.
            return mblogDetailDataSource.code;
        }

        @Override
        protected void onPostExecute(Integer ret) {
            if (ret.intValue() == 200) {
                // The HTML is parsed and flattened to plain text, then MBlogHelper builds the
                // spans. LinkMovementMethod makes those spans clickable, and the transparent
                // highlight color hides the press color.
                Spanned text = Html.fromHtml(mBlog.raw_content);
                Spannable s = MBlogHelper.getInstance(LookCommentLongTextActivity.this).highlightContent(
                        text.toString());
                tv_longtext.setText(s);
                tv_longtext.setMovementMethod(LinkMovementMethod.getInstance());
                tv_longtext.setHighlightColor(getResources().getColor(R.color.transparent));
                tv_longtext.setLinkTextColor(getResources().getColor(R.color.color_juhuang));
            } else if (ret.intValue() == 600) {
                Utils.showToast(LookCommentLongTextActivity.this, R.string.load_lonttext_fail, Toast.LENGTH_SHORT);
                tv_longtext.setText(getResources().getString(R.string.load_comment_longtext_fail));
            }

            // Runs for every result, so the reload button comes back and the waiting panel is
            // hidden.
            ly.rightButton.setVisibility(View.VISIBLE);
            ly.progressButton.setVisibility(View.GONE);
            ll_wait.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            ll_wait.setVisibility(View.VISIBLE);
            ly.rightButton.setVisibility(View.GONE);
            ly.progressButton.setVisibility(View.VISIBLE);
        }

    }

}
