/*
 * Shows the full text of the post named by the "tid" extra. LoadLongTextTask fetches the post
 * through Controller in the background. Back on the UI thread it turns raw_content from HTML into
 * plain text, highlights it with MBlogHelper and makes its links clickable. The title bar's back
 * id finishes the activity, and its reload id runs the task again. During a load the waiting panel
 * and the title bar progress button are shown with the right button hidden, and onPostExecute
 * restores them whatever the result.
 */
package com.melrotix.home;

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
import com.melrotix.home.controller.Controller;
import com.melrotix.home.datasource.MBlogDetailDataSource;
import com.melrotix.home.models.MBlog;
import com.melrotix.home.utils.MBlogHelper;
import com.melrotix.home.utils.Utils;

public class LookCommentLongTextActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Kept so that a reload fetches the same post again.
     */
    private String tid;
    private TextView tv_longtext;
    private LinearLayout ll_wait;

    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.look_comment_longtext_activity);
        super.setTitleBar(1, getString(R.string.imageviewer_back), getString(R.string.comment_longtext), getString(R.string.main_reload));
        init();
        tid = getIntent().getStringExtra("tid");
        // Starts only after init, because onPreExecute and onPostExecute use ll_wait and
        // tv_longtext.
        new LoadLongTextTask().execute(tid);
    }

    private void init() {
        tv_longtext = (TextView) findViewById(R.id.tv_lookLongText);
        ll_wait = (LinearLayout) findViewById(R.id.ll_lookCommentLongtext_middle_waiting);
        ll_wait.setVisibility(View.VISIBLE);
    }

    @Override
    protected void handleTitleBarEvent(int resId) {
        // Id 1 finishes the activity and id 0 reloads; any other id is ignored.
        switch (resId) {
            case 1://返回
                this.finish();
                break;
            case 0://重新加载
                new LoadLongTextTask().execute(tid);
                break;
        }
    }

    public class LoadLongTextTask extends AsyncTask<String, Void, Integer> {

        /**
         * Set only when the fetch returns 200; onPostExecute reads it only in that case.
         */
        public MBlog mBlog;

        @Override
        protected Integer doInBackground(String... params) {
            String tid = params[0];
            MBlogDetailDataSource detailDs = Controller.getInstance(LookCommentLongTextActivity.this).getMBlogDetail(tid);
            if (detailDs.code == 200) {
                mBlog = detailDs.mblogDetail;
            }
            return detailDs.code;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result == 200) {
                // fromHtml followed by toString drops the markup and its spans, so
                // highlightContent builds new spans from plain text.
                Spanned spanned = Html.fromHtml(mBlog.raw_content);
                Spannable spannable = MBlogHelper.getInstance(LookCommentLongTextActivity.this).highlightContent(spanned.toString());
                tv_longtext.setText(spannable);
                tv_longtext.setMovementMethod(LinkMovementMethod.getInstance());
                tv_longtext.setHighlightColor(getResources().getColor(R.color.transparent));
                tv_longtext.setLinkTextColor(getResources().getColor(R.color.color_juhuang));
            } else if (result == 600) {
                Utils.showToast(LookCommentLongTextActivity.this, R.string.load_lonttext_fail, Toast.LENGTH_SHORT);
                tv_longtext.setText(getResources().getString(R.string.load_comment_longtext_fail));
            }
            // Runs for every result, so the title bar and waiting panel never stay in the loading
            // state.
            ly.rightButton.setVisibility(View.VISIBLE);
            ly.progressButton.setVisibility(View.GONE);
            ll_wait.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so every load, the first one included,
            // shows the loading state.
            ll_wait.setVisibility(View.VISIBLE);
            ly.rightButton.setVisibility(View.GONE);
            ly.progressButton.setVisibility(View.VISIBLE);
        }

    }

    public void onResume() {
        super.onResume();
        // The analytics agent pairs this call with onPause to time each visit.
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
