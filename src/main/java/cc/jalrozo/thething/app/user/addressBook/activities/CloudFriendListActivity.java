/*
 * Loads the user's cloud friends from the server and groups them under the uppercase first letter
 * of each nickname: the pinyin initial for Chinese characters, '#' for anything that is not a
 * letter. The groups are shown permanently expanded. cloudFriendList keeps the full list from the
 * server. The first load, every change to the search text and every deletion all go through
 * initDatasource, which rebuilds addressBookMap and the adapter data from scratch. Long-pressing a
 * friend offers deletion behind a confirmation dialog, and tapping a friend opens that user's
 * personal home screen.
 */
package cc.jalrozo.thething.app.user.addressBook.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.common.base.TTBaseActivity;
import cc.jalrozo.thething.app.common.base.TTSimpleResponse;
import cc.jalrozo.thething.app.common.constants.StatusCode;
import cc.jalrozo.thething.app.common.http.TTResponseListener;
import cc.jalrozo.thething.app.common.utils.DialogUtils;
import cc.jalrozo.thething.app.common.utils.StringUtil;
import cc.jalrozo.thething.app.common.utils.ToastUtil;
import cc.jalrozo.thething.app.common.widget.NavigationBar;
import cc.jalrozo.thething.app.user.addressBook.adapter.CloudFriendListAdapter;
import cc.jalrozo.thething.app.user.addressBook.request.CloudFriendListRequest;
import cc.jalrozo.thething.app.user.addressBook.request.DeleteFriendRequest;
import cc.jalrozo.thething.app.user.addressBook.response.AddressBookListResponse;
import cc.jalrozo.thething.app.user.auth.model.UserInfoModel;
import cc.jalrozo.thething.app.user.me.activities.PersonalHomeActivity;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import org.json.JSONObject;

// 云朋友
public class CloudFriendListActivity extends TTBaseActivity {

    private NavigationBar navigationBar;
    private EditText searchEdit;
    private ExpandableListView listView;

