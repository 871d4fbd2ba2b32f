package cc.jalrozo.thething.app.post.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.common.base.TTBaseActivity;
import cc.jalrozo.thething.app.common.constants.StatusCode;
import cc.jalrozo.thething.app.common.http.TTResponseListener;
import cc.jalrozo.thething.app.common.utils.ToastUtil;
import cc.jalrozo.thething.app.message.activities.MsgRelatedToMeActivity;
import cc.jalrozo.thething.app.post.activities.PostDetailActivity;
import cc.jalrozo.thething.app.post.adapter.PostListAdapter;
import cc.jalrozo.thething.app.post.model.PostModel;
import cc.jalrozo.thething.app.post.request.PostWithAllRequest;
import cc.jalrozo.thething.app.post.response.PostListResponse;
import com.android.volley.VolleyError;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;


import org.json.JSONObject;

public class PostWithAllFragment extends PostFragment {

	private PostListAdapter adapter;
	private boolean isRefresh = true;
	private PullToRefreshListView postListView;
	private PostModel lastPost;
	/** Installed in initViews; an empty page removes it and the next refresh puts it back. */
	private PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener;
	private Handler handler = new Handler();

	private View headerView;
	private TextView messageSnackBar;
	private TextView messageLabel;

	private static final int REQUEST_CODE = 0x02;
	private int clickItemPosition;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("cc.jalrozo.thething.action.ACTION_NEW_POST_WITH_ALL")) {
				isRefresh = true;
				lastPost = null;
				loadData();
			}
		}
	};

	public PostWithAllFragment() {
		super();
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.post_with_all_fragment;
	}

	@Override
	protected void initViews(View view) {
		postListView = (PullToRefreshListView) view.findViewById(R.id.post_list);

		adapter = new PostListAdapter(mContext);
		postListView.setAdapter(adapter);

		headerView = LayoutInflater.from(mContext).inflate(R.layout.new_message_related_to_me_view, null, false);
		messageSnackBar = (TextView) view.findViewById(R.id.messageToast);
		messageSnackBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				messageLabel.performClick();
			}
		});
		messageLabel = (TextView) headerView.findViewById(R.id.message_label);
		messageLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MsgRelatedToMeActivity.class);
				startActivity(intent);
			}
		});

		postListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				isRefresh = true;
				lastPost = null;
				loadData();
			}
		});

		postListView.setOnLastItemVisibleListener(lastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				isRefresh = false;
				loadData();
			}
		});

		adapter.setOnItemClickListener(new PostListAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position, PostModel postModel, boolean showKeyboard) {
				adapter.hiddenActionLayout();
				if (postModel != null) {
					clickItemPosition = position;
					Intent intent = new Intent(mContext, PostDetailActivity.class);
					intent.putExtra("data", postModel);
					intent.putExtra("showKeyboard", showKeyboard);
					((TTBaseActivity) mContext).startActivityForResult(intent,
							REQUEST_CODE);
				}
			}
		});

		postListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					adapter.hiddenActionLayout();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if(postListView.getRefreshableView().getHeaderViewsCount() == 1){
					return;
				}
				// show the snack bar only once the message header has scrolled away
				if(view.getFirstVisiblePosition() <= 1) {
					if(messageSnackBar.getVisibility() == View.VISIBLE){
						messageSnackBar.setVisibility(View.GONE);
					}
				} else {
					if(messageSnackBar.getVisibility() == View.GONE){
						messageSnackBar.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cc.jalrozo.thething.action.ACTION_NEW_POST_WITH_ALL");
		mContext.registerReceiver(receiver, intentFilter);

		loadData();
	}

	private void loadData() {
		new PostWithAllRequest(mContext, lastPost, new TTResponseListener() {
			@Override
			public void onResponse(JSONObject response) {

				postListView.onRefreshComplete();

				PostListResponse postListResponse = new PostListResponse(
						response);
				if (postListResponse.getStatusCode() == StatusCode.SC_OK) {
					if (isRefresh) {
						adapter.getData().clear();
						postListView.setOnLastItemVisibleListener(lastItemVisibleListener);
					}
					if (postListResponse.getData().size() == 0){
						postListView.setOnLastItemVisibleListener(null);
					} else {
						PostModel postModel = postListResponse.getData().get(
								postListResponse.getData().size() - 1);
						adapter.getData().addAll(postListResponse.getData());
						if (lastPost == null || !lastPost.equals(postModel)) {
							lastPost = postModel;
						}
					}
					adapter.notifyDataSetChanged();
				} else {
					ToastUtil.showMessage(mContext, postListResponse.getStatusMessage());
				}
			}

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Log.e("TAG", "" + volleyError.getLocalizedMessage());

				postListView.onRefreshComplete();

				ToastUtil.showMessage(mContext, "获取数据失败!");
			}
		}).request();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			PostModel postModel = (PostModel) data
					.getSerializableExtra("data");
			if (postModel == null || clickItemPosition == -1) {
				return;
			}

			if (postModel.isDelete()) {
				adapter.getData().remove(clickItemPosition);
			} else {
				PostModel postInList = adapter.getData().get(clickItemPosition);
				postInList.setCommentCount(postModel.getCommentCount());
				postInList.setPraisedUserList(postModel.getPraisedUserList());
				postInList.setPraised(postModel.isPraised());
				postInList.setFixed(postModel.isFixed());
				postInList.setAnswerContent(postModel.getAnswerContent());
				postInList.setAnswerId(postModel.getAnswerId());
				postInList.setAnswerType(postModel.getAnswerType());
				postInList.setAnswerUserNickname(postModel
						.getAnswerUserNickname());
				postInList.setPostPreviewModel(postModel
						.getPostPreviewModel());
				postInList.setFavorited(postModel.isFavorited());
				
				postInList.setFixed(postModel.isFixed());
				
				postInList.setBrand(postModel.getBrand());
				postInList.setModel(postModel.getModel());
				
				postInList.setAnswerContent(postModel.getAnswerContent());
				postInList.setAnswerModel(postModel.getAnswerModel());
			}
			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void refreshingIf() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (postListView.getRefreshableView().getFirstVisiblePosition() == 0) {
					postListView.setRefreshing(true);
				} else {
					postListView.getRefreshableView().smoothScrollToPosition(0);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (postListView.getRefreshableView().getFirstVisiblePosition() != 0) {
								postListView.getRefreshableView().setSelection(0);
							}
						}
					}, HomeFragment.listViewScrollToTopIntervalMS);
				}
			}
		});
	}

	@Override
	public void showHeaderViewIf(int messageCount) {
		if (isAdded()) {
			if (messageCount == 0) {
				postListView.getRefreshableView().removeHeaderView(headerView);
				messageSnackBar.setVisibility(View.GONE);
			} else {
				if (postListView.getRefreshableView().getHeaderViewsCount() == 1) {
					postListView.getRefreshableView().removeHeaderView(headerView);
					postListView.getRefreshableView().addHeaderView(headerView, null, false);
				}
				messageLabel.setText(getString(
						R.string.new_message_relate_to_me, messageCount));
				messageSnackBar.setText(getString(
						R.string.new_message_relate_to_me, messageCount));
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mContext.unregisterReceiver(receiver);
	}
}
