/*
 * Shows a swipeable pager of remote images, one page each, with a row of dots marking the current
 * page. initViews wires the adapter and the page listener before any data exists. fillData then
 * reads the URL list from the intent and builds one ImageView and one dot per URL in the same
 * order. It refreshes the adapter and jumps to the requested start page. imageViews and
 * dotImageList share indices with imageList, which is what lets onPageSelected focus dot N for
 * page N.
 */
package cc.jalrozo.thething.app.post.activities;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.common.base.TTBaseActivity;
import cc.jalrozo.thething.app.common.factory.ImageLoaderOptionFactory;
import cc.jalrozo.thething.app.common.utils.ScreenUtil;
import cc.jalrozo.thething.app.common.widget.NavigationBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * View-only pager of remote images with page dots. "data" is the list of image URLs and "index"
 * the page to open on.
 */
public class PreviewActivity extends TTBaseActivity {

    private NavigationBar navigationBar;
    private ViewPager viewPager;
    private LinearLayout dotContainer;
    private DisplayImageOptions imageOptions;
    private List<String> imageList = new ArrayList<>();
    /**
     * Pages are built up front, one per URL, and the adapter hands these same views out instead of
     * creating them on demand.
     */
    private List<ImageView> imageViews = new ArrayList<>();
    private List<ImageView> dotImageList = new ArrayList<>();

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_photo_preview;
    }

    @Override
    protected void initViews() {
        imageOptions = ImageLoaderOptionFactory.getImageWithDefaultOptions();
        navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        navigationBar.setRightView(null);
        dotContainer = (LinearLayout) findViewById(R.id.dot_container);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Resets every dot, then focuses the selected one. With 3 images and page 2
                // selected, dots 0 and 1 show dot_normal and dot 2 shows dot_focus.
                for (ImageView imageView : dotImageList) {
                    imageView.setImageResource(R.drawable.dot_normal);
                }
                dotImageList.get(position).setImageResource(R.drawable.dot_focus);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void fillData() {
        imageList = (List<String>) getIntent().getSerializableExtra("data");
        for (int i = 0; i < imageList.size(); i++) {
            createImageView(imageList.get(i));
            createDotImageView(i);
        }
        // The adapter's count is read from imageViews, which was empty when the adapter was set in
        // initViews, so the pager must be told the count has grown before it can show or move to
        // any page.
        adapter.notifyDataSetChanged();
        // Set once the pages exist; a start page other than 0 moves the focused dot through
        // onPageSelected.
        viewPager.setCurrentItem(getIntent().getIntExtra("index", 0));
    }

    /**
     * Serves the prebuilt ImageViews by position. Because they stay in imageViews, a view removed
     * from the container in destroyItem can be added again when the user swipes back to it.
     */
    private PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(imageViews.get(position));
            return imageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough to match them.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    };

    private void createDotImageView(int index) {
        ImageView dotImageView = new ImageView(mContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 4dp on each side, so neighbouring dots end up 8dp apart.
        layoutParams.setMargins(ScreenUtil.dip2px(4), 0, ScreenUtil.dip2px(4), 0);
        dotImageView.setLayoutParams(layoutParams);
        // Matches the pager's initial page 0, since no page has been selected yet when the dots
        // are built.
        if (index == 0) {
            dotImageView.setImageResource(R.drawable.dot_focus);
        } else {
            dotImageView.setImageResource(R.drawable.dot_normal);
        }
        dotImageList.add(dotImageView);
        dotContainer.addView(dotImageView);
    }

    private void createImageView(String url) {
        ImageView imageView = new ImageView(mContext);
        imageViews.add(imageView);
        // The image loads through the shared ImageLoader after the view is already in the list, so
        // the page exists even before its image arrives.
        ImageLoader.getInstance().displayImage(url, imageView, imageOptions);
    }
}
