/*
 * Runs the address-book flows against StubServer: grouping, filtering and deleting on the
 * address-book tab, search by mobile with request and accept, pushed new-friend requests, phone
 * contacts with invite and batch add, cloud friends, and friend groups. Each test creates users
 * and friendships on the server, logs in, then opens MainActivity through openAddressBook, which
 * waits until the friend list shows a given number of letter groups. Screens a click starts are
 * launched by hand from the intent waitForStarted returns, and their results are handed back with
 * receiveResult. The Callable helpers at the end are poll conditions for waitUntil, and PhoneBook
 * supplies the device contacts, emptied before each test.
 */
package cc.jalrozo.thething.app.user.addressBook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.jalrozo.thething.app.AppTestBase;
import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.startup.activities.MainActivity;
import cc.jalrozo.thething.app.user.addressBook.activities.BatchAddFriendActivity;
import cc.jalrozo.thething.app.user.addressBook.activities.CloudFriendListActivity;
import cc.jalrozo.thething.app.user.addressBook.activities.ContactFriendListActivity;
import cc.jalrozo.thething.app.user.addressBook.activities.FriendGroupListActivity;
import cc.jalrozo.thething.app.user.addressBook.activities.GroupDetailsActivity;
import cc.jalrozo.thething.app.user.addressBook.activities.NewFriendListActivity;
import cc.jalrozo.thething.app.user.addressBook.activities.SearchAndAddFriendActivity;
import cc.jalrozo.thething.app.user.addressBook.activities.SelectedFriendActivity;
import cc.jalrozo.thething.app.user.addressBook.activities.VerifyFriendActivity;
import cc.jalrozo.thething.app.user.addressBook.adapter.FriendGroupListAdapter;
import cc.jalrozo.thething.app.user.addressBook.model.FriendGroupModel;
import cc.jalrozo.thething.app.user.auth.model.UserInfoModel;
import cc.jalrozo.thething.app.user.me.activities.PersonalHomeActivity;
import cc.jalrozo.thething.stub.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddressBookTest extends AppTestBase {

    /** The phone's contact book: the rows (name, number) a test puts in. */
    public static class PhoneBook extends ContentProvider {
        static final List<String[]> ROWS = new ArrayList<String[]>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Columns follow the caller's projection, so the cursor has exactly the columns the
            // app asked for, in its order, and one row per entry whatever the URI, selection or
            // sort order.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : ROWS) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // The phone number column gets row[1]; every other projected column gets the
                    // name, so a projection of display name and number yields name then number.
                    values[i] = projection[i].equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? row[1] : row[0];
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) { return null; }

        @Override
        public Uri insert(Uri uri, ContentValues values) { return null; }

        @Override
        public int delete(Uri uri, String selection, String[] args) { return 0; }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * MainActivity from the latest openAddressBook call; tab() clicks on it, so openAddressBook
     * must run first.
     */
    private MainActivity main;

    @Before
    public void emptyPhoneBook() {
        PhoneBook.ROWS.clear();
    }

    @Test
    public void addressBookTabGroupsFriendsSearchesAndDeletes() throws Exception {
        long me = loginAs("13800000001", "secret1", "小明");
        long one = createUser("13800000002", "pw1234", "1号");
        long anna = createUser("13800000003", "pw1234", "安娜");
        long bob = createUser("13800000004", "pw1234", "bob");
        long zhang = createUser("13800000005", "pw1234", "张三");
        // Friendships are made on the server; the app only sees them once the address-book tab
        // loads.
        for (long friend : new long[]{one, anna, bob, zhang}) {
            StubServer.befriend(me, friend);
        }
        // A nickname starting with a digit lands in the last group, #, and the Chinese nickname is
        // found in group Z at index 2.
        ExpandableListView list = openAddressBook(4);
        assertEquals(Arrays.asList("A", "B", "Z", "#"), groups(list));
        assertEquals("张三", nickname(list, 2, 0));
        View header = header(list);
        // No pending requests, so the new-friend indicator stays hidden.
        assertEquals(View.GONE, header.findViewById(R.id.new_friend_indicator).getVisibility());

        EditText search = (EditText) header.findViewById(R.id.search_edit);
        // Filtering is immediate, with no wait: typing B leaves only the B group, and clearing the
        // text restores all four.
        search.setText("B");
        assertEquals(Arrays.asList("B"), groups(list));
        search.setText("");
        assertEquals(4, list.getExpandableListAdapter().getGroupCount());

        // Group 0 is A; clicking its only child opens that friend's personal home with the
        // friend's id as the data extra.
        clickChild(list, 0, 0);
        assertEquals(anna, waitForStarted(PersonalHomeActivity.class).getLongExtra("data", -1));

        // Long press on 张三: delete, confirm.
        longPressChild(list, 2, 0);
        // Item 0 of the long-press menu is delete; the confirmation dialog that follows becomes
        // the latest dialog.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the friend to go", groupsAre(list, "A", "B", "#"));
        // Shown again, the tab reloads from the server and the local copy: he stays gone.
        tab(0);
        // Showing tab 0 and then tab 1 again makes the fragment reload, after which the deleted
        // friend must still be absent.
        tab(1);
        idle();
        waitUntil("the reload", groupsAre(list, "A", "B", "#"));
    }

    @Test
    public void searchByMobileAsksAndTheOtherUserAccepts() throws Exception {
        // The searched user must exist before the login so the search can find them.
        createUser("13800000002", "pw1234", "Bob");
        loginAs("13800000001", "secret1", "小明");
        openAddressBook(0);
        // The right item of the navigation bar opens the search screen.
        main.findViewById(R.id.right_item).performClick();
        SearchAndAddFriendActivity search = launch(SearchAndAddFriendActivity.class,
                waitForStarted(SearchAndAddFriendActivity.class));

        // A number nobody uses is not found.
        final ListView results = searchMobile(search, "13900000000");
        waitUntil("the not-found toast", toastIs("未搜索到结果"));
        assertEquals(0, results.getAdapter().getCount());

        searchMobile(search, "13800000002");
        waitUntil("the row", rowsAre(results, 1));
        View row = results.getAdapter().getView(0, null, results);
        assertEquals("Bob", text(row, R.id.nickname));
        assertEquals("添加", text(row, R.id.add_friend_btn));
        // Add does not send anything yet; it opens VerifyFriendActivity.
        row.findViewById(R.id.add_friend_btn).performClick();

        Intent verifyIntent = waitForStarted(VerifyFriendActivity.class);
        VerifyFriendActivity verify = launch(VerifyFriendActivity.class, verifyIntent);
        EditText message = (EditText) verify.findViewById(R.id.verify_message);
        // The message is prefilled with the sender's nickname; the test appends to it and keeps
        // the prefill.
        assertTrue(message.getText().toString().contains("小明"));
        message.append(" 一起玩");
        verify.findViewById(R.id.right_item).performClick();
        waitUntil("the request to be sent", finished(verify));
        // Hands VerifyFriendActivity's result back to the search screen by hand, which then labels
        // the row as pending.
        shadowOf(search).receiveResult(verifyIntent, shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());
        assertEquals("等待验证", text(results.getAdapter().getView(0, null, results), R.id.add_friend_btn));
        // A later search that finds no one clears him and says so.
        ShadowToast.reset();
        searchMobile(search, "13900000000");
        waitUntil("the not-found toast", toastIs("未搜索到结果"));
        assertEquals(0, results.getAdapter().getCount());

        // Bob logs in on the phone and finds 小明 asking.
        loginAs("13800000002", "pw1234", "Bob");
        openAddressBook(0);
        main.findViewById(R.id.right_item).performClick();
        SearchAndAddFriendActivity bobSearch = launch(SearchAndAddFriendActivity.class,
                waitForStarted(SearchAndAddFriendActivity.class));
        final ListView bobResults = searchMobile(bobSearch, "13800000001");
        waitUntil("the row", rowsAre(bobResults, 1));
        View asking = bobResults.getAdapter().getView(0, null, bobResults);
        // Seen from the receiver's side, the requester's row offers accept instead of add.
        assertEquals("通过", text(asking, R.id.add_friend_btn));
        asking.findViewById(R.id.add_friend_btn).performClick();
        waitUntil("the accept", rowLabelIs(bobResults, 0, R.id.add_friend_btn, "已添加"));
        // After the accept the receiver's address book has one group, holding the requester.
        ExpandableListView list = openAddressBook(1);
        assertEquals("小明", nickname(list, 0, 0));
    }

    @Test
    public void newFriendsShowPushedRequestsAndAcceptThem() throws Exception {
        long zhang = createUser("13800000002", "pw1234", "张三");
        long li = createUser("13800000003", "pw1234", "李四");
        long me = loginAs("13800000001", "secret1", "小明");
        // Zero groups, since the logged-in user has no friends yet.
        final ExpandableListView list = openAddressBook(0);
        final TextView indicator = (TextView) header(list).findViewById(R.id.new_friend_indicator);
        idle(); // the push client binds the login as its alias

        // Pushed through StubServer; the header indicator updates without reopening the tab.
        StubServer.requestFriend(zhang, me, "我是张三");
        waitUntil("the new-friend count", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return indicator.getVisibility() == View.VISIBLE && "1".equals(indicator.getText().toString());
            }
        });

        // The search_friend entry in the header opens the new-friends list.
        header(list).findViewById(R.id.search_friend).performClick();
        NewFriendListActivity newFriends = launch(NewFriendListActivity.class, waitForStarted(NewFriendListActivity.class));
        final ListView rows = (ListView) newFriends.findViewById(R.id.list_view);
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("张三", text(row, R.id.nickname));
        assertEquals("我是张三", text(row, R.id.description));
        assertEquals("通过", text(row, R.id.action_button));
        // Once the list is open and the looper idled, the header indicator is hidden.
        idle();
        assertEquals(View.GONE, indicator.getVisibility());

        // A request pushed while the list is open shows at once (and the list does not loop).
        StubServer.requestFriend(li, me, "我是李四");
        // Newest first: the later request becomes row 0 and the earlier one moves to row 1.
        waitUntil("the second request", rowsAre(rows, 2));
        assertEquals("李四", text(rows.getAdapter().getView(0, null, rows), R.id.nickname));

        // Row 1 is now the first requester, the one accepted here.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.action_button).performClick();
        waitUntil("the accept", rowLabelIs(rows, 1, R.id.action_button, "已添加"));
        // The accept reloads the address book, which now has 张三.
        waitUntil("the new friend in the address book", groupsAre(list, "Z"));

        // Share entries: neither share target is installed under Robolectric, so each click
        // answers with a toast; the contact entry opens ContactFriendListActivity.
        newFriends.findViewById(R.id.add_wechat_friend).performClick();
        waitUntil("the WeChat answer", toastIs("目前您的微信版本过低或未安装微信,需要安装微信才能使用"));
        newFriends.findViewById(R.id.add_qq_friend).performClick();
        waitUntil("the QQ answer", toastIs("分享失败"));
        newFriends.findViewById(R.id.add_contact_friend).performClick();
        waitForStarted(ContactFriendListActivity.class);
    }

    @Test
    public void phoneContactsInviteAcceptAndBatchAdd() throws Exception {
        long zhang = createUser("13800000002", "pw1234", "张三");
        createUser("13800000003", "pw1234", "Bob");
        long me = loginAs("13800000001", "secret1", "小明");
        // A pending request from this contact makes their row offer accept instead of add.
        StubServer.requestFriend(zhang, me, "我是张三");
        // One contact per group: an unregistered number in A, a name of digits in #, a registered
        // non-friend in B and the requester in Z.
        PhoneBook.ROWS.add(new String[]{"安娜", "13900000001"});
        PhoneBook.ROWS.add(new String[]{"110", "110"});
        PhoneBook.ROWS.add(new String[]{"Bob", "13800000003"});
        PhoneBook.ROWS.add(new String[]{"张三", "13800000002"});
        // Registers PhoneBook under the contacts authority, so the app's contact queries reach
        // ROWS.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);

        ExpandableListView book = openAddressBook(0);
        header(book).findViewById(R.id.search_friend).performClick();
        NewFriendListActivity newFriends = launch(NewFriendListActivity.class, waitForStarted(NewFriendListActivity.class));
        newFriends.findViewById(R.id.add_contact_friend).performClick();
        ContactFriendListActivity contacts = launch(ContactFriendListActivity.class,
                waitForStarted(ContactFriendListActivity.class));
        final ExpandableListView list = (ExpandableListView) contacts.findViewById(R.id.list_view);
        waitUntil("the matched contacts", groupsAre(list, "A", "B", "Z", "#"));
        // A holds the unregistered contact (invite), B the registered non-friend (add, name shown
        // with the app prefix) and Z the requester (accept).
        assertEquals("邀请", text(child(list, 0, 0), R.id.action_button));
        assertEquals("示例应用:Bob", text(child(list, 1, 0), R.id.name));
        assertEquals("添加", text(child(list, 1, 0), R.id.action_button));
        assertEquals("通过", text(child(list, 2, 0), R.id.action_button));

        child(list, 0, 0).findViewById(R.id.action_button).performClick();
        waitUntil("the invite", buttonIs(list, 0, 0, "已邀请"));
        child(list, 2, 0).findViewById(R.id.action_button).performClick();
        waitUntil("the accept", buttonIs(list, 2, 0, "已添加"));

        // The right item gathers the contacts still addable; only the one in group B is left, as
        // the size of the data extra shows.
        contacts.findViewById(R.id.right_item).performClick();
        Intent batchIntent = waitForStarted(BatchAddFriendActivity.class);
        assertEquals(1, ((List<?>) batchIntent.getSerializableExtra("data")).size());
        BatchAddFriendActivity batch = launch(BatchAddFriendActivity.class, batchIntent);
        batch.findViewById(R.id.right_item).performClick();
        waitUntil("the batch request", finished(batch));
        // The batch screen finishes with RESULT_OK, which is then handed to the contact list by
        // hand so it reloads.
        assertEquals(Activity.RESULT_OK, shadowOf(batch).getResultCode());
        shadowOf(contacts).receiveResult(batchIntent, Activity.RESULT_OK, null);
        // After the reload the batch-added contact is pending, while the invite and accept labels
        // are kept.
        waitUntil("the reload", buttonIs(list, 1, 0, "等待验证"));
        assertEquals("已邀请", text(child(list, 0, 0), R.id.action_button));
        assertEquals("已添加", text(child(list, 2, 0), R.id.action_button));

        // No one left to add.
        contacts.findViewById(R.id.right_item).performClick();
        // With nobody left to add, the right item only shows a toast.
        assertEquals("您的通讯录中没有鼹鼠用户", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cloudFriendsAddAndDelete() throws Exception {
        long bob = createUser("13800000002", "pw1234", "Bob");
        long cloud = createUser("13800000003", "pw1234", "云中君");
        long me = loginAs("13800000001", "secret1", "小明");
        // A friend of a friend who has also sent a request: the one user expected in the cloud
        // list.
        StubServer.befriend(me, bob);
        StubServer.befriend(bob, cloud);
        StubServer.requestFriend(cloud, me, "");
        // One group, since only the direct friend is in the address book.
        ExpandableListView book = openAddressBook(1);

        CloudFriendListActivity cloudList = openCloudFriends(book);
        final ExpandableListView list = (ExpandableListView) cloudList.findViewById(R.id.list_view);
        waitUntil("the cloud friends", groupsAre(list, "Y"));
        assertEquals("示例应用:云中君", text(child(list, 0, 0), R.id.name));
        assertEquals("添加", text(child(list, 0, 0), R.id.action_button));
        // A row of another type (3, asked) bound to that recycled row drops its label and its add.
        View recycled = child(list, 0, 0);
        ((UserInfoModel) list.getExpandableListAdapter().getChild(0, 0)).setType(3);
        // Binding into the same view object shows whether anything set by the earlier bind is left
        // behind.
        list.getExpandableListAdapter().getChildView(0, 0, false, recycled, list);
        assertEquals("等待验证", text(recycled, R.id.action_button));
        assertFalse(recycled.findViewById(R.id.action_button).hasOnClickListeners());
        ((UserInfoModel) list.getExpandableListAdapter().getChild(0, 0)).setType(1);
        // With the type set back, a freshly bound child offers add again.
        child(list, 0, 0).findViewById(R.id.action_button).performClick();
        waitUntil("the add", buttonIs(list, 0, 0, "已添加"));

        tab(0);
        tab(1);
        // After the add and a tab switch, the direct friend and the cloud friend sit in separate
        // letter groups.
        waitUntil("the cloud friend in the address book", groupsAre(book, "B", "Y"));

        cloudList = openCloudFriends(book);
        final ExpandableListView again = (ExpandableListView) cloudList.findViewById(R.id.list_view);
        waitUntil("the cloud friends", groupsAre(again, "Y"));
        // Reopened, the cloud list reads the added state back from the server.
        assertEquals("已添加", text(child(again, 0, 0), R.id.action_button));
        longPressChild(again, 0, 0);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // No names given, so the list must end empty.
        waitUntil("the delete", groupsAre(again));
        // The address book reloads and drops him.
        waitUntil("the address book without him", groupsAre(book, "B"));
    }

    @Test
    public void friendGroupsCreateEditAndDelete() throws Exception {
        long me = loginAs("13800000001", "secret1", "小明");
        long anna = createUser("13800000002", "pw1234", "安娜");
        long one = createUser("13800000003", "pw1234", "1号");
        long bob = createUser("13800000004", "pw1234", "Bob");
        long zhang = createUser("13800000005", "pw1234", "张三");
        // The same four friends as the tab test, giving groups A, B, Z and #.
        for (long friend : new long[]{anna, one, bob, zhang}) {
            StubServer.befriend(me, friend);
        }
        ExpandableListView book = openAddressBook(4);
        header(book).findViewById(R.id.friend_group).performClick();
        FriendGroupListActivity groupList = launch(FriendGroupListActivity.class, waitForStarted(FriendGroupListActivity.class));
        final ListView groupRows = (ListView) groupList.findViewById(R.id.list_view);

        // The right item starts friend selection for a new group.
        groupList.findViewById(R.id.right_item).performClick();
        Intent pickIntent = waitForStarted(SelectedFriendActivity.class);
        SelectedFriendActivity pick = launch(SelectedFriendActivity.class, pickIntent);
        ExpandableListView friends = (ExpandableListView) pick.findViewById(R.id.list_view);
        assertEquals(Arrays.asList("A", "B", "Z", "#"), groups(friends));
        // The children of groups A and B are checked, and the confirm label shows the count in
        // parentheses.
        clickChild(friends, 0, 0);
        clickChild(friends, 1, 0);
        TextView ok = (TextView) ((LinearLayout) pick.findViewById(R.id.right_item)).getChildAt(0);
        assertEquals("确定(2)", ok.getText().toString());
        pick.findViewById(R.id.right_item).performClick();
        Intent createIntent = waitForStarted(GroupDetailsActivity.class);
        assertEquals(1, createIntent.getIntExtra("action", 0));
        GroupDetailsActivity create = launch(GroupDetailsActivity.class, createIntent);
        // Saving without a name keeps the screen open and shows a toast.
        create.findViewById(R.id.right_item).performClick();
        assertEquals("请添加分组名称", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.group_name)).setText("同事");
        create.findViewById(R.id.right_item).performClick();
        waitUntil("the new group", finished(create));
        // The group list shows the name with its member count, refreshed without reopening it.
        waitUntil("the new group in the list", rowLabelIs(groupRows, 0, R.id.group_name, "同事(2)"));
        // A group without avatars bound to the recycled row of one with two shows none.
        FriendGroupListAdapter groupAdapter = (FriendGroupListAdapter) groupRows.getAdapter();
        // A fresh row for the two-member group holds two avatar images.
        View groupRow = groupAdapter.getView(0, null, groupRows);
        assertEquals(2, ((ViewGroup) groupRow.findViewById(R.id.image_container)).getChildCount());
        // Appends a group built from JSON with no members, binds it into that same row view, then
        // removes it so the adapter data is as before.
        groupAdapter.getData().add(new FriendGroupModel(new JSONObject("{\"id\":0,\"name\":\"空\"}")));
        groupAdapter.getView(1, groupRow, groupRows);
        assertEquals(0, ((ViewGroup) groupRow.findViewById(R.id.image_container)).getChildCount());
        groupAdapter.getData().remove(1);

        // Open it: add 张三, remove 安娜, save.
        groupRows.performItemClick(null, 0, 0);
        // Tapping the row opens GroupDetailsActivity for editing.
        GroupDetailsActivity details = launch(GroupDetailsActivity.class, waitForStarted(GroupDetailsActivity.class));
        final LinearLayout grid = (LinearLayout) details.findViewById(R.id.container);
        // Four tiles: the two members plus the add and remove tiles, which the empty case at the
        // end shows on their own.
        waitUntil("the members", tilesAre(grid, 4));
        // Tile 2 comes right after the two members, so it is the add tile.
        tile(grid, 2).performClick();
        Intent addIntent = waitForStarted(SelectedFriendActivity.class);
        SelectedFriendActivity add = launch(SelectedFriendActivity.class, addIntent);
        ExpandableListView addList = (ExpandableListView) add.findViewById(R.id.list_view);
        // Existing members come preselected: group 1 child 0 is checked.
        assertTrue(((UserInfoModel) addList.getExpandableListAdapter().getChild(1, 0)).isChecked());
        // Group 2 child 0 is the friend from group Z, added to the selection.
        clickChild(addList, 2, 0);
        add.findViewById(R.id.right_item).performClick();
        shadowOf(details).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // Three members plus the two tiles fill the first row of five.
        assertEquals(5, ((LinearLayout) grid.getChildAt(0)).getChildCount());
        tile(grid, 4).performClick(); // remove mode
        tile(grid, 0).performClick(); // 安娜
        // Three members minus the removed one leaves two to save.
        details.findViewById(R.id.right_item).performClick();
        waitUntil("the edited group", finished(details));

        groupRows.performItemClick(null, 0, 0);
        GroupDetailsActivity reopened = launch(GroupDetailsActivity.class, waitForStarted(GroupDetailsActivity.class));
        final LinearLayout members = (LinearLayout) reopened.findViewById(R.id.container);
        waitUntil("the members", tilesAre(members, 4));
        // The first two tiles after reopening are the remaining members, in this order.
        assertEquals(Arrays.asList("Bob", "张三"), Arrays.asList(tileName(members, 0), tileName(members, 1)));
        // Delete finishes the screen, and the group list then empties.
        reopened.findViewById(R.id.delete_button).performClick();
        waitUntil("the deleted group", finished(reopened));
        waitUntil("the group to go", rowsAre(groupRows, 0));

        // A new group opened without preselected members shows the add and remove tiles.
        GroupDetailsActivity empty = launch(GroupDetailsActivity.class,
                new Intent(app, GroupDetailsActivity.class).putExtra("action", GroupDetailsActivity.Action.CREATE));
        // Checked once, without waiting, on a screen opened only from the intent.
        assertTrue(tilesAre((LinearLayout) empty.findViewById(R.id.container), 2).call());
    }

    // ---------------------------------------------------------------- helpers

    /** Main after login, on the Address book tab, once the friend list has the given groups count. */
    private ExpandableListView openAddressBook(final int groups) throws Exception {
        // Each call builds a new MainActivity and replaces main, so later tab() calls act on the
        // newest one.
        main = launch(MainActivity.class);
        tab(1);
        idle();
        // Found by fragment tag, which only works after idle has run the tab's transaction.
        final ExpandableListView list = (ExpandableListView) main.getSupportFragmentManager()
                .findFragmentByTag("AddressBook").getView().findViewById(R.id.list_view);
        // Polls on group count alone; a count of 0 is met before anything loads, so there it only
        // proves the list exists.
        waitUntil("the friend list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getExpandableListAdapter().getGroupCount() == groups;
            }
        });
        return list;
    }

    private CloudFriendListActivity openCloudFriends(ExpandableListView book) throws Exception {
        header(book).findViewById(R.id.cloud_friend).performClick();
        return launch(CloudFriendListActivity.class, waitForStarted(CloudFriendListActivity.class));
    }

    /**
     * Clicks tab i and idles so the fragment transaction it commits has run.
     */
    private void tab(int i) {
        ((LinearLayout) main.findViewById(R.id.tab_container)).getChildAt(i).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static View header(ExpandableListView list) {
        // Position 0 of the wrapping adapter is the header, and getView returns that header view
        // itself, so lookups in it reach the live views.
        return ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list);
    }

    /**
     * Group labels in adapter order, each from the group's toString.
     */
    private static List<String> groups(ExpandableListView list) {
        List<String> names = new ArrayList<String>();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            names.add(adapter.getGroup(i).toString());
        }
        return names;
    }

    private static Callable<Boolean> groupsAre(final ExpandableListView list, final String... names) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Exact match on order and count; with no names it expects an empty list.
                return groups(list).equals(Arrays.asList(names));
            }
        };
    }

    private static View child(ExpandableListView list, int group, int child) {
        // A new child view bound with no convertView, so it always reflects the adapter's current
        // data.
        return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
    }

    private static String nickname(ExpandableListView list, int group, int child) {
        return ((UserInfoModel) list.getExpandableListAdapter().getChild(group, child)).getNickname();
    }

    /**
     * Binds a fresh child view on each poll, so a label change in the data is seen.
     */
    private static Callable<Boolean> buttonIs(final ExpandableListView list, final int group, final int child, final String label) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return label.equals(text(child(list, group, child), R.id.action_button));
            }
        };
    }

    /**
     * The flat position counts header views and expanded groups, and item clicks and long clicks
     * need it rather than the group and child pair.
     */
    private static int flat(ExpandableListView list, int group, int child) {
        return list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
    }

    private static void clickChild(ExpandableListView list, int group, int child) {
        // Goes through the list's item click path, as a tap would.
        list.performItemClick(null, flat(list, group, child), 0);
    }

    private static void longPressChild(ExpandableListView list, int group, int child) {
        AdapterView.OnItemLongClickListener listener = list.getOnItemLongClickListener();
        // Calls the long-click listener directly and asserts it consumed the press, which is what
        // brings up the menu dialog.
        assertTrue(listener.onItemLongClick(list, null, flat(list, group, child), 0));
    }

    private static ListView searchMobile(SearchAndAddFriendActivity search, String mobile) {
        EditText field = (EditText) search.findViewById(R.id.mobile);
        field.setText(mobile);
        // Fires the keyboard's search action, so the field's editor action listener runs the
        // query.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return (ListView) search.findViewById(R.id.list_view);
    }

    private static Callable<Boolean> rowsAre(final ListView list, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == count;
            }
        };
    }

    private static Callable<Boolean> rowLabelIs(final ListView list, final int row, final int id, final String label) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The row check keeps getView from reading past the end while the list is still
                // loading.
                return list.getAdapter().getCount() > row
                        && label.equals(text(list.getAdapter().getView(row, null, list), id));
            }
        };
    }

    private static Callable<Boolean> finished(final Activity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    private static Callable<Boolean> tilesAre(final LinearLayout grid, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Checks the first grid row only; a grid with no rows yet counts as not ready.
                return grid.getChildCount() > 0 && ((LinearLayout) grid.getChildAt(0)).getChildCount() == count;
            }
        };
    }

    private static Callable<Boolean> toastIs(final String message) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return message.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The i-th tile of the group grid (rows of five). */
    private static View tile(LinearLayout grid, int i) {
        // Rows of five: tile 7 is row 1, column 2.
        return ((LinearLayout) grid.getChildAt(i / 5)).getChildAt(i % 5);
    }

    private static String tileName(LinearLayout grid, int i) {
        android.widget.FrameLayout tile = (android.widget.FrameLayout) tile(grid, i);
        // Child 1 of the tile's frame is its name label.
        return ((TextView) tile.getChildAt(1)).getText().toString();
    }
}
