/*
 * Backs an expandable list of visibility options. Each top-level row is an ExpandableGroup, and
 * its children, when present, are FriendGroupModel rows with a checkbox. Callers fill getData() in
 * place and refresh the adapter. Group rows draw a name, a description, a checked indicator and an
 * arrow. Child rows toggle membership in a single selectedGroup list shared by all options, and
 * every toggle calls notifyDataSetChanged so the checkbox images are redrawn from that list.
 */
package cc.jalrozo.thething.app.post.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.common.base.TTBaseModel;
import cc.jalrozo.thething.app.user.addressBook.model.FriendGroupModel;

import java.util.ArrayList;
import java.util.List;

/**
 * "Who can see" options as groups, each with the friend groups that can be picked under it.
 * A tap on a child picks or drops that friend group in getSelectedGroup().
 */
public class PermissionAdapter extends BaseExpandableListAdapter {

    /**
     * One option: its name, a line of description, its indicator icon (shown while the option is
     * the checked one) and its children, which stay null for options without a choice.
     */
    public static class ExpandableGroup<T extends TTBaseModel> {

        private String groupName;
        private String description;
        /**
         * A drawable resource id, passed as is to setImageResource.
         */
        private int groupIndicator;
        /**
         * Only sets the indicator's visibility in getGroupView; nothing in this adapter changes it
         * after the caller sets it.
         */
        private boolean defaultChecked;
        private List<T> children;

        public ExpandableGroup() {
        }

        public String getGroupName() {
            return groupName;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public int getGroupIndicator() {
            return groupIndicator;
        }

        public void setGroupIndicator(int groupIndicator) {
            this.groupIndicator = groupIndicator;
        }

        public boolean isDefaultChecked() {
            return defaultChecked;
        }

        public void setDefaultChecked(boolean defaultChecked) {
            this.defaultChecked = defaultChecked;
        }

        public List<T> getChildren() {
            return children;
        }

        public void setChildren(List<T> children) {
            this.children = children;
        }
    }

    private Context mContext;

    private LayoutInflater layoutInflater;

    /**
     * Handed out live by getData(), so callers fill and change this list directly and the adapter
     * keeps no copy.
     */
    private List<ExpandableGroup<FriendGroupModel>> mData;

    /**
     * Friend groups picked under the current option. An ArrayList, as it travels as an extra.
     */
    private ArrayList<FriendGroupModel> selectedGroup;

    public PermissionAdapter(Context context) {
        this.mContext = context;
        this.layoutInflater = LayoutInflater.from(mContext);
        this.mData = new ArrayList<ExpandableGroup<FriendGroupModel>>();
        this.selectedGroup = new ArrayList<FriendGroupModel>();
    }

    public List<ExpandableGroup<FriendGroupModel>> getData() {
        return mData;
    }

    /**
     * Returns the live list, not a copy, so later taps keep changing what the caller already
     * holds.
     */
    public List<FriendGroupModel> getSelectedGroup() {
        return selectedGroup;
    }

    @Override
    public int getGroupCount() {
        return mData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<FriendGroupModel> children = mData.get(groupPosition).getChildren();
        // A null children list counts as zero, so option rows without a choice have nothing to
        // expand into.
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mData.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Needs a non-null children list. The list only asks for positions below getChildrenCount,
        // which is 0 when children is null.
        return mData.get(groupPosition).getChildren().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds answers false.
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
        GroupViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, then reused through the holder kept in the view's tag,
            // so findViewById runs only once per recycled row.
            convertView = layoutInflater.inflate(R.layout.permission_group_view, null);
            holder = new GroupViewHolder();
            holder.groupIndicator = (ImageView) convertView.findViewById(R.id.group_indicator);
            holder.groupName = (TextView) convertView.findViewById(R.id.group_name);
            holder.groupDescription = (TextView) convertView.findViewById(R.id.group_description);
            holder.expandIndicator = (ImageView) convertView.findViewById(R.id.expand_indicator);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        ExpandableGroup<FriendGroupModel> group = mData.get(groupPosition);
        holder.groupIndicator.setImageResource(group.getGroupIndicator());
        // INVISIBLE rather than GONE keeps the icon's space, so names line up whether or not the
        // option is checked.
        holder.groupIndicator.setVisibility(group.isDefaultChecked() ? View.VISIBLE : View.INVISIBLE);
        holder.groupName.setText(group.getGroupName());
        holder.groupDescription.setText(group.getDescription());
        // Only options with friend groups to pick can open.
        if (group.getChildren() == null) {
            holder.expandIndicator.setVisibility(View.GONE);
        } else {
            holder.expandIndicator.setVisibility(View.VISIBLE);
            // isExpanded comes from the list on each redraw, so the arrow flips whenever the
            // option opens or closes.
            holder.expandIndicator.setImageResource(isExpanded ? R.drawable.up_arrow : R.drawable.down_arrow);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.permission_child_view, null);
            holder = new ChildViewHolder();
            holder.groupName = (TextView) convertView.findViewById(R.id.group_name);
            holder.checkbox = (ImageView) convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        // Final so the click listener below toggles this exact friend group.
        final FriendGroupModel friendGroup = (FriendGroupModel) getChild(groupPosition, childPosition);
        holder.groupName.setText(friendGroup.getName());
        // Friend groups compare by id, so restored selections (copies) match the listed ones.
        holder.checkbox.setImageResource(selectedGroup.contains(friendGroup) ? R.drawable.check_box_checked : R.drawable.check_box_normal);
        // A new listener is set on every bind because a recycled row may now show a different
        // friend group.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because of the contains check, each friend group is held at most once: a tap
                // removes it if it is present and adds it otherwise. Picks from every option land
                // in the same list.
                if (selectedGroup.contains(friendGroup)) {
                    selectedGroup.remove(friendGroup);
                } else {
                    selectedGroup.add(friendGroup);
                }
                // Redraws all visible rows so each checkbox image is recomputed from
                // selectedGroup.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private static class GroupViewHolder {
        ImageView groupIndicator;
        TextView groupName;
        TextView groupDescription;
        ImageView expandIndicator;
    }

    private static class ChildViewHolder {
        TextView groupName;
        ImageView checkbox;
    }
}
