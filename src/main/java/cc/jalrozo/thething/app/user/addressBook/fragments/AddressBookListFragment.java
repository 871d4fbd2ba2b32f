/*
 * Shows the logged-in user's friends as an expandable list grouped by the upper-case first letter
 * of each nickname. Chinese initials are mapped to their pinyin letter, and everything else goes
 * under '#'. fillData only asks AddressBookDataManager to load from the server; the list itself is
 * rebuilt when an address-book-changed broadcast makes onDataChanged read the stored contacts into
 * originalUserList. Search, delete and that broadcast all pass through initDatasource, which
 * regroups a given list into addressBookMap and copies it into the adapter. The receiver
 * registered at the end of initViews is unregistered in onDestroyView.
 */
package cc.jalrozo.thething.app.user.addressBook.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.TTApplication;
import cc.jalrozo.thething.app.common.base.TTBaseFragment;
import cc.jalrozo.thething.app.common.base.TTSimpleResponse;
import cc.jalrozo.thething.app.common.constants.StatusCode;
import cc.jalrozo.thething.app.common.http.TTResponseListener;
import cc.jalrozo.thething.app.common.utils.DialogUtils;
import cc.jalrozo.thething.app.common.utils.StringUtil;
import cc.jalrozo.thething.app.common.utils.ToastUtil;
import cc.jalrozo.thething.app.db.DaoFactory;
import cc.jalrozo.thething.app.db.dao.FriendMessageDao;
import cc.jalrozo.thething.app.startup.activities.MainActivity;
import cc.jalrozo.thething.app.user.addressBook.activities.SearchAndAddFriendActivity;
import cc.jalrozo.thething.app.user.addressBook.adapter.AddressBookListAdapter;
import cc.jalrozo.thething.app.user.addressBook.manager.AddressBookDataManager;
import cc.jalrozo.thething.app.user.addressBook.request.DeleteFriendRequest;
import cc.jalrozo.thething.app.user.addressBook.widget.AddressBookListHeaderView;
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

public class AddressBookListFragment extends TTBaseFragment {
	
	private ExpandableListView listView = null;
	private AddressBookListAdapter addressBookListAdapter = null;
	
	private AddressBookListHeaderView headerView;
	
	/**
	 * Maps each letter to its friends; the custom comparator keeps groups in alphabetical order
	 * with '#' last. The map is cleared and refilled on every initDatasource call.
	 */
	private TreeMap<Character, List<UserInfoModel>> addressBookMap;
	/**
	 * Full contact list from local storage. Search filters it and delete removes from it, so every
	 * regrouping starts from this list.
	 */
	private List<UserInfoModel> originalUserList;
	private HanyuPinyinOutputFormat format;
	
	@Override
	protected int getLayoutResource() {
		return R.layout.activity_address_book;
	}
	
	private MainActivity mainActivity;
	
