/*
 * Binds search results for adding friends: each row shows an avatar, a nickname, a mobile number
 * and a button styled by the model's type, 0 to 5. A click on type 0 opens VerifyFriendActivity
 * for a result, passing the model and its row position. A click on type 1 accepts the pending
 * request directly and, on success, flips the model to type 2 and redraws. Other types only change
 * the button's appearance.
 */
package cc.jalrozo.thething.app.user.addressBook.adapter;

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
import cc.jalrozo.thething.app.common.utils.ToastUtil;
import cc.jalrozo.thething.app.user.addressBook.activities.SearchAndAddFriendActivity;
import cc.jalrozo.thething.app.user.addressBook.activities.VerifyFriendActivity;
import cc.jalrozo.thething.app.user.addressBook.request.AcceptFriendVerifyRequest;
import cc.jalrozo.thething.app.user.auth.model.UserInfoModel;
import com.android.volley.VolleyError;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class SearchAndAddFriendAdapter extends TTBaseAdapter<UserInfoModel>{

	public SearchAndAddFriendAdapter(Context context) {
		super(context);
		// options is declared below without an initializer, so this constructor assignment is the
		// value every holder uses.
		options = ImageLoaderOptionFactory.getAvatarOptions();
	}
	
	@Override
	public IViewHolder getViewHolder() {
		return new ViewHolder();
	}

	@Override
	public int getLayoutResource(int position) {
		return R.layout.search_and_add_friend_list_item;
	}

	private DisplayImageOptions options;

	private class ViewHolder implements IViewHolder<UserInfoModel> {
		private ImageView avatar;
		private TextView nickname;
		private TextView mobile;
		private TextView actionButton;

		@Override
		public void initViews(View view) {
			avatar = (ImageView)view.findViewById(R.id.avatar);
			nickname = (TextView)view.findViewById(R.id.nickname);
			mobile = (TextView)view.findViewById(R.id.mobile);
			actionButton = (TextView)view.findViewById(R.id.add_friend_btn);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void fillWithData(final int position, final UserInfoModel data) {
			ImageLoader.getInstance().displayImage(data.getAvatar(), avatar, options);
			nickname.setText(data.getNickname());
			mobile.setText("手机号:" + data.getMobile());
			
			// Types 0, 1 and 4 get white text on an add or invite background; types 2, 3 and 5 get
			// grey text on the plain friend background. Any other value leaves whatever style a
			// recycled view last had.
			if (data.getType() == 1) {
				actionButton.setText("通过");
				actionButton.setTextColor(mContext.getResources().getColor(R.color.color_white));
				actionButton.setBackgroundResource(R.drawable.add_friend_bg);
			} else if (data.getType() == 0) {
				actionButton.setText("添加");
				actionButton.setTextColor(mContext.getResources().getColor(R.color.color_white));
				actionButton.setBackgroundResource(R.drawable.add_friend_bg);
			} else if (data.getType() == 2) {
				actionButton.setText("已添加");
				actionButton.setTextColor(mContext.getResources().getColor(R.color.color_b2b2b2));
				actionButton.setBackgroundResource(R.drawable.friend_button_bg);
			} else if (data.getType() == 3) {
				actionButton.setText("等待验证");
				actionButton.setTextColor(mContext.getResources().getColor(R.color.color_b2b2b2));
				actionButton.setBackgroundResource(R.drawable.friend_button_bg);
			} else if (data.getType() == 4) {
				actionButton.setText("邀请");
				actionButton.setTextColor(mContext.getResources().getColor(R.color.color_white));
				actionButton.setBackgroundResource(R.drawable.invite_friend_bg);
			} else if (data.getType() == 5) {
				actionButton.setText("已邀请");
				actionButton.setTextColor(mContext.getResources().getColor(R.color.color_b2b2b2));
				actionButton.setBackgroundResource(R.drawable.friend_button_bg);
			}
			// A new listener is attached on every bind, replacing the one from the view's previous
			// row. It reads the type at click time, so after a successful accept the same button
			// does nothing.
			actionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (data.getType() == 0) {
						Intent intent = new Intent(mContext, VerifyFriendActivity.class);
						intent.putExtra("data", data);
						// The cast below needs the adapter's context to be a
						// SearchAndAddFriendActivity, which gets the result under request code
						// 1000. The index extra carries this row's position.
						intent.putExtra("index", position);
						((SearchAndAddFriendActivity)mContext).startActivityForResult(intent, 1000);
					} else if (data.getType() == 1) {
						new AcceptFriendVerifyRequest(mContext, data.getUserId(), new TTResponseListener() {
							@Override
							public void onResponse(JSONObject response) {
								// Unlike the new-friend list, no progress dialog is shown here, so
								// the row gives no feedback until the response or the error toast
								// arrives.
								final TTSimpleResponse resp = new TTSimpleResponse(response);
								if (resp.getStatusCode() == StatusCode.SC_OK) {
									data.setType(2);
									notifyDataSetChanged();
								} else {
									ToastUtil.showMessage(mContext, resp.getStatusMessage());
								}
							}

							@Override
							public void onErrorResponse(VolleyError error) {
								Log.e("TAG", "" + error.getLocalizedMessage());
								ToastUtil.showMessage(mContext, "请求发送失败");
							}
						}).request();
					}
				}
			});
		}
		
	}

}
