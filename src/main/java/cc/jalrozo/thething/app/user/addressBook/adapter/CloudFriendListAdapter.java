/*
 * Backs an expandable list of cloud friends, grouped under headers, where each row shows an
 * avatar, a prefixed nickname and an action button whose look and behaviour follow the friend's
 * type. Callers fill the live list from getData() with ExpandableGroup entries whose children are
 * UserInfoModel objects, and the list view then asks for group and child views by position. Views
 * are recycled through holders kept in each view's tag. Tapping the button on a not-added row
 * sends an add-friend request. On success the shared model's type changes and a refresh re-renders
 * the row as added.
 */
package cc.jalrozo.thething.app.user.addressBook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.common.base.TTBaseAdapter;
import cc.jalrozo.thething.app.common.base.TTBaseModel;
import cc.jalrozo.thething.app.common.base.TTSimpleResponse;
import cc.jalrozo.thething.app.common.constants.StatusCode;
import cc.jalrozo.thething.app.common.factory.ImageLoaderOptionFactory;
import cc.jalrozo.thething.app.common.http.TTResponseListener;
import cc.jalrozo.thething.app.common.utils.ScreenUtil;
import cc.jalrozo.thething.app.common.utils.StringUtil;
import cc.jalrozo.thething.app.common.utils.ToastUtil;
import cc.jalrozo.thething.app.user.addressBook.request.AddFriendRequest;
import cc.jalrozo.thething.app.user.auth.model.UserInfoModel;
import com.android.volley.VolleyError;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CloudFriendListAdapter extends BaseExpandableListAdapter {

    /**
     * Pairs a header label with its rows; the adapter reads both fields directly, so setters take
     * effect on the next refresh.
     */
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
     * Raw-typed groups, so getChild returns Object and getChildView casts each child to
     * UserInfoModel; any other child type fails with ClassCastException when its row is drawn.
     */
    private List<ExpandableGroup> mData;

    private LayoutInflater layoutInflater;

    private DisplayImageOptions options;

    public CloudFriendListAdapter(Context context) {
        this.mContext = context;
        this.mData = new ArrayList<>();
        this.layoutInflater = LayoutInflater.from(mContext);
        options = ImageLoaderOptionFactory.getAvatarOptions();
    }

    /**
     * Returns the live backing list, not a copy; changes show only after notifyDataSetChanged is
     * called.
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
        // Throws if groupPosition is outside the list, as do getGroup and getChild; the list view
        // only asks for positions below the counts reported here.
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
        // Ids are plain positions, unique only within their group for children, which is why
        // hasStableIds reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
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

        // getGroup returns the group's name; toString turns that Object back into text.
        holder.setText(getGroup(groupPosition).toString());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.cloud_frient_list_item, null);
            holder.initViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final UserInfoModel data = (UserInfoModel) getChild(groupPosition, childPosition);
        holder.fillWithData(childPosition, data);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the row's subviews so rebinding a recycled row needs no further findViewById lookups.
     */
    private class ViewHolder implements TTBaseAdapter.IViewHolder<UserInfoModel> {

        private ImageView avatar;
        private TextView name;
        private TextView actionButton;

        @Override
        public void initViews(View view) {
            avatar = (ImageView) view.findViewById(R.id.avatar);
            name = (TextView) view.findViewById(R.id.name);
            actionButton = (TextView) view.findViewById(R.id.action_button);
        }

        @Override
        public void fillWithData(int position, final UserInfoModel data) {
            // Requests the avatar decoded at 34dp by 34dp, the avatar's display size, with no
            // loading listener.
            ImageLoader.getInstance().displayImage(data.getAvatar(),
                    new ImageViewAware(avatar),
                    options, new ImageSize(ScreenUtil.dip2px(34), ScreenUtil.dip2px(34)),
                    null, null);
            // An empty or null nickname clears the text, so a recycled row never shows the
            // previous friend's name.
            if (!StringUtil.isNullOrEmpty(data.getNickname()))
                name.setText("示例应用:" + data.getNickname());
            else
                name.setText("");


            if (data.getType() == UserInfoModel.CloudFriendType.TYPE_ADDED) {
                actionButton.setText("已添加");
                actionButton.setTextColor(mContext.getResources().getColor(R.color.color_4c4c4c));
                actionButton.setBackgroundResource(R.drawable.friend_button_bg);
                // Clearing the listener matters because rows are recycled: a view last bound to a
                // not-added friend would otherwise still send requests.
                actionButton.setOnClickListener(null);
            } else if (data.getType() == UserInfoModel.CloudFriendType.TYPE_NOT_ADDED) {
                actionButton.setText("添加");
                actionButton.setTextColor(mContext.getResources().getColor(R.color.color_white));
                actionButton.setBackgroundResource(R.drawable.add_friend_bg);
                // A new listener is installed on every bind, and it captures this bind's model, so
                // a recycled button always acts for the friend it currently shows.
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the friend's user id and an empty string as the request's second
                        // argument; request() sends it and the listener below handles the reply.
                        new AddFriendRequest(mContext, data.getUserId(), "", new TTResponseListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                TTSimpleResponse resp = new TTSimpleResponse(response);
                                if (resp.getStatusCode() == StatusCode.SC_OK) {
                                    // Updates the shared model in place, so the next bind picks
                                    // the added branch and clears the listener, which stops a
                                    // second tap from sending a repeat request.
                                    data.setType(UserInfoModel.CloudFriendType.TYPE_ADDED);
                                    notifyDataSetChanged();
                                } else {
                                    // A reply that parses but is not SC_OK leaves the row
                                    // unchanged and shows the server's own message.
                                    ToastUtil.showMessage(mContext, resp.getStatusMessage());
                                }
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                ToastUtil.showMessage(mContext, "添加好友失败");
                            }
                        }).request();

                    }
                });
            } else {
                // Any other type, such as 3 (asked, awaiting verification), is inert, so a
                // recycled row keeps neither the old label nor the old listener.
                actionButton.setText("等待验证");
                actionButton.setTextColor(mContext.getResources().getColor(R.color.color_4c4c4c));
                actionButton.setBackgroundResource(R.drawable.friend_button_bg);
                actionButton.setOnClickListener(null);
            }
        }
    }
}
