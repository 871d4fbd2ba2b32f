/*
 * Backs an expandable list of phone contacts, grouped under headers, where each row shows an
 * avatar, the contact's name and, when set, the app nickname, plus an action button. A numeric
 * type from 0 to 5 on each UserInfoModel picks the button's label and colours when a row is bound.
 * The same type picks the action when the button is tapped. A tap can send an invite or an
 * accept-verification request, which updates the shared model and refreshes the list. A tap can
 * also open a verification screen, which reports back to the hosting activity through
 * startActivityForResult. Rows are recycled through a holder kept in each view's tag.
 */
package cc.jalrozo.thething.app.user.addressBook.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.common.base.TTBaseModel;
import cc.jalrozo.thething.app.common.base.TTSimpleResponse;
import cc.jalrozo.thething.app.common.constants.StatusCode;
import cc.jalrozo.thething.app.common.factory.ImageLoaderOptionFactory;
import cc.jalrozo.thething.app.common.http.TTResponseListener;
import cc.jalrozo.thething.app.common.utils.DialogUtils;
import cc.jalrozo.thething.app.common.utils.ScreenUtil;
import cc.jalrozo.thething.app.common.utils.ToastUtil;
import cc.jalrozo.thething.app.user.addressBook.activities.ContactFriendListActivity;
import cc.jalrozo.thething.app.user.addressBook.activities.VerifyFriendActivity;
import cc.jalrozo.thething.app.user.addressBook.request.AcceptFriendVerifyRequest;
import cc.jalrozo.thething.app.user.addressBook.request.InviteRequest;
import cc.jalrozo.thething.app.user.auth.model.UserInfoModel;
import com.android.volley.VolleyError;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The context is cast at click time: to Activity for the progress dialog and to
 * ContactFriendListActivity to start the verification screen, so the adapter must be built with
 * that activity.
 */
public class ContactFriendListAdapter extends BaseExpandableListAdapter {

    public static class ExpandableGroup<T extends TTBaseModel> {

        private String groupName;
        private List<T> children;

        public ExpandableGroup(String groupName, List<T> children) {
            this.groupName = groupName;
            this.children = children;
        }

        public String getGroupName() {
            return groupName;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public List<T> getChildren() {
            return children;
        }

        public void setChildren(List<T> children) {
            this.children = children;
        }
    }

    private Context mContext;

    /**
     * Raw-typed groups; every child must be a UserInfoModel, because getChildView casts each one
     * when it binds a row.
     */
    private List<ExpandableGroup> mData;

    private LayoutInflater layoutInflater;

    private DisplayImageOptions options;

    public ContactFriendListAdapter(Context context) {
        this.mContext = context;
        this.mData = new ArrayList<>();
        this.layoutInflater = LayoutInflater.from(mContext);
        options = ImageLoaderOptionFactory.getAvatarOptions();
    }

    /**
     * Gives callers the live backing list to fill; the view reflects changes after
     * notifyDataSetChanged.
     */
    public List<ExpandableGroup> getData() {
        return mData;
    }


    @Override
    public int getGroupCount() {
        return mData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mData.get(groupPosition).children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mData.get(groupPosition).groupName;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mData.get(groupPosition).children.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Only the child position is used, so ids repeat across groups; with hasStableIds false
        // the list view does not rely on them.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.address_book_group, null);
            holder = (TextView) convertView.findViewById(R.id.group_name);
            convertView.setTag(holder);
        } else {
            holder = (TextView) convertView.getTag();
        }

        holder.setText(getGroup(groupPosition).toString());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.contact_friend_list_item, null);
            holder.initViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final UserInfoModel data = (UserInfoModel) getChild(groupPosition, childPosition);
        holder.fillWithData(childPosition, groupPosition, data);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Holds one row's subviews; a row shows an app nickname only when the contact has a user id.
     */
    private class ViewHolder {

        private ImageView avatar;
        private TextView name;
        private TextView contactName;
        private TextView actionButton;

        public void initViews(View view) {
            avatar = (ImageView) view.findViewById(R.id.avatar);
            name = (TextView) view.findViewById(R.id.name);
            contactName = (TextView) view.findViewById(R.id.contact_name);
            actionButton = (TextView) view.findViewById(R.id.action_button);
        }

