/*
 * Builds the option sets handed to the image loader, one per kind of picture. Each call returns a
 * new immutable options object.
 */
package cc.jalrozo.thething.app.common.factory;

import android.graphics.Bitmap;

import cc.jalrozo.thething.app.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Display options for universal-image-loader. Every set caches in memory and on disk and decodes
 * to RGB_565; they differ in their placeholders.
 */
public class ImageLoaderOptionFactory {

    /**
     * Pictures in lists and grids: default_image while loading, for an empty uri and on failure.
     * Also the app-wide default (TTApplication).
     */
    public static DisplayImageOptions getImageWithDefaultOptions() {
        // IN_SAMPLE_POWER_OF_2 decodes at a power-of-two reduction of the source.
        // considerExifParams turns photos by their EXIF orientation. RGB_565 takes two bytes a
        // pixel instead of four and has no alpha, so transparent parts come out opaque.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_image)
                .showImageForEmptyUri(R.drawable.default_image)
                .showImageOnFail(R.drawable.default_image)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * User avatars: avatar_default while loading, for an empty uri and on failure.
     */
    public static DisplayImageOptions getAvatarOptions() {
        // Same decode and cache settings as the default set; only the placeholder drawable
        // differs.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.avatar_default)
                .showImageForEmptyUri(R.drawable.avatar_default)
                .showImageOnFail(R.drawable.avatar_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Banners and covers shown across the screen: default_image for an empty uri and on failure,
     * decoded at the view's exact size.
     */
    public static DisplayImageOptions getImageOptions() {
        // No loading placeholder is set, so the view keeps whatever it showed until the image
        // arrives. EXACTLY scales down to the target size rather than stopping at a power-of-two
        // reduction.
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.default_image)
                .showImageOnFail(R.drawable.default_image)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
}
