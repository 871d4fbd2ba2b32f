/*
 * Search-player screen that only supplies its layout; initViews sets up no views or listeners.
 */
package cc.jalrozo.thething.app.user.addressBook.activities;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.common.base.TTBaseActivity;

/**
 * 搜索玩家页面
 */
public class SearchFriendActivity extends TTBaseActivity{


    @Override
    protected int getLayoutResource() {
        return R.layout.activity_search_friend;
    }

    @Override
    protected void initViews() {

    }
}
