/*
 * Builds the header that sits above the address book list. It inflates its layout into itself as a
 * vertical LinearLayout and lets callers watch and clear the search box. It also shows or hides
 * the unread request badge, and each of its three rows opens its own screen when clicked.
 */
package cc.jalrozo.thething.app.user.addressBook.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.user.addressBook.activities.CloudFriendListActivity;
import cc.jalrozo.thething.app.user.addressBook.activities.FriendGroupListActivity;
import cc.jalrozo.thething.app.user.addressBook.activities.NewFriendListActivity;

/**
 * Header of the address book list: the search box, then the rows "新朋友" (with the count of
 * unread friend requests), "云朋友" and "朋友分组", each opening its screen.
 */
public class AddressBookListHeaderView extends LinearLayout implements View.OnClickListener {

    private Context mContext;
    private EditText searchEdit;
    private TextView newFriendIndicator;

    /**
     * listView is the list this header is added to with addHeaderView.
     */
    public AddressBookListHeaderView(Context context, ExpandableListView listView) {
        super(context);
        this.mContext = context;
        setOrientation(VERTICAL);
        // Passing this as the root attaches the inflated rows directly to this layout, which
        // stacks them top to bottom.
        LayoutInflater.from(context).inflate(R.layout.address_book_list_header, this);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        newFriendIndicator = (TextView) findViewById(R.id.new_friend_indicator);
        findViewById(R.id.search_friend).setOnClickListener(this);
        findViewById(R.id.cloud_friend).setOnClickListener(this);
        findViewById(R.id.friend_group).setOnClickListener(this);
    }

    /**
     * Adds a watcher rather than replacing one, so every call registers one more listener on the
     * same box.
     */
    public void addSearchTextChangedListener(TextWatcher watcher) {
        searchEdit.addTextChangedListener(watcher);
    }

    /**
     * Empties the search box; the watcher then shows the whole list again.
     */
    public void clearKeyword() {
        searchEdit.setText("");
    }

    /**
     * Shows the number of unread friend requests ("..." above 99), or hides it at 0.
     */
    public void setNewFriendIndicator(long count) {
        // Zero and negative counts both hide the badge.
        if (count > 0) {
            newFriendIndicator.setVisibility(View.VISIBLE);
            // The ternary mixes a String and a long, so its value is boxed to Object and
            // String.valueOf prints either the dots or the number. For example, 7 shows "7", while
            // 100 shows "...".
            newFriendIndicator.setText(String.valueOf(count > 99 ? "..." : count));
        } else {
            newFriendIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Each row starts its screen from the context given at construction. The search_friend row
        // is the one that opens NewFriendListActivity.
        switch (view.getId()) {
            case R.id.search_friend:
                mContext.startActivity(new Intent(mContext, NewFriendListActivity.class));
                break;
            case R.id.cloud_friend:
                mContext.startActivity(new Intent(mContext, CloudFriendListActivity.class));
                break;
            case R.id.friend_group:
                mContext.startActivity(new Intent(mContext, FriendGroupListActivity.class));
                break;
        }
    }
}
