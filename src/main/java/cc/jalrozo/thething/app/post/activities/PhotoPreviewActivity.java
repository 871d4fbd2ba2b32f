/*
 * Pages through a list of photos full screen, with a row of dots marking the current page. Tapping
 * a photo slides the navigation bar out of view or back. The "data" extra supplies the photos, and
 * the "mode" extra chooses between plain preview and edit. In edit mode the page from "index"
 * opens first, and a delete button removes the current photo. Every change to thumbnailList goes
 * through createViews, which rebuilds the pages and dots together and refreshes the pager. In edit
 * mode the remaining list is broadcast when the activity is destroyed.
 */
package cc.jalrozo.thething.app.post.activities;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.common.base.TTBaseActivity;
import cc.jalrozo.thething.app.common.factory.ImageLoaderOptionFactory;
import cc.jalrozo.thething.app.common.utils.ScreenUtil;
import cc.jalrozo.thething.app.common.utils.StringUtil;
import cc.jalrozo.thething.app.common.widget.NavigationBar;
import cc.jalrozo.thething.app.post.model.PhotoAlbumItemModel;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PhotoPreviewActivity extends TTBaseActivity {

    private NavigationBar navigationBar;
    private ViewPager viewPager;
    private LinearLayout dotContainer;
    private DisplayImageOptions imageOptions;
    private List<PhotoAlbumItemModel> thumbnailList = new ArrayList<>();
    /**
     * imageViews and dotImageList grow together, with one entry per photo that has a non-empty
     * path. This lets a page position index both lists.
     */
    private List<ImageView> imageViews = new ArrayList<>();
    private List<ImageView> dotImageList = new ArrayList<>();
    private int mode;
    /**
     * Tracks whether the navigation bar is on screen. Each photo tap flips it.
     */
    private int navigationState = State.STATE_SHOW;

    private interface State {
        int STATE_SHOW = 0;
        int STATE_HIDDEN = 1;
    }

    /**
     * Values for the "mode" extra. PREVIEW_MODE is used when the extra is absent.
     */
    public interface Mode {
        int PREVIEW_MODE = 1;
        int EDIT_MODE = 2;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_photo_preview;
    }

    @Override
    protected void initViews() {
        imageOptions = ImageLoaderOptionFactory.getImageWithDefaultOptions();
        navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        dotContainer = (LinearLayout) findViewById(R.id.dot_container);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // adapter is assigned in its field initializer, which runs before initViews, so the pager
        // receives a non-null adapter here.
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Resets every dot, then highlights the one for the selected page. For example,
                // selecting page 2 focuses the third dot.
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
        mode = getIntent().getIntExtra("mode", Mode.PREVIEW_MODE);
        // Replaces the empty default list with the list from the extra.
        thumbnailList = (List<PhotoAlbumItemModel>) getIntent().getSerializableExtra("data");
        createViews();
        // Preview mode clears the navigation bar's right-hand view, so no delete action is
        // offered.
        if (mode == Mode.PREVIEW_MODE) {
            navigationBar.setRightView(null);
        } else if (mode == Mode.EDIT_MODE) {
            int position = getIntent().getIntExtra("index", 0);
            // Runs after createViews, so the pager already has the pages to move to.
            viewPager.setCurrentItem(position);
            final ImageView delImage = new ImageView(mContext);
            delImage.setImageResource(R.drawable.delete_icon);
            // The delete icon must be in the bar first, because the click listener set next goes
            // on its parent. That parent exists only after this call.
            navigationBar.setRightView(delImage);
            ((LinearLayout) delImage.getParent()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no photos left, the parent view is disabled and nothing is removed.
                    if (thumbnailList.size() == 0) {
                        ((LinearLayout) delImage.getParent()).setEnabled(false);
                        ((LinearLayout) delImage.getParent()).setClickable(false);
                    } else {
                        ((LinearLayout) delImage.getParent()).setEnabled(true);
                        ((LinearLayout) delImage.getParent()).setClickable(true);
                        int position = viewPager.getCurrentItem();
                        thumbnailList.remove(position);
                        createViews();
                        // Moves to the page before the deleted one, or stays on the first page.
                        // Deleting page 3 shows page 2, while deleting page 0 turns position into
                        // 1 and shows page 0.
                        position = position == 0 ? 1 : position;
                        viewPager.setCurrentItem(position - 1);
                    }
                }
            });
        }
    }

    private PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            // The page count follows imageViews, not thumbnailList, so photos without a path get
            // no page.
            return imageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(imageViews.get(position));
            return imageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        // POSITION_NONE marks every page as stale. After notifyDataSetChanged, the pager drops all
        // pages and re-creates them from the rebuilt imageViews.
        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }
    };

    private void createViews() {
        imageViews.clear();
        dotImageList.clear();
        dotContainer.removeAllViews();
        // Photos with a null or empty path are skipped. A page and a dot are always created
        // together.
        if (thumbnailList.size() > 0) {
            for (int i = 0; i < thumbnailList.size(); i++) {
                PhotoAlbumItemModel model = thumbnailList.get(i);
                if (!StringUtil.isNullOrEmpty(model.getAbsolutePath())) {
                    createImageView(model);
                    // The dot's index is the photo's list position, so the dot is focused at start
                    // only when the photo at index 0 is shown.
                    createDotImageView(i);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void createDotImageView(int index) {
        ImageView dotImageView = new ImageView(mContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(ScreenUtil.dip2px(4), 0, ScreenUtil.dip2px(4), 0);
        dotImageView.setLayoutParams(layoutParams);
        if (index == 0) {
            dotImageView.setImageResource(R.drawable.dot_focus);
        } else {
            dotImageView.setImageResource(R.drawable.dot_normal);
        }
        dotImageList.add(dotImageView);
        dotContainer.addView(dotImageView);
    }

    private void createImageView(PhotoAlbumItemModel model) {
        final ImageView imageView = new ImageView(mContext);
        imageViews.add(imageView);
        // Loads the image from its local file path through the shared ImageLoader, using the
        // default options.
        ImageLoader.getInstance().displayImage("file://" + model.getAbsolutePath(), imageView, imageOptions);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navigationState == State.STATE_SHOW) {
                    // Animates from 0 to 1 over 300 ms, moving the bar up by as much as its
                    // measured height. For example, a 150 px bar ends at translationY -150, and
                    // the other branch brings it back to 0.
                    ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
                    animator.setDuration(300);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            navigationBar.setTranslationY(-((float) animation.getAnimatedValue()) * navigationBar.getMeasuredHeight());
                        }
                    });
                    // The state flips before the animation starts, so the next tap runs the
                    // opposite direction.
                    navigationState = State.STATE_HIDDEN;
                    animator.start();
                } else {
                    ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
                    animator.setDuration(300);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            navigationBar.setTranslationY(-((float) animation.getAnimatedValue()) * navigationBar.getMeasuredHeight());
                        }
                    });
                    navigationState = State.STATE_SHOW;
                    animator.start();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only edit mode sends the list, so receivers of this action get the photos left after any
        // deletions.
        if (mode == Mode.EDIT_MODE) {
            Intent intent = new Intent("cc.jalrozo.theting.action.ACTION_PHOTO_CHANGED");
            intent.putExtra("data", (Serializable) thumbnailList);
            sendBroadcast(intent);
        }
    }
}
