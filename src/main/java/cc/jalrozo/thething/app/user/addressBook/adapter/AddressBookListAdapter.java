/*
 * Backs an expandable list of friends grouped by letter. Each group row shows its letter, and each
 * child row shows a friend's avatar and nickname, plus a check box image in the select mode.
 * Callers fill the list that getData returns and then notify the adapter; the counts and getters
 * read that list on every call, without a copy. Group rows and child rows each keep one holder in
 * the view's tag: a TextView for groups and a ViewHolder for children. That holder is reused when
 * the list recycles the row.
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
import cc.jalrozo.thething.app.common.factory.ImageLoaderOptionFactory;
import cc.jalrozo.thething.app.common.utils.ScreenUtil;
import cc.jalrozo.thething.app.user.auth.model.UserInfoModel;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;
import java.util.List;

/**
 * Friends under their initial letter. Mode 1 is the address book; mode 2 picks friends and shows
 * each row's checked state. Every group must hold only UserInfoModel rows.
 */
public class AddressBookListAdapter extends BaseExpandableListAdapter {

    /**
     * Pairs a letter with its friends. The list passed in is stored by reference.
     */
    public static class ExpandableGroup<T extends TTBaseModel> {

        /**
         * The letter shown in the group row; getGroup returns it and getGroupView prints it.
         */
        private String groupName;
        /**
         * The adapter reads this field directly, so a list set with setChildren shows up on the
         * next count or bind.
         */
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

    /** 选择好友 */
    private static final int MODE_SELECT = 2;

    private Context mContext;

    /**
     * Set only in the constructor. MODE_SELECT shows the check box, and any other value hides it.
     */
    private int mode;

    /**
     * Holds raw ExpandableGroup entries. getChildView casts each child to UserInfoModel, so a
     * group of any other model type throws ClassCastException when its row is drawn.
     */
    private List<ExpandableGroup> mData;

    private LayoutInflater layoutInflater;

    /**
     * Avatar display options, fetched once and reused for every row.
     */
    private DisplayImageOptions options;

    public AddressBookListAdapter(Context context, int mode) {
        this.mContext = context;
        this.mode = mode;
        this.mData = new ArrayList<>();
        this.layoutInflater = LayoutInflater.from(mContext);
        options = ImageLoaderOptionFactory.getAvatarOptions();
    }

    /**
     * Returns the live backing list; callers rebuild it in place and call notifyDataSetChanged.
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
        // Throws IndexOutOfBoundsException for a group position past the end, and
        // NullPointerException if a group's children list is null.
        return mData.get(groupPosition).children.size();
    }

    /**
     * The letter, so that a group row is never taken for a friend.
     */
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
        // The id is only the position, so it changes when groups move; hasStableIds returning
        // false declares exactly that.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Unique only within one group: the first child of every group has id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView holder;
        // A new group row stores its TextView as the tag, so a recycled row skips the lookup.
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
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.address_book_child_view, null);
            holder.initViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Binds on every call, because a recycled row still shows the friend it held before.
        holder.fillWithData(childPosition, (UserInfoModel) getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private class ViewHolder implements TTBaseAdapter.IViewHolder<UserInfoModel> {

        private ImageView avatar;
        private TextView name;
        private ImageView checkbox;

        @Override
        public void initViews(View view) {
            avatar = (ImageView) view.findViewById(R.id.avatar);
            name = (TextView) view.findViewById(R.id.name);
            checkbox = (ImageView) view.findViewById(R.id.checkbox);
        }

        @Override
        public void fillWithData(int position, UserInfoModel data) {
            // Loads the avatar through the shared ImageLoader, asking for a 34dp square with the
            // adapter's avatar options. The two null arguments pass no loading or progress
            // listener.
            ImageLoader.getInstance().displayImage(data.getAvatar(),
                    new ImageViewAware(avatar),
                    options, new ImageSize(ScreenUtil.dip2px(34), ScreenUtil.dip2px(34)),
                    null, null);
            name.setText(data.getNickname());
            // Both branches set the visibility, and the select branch also sets the image, on
            // every bind. A recycled row therefore never keeps the checked state of the friend it
            // showed before.
            if (mode == MODE_SELECT) {
                checkbox.setVisibility(View.VISIBLE);
                checkbox.setImageResource(data.isChecked() ? R.drawable.check_box_checked : R.drawable.check_box_normal);
            } else {
                checkbox.setVisibility(View.GONE);
            }
        }
    }
}
