/*
 * Shows the logged-in user's contacts as alphabetic groups and lets the user tick friends, either
 * to add to an existing group or to create a new one. fillData reads the "action" and any
 * preselected "data" list from the intent, loads contacts through AddressBookDataManager and hands
 * them to initDatasource. initDatasource buckets each contact under an uppercase initial and
 * rebuilds the adapter's groups. Clicking a child toggles it in selectedMemberList, and the search
 * box rebuilds the groups from a filtered list. The navigation bar's confirm item counts the
 * selection and, on click, sends it back as a result or opens GroupDetailsActivity.
 */
package cc.jalrozo.thething.app.user.addressBook.activities;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.TTApplication;
import cc.jalrozo.thething.app.common.base.TTBaseActivity;
import cc.jalrozo.thething.app.common.utils.StringUtil;
import cc.jalrozo.thething.app.common.widget.NavigationBar;
import cc.jalrozo.thething.app.common.widget.TTTextView;
import cc.jalrozo.thething.app.user.addressBook.adapter.AddressBookListAdapter;
import cc.jalrozo.thething.app.user.addressBook.manager.AddressBookDataManager;
import cc.jalrozo.thething.app.user.auth.model.UserInfoModel;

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

public class SelectedFriendActivity extends TTBaseActivity {
    private AddressBookListAdapter addressBookListAdapter;
    private NavigationBar navigationBar;
    private TTTextView rightTextView;
    private ExpandableListView listView;
    private EditText searchEdit;
    private List<UserInfoModel> allMemberList;
    private List<UserInfoModel> selectedMemberList;
    private HanyuPinyinOutputFormat format;
    //排序的字母表,Map中key选取每个联系人姓名字符串中的第一个字符,value里保存对应key的所有联系人
    private TreeMap<Character, List<UserInfoModel>> addressBookMap;
    private int action = 2;//1 :创建群 ，2 添加群成员

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_selected_friend;
    }

    @Override
    protected void initViews() {
        navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        navigationBar.setTitle("选择好友");
        setNavigationBarRightItem();
        searchEdit = (EditText) findViewById(R.id.search_edit);
        listView = (ExpandableListView) findViewById(R.id.list_view);
        addressBookListAdapter = new AddressBookListAdapter(mContext,2);
        listView.setAdapter(addressBookListAdapter);

        //分组标题不可点击收起
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            // Consuming every group click stops the list from collapsing a section, so the
            // sections opened by initDatasource's expandGroup loop stay open.
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                return true;
            }
        });

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                // The child object is the same instance held in allMemberList, so flipping its
                // flag here also shows after a search rebuild; remove depends on UserInfoModel's
                // equality.
                UserInfoModel entity = (UserInfoModel) addressBookListAdapter.getChild(groupPosition,
                        childPosition);
                //切换选中状态
                if (entity.isChecked()) {
                    entity.setChecked(false);
                    selectedMemberList.remove(entity);
                } else {
                    entity.setChecked(true);
                    selectedMemberList.add(entity);
                }
                addressBookListAdapter.notifyDataSetChanged();
                setRightTextViewText();
                return true;
            }
        });

        /**
         * 汉字转换成拼音的类
         */
        format = new HanyuPinyinOutputFormat();
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);//不带声调
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);//输出大写字母
        format.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);
        // Keys compare by character code except '#', which always sorts last, so keys 'B', '#',
        // 'A' iterate as A, B, #; a null key compares equal to anything.
        addressBookMap = new TreeMap<>(new Comparator<Character>() {
            @Override
            public int compare(Character lhs, Character rhs) {
                if (lhs == null || rhs == null) {
                    return 0;
                } else {
                    if (lhs == '#' && rhs == '#') {
                        return 0;
                    } else if (lhs == '#') {
                        return 1;
                    } else if (rhs == '#') {
                        return -1;
                    } else {
                        return lhs.compareTo(rhs);
                    }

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
                // An empty keyword restores the full list; otherwise the match is a case-sensitive
                // substring test on the nickname. selectedMemberList is left untouched, so picks
                // hidden by the filter are still counted.
                String keyWord = s.toString();
                List<UserInfoModel> filterMemberList = new ArrayList<>();
                if (StringUtil.isNullOrEmpty(keyWord)) {
                    filterMemberList = allMemberList;
                } else {
                    for (UserInfoModel model : allMemberList) {
                        if (model.getNickname().contains(keyWord)) {
                            filterMemberList.add(model);
                        }
                    }
                }
                initDatasource(filterMemberList);
                setRightTextViewText();
            }
        });
    }

    /**
     * The label shows the selection count, e.g. three ticked friends give "确定(3)"; both branches
     * use the same colour.
     */
    private void setRightTextViewText() {
        int size = selectedMemberList.size();
        if (size == 0) {
            rightTextView.setText("确定");
            rightTextView.setTextColor(getResources().getColor(R.color.color_ff4d6a));
        } else {
            rightTextView.setText("确定(" + size + ")");
            rightTextView.setTextColor(getResources().getColor(R.color.color_ff4d6a));
        }
    }


    private void setNavigationBarRightItem() {
        rightTextView = new TTTextView(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rightTextView.setLayoutParams(params);
        rightTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        rightTextView.setText("确定");
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.default_font_size_middle));
        rightTextView.setTextColor(getResources().getColor(R.color.color_ff4d6a));
        navigationBar.setRightView(rightTextView);
        // The click handler sits on the container that NavigationBar placed the view in, and the
        // cast requires that container to be a LinearLayout.
        LinearLayout parent = (LinearLayout) rightTextView.getParent();
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext,GroupDetailsActivity.class);
                // With action 2 the list goes back to the caller as the result; with action 1 a
                // new GroupDetailsActivity is started with action 1. Both paths then close this
                // screen.
                intent.putExtra("data", (Serializable) selectedMemberList);
                if(action == 2) {
                    setResult(SelectedFriendActivity.RESULT_OK, intent);
                }else if(action == 1){
                    intent.putExtra("action",1);
                    startActivity(intent);
                }
                finish();
            }
        });

    }

    @Override
    protected void fillData() {
        // This needs initViews to have run first, because it uses the adapter, map and label built
        // there. A missing "action" extra means 2, and a missing "data" list becomes an empty one.
        action = getIntent().getIntExtra("action",2);
        selectedMemberList = (List<UserInfoModel>) getIntent().getSerializableExtra("data");
        if (selectedMemberList == null) {
            selectedMemberList = new ArrayList<>();
        }
        allMemberList = AddressBookDataManager.manager(mContext).loadContactList(TTApplication.getLoginUserId(mContext));
        if (selectedMemberList != null && selectedMemberList.size() > 0) {
            for (UserInfoModel member : allMemberList) {
                for (UserInfoModel selected : selectedMemberList) {
                    member.setChecked(selected.getUserId() == member.getUserId());
                }
            }
        }
        // The checked flags set above are recomputed from selectedMemberList inside
        // initDatasource.
        initDatasource(allMemberList);
        setRightTextViewText();

    }

    /**
     * The map and the adapter data are cleared first, so each call rebuilds the groups from
     * scratch. A null or empty list leaves no groups, and the adapter is still refreshed.
     */
    private void initDatasource(List<UserInfoModel> allList) {
        addressBookMap.clear();
        addressBookListAdapter.getData().clear();
        if (allList != null && allList.size() > 0) {
            for (UserInfoModel entity : allList) {
                // Every nickname has to be non-null and non-empty, because its first character
                // becomes the group key.
                char c = entity.getNickname().charAt(0);
                // Characters above 128 are mapped to the first letter of their first pinyin
                // reading in uppercase without tone, so a reading "ZHANG" files the contact under
                // 'Z'. If no reading is found, the exception is caught and the contact goes under
                // '#'.
                if (c > 128) {
                    try {
                        c = PinyinHelper.toHanyuPinyinStringArray(c, format)[0].charAt(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        c = '#';
                    }
                } else {
                    // Code 128 and below keeps its letter only if it is A–Z in either case; digits
                    // and symbols fall under '#'.
                    if (!('A' <= Character.toUpperCase(c) && Character.toUpperCase(c) <= 'Z')) {
                        c = '#';
                    }
                }
                // The key is uppercased both when reading and when writing, so "alice" and "Bob"
                // land in sections A and B next to uppercase names.
                List<UserInfoModel> letterList = addressBookMap.get(Character.toUpperCase(c));
                if (letterList == null) {
                    letterList = new ArrayList<>();
                }
                // Each contact's tick is re-derived from membership in selectedMemberList every
                // time the groups are rebuilt.
                entity.setChecked(selectedMemberList.contains(entity));
                letterList.add(entity);
                addressBookMap.put(Character.toUpperCase(c), letterList);
            }

            // The TreeMap yields sections in comparator order, so the adapter's group order is A–Z
            // followed by '#'.
            for (Map.Entry<Character, List<UserInfoModel>> entry : addressBookMap.entrySet()) {
                addressBookListAdapter.getData().add(new AddressBookListAdapter.ExpandableGroup(entry.getKey().toString(), entry.getValue()));
            }

        }
        addressBookListAdapter.notifyDataSetChanged();
        for (int i = 0; i < addressBookListAdapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
    }

}
