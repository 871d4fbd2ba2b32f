/*
 * Binds favorite items to list rows. Each row shows the brand and model joined by a space, the
 * item's content text, and a cover image loaded through the shared ImageLoader singleton. The
 * adapter supplies the row layout and a fresh ViewHolder. The holder's initViews caches the three
 * child views once, and fillWithData writes one FavoriteModel into them.
 */
package cc.jalrozo.thething.app.user.me.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.common.base.TTBaseAdapter;
import cc.jalrozo.thething.app.common.factory.ImageLoaderOptionFactory;
import cc.jalrozo.thething.app.post.model.FavoriteModel;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MyFavListAdapter extends TTBaseAdapter<FavoriteModel> {

    /**
     * One options object is built for each adapter and reused for every cover request the holders
     * make.
     */
    private DisplayImageOptions options = ImageLoaderOptionFactory.getImageWithDefaultOptions();

    public MyFavListAdapter(Context context) {
        super(context);
    }

    @Override
    public IViewHolder getViewHolder() {
        // Each holder keeps its own references to one row's views, so every row gets a new
        // instance.
        return new ViewHolder();
    }

    @Override
    public int getLayoutResource(int position) {
        return R.layout.my_fav_list_item;
    }

    private class ViewHolder implements IViewHolder<FavoriteModel> {

        private TextView brand,content;
        private ImageView cover;

        @Override
        public void initViews(View view) {
            brand = (TextView) view.findViewById(R.id.brand_text);
            content = (TextView) view.findViewById(R.id.content);
            cover = (ImageView) view.findViewById(R.id.cover_image);
        }

        @Override
        public void fillWithData(int position, final FavoriteModel data) {
            // Brand and model share one text view, with a single space between them.
            brand.setText(data.getBrand()+" "+data.getModel());
            content.setText(data.getContent());
            ImageLoader.getInstance().displayImage(data.getCover(),cover,options);
        }
    }
}
