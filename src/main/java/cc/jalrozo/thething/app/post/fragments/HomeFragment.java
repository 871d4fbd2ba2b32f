package cc.jalrozo.thething.app.post.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.TTApplication;
import cc.jalrozo.thething.app.common.base.TTBaseFragment;
import cc.jalrozo.thething.app.common.constants.StatusCode;
import cc.jalrozo.thething.app.common.http.TTResponseListener;
import cc.jalrozo.thething.app.common.utils.SharedUtil;
import cc.jalrozo.thething.app.message.request.MessageListRequest;
import cc.jalrozo.thething.app.message.response.MessageListResponse;
import cc.jalrozo.thething.app.post.adapter.PostFragmentPagerAdapter;
import cc.jalrozo.thething.app.startup.activities.MainActivity;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomeFragment extends TTBaseFragment implements View.OnClickListener {

	private long clickTime = 0;
	private static final int clickIntervalMS = 1000;
	
	static final int listViewScrollToTopIntervalMS = 1000;
	
	private TextView helpTitleLabel;
	private TextView allTitleLabel;

	private ViewPager fragmentContainer;
	private PostFragmentPagerAdapter adapter;

	private SparseIntArray titleLabelIdxMap;
	
	private static int selectedTitleId;

	public HomeFragment() {
		super();
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.home_fragment;
	}

	@Override
	protected void initViews(View view) {
		setupNavigation();

		List<Fragment> fragmentList = new ArrayList<Fragment>(2);
		PostWithHelpFragment postWithHelpFragment = new PostWithHelpFragment();
		PostWithAllFragment allPostFragment = new PostWithAllFragment();
		fragmentList.add(postWithHelpFragment);
		fragmentList.add(allPostFragment);
		fragmentContainer = (ViewPager) view.findViewById(R.id.container);
		adapter = new PostFragmentPagerAdapter(getChildFragmentManager(),
				fragmentList);
		fragmentContainer.setAdapter(adapter);
		fragmentContainer.setCurrentItem(0);
		fragmentContainer
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						onTitleLabelChanged(titleLabelIdxMap.get(position));
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

					}

					@Override
					public void onPageScrollStateChanged(int state) {

					}
				});
		
		fetchMessageRelatedToMe();
		
		//register
		registerReceiver();
	}
	
	private void registerReceiver(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cc.jalrozo.thething.action.ACTION_MESSAGE_ALREADY_READ");
		intentFilter.addAction("cc.jalrozo.thething.action.ACTION_NEW_MESSAGE_RELATED_WITH_ME");
		getActivity().registerReceiver(receiver, intentFilter);
	}

	private void setupNavigation() {
		MainActivity activity = (MainActivity) mContext;
		View customTitleView = LayoutInflater.from(mContext).inflate(
				R.layout.home_title_view, null);
		helpTitleLabel = (TextView) customTitleView
				.findViewById(R.id.help_label);
		allTitleLabel = (TextView) customTitleView.findViewById(R.id.all_label);
		helpTitleLabel.setOnClickListener(this);
		allTitleLabel.setOnClickListener(this);
		activity.getNavigationBar().setTitleView(customTitleView);
		activity.getNavigationBar().setRightView(null);
		activity.getNavigationBar().setBackView(null);

		titleLabelIdxMap = new SparseIntArray(2);
		titleLabelIdxMap.put(0, R.id.help_label);
		titleLabelIdxMap.put(1, R.id.all_label);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.help_label) {
			if (fragmentContainer.getCurrentItem() != 0) {
				clickTime = 0;
			}
			if (System.currentTimeMillis() - clickTime > clickIntervalMS) {
				clickTime = System.currentTimeMillis();
			} else {
				if (fragmentContainer.getCurrentItem() == 0) {
					clickTime = 0;
					((PostWithHelpFragment) adapter.getItem(0)).refreshingIf();
				}
			}
		} else if (id == R.id.all_label) {
			if (fragmentContainer.getCurrentItem() != 1) {
				clickTime = 0;
			}
			if (System.currentTimeMillis() - clickTime > clickIntervalMS) {
				clickTime = System.currentTimeMillis();
			} else {
				if (fragmentContainer.getCurrentItem() == 1) {
					clickTime = 0;
					((PostWithAllFragment) adapter.getItem(1)).refreshingIf();
				}
			}
		}
		// The page switches only after the checks above have read the page the tap was made on.
		onTitleLabelChanged(id);
	}

	private void onTitleLabelChanged(int id) {
		switch (id) {
		case R.id.help_label:
			selectedTitleId = R.id.help_label;
			helpTitleLabel.setTextColor(getResources().getColor(
					R.color.color_4c4c4c));
			allTitleLabel.setTextColor(getResources().getColor(
					R.color.color_999999));
			fragmentContainer.setCurrentItem(0);
			break;
		case R.id.all_label:
			selectedTitleId = R.id.all_label;
			allTitleLabel.setTextColor(getResources().getColor(
					R.color.color_4c4c4c));
			helpTitleLabel.setTextColor(getResources().getColor(
					R.color.color_999999));
			fragmentContainer.setCurrentItem(1);
			break;
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if (!hidden) {
			setupNavigation();
			onTitleLabelChanged(selectedTitleId);
			((MainActivity) getActivity()).getNavigationBar().setRightView(null);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		for (Fragment fragment : getChildFragmentManager().getFragments()) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void showNewMessageRelatedToMeHeaderIf(int messageCount) {
		for (int i = 0; i < adapter.getCount(); ++i) {
			((PostFragment) adapter.getItem(i)).showHeaderViewIf(messageCount);
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action
					.equals("cc.jalrozo.thething.action.ACTION_NEW_MESSAGE_RELATED_WITH_ME")) {
				fetchMessageRelatedToMe();
			}
			if (action.equals("cc.jalrozo.thething.action.ACTION_MESSAGE_ALREADY_READ")) {

				showNewMessageRelatedToMeHeaderIf(0);

				((MainActivity) getActivity())
						.setValuesForHomeIndicatorIf(0);
			}
		}
	};

	private void fetchMessageRelatedToMe() {
		long lastCreateTime = SharedUtil.getLong(mContext,
				"last_create_time");
		if (lastCreateTime == -1) {
			lastCreateTime = System.currentTimeMillis();
			SharedUtil.putLong(mContext, "last_create_time",
					lastCreateTime);
		}

		new MessageListRequest(mContext, TTApplication.getLoginUserId(mContext),
				lastCreateTime, new TTResponseListener() {
					@Override
					public void onResponse(JSONObject response) {
						MessageListResponse resp = new MessageListResponse(
								response);
						if (resp.getStatusCode() == StatusCode.SC_OK) {
							SharedUtil
									.putString(mContext,
											"message_list",
											response.toString());
							int unreadNum = resp.getData().size();
							showNewMessageRelatedToMeHeaderIf(unreadNum);
							((MainActivity) getActivity())
									.setValuesForHomeIndicatorIf(unreadNum);
						}
					}

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Log.e("TAG", "" + volleyError.getLocalizedMessage());
					}
				}).request();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
	}
}
