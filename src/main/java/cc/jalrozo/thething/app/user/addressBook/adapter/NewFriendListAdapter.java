/*
 * Binds incoming friend-request rows: each UserInfoModel shows an avatar, a nickname and a button
 * whose look and behaviour depend on its type. For type 1 the button sends an
 * AcceptFriendVerifyRequest. On success the row's model is switched to type 2 in place, the
 * matching stored FriendMessage gets the same state, the list re-renders, and a
 * reload-address-book broadcast tells other screens to refresh. Any other type renders as already
 * accepted, with no click action.
 */
package cc.jalrozo.thething.app.user.addressBook.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.common.base.TTBaseAdapter;
import cc.jalrozo.thething.app.common.base.TTSimpleResponse;
import cc.jalrozo.thething.app.common.constants.StatusCode;
import cc.jalrozo.thething.app.common.factory.ImageLoaderOptionFactory;
import cc.jalrozo.thething.app.common.http.TTResponseListener;
import cc.jalrozo.thething.app.common.utils.DialogUtils;
import cc.jalrozo.thething.app.common.utils.ToastUtil;
import cc.jalrozo.thething.app.db.DaoFactory;
import cc.jalrozo.thething.app.db.dao.FriendMessageDao;
import cc.jalrozo.thething.app.db.entities.FriendMessage;
import cc.jalrozo.thething.app.user.addressBook.request.AcceptFriendVerifyRequest;
import cc.jalrozo.thething.app.user.auth.model.UserInfoModel;
import com.android.volley.VolleyError;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class NewFriendListAdapter extends TTBaseAdapter<UserInfoModel> {

	private DisplayImageOptions options = null;
	private FriendMessageDao dao = null;
	/**
	 * The avatar display options and the FriendMessage DAO are created once per adapter and shared
	 * by every row holder. The options assignment here replaces the null field initializer, which
	 * runs first.
	 */
	public NewFriendListAdapter(Context context) {
		super(context);
		options = ImageLoaderOptionFactory.getAvatarOptions();
		dao = DaoFactory.getFriendMessageDao(context);
	}

	@Override
	public IViewHolder getViewHolder() {
		return new ViewHolder();
	}

	@Override
	public int getLayoutResource(int position) {
		return R.layout.new_friend_list_item;
	}

	private class ViewHolder implements IViewHolder<UserInfoModel> {
		
		private ImageView avatar;
		private TextView nickname;
		private TextView description;
		private TextView actionButton;

		@Override
		public void initViews(final View view) {
			avatar = (ImageView)view.findViewById(R.id.avatar);
			nickname = (TextView)view.findViewById(R.id.nickname);
			description = (TextView) view.findViewById(R.id.description);
			actionButton = (TextView)view.findViewById(R.id.action_button);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void fillWithData(int position, final UserInfoModel data) {
			ImageLoader.getInstance().displayImage(data.getAvatar(), avatar, options);
			nickname.setText(data.getNickname());
			
			// Only type 1 is actionable; every other value, including 2 after a successful accept,
			// takes the else branch.
			if (data.getType() == 1) {
				description.setText(data.getDescription());
				actionButton.setText("通过");
				
				actionButton.setTextColor(mContext.getResources().getColor(R.color.color_white));
				actionButton.setBackgroundResource(R.drawable.add_friend_bg);
				actionButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// This cast requires the adapter to be built with an Activity context;
						// otherwise the click throws ClassCastException.
						DialogUtils.showProgressDialog((Activity)mContext);
						new AcceptFriendVerifyRequest(mContext, data.getUserId(), new TTResponseListener() {
							@Override
							public void onResponse(JSONObject response) {
								DialogUtils.dismissProgressDialog();
								final TTSimpleResponse resp = new TTSimpleResponse(response);
								if (resp.getStatusCode() == StatusCode.SC_OK) {
									
									// Changing the bound model rather than reloading means
									// notifyDataSetChanged redraws this row through the else
									// branch. The DAO lookup is keyed by the requester's user id,
									// and a missing record is skipped.
									data.setType(2);
									FriendMessage message = dao.load(data.getUserId());
									if (message != null) {
										message.setState(data.getType());
										dao.update(message);
									}
									
									notifyDataSetChanged();
									mContext.sendBroadcast(new Intent("cc.jalrozo.thething.action.ACTION_RELOAD_ADDRESS_BOOK"));
								} else {
									ToastUtil.showMessage(mContext, resp.getStatusMessage());
								}
							}

							@Override
							public void onErrorResponse(VolleyError error) {
								// Both callbacks dismiss the progress dialog first, so it does not
								// stay on screen after a failed request.
								DialogUtils.dismissProgressDialog();
								Log.e("TAG", "" + error.getLocalizedMessage());
								ToastUtil.showMessage(mContext, "请求发送失败");
							}
						}).request();
					}
				});
			} else {
				actionButton.setText("已添加");
				
				actionButton.setTextColor(mContext.getResources().getColor(R.color.color_4c4c4c));
				actionButton.setBackgroundResource(R.drawable.friend_button_bg);
				// Clearing the listener matters because holders are reused: a recycled row that
				// once showed type 1 would otherwise keep sending accept requests.
				actionButton.setOnClickListener(null);
				
				description.setText("已通过您的好友验证");
			}
		}
	}

}
