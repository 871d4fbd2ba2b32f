/*
 * Reads the phone's contacts, uploads them to the server, and shows the returned users in an
 * expandable list grouped by the uppercase first letter (or pinyin initial) of each contact name.
 * fillData starts the read. The shared listener stores the reply in originalDatasource and passes
 * it to initDatasource, which rebuilds addressBookMap and the adapter groups. The search box
 * re-runs initDatasource on a nickname-filtered copy, so searching never alters
 * originalDatasource. A batch-add result triggers a fresh fillData, while a single-add result
 * updates one row in place.
 */
package cc.jalrozo.thething.app.user.addressBook.activities;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.common.base.TTBaseActivity;
import cc.jalrozo.thething.app.common.constants.StatusCode;
import cc.jalrozo.thething.app.common.http.TTResponseListener;
import cc.jalrozo.thething.app.common.utils.ContactBookQueryHandler;
import cc.jalrozo.thething.app.common.utils.StringUtil;
import cc.jalrozo.thething.app.common.utils.ToastUtil;
import cc.jalrozo.thething.app.common.widget.NavigationBar;
import cc.jalrozo.thething.app.common.widget.TTTextView;
import cc.jalrozo.thething.app.user.addressBook.adapter.ContactFriendListAdapter;
import cc.jalrozo.thething.app.user.addressBook.request.UploadAddressBookRequest;
import cc.jalrozo.thething.app.user.addressBook.response.AddressBookListResponse;
import cc.jalrozo.thething.app.user.auth.model.UserInfoModel;
import com.android.volley.VolleyError;

import java.io.Serializable;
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

/**
 * Lists the phone's contacts returned by the server, grouped under a first letter of the contact name,
 * with a nickname search box and a batch-add entry in the navigation bar.
 */
public class ContactFriendListActivity extends TTBaseActivity {
    private NavigationBar navigationBar;
    private EditText searchEdit;
    private ExpandableListView listView;

    /**
     * Full list from the last successful server reply; it stays null until then, and both the
     * search box and the batch-add button read it.
     */
    private List<UserInfoModel> originalDatasource;
    /**
     * Maps a group key to its contacts, ordered by the comparator built in fillData; every
     * initDatasource call clears and refills it.
     */
    private TreeMap<Character, List<UserInfoModel>> addressBookMap;
    private ContactBookQueryHandler contactBookQueryHandler;
    private ContactFriendListAdapter adapter;
    /**
     * Pinyin settings used in initDatasource: no tone marks and uppercase output, so the first
     * character of a reading can serve directly as a group key.
     */
    private HanyuPinyinOutputFormat format;

    /**
     * Request codes checked in onActivityResult; the navigation bar button starts the batch screen
     * with BATCH_ADD_FRIEND_REQUEST.
     */
    public static final int ADD_FRIEND_REQUEST = 1000;
    public static final int BATCH_ADD_FRIEND_REQUEST = 1001;
    @Override
    protected int getLayoutResource() {
        return R.layout.activity_contact_friend_list;
    }