    private CloudFriendListAdapter adapter;
    /**
     * Stays null until the first successful load. The search filter reads from this list and
     * deletions remove from it.
     */
    private List<UserInfoModel> cloudFriendList;
    /**
     * Configured once in initViews and used by initDatasource for every Chinese initial.
     */
    private HanyuPinyinOutputFormat format;
    /**
     * Maps each initial to its users; it is cleared and refilled on every initDatasource call.
     */
    private TreeMap<Character, List<UserInfoModel>> addressBookMap;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_cloud_friend;
    }

    @Override
    protected void initViews() {
        navigationBar = ((NavigationBar) findViewById(R.id.navigation_bar));
        navigationBar.setTitle("云朋友");

        searchEdit = ((EditText) findViewById(R.id.search_edit));

        listView = ((ExpandableListView) findViewById(R.id.list_view));
        adapter = new CloudFriendListAdapter(mContext);
        listView.setAdapter(adapter);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes group clicks, so the user cannot collapse a group and
                // the list stays fully expanded.
                return true;
            }
        });

        format = new HanyuPinyinOutputFormat();
        // 设置汉语拼音输出的音调类型：无音标
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // 汉语拼音的字母输出的大小写设置：大写
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        // 设置特殊拼音U的输出：用ü表示
        format.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);

        // Places '#' after every letter, although its char value is lower than 'A'; for example,
        // the keys 'B', '#', 'A' sort as A, B, #. Null keys compare equal to everything, but
        // initDatasource never stores a null key.
        addressBookMap = new TreeMap<>(new Comparator<Character>() {
            @Override
            public int compare(Character lhs, Character rhs) {
                if (lhs != null && rhs != null) {
                    if (lhs == '#' && rhs == '#')
                        return 0;
                    else if (lhs == '#')
                        return 1;
                    else if (rhs == '#')
                        return -1;
                    else
                        return lhs.compareTo(rhs);
                } else {
                    return 0;
                }
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String searchStr = s.toString();

                List<UserInfoModel> filterMemberList = new ArrayList<>();
                // An empty search shows the full list again; filterMemberList then refers to the
                // same list object, not a copy.
                if (StringUtil.isNullOrEmpty(searchStr)) {
                    filterMemberList = cloudFriendList;
                } else {
                    // A non-empty search typed before the first load finishes produces an empty
                    // list.
                    if (cloudFriendList != null) {
                        for (UserInfoModel member : cloudFriendList) {
                            // Matches a case-insensitive substring anywhere in the nickname; for
                            // example, "an" matches "Anna" and "Jordan".
                            if (member.getNickname().toLowerCase().contains(searchStr.toLowerCase())) {
                                filterMemberList.add(member);
                            }
                        }
                    }
                }

                initDatasource(filterMemberList);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // Only rows that hold a UserInfoModel react; any other row, such as a group
                // header, returns false and the long press is not consumed.
                Object object = parent.getItemAtPosition(position);
                if (object instanceof UserInfoModel) {
                    final UserInfoModel user = (UserInfoModel) object;
                    new AlertDialog.Builder(mContext).setItems(new String[]{"删除", "取消"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Index 0 is the delete entry; index 1 only closes the menu.
                            if (which == 0) {
                                new AlertDialog.Builder(mContext)
                                        .setTitle("提示")
                                        .setMessage("确认删除云朋友 " + user.getNickname() + "吗?")
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                DialogUtils.showProgressDialog(mActivity);
                                                new DeleteFriendRequest(mContext, user.getUserId(), new TTResponseListener() {
                                                    @Override
                                                    public void onResponse(JSONObject response) {
                                                        DialogUtils.dismissProgressDialog();

                                                        TTSimpleResponse simpleResponse = new TTSimpleResponse(response);
                                                        if (simpleResponse.getStatusCode() == StatusCode.SC_OK) {
                                                            // The rebuild uses the whole list again, not the
                                                            // current search result, even while search text is
                                                            // still shown.
                                                            cloudFriendList.remove(user);
                                                            initDatasource(cloudFriendList);

                                                            // 发送刷新Global通讯录数据的广播
                                                            sendBroadcast(new Intent("cc.jalrozo.thething.action.ACTION_RELOAD_ADDRESS_BOOK"));
                                                        } else {
                                                            ToastUtil.showMessage(mContext, simpleResponse.getStatusMessage());
                                                        }
                                                    }

                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                        DialogUtils.dismissProgressDialog();
                                                        Log.e("TAG", "" + error.getLocalizedMessage());
                                                        ToastUtil.showMessage(mContext, "删除失败");
                                                    }
                                                }).request();
                                            }
                                        })
                                        .setNegativeButton(android.R.string.cancel, null)
                                        .create()
                                        .show();
                            }
                        }
                    }).create().show();
                    return true;
                }

                return false;
            }
        });

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The child at this position is the user shown in the row, and that user's id is
                // passed to the home screen under the "data" extra.
                UserInfoModel user = (UserInfoModel) adapter.getChild(groupPosition, childPosition);
                Intent intent = new Intent(mContext, PersonalHomeActivity.class);
                intent.putExtra("data", user.getUserId());
                startActivity(intent);
                return true;
            }
        });
    }

    @Override
    protected void fillData() {
        // The progress dialog is dismissed on both response paths.
        DialogUtils.showProgressDialog(mActivity);
        new CloudFriendListRequest(mContext, new TTResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                DialogUtils.dismissProgressDialog();

                AddressBookListResponse listResponse = new AddressBookListResponse(response);
                if (listResponse.getStatusCode() == StatusCode.SC_OK) {
                    // Keeps the server list for later filtering and deletion; on a non-OK status
                    // the current list and display stay unchanged.
                    cloudFriendList = listResponse.getData();
                    initDatasource(cloudFriendList);
                } else {
                    ToastUtil.showMessage(mContext, listResponse.getStatusMessage());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtils.dismissProgressDialog();

                ToastUtil.showMessage(mContext, "获取数据失败");
            }
        }).request();
    }

    private void initDatasource(List<UserInfoModel> list) {
        // Both containers are cleared first, so repeated calls never duplicate groups or users.
        addressBookMap.clear();
        adapter.getData().clear();

        // A null or empty list leaves no groups, which shows an empty screen.
        if (list != null && list.size() > 0) {
            for (UserInfoModel user : list) {
                // 取出首字符
                char firstChar = user.getNickname().charAt(0);
                // Any character above U+0080 is sent to the pinyin lookup and only the first
                // reading is used; for example, a nickname starting with 张 yields "ZHANG" and the
                // key 'Z'. A non-ASCII character with no pinyin makes the lookup fail, and the
                // catch below files it under '#'. The nickname must be non-empty, because
                // charAt(0) throws on an empty string.
                if (firstChar > '\u0080') {
                    try {
                        // 汉字直接转为拼音
                        firstChar = PinyinHelper.toHanyuPinyinStringArray(firstChar, format)[0].charAt(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        firstChar = '#';    // 其他符号全部归为"#"组
                    }
                } else {
                    // ASCII letters keep their original case here, and digits and punctuation
                    // become '#'; for example, "bob" keeps 'b' and "9lives" becomes '#'.
                    if ('A' > Character.toUpperCase(firstChar) || Character.toUpperCase(firstChar) > 'Z') {
                        firstChar = '#';    // 其他符号全部归为"#"组
                    }
                }

                // The key is uppercased again because lowercase ASCII letters were kept above; 'b'
                // is therefore stored under 'B', and '#' is unchanged.
                List<UserInfoModel> letterList = addressBookMap.get(Character.toUpperCase(firstChar));
                if (letterList == null) {
                    letterList = new ArrayList<>();
                }
                letterList.add(user);
                // The put is needed only when a new list was created; for an existing key it
                // stores the same list object again.
                addressBookMap.put(Character.toUpperCase(firstChar), letterList);
            }
        }

        // TreeMap iteration follows the comparator, so groups appear from A to Z with '#' last,
        // and users within each group keep their order from the source list. After the adapter is
        // notified, every group is expanded, because blocked group clicks leave the user no other
        // way to open one.
        for (Map.Entry<Character, List<UserInfoModel>> entry : addressBookMap.entrySet()) {
            adapter.getData().add(new CloudFriendListAdapter.ExpandableGroup(entry.getKey().toString(), entry.getValue()));
        }

        // 通知数据变化
        adapter.notifyDataSetChanged();

        // 展开所有组
        for (int i = 0; i < adapter.getGroupCount(); i++)
            listView.expandGroup(i);
    }
}
