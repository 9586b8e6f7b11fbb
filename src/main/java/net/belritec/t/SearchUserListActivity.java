/*
 * User list embedded by SearchActivity. The QUERY extra is URL-encoded and set as the "keyword"
 * parameter along with the search member type before the parent's onCreate, and then the title bar
 * is hidden.
 */
package net.belritec.t;

import android.os.Bundle;

import java.net.URLEncoder;

import net.belritec.t.utils.ApiUtils;

import org.apache.http.message.BasicNameValuePair;

public class SearchUserListActivity extends MemberListActivity {

    private String query;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        query = getIntent().getStringExtra("net.belritec.t.intent.extra.QUERY");

        super.setMemberListType(ApiUtils.FriendListType.FriendListTypeSearch);
        super.setOtherParams(new BasicNameValuePair("keyword", URLEncoder.encode(query)));

        super.onCreate(savedInstanceState);

        super.showTitleBar(false);
    }

}