    @Override
    protected void initViews() {
        contactBookQueryHandler = new ContactBookQueryHandler();
        navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        navigationBar.setTitle("通讯录");
        setupNavigationBarRightItem();
        searchEdit = (EditText) findViewById(R.id.search_edit);
        listView = (ExpandableListView) findViewById(R.id.list_view);
        adapter = new ContactFriendListAdapter(mContext);
        listView.setAdapter(adapter);

        // Groups stay expanded; clicks on group headers are swallowed
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click so a group never collapses; initDatasource
                // expands each group after every refresh.
                return true;
            }
        });

        format = new HanyuPinyinOutputFormat();
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);

        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString();
                List<UserInfoModel> filterMemberList = new ArrayList<>();
                // An empty keyword shows the full list again; while originalDatasource is still
                // null, a non-empty keyword yields an empty list.
                if(StringUtil.isNullOrEmpty(keyword)) {
                    filterMemberList = originalDatasource;
                }else if(originalDatasource != null){
                    for(UserInfoModel member : originalDatasource) {
                        // This is a case-sensitive substring match on the nickname, e.g. keyword
                        // "an" matches "Dan" but not "DAN".
                        if(member.getNickname().contains(keyword)) {
                            filterMemberList.add(member);
                        }
                    }
                }
                initDatasource(filterMemberList);
            }
        });
    }

    private void setupNavigationBarRightItem() {
        TTTextView rightTextView = new TTTextView(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rightTextView.setLayoutParams(params);
        rightTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        rightTextView.setText("批量添加");
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.default_font_size_middle));
        rightTextView.setTextColor(getResources().getColor(R.color.color_ff4d6a));
        navigationBar.setRightView(rightTextView);
        ((LinearLayout) rightTextView.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<UserInfoModel> userList = new ArrayList<UserInfoModel>();
                if (originalDatasource != null) {
                    for (UserInfoModel user : originalDatasource) {
                        // Only entries with type 0 are passed on; if there are none, a toast is
                        // shown instead of opening the batch screen.
                        if (user.getType() == 0) {
                            userList.add(user);
                        }
                    }
                }
                if (userList.size() == 0) {
                    ToastUtil.showMessage(mContext, "您的通讯录中没有鼹鼠用户");
                } else {
                    Intent intent = new Intent(mContext, BatchAddFriendActivity.class);
                    // ArrayList is Serializable, so the cast holds for this list.
                    intent.putExtra("data", (Serializable) userList);
                    startActivityForResult(intent, BATCH_ADD_FRIEND_REQUEST);
                }
            }
        });
        navigationBar.setBackView(null);
    }

    @Override
    protected void fillData() {
        // '#' always sorts after every other key and the rest compare by char value, so groups
        // come out A, B, ..., Z, #.
        addressBookMap = new TreeMap<Character, List<UserInfoModel>>(new Comparator<Character>() {
            public int compare(Character lhs, Character rhs) {
                if(lhs == null || rhs == null || (lhs == '#' && rhs == '#')){
                    return 0;
                }else if(lhs == '#'){// the '#' group goes to the end
                    return 1;
                }else if(rhs == '#'){
                    return -1;
                }else{
                    return lhs.compareTo(rhs);
                }
            }
        });
        // Contacts are read asynchronously, and only a non-empty result is uploaded; the server
        // reply arrives in the shared listener below. With no contacts nothing is requested, and
        // the list keeps whatever it showed before.
        contactBookQueryHandler.queryContactList(mContext, new ContactBookQueryHandler.Listener() {
            @Override
            public void onComplete(List<UserInfoModel> contactUserList) {
                if (contactUserList.size() > 0) {
                    UploadAddressBookRequest request = new UploadAddressBookRequest(mContext, contactUserList, listener);
                    request.request();
                }
            }
        });
    }

    /**
     * Every upload request shares this listener; a non-OK status shows the server's message and
     * leaves originalDatasource untouched.
     */
    private TTResponseListener listener = new TTResponseListener() {
        @Override
        public void onResponse(JSONObject response) {
            AddressBookListResponse resp = new AddressBookListResponse(response);
            if (resp.getStatusCode() == StatusCode.SC_OK) {
                originalDatasource = resp.getData();
                initDatasource(originalDatasource);
            } else {
                ToastUtil.showMessage(mContext, resp.getStatusMessage());
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            ToastUtil.showMessage(mContext, "获取数据失败");
        }
    };

    /**
     * Rebuilds the groups from scratch: it clears the map and the adapter data, buckets each
     * contact by key, then copies the map entries into the adapter in comparator order. A null or
     * empty list leaves the adapter with no groups.
     */
    private void initDatasource(List<UserInfoModel> modelList) {
        addressBookMap.clear();
        adapter.getData().clear();
        if (modelList != null && modelList.size() > 0) {
            char firstLetter;
            for(UserInfoModel model : modelList){
                // The rows show the contact name; people not on the app have no nickname.
                firstLetter = model.getContactName().charAt(0);
                // Chars above 128 are converted to pinyin and the first letter of the first
                // reading is used, e.g. 张 gives ZHANG and so group Z; any exception in the
                // conversion files the contact under '#'.
                if(firstLetter > 128) {
                    try {
                        firstLetter = PinyinHelper.toHanyuPinyinStringArray(firstLetter, format)[0].charAt(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        firstLetter = '#';
                    }
                }else if('A' <= Character.toUpperCase(firstLetter) && Character.toUpperCase(firstLetter) <= 'Z'){
                    // already a Latin letter
                }else{
                    // Digits, symbols and char 128 itself all go to the '#' group.
                    firstLetter = '#';
                }
                // Keys are uppercased for both lookup and insert, so "alice" and "Adam" land in
                // the same A list.
                List<UserInfoModel> list = addressBookMap.get(Character.toUpperCase(firstLetter));
                if (list == null) {
                    list = new ArrayList<UserInfoModel>();
                }
                list.add(model);
                addressBookMap.put(Character.toUpperCase(firstLetter), list);

            }
            for (Map.Entry<Character, List<UserInfoModel>> entry : addressBookMap.entrySet()) {
                adapter.getData().add(new ContactFriendListAdapter.ExpandableGroup(entry.getKey().toString(), entry.getValue()));
            }
        }
        adapter.notifyDataSetChanged();
        // Every group is expanded here because header clicks are consumed, so a collapsed group
        // could not be opened by the user.
        for(int i=0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For a single-add result, groupIdx and index locate the row in the adapter's current
        // grouping; missing extras default to -1 and skip the update.
        if(resultCode == Activity.RESULT_OK && ADD_FRIEND_REQUEST == requestCode) {
            UserInfoModel user = (UserInfoModel) data.getSerializableExtra("data");
            int index = data.getIntExtra("index", -1);
            int groupIdx = data.getIntExtra("groupIdx", -1);
            if(groupIdx != -1 && index != -1 && user != null) {
                UserInfoModel model = (UserInfoModel) adapter.getChild(groupIdx, index);
                // The shown model is updated in place and redrawn, without a new server request.
                model.setType(3);
                adapter.notifyDataSetChanged();
            }
        }else if(resultCode == Activity.RESULT_OK && BATCH_ADD_FRIEND_REQUEST == requestCode) {
            // A batch add can change many rows, so the whole read-and-upload cycle is repeated.
            fillData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


}