        /**
         * position and groupIdx are final so the click listener can send them with the
         * verification screen's intent.
         */
        public void fillWithData(final int position, final int groupIdx, final UserInfoModel data) {
            ImageLoader.getInstance().displayImage(data.getAvatar(),
                    new ImageViewAware(avatar),
                    options, new ImageSize(ScreenUtil.dip2px(34), ScreenUtil.dip2px(34)),
                    null, null);
            contactName.setText(data.getContactName());
            // A user id of 0 hides the nickname line. The other branch restores visibility, since
            // a recycled row may have been hidden by an earlier bind.
            if(data.getUserId() == 0){
                name.setVisibility(View.GONE);
            }else{
                name.setVisibility(View.VISIBLE);
                name.setText("示例应用:" + data.getNickname());
            }
            contactName.setText(data.getContactName());
            // Types 1 and 0 both get the white-on-colour style of an active button, 2, 3 and 5 a
            // grey style for finished states, and 4 its own invite background.
            if (data.getType() == 1) {
                //待验证
                actionButton.setText("通过");
                actionButton.setTextColor(mContext.getResources().getColor(R.color.color_white));
                actionButton.setBackgroundResource(R.drawable.add_friend_bg);
            } else if (data.getType() == 0) {
                //添加
                actionButton.setText("添加");
                actionButton.setTextColor(mContext.getResources().getColor(R.color.color_white));
                actionButton.setBackgroundResource(R.drawable.add_friend_bg);
            } else if (data.getType() == 2) {
                //已添加
                actionButton.setText("已添加");
                actionButton.setTextColor(mContext.getResources().getColor(R.color.color_b2b2b2));
                actionButton.setBackgroundResource(R.drawable.friend_button_bg);
            } else if (data.getType() == 3) {
                //等待验证
                actionButton.setText("等待验证");
                actionButton.setTextColor(mContext.getResources().getColor(R.color.color_b2b2b2));
                actionButton.setBackgroundResource(R.drawable.friend_button_bg);
            } else if (data.getType() == 4) {
                //邀请
                actionButton.setText("邀请");
                actionButton.setTextColor(mContext.getResources().getColor(R.color.color_white));
                actionButton.setBackgroundResource(R.drawable.invite_friend_bg);
            } else if (data.getType() == 5) {
                //已邀请
                actionButton.setText("已邀请");
                actionButton.setTextColor(mContext.getResources().getColor(R.color.color_b2b2b2));
                actionButton.setBackgroundResource(R.drawable.friend_button_bg);
            }

            // The listener is set for every type and checks the model's type only when tapped, so
            // types 2, 3 and 5 do nothing, and a type changed by a reply takes effect without a
            // rebind.
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (data.getType() == 4) {
                        // Shows a blocking progress dialog while the invite is sent; each callback
                        // below dismisses it first, on success and on error.
                        DialogUtils.showProgressDialog((Activity) mContext);
                        //邀请好友
                        new InviteRequest(mContext, data.getMobile(), new TTResponseListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                DialogUtils.dismissProgressDialog();
                                TTSimpleResponse resp = new TTSimpleResponse(response);
                                if (resp.getStatusCode() == StatusCode.SC_OK) {
                                    // On success the model moves from 4 to 5, and the refresh
                                    // re-renders the row with the grey, inert invited style.
                                    data.setType(5);
                                    notifyDataSetChanged();
                                } else {
                                    ToastUtil.showMessage(mContext, resp.getStatusMessage());
                                }
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                DialogUtils.dismissProgressDialog();
                                ToastUtil.showMessage(mContext, "邀请失败");
                            }
                        }).request();
                    } else if (data.getType() == 0) {
                        //添加好友
                        Intent it = new Intent(mContext, VerifyFriendActivity.class);
                        // putExtra of the model requires UserInfoModel to be a type an Intent
                        // extra accepts; index and groupIdx let the result handler find this row
                        // in the groups.
                        it.putExtra("data", data);
                        it.putExtra("index", position);
                        it.putExtra("groupIdx", groupIdx);
                        ((ContactFriendListActivity) mContext).startActivityForResult(it, ContactFriendListActivity.ADD_FRIEND_REQUEST);
                    } else if (data.getType() == 1) {
                        //通过验证
                        new AcceptFriendVerifyRequest(mContext, data.getUserId(), new TTResponseListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                TTSimpleResponse resp = new TTSimpleResponse(response);
                                if (resp.getStatusCode() == StatusCode.SC_OK) {
                                    // Acceptance moves the model from 1 to 2, and the refresh
                                    // re-renders the row with the grey added style.
                                    data.setType(2);
                                    notifyDataSetChanged();
                                } else {
                                    ToastUtil.showMessage(mContext, resp.getStatusMessage());
                                }
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Concatenating with an empty string keeps Log.e from receiving a
                                // null message when the error has no localized text.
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
