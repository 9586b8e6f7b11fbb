/*
 * Shows one user's own posts through the post-list base activity. The user id comes from the
 * "net.belritec.t.intent.extra.UID" intent extra, and the title bar, back/home handling and
 * home/refresh menu work as in the favorites list.
 */
package net.belritec.t;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import net.belritec.t.utils.ApiUtils;
import net.belritec.t.utils.Utils;

public class MyMBlogListActivity extends MBlogListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.setRefreshRight(false);
        super.setMBlogListType(ApiUtils.MBlogListType.MBlogListTypeMyBlog);
        // The uid, like the list type, is set before super.onCreate; a missing extra passes null
        // to setUid.
        super.setUid(getIntent().getStringExtra("net.belritec.t.intent.extra.UID"));
        super.onCreate(savedInstanceState);
        
        super.setTitleBar(1, getString(R.string.imageviewer_back), getString(R.string.weibo), getString(R.string.main_home));
    }

    @Override
    protected void handleTitleBarEvent(int buttonId) {
        // Button 1 closes the screen; any other button goes home and then finishes, so this screen
        // does not stay on the back stack.
        if (buttonId == 1) {
            finish();
        } else {
            Utils.goBackHome(this);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Menu.FIRST is home and Menu.FIRST + 1 is refresh, matching the cases in
        // onOptionsItemSelected.
        menu.add(1, Menu.FIRST, Menu.FIRST,getString(R.string.menu_home));
        menu.add(1, Menu.FIRST + 1, Menu.FIRST + 1,getString(R.string.menu_refresh));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case (Menu.FIRST): {
            Utils.goBackHome(this);
            break;
        }
        case (Menu.FIRST + 1): {
            // Refresh reloads the list through the base class; the call then also reaches
            // super.onOptionsItemSelected.
            super.reload();
            break;
        }
        }
        return super.onOptionsItemSelected(item);
    }
    
}
