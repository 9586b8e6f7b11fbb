/*
 * Post list whose type comes from the LIST_TYPE extra, defaulting to the new list, and whose
 * auto-login flag comes from another extra that defaults to true. Both values are handed to the
 * parent before its onCreate runs, and the title text is then chosen from the type. Title bar
 * button 1 closes the screen, and other buttons go to the parent.
 */
package net.belritec.t;

import android.os.Bundle;

import java.io.Serializable;

import net.belritec.t.utils.ApiUtils;

public class SquareMBlogListActivity extends MBlogListActivity {
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        boolean autoLogin = getIntent().getBooleanExtra("net.belritec.t.intent.extra.auto_login", true);
        super.setAutoLogin(autoLogin);
        
        ApiUtils.MBlogListType type = ApiUtils.MBlogListType.MBlogListTypeNew;
        Serializable s = getIntent().getSerializableExtra("net.belritec.t.intent.extra.LIST_TYPE");
        if (s != null) {
            type = (ApiUtils.MBlogListType)s;
        }
        super.setMBlogListType(type);
        super.onCreate(savedInstanceState);
        
        // Any type other than the three checked below keeps an empty title.
        String title = "";
        if (type == ApiUtils.MBlogListType.MBlogListTypeNew) {
            title = getString(R.string.lookaround);
        } else if (type == ApiUtils.MBlogListType.MBlogListTypeHotComments) {
            title = getString(R.string.hot_comments);
        } else if (type == ApiUtils.MBlogListType.MBlogListTypeHotForwards) {
            title = getString(R.string.hot_forwards);
        }
        super.setTitleBar(1,getString(R.string.imageviewer_back),title,getString(R.string.main_reload));
    }

    @Override
    protected void handleTitleBarEvent(int buttonId) {
        if (buttonId == 1) {
            finish();
        } else  {
            super.handleTitleBarEvent(buttonId);
        }
        
    }
    
}
