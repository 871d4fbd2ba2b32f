/*
 * Supplies rows for the discover list, using the type stored in each DiscoverModel to choose one
 * of four row layouts. getItemViewType reads that type, and both getLayoutResource and the
 * holder's fillWithData switch on it, so model type values must be 0 to 3 to match the constants
 * here. Only article title rows and article rows are filled in. An article row loads its cover
 * through Universal Image Loader, and tapping the cover opens WebViewActivity with the row's model
 * as the "data" extra.
 */
package cc.jalrozo.thething.app.user.discovery.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.common.base.TTBaseAdapter;
import cc.jalrozo.thething.app.common.factory.ImageLoaderOptionFactory;
import cc.jalrozo.thething.app.user.discovery.activities.WebViewActivity;
import cc.jalrozo.thething.app.user.discovery.model.DiscoverModel;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DiscoverListAdapter extends TTBaseAdapter<DiscoverModel> {
    private Context mContext;
    public static final int VIEW_TYPE_ARTICLE_TITLE=0;
    private static final int VIEW_TYPE_BANNER=1;
    private static final int VIEW_TYPE_ARTICLE=2;
    private static final int VIEW_TYPE_TOPIC=3;

    private DisplayImageOptions options;


    public DiscoverListAdapter(Context context) {
        super(context);
        this.mContext=context;

        // All rows share one set of image display options, created once when the adapter is built.
        options = ImageLoaderOptionFactory.getImageOptions();
    }

    @Override
    public IViewHolder getViewHolder() {
        return new ViewHolder();
    }

    @Override
    public int getLayoutResource(int position) {
        switch (getItemViewType(position))
        {
            case VIEW_TYPE_ARTICLE_TITLE:
                return R.layout.discover_list_article_title;

            case VIEW_TYPE_ARTICLE:
                return R.layout.discover_list_article;

            case VIEW_TYPE_BANNER:
                return R.layout.discover_list_banner;

            case VIEW_TYPE_TOPIC:
                return R.layout.discover_list_topic;
            default:
                // A type outside 0 to 3 yields layout id 0.
                return 0;
        }
    }

    @Override
    public int getViewTypeCount() {
        // ListView needs every getItemViewType result to fall in the range 0 to this count minus
        // one, so the value must stay in step with the four type constants.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        DiscoverModel discoverModel = getData().get(position);
        // The type comes straight from the model with no checking. A value of 4 or more would
        // break ListView's recycling of row views.
        return discoverModel.getType();
    }

    private class ViewHolder implements IViewHolder<DiscoverModel>
    {
        private ImageView cover;
        private TextView articleGroupTitle;


        @Override
        public void initViews(View view) {
            // Both lookups run for every row type, but each case in fillWithData uses only one of
            // them, so a layout needs to contain only the view that its own type uses.
            cover = (ImageView)view.findViewById(R.id.cover_image);
            articleGroupTitle = (TextView)view.findViewById(R.id.group_name);
        }

        @Override
        public void fillWithData(int position, final DiscoverModel data) {
            switch (getItemViewType(position))
            {
                case VIEW_TYPE_ARTICLE_TITLE:
                    // Every article title row shows this same fixed heading, whatever its model
                    // holds.
                    articleGroupTitle.setText("精选文章");
                    break;

                case VIEW_TYPE_ARTICLE:

                    ImageLoader.getInstance().displayImage(data.getCover(),cover,options);
                    // The listener is set again on every bind, so a recycled cover view opens the
                    // model now at its position, not the one it was first created for.
                    cover.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mContext, WebViewActivity.class);
                            intent.putExtra("data",data);
                            mContext.startActivity(intent);
                        }
                    });
                    break;
                case VIEW_TYPE_BANNER:

                    // Banner and topic rows show only their layout, with no data bound.
                    break;

                case VIEW_TYPE_TOPIC:
                    break;
            }
        }
    }
}
