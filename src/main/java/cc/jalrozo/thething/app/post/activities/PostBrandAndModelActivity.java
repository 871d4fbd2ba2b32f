/*
 * Lets the user enter a product brand and model for a new post while showing the chosen photos as
 * an overlapping, fanned stack. The photo list comes in through the "data" extra, grows each time
 * the album screen returns newly picked photos, and is redrawn after each change. The "下一步" button
 * needs a non-empty brand and then forwards brand, model, post type and photos to
 * PublishPostActivity. When this screen is destroyed, the "publish_post_cache" preferences are
 * cleared.
 */
package cc.jalrozo.thething.app.post.activities;

import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.common.base.TTBaseActivity;
import cc.jalrozo.thething.app.common.factory.ImageLoaderOptionFactory;
import cc.jalrozo.thething.app.common.utils.ScreenUtil;
import cc.jalrozo.thething.app.common.utils.SharedUtil;
import cc.jalrozo.thething.app.common.utils.StringUtil;
import cc.jalrozo.thething.app.common.utils.ToastUtil;
import cc.jalrozo.thething.app.common.widget.NavigationBar;
import cc.jalrozo.thething.app.common.widget.TTTextView;
import cc.jalrozo.thething.app.post.model.PhotoAlbumItemModel;
import cc.jalrozo.thething.app.post.model.PostModel;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.List;

public class PostBrandAndModelActivity extends TTBaseActivity {
    /**
     * Request code for the album screen; onActivityResult only acts on results carrying this code.
     */
    private static final int FROM_ALBUM = 1000;

    private NavigationBar navigationBar;
    private FrameLayout imageContainer;
    private EditText brandEdt;
    private EditText modelEdt;

    /**
     * Shared by the album launcher, the stack renderer and the next-step button, so appended album
     * results reach PublishPostActivity too.
     */
    private List<PhotoAlbumItemModel> photos;
    /**
     * Half the screen width; each thumbnail is a square of this size.
     */
    private int imageWidth;

    /**
     * Passed through unchanged to PublishPostActivity.
     */
    private int postType;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_post_brand_and_model;
    }

    @Override
    protected void initViews() {
        imageWidth = ScreenUtil.getScreenWidth() / 2;

        navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        navigationBar.setTitle("填写商品");
        setNavigationBarRightItem();

        imageContainer = (FrameLayout) findViewById(R.id.image_container);
        brandEdt = (EditText) findViewById(R.id.brand_text);
        modelEdt = (EditText) findViewById(R.id.model_text);

        imageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PhotoAlbumActivity.class);
                // The album receives the current selection and its size, so it can account for
                // photos already chosen.
                intent.putExtra("data", (Serializable) photos);
                intent.putExtra("count", photos.size());
                startActivityForResult(intent, FROM_ALBUM);
            }
        });
    }

    @Override
    protected void fillData() {
        // When the caller gives no "postType", the post is treated as TYPE_SHOW.
        postType = getIntent().getIntExtra("postType", PostModel.PostType.TYPE_SHOW);
        // The caller must supply a list under "data"; the stack renderer and the album click both
        // use it directly.
        photos = (List<PhotoAlbumItemModel>) getIntent().getSerializableExtra("data");
        fillPhotoImageContainer();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The album returns only the newly picked photos; they join the ones already chosen.
        if (requestCode == FROM_ALBUM && resultCode == RESULT_OK && data != null) {
            photos.addAll((List<PhotoAlbumItemModel>) data.getSerializableExtra("data"));
            fillPhotoImageContainer();
        }
    }

    private void fillPhotoImageContainer() {
        imageContainer.removeAllViews();
        // Iterating backwards adds photo 0 last, and a FrameLayout draws later children on top, so
        // the first photo ends up in front.
        for (int i = photos.size() - 1; i >= 0; i--) {
            PhotoAlbumItemModel model = photos.get(i);
            imageContainer.addView(createImageView(model, i));
        }
    }

    private ImageView createImageView(PhotoAlbumItemModel model, int index) {
        ImageView imageView = new ImageView(mContext);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imageWidth, imageWidth);
        params.gravity = Gravity.BOTTOM;
        // Each photo shifts right by 20dp and up by 4dp per index; photo 2, for example, sits 60dp
        // from the left and 8dp above the bottom.
        params.leftMargin = (index + 1) * ScreenUtil.dip2px(20);
        params.bottomMargin = index * ScreenUtil.dip2px(4);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance().displayImage("file://" + model.getAbsolutePath(),
                imageView, ImageLoaderOptionFactory.getImageWithDefaultOptions());
        return imageView;
    }

    private void setNavigationBarRightItem() {
        TTTextView rightTextView = new TTTextView(mContext);
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rightTextView.setLayoutParams(params);
        rightTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        rightTextView.setText("下一步");
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.default_font_size_middle));
        rightTextView.setTextColor(getResources().getColor(R.color.color_ff4d6a));
        // The click listener goes on the view's parent, which exists only after setRightView has
        // placed it, so the whole right slot of the bar is tappable.
        navigationBar.setRightView(rightTextView);

        ((LinearLayout)rightTextView.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the brand is required; an empty model is forwarded as an empty string.
                if (StringUtil.isNullOrEmpty(brandEdt.getText().toString())) {
                    ToastUtil.showMessage(mContext, "请填写商品的品牌");
                } else {
                    Intent intent = new Intent(mContext, PublishPostActivity.class);
                    intent.putExtra("brand", brandEdt.getText().toString());
                    intent.putExtra("model", modelEdt.getText().toString());
                    intent.putExtra("postType", postType);
                    intent.putExtra("data", (Serializable)photos);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cache is cleared whenever this screen is destroyed, including when the user backs
        // out.
        SharedUtil.clear(mContext, "publish_post_cache");
    }
}
