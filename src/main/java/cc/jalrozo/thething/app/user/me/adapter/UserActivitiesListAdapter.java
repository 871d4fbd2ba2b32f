/*
 * Lists a user's posts. Each row shows a formatted creation time and the post text. When the post
 * has a cover, the row also shows the cover image and a caption counting the post's images. The
 * holder caches four child views in initViews. fillWithData decides whether the cover and count
 * are visible by checking whether the cover string is null or empty.
 */
package cc.jalrozo.thething.app.user.me.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.common.base.TTBaseAdapter;
import cc.jalrozo.thething.app.common.factory.ImageLoaderOptionFactory;
import cc.jalrozo.thething.app.common.utils.StringUtil;
import cc.jalrozo.thething.app.user.me.model.UserActivityModel;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.TreeMap;

public class UserActivitiesListAdapter extends TTBaseAdapter<UserActivityModel> {

    private TreeMap<String, TextView> stringTextViewTreeMap = new TreeMap<String, TextView>();
    /**
     * Default image options, shared by every cover load in this adapter.
     */
    private DisplayImageOptions options = ImageLoaderOptionFactory.getImageWithDefaultOptions();

    public UserActivitiesListAdapter(Context context) {
        super(context);
    }

    @Override
    public IViewHolder getViewHolder() {
        return new ViewHolder();
    }

    @Override
    public int getLayoutResource(int position) {
        return R.layout.user_activities_list_item;
    }

    private class ViewHolder implements IViewHolder<UserActivityModel> {

        private TextView postDate, postContent, coverCount;
        private ImageView postCover;

        @Override
        public void initViews(View view) {
            postDate = (TextView) view.findViewById(R.id.post_date);
            postContent = (TextView) view.findViewById(R.id.post_content);
            coverCount = (TextView) view.findViewById(R.id.cover_count);
            postCover = (ImageView) view.findViewById(R.id.cover_image);
        }

        @Override
        public void fillWithData(int position, final UserActivityModel data) {
            postDate.setText(data.getFormattedCreateTime());
            postContent.setText(data.getContent());
            // A missing or empty cover hides both the image and the count, so no stale picture or
            // caption remains.
            if (StringUtil.isNullOrEmpty(data.getCover())) {
                postCover.setVisibility(View.GONE);
                coverCount.setVisibility(View.GONE);
            } else {
                // Both views are made visible again here. This undoes the GONE set by any earlier
                // fill of these views for a post without a cover.
                postCover.setVisibility(View.VISIBLE);
                coverCount.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(data.getCover(), postCover, options);
                // The caption reads 共N张 ("N images in total"); for example, a count of 3 gives
                // 共3张.
                coverCount.setText("共" + data.getImageCount() + "张");
            }
        }
    }

}