	@Override
	protected void initViews(View root) {
		// The cast ties this fragment to MainActivity, whose navigation bar it rewrites.
		mainActivity = (MainActivity)getActivity();
		
		setNavigationRightItem();
		
		listView = (ExpandableListView)root.findViewById(R.id.list_view);
		addressBookListAdapter = new AddressBookListAdapter(mContext, 1);
		headerView = new AddressBookListHeaderView(mContext, listView);
		listView.addHeaderView(headerView);
		listView.setAdapter(addressBookListAdapter);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
                // Returning true consumes group clicks, so groups stay expanded and the user
                // cannot collapse them.
                return true;
            }
        });

		// Output format for the first-letter lookup: no tones and upper case, so a reading such as
		// ZHANG yields 'Z' directly.
		format = new HanyuPinyinOutputFormat();
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);
		// '#' (non-letter group) sorts after all letters
		addressBookMap = new TreeMap<>(new Comparator<Character>() {
			@Override
			public int compare(Character lhs, Character rhs) {
				// Nulls compare equal to anything; otherwise '#' is greater than every letter. For
				// example, keys A, #, B iterate as A, B, #.
				if (lhs == null || rhs == null) {
					return 0;
				} 
				if (lhs.charValue() == '#' && rhs.charValue() == '#') {
					return 0;
				} 
				if (lhs.charValue() == '#') {
					return 1;
				} 
				if (rhs.charValue() == '#') {
					return -1;
				}
				return lhs.compareTo(rhs);
			}
		});

		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// The child is resolved through the adapter, which holds the grouped data, and the
				// user id goes to the profile screen as the data extra.
				UserInfoModel user = (UserInfoModel) addressBookListAdapter.getChild(groupPosition, childPosition);
                Intent intent = new Intent(mContext, PersonalHomeActivity.class);
                intent.putExtra("data", user.getUserId());
                startActivity(intent);
				return true;
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Object object = parent.getItemAtPosition(position);
				// Only rows whose item is a UserInfoModel offer deletion. Other rows, such as the
				// header, return false so the long click is not consumed.
				if (object instanceof UserInfoModel) {
					final UserInfoModel user = (UserInfoModel)object;
					new AlertDialog.Builder(mContext).setItems(new String[]{"删除", "取消"}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								new AlertDialog.Builder(mContext).setTitle("提示").setMessage("确认删除好友 " + user.getNickname() + "吗?").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										DialogUtils.showProgressDialog(getActivity());
										new DeleteFriendRequest(mContext, user.getUserId(), new TTResponseListener() {
											@Override
											public void onResponse(JSONObject response) {
												DialogUtils.dismissProgressDialog();
												final TTSimpleResponse resp = new TTSimpleResponse(response);
												if (resp.getStatusCode() == StatusCode.SC_OK) {
													// On success the friend is dropped from the
													// in-memory list and from local storage. Then the
													// whole list, not the current search result, is
													// regrouped.
													originalUserList.remove(user);
													AddressBookDataManager.manager(mContext).delete(user.getUserId());
													initDatasource(originalUserList);
												} else {
													ToastUtil.showMessage(mContext, resp.getStatusMessage());
												}
											}

											@Override
											public void onErrorResponse(VolleyError error) {
												DialogUtils.dismissProgressDialog();
												Log.e("TAG", "" + error.getLocalizedMessage());
												ToastUtil.showMessage(mContext, "好友删除失败");
											}
										}).request();

									}
								}).setNegativeButton(android.R.string.cancel, null).create().show();
							}
						}
					}).create().show();
					return true;
				} 
				return false;
			}
		});
		headerView.addSearchTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void afterTextChanged(Editable s) {
				String keyword = s.toString();
				
				List<UserInfoModel> filterMemberList = new ArrayList<UserInfoModel>();
				// An empty keyword shows the whole list, which may still be null before data
				// arrives; initDatasource treats null as empty. Otherwise matching is a
				// case-insensitive substring test on the nickname, so keyword 'Li' matches
				// 'alice'.
				if (StringUtil.isNullOrEmpty(keyword)) {
					filterMemberList = originalUserList;
				} else {
					if (originalUserList != null) {
						for (UserInfoModel member : originalUserList) {
							if (member.getNickname().toLowerCase().contains(keyword.toLowerCase())) {
								filterMemberList.add(member);
							}
						}
					}
				}
				initDatasource(filterMemberList);
			}
		});
		// The receiver is registered on every initViews call, and onDestroyView unregisters it.
		resetNavigation();
		registerBroadcastReceiver();
	}
	
	private void registerBroadcastReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("cc.jalrozo.thething.action.ACTION_NEW_FRIEND");
		filter.addAction("cc.jalrozo.thething.action.ACTION_RELOAD_ADDRESS_BOOK");
		filter.addAction("cc.jalrozo.thething.action.ACTION_ADDRESS_BOOK_CHANGED");
		mContext.registerReceiver(receiver, filter);
	}
	@SuppressWarnings("deprecation")
	private void setNavigationRightItem() {
		mainActivity.getNavigationBar().setBackView(null);
    	ImageView addImageView = new ImageView(mContext);
		addImageView.setBackgroundResource(R.drawable.ic_add_friend);
		
    	LinearLayout.LayoutParams addIconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	addIconParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
    	// The parent layout only exists after setRightView inserts the image, so the click
    	// listener is attached to that container afterwards.
    	mainActivity.getNavigationBar().setRightView(addImageView);
    	
    	LinearLayout rightLayout = (LinearLayout)addImageView.getParent();
    	rightLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(mContext, SearchAndAddFriendActivity.class));
			}
		});
	}
	
	
	@Override
	protected void fillData() {
		// Nothing here touches the list; it is refreshed when the address-book-changed broadcast
		// reaches onDataChanged.
		AddressBookDataManager.manager(mContext).loadDataFromServer();
	}
	
	/**
	 * Regroups modelList into addressBookMap and rebuilds the adapter's groups, one
	 * ExpandableGroup per key in comparator order, then expands them all. A null or empty list
	 * leaves the adapter with no groups.
	 */
	private void initDatasource(List<UserInfoModel> modelList) {
		addressBookListAdapter.getData().clear();
		addressBookMap.clear();
		if (modelList != null && modelList.size() > 0) {
			for (UserInfoModel model : modelList) {
				char c = model.getNickname().charAt(0);
				// Characters above 128 go through pinyin, so '张' gives ZHANG and then 'Z'. If the
				// lookup has no reading or throws, the catch files the friend under '#'. Lower
				// characters keep only ASCII letters, so 'bob' goes to 'B' and '3x' to '#'.
				if (c > 128) { 
					try {
						String pinyinStr = PinyinHelper.toHanyuPinyinStringArray(c, format)[0];
						c = pinyinStr.charAt(0);
					} catch (Exception e) {
						e.printStackTrace();
						c = '#';
					}
				} else {
					if (('A' > Character.toUpperCase(c)) || (Character.toUpperCase(c) > 'Z')) {
						c = '#';
					}
				}
				
				// Keys are upper-cased so 'a' and 'A' share a group. When the key already exists,
				// put stores the same list again.
				List<UserInfoModel> addressBooksList = addressBookMap.get(Character.toUpperCase(c));
				if (addressBooksList == null) {
					addressBooksList = new ArrayList<UserInfoModel>();
				}
				addressBooksList.add(model);
				addressBookMap.put(Character.toUpperCase(c), addressBooksList);
				
			}
			addressBookListAdapter.getData().clear();
			for (Map.Entry<Character, List<UserInfoModel>> entry : addressBookMap.entrySet()) {
				addressBookListAdapter.getData().add(new AddressBookListAdapter.ExpandableGroup(entry.getKey().toString(), entry.getValue()));
			}
		}
		addressBookListAdapter.notifyDataSetChanged();
		
		// Expansion must follow notifyDataSetChanged so that the group count reflects the rebuilt
		// data.
		for(int i = 0; i < addressBookListAdapter.getGroupCount(); i++) {
			listView.expandGroup(i);
		}
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A new-friend broadcast updates the unread badge, a changed address book is reread
			// from storage, and a reload request, such as the one sent after accepting a friend,
			// refetches from the server.
			if (action.equals("cc.jalrozo.thething.action.ACTION_NEW_FRIEND")) {
				setValuesForAddressBookIndicatorIf();
			} else if (action.equals("cc.jalrozo.thething.action.ACTION_ADDRESS_BOOK_CHANGED")) {
				onDataChanged();
			} else if (action.equals("cc.jalrozo.thething.action.ACTION_RELOAD_ADDRESS_BOOK")) {
				fillData();
			}
		}
	};
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		// When the fragment is shown again, the shared navigation bar is restored, data is
		// refetched and the search keyword is cleared.
		if (!hidden) {
			resetNavigation();
			fillData();
			headerView.clearKeyword();
		}
	}
	
	private void resetNavigation() {
		mainActivity.getNavigationBar().restoreTitleView();
		mainActivity.getNavigationBar().setTitle("朋友");
		mainActivity.getNavigationBar().setBackView(null);
		setNavigationRightItem();
		setValuesForAddressBookIndicatorIf();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setValuesForAddressBookIndicatorIf();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mContext.unregisterReceiver(receiver);
	}
	
	private void setValuesForAddressBookIndicatorIf() {
		// Counts unread FriendMessages addressed to the logged-in user and shows that number on
		// the header's new-friend indicator.
		FriendMessageDao dao = DaoFactory.getFriendMessageDao(mContext);
		long cnt = dao.queryBuilder().where(FriendMessageDao.Properties.IsRead.eq(false), FriendMessageDao.Properties.ReceiverId.eq(TTApplication.getLoginUserId(mContext))).count();
		headerView.setNewFriendIndicator(cnt);
	}
	
	private void onDataChanged() {
		originalUserList = AddressBookDataManager.manager(mContext).loadContactList(TTApplication.getLoginUserId(mContext));
		initDatasource(originalUserList);
	   }
}
