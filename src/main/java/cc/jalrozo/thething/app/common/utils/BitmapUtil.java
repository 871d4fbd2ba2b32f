/*
 * Reads image sizes from file headers, makes centre-cropped thumbnails of local files at reduced
 * memory cost, and scales drawable resources. extractThumbnail first uses getImageSize to pick a
 * sample size, then does the real, smaller decode.
 */
package cc.jalrozo.thething.app.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

public class BitmapUtil {

    /**
     * Holds pixel dimensions exactly as BitmapFactory reported them.
     */
    public static class ImageFrame {
        public int width;
        public int height;
    }

    /**
     * Reads only the image header, so nothing is decoded. Both sizes are -1 when the file is not
     * an image.
     */
    public static ImageFrame getImageSize(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        ImageFrame imageFrame = new ImageFrame();
        imageFrame.width = options.outWidth;
        imageFrame.height = options.outHeight;
        return imageFrame;
    }

    /**
     * A width x height thumbnail of a local image, cropped at the centre. The file is decoded at
     * the largest power-of-two reduction that still covers the requested size. Returns null when
     * the file can't be decoded.
     */
    public static Bitmap extractThumbnail(String filePath, int width, int height) {
        ImageFrame frame = getImageSize(filePath);
        // Rejects unreadable files (the -1 sizes) and non-positive targets. A target of 0 would
        // satisfy the loop condition at every size.
        if (frame.width <= 0 || frame.height <= 0 || width <= 0 || height <= 0)
            return null;
        int sampleSize = 1;
        // Doubles while one more halving still leaves both sides at least the target. Example: a
        // 4000x3000 file for 200x200 goes 1, 2, 4, 8 and stops, because 3000/16 = 187 < 200. It
        // then decodes at 500x375.
        while (frame.width / (sampleSize * 2) >= width && frame.height / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        if (bitmap == null)
            return null;
        // OPTIONS_RECYCLE_INPUT recycles the sampled bitmap once the crop is made, so only the
        // returned one stays in memory.
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * The drawable resource scaled to exactly width x height.
     */
    public static Bitmap resizeImage(Context context, int drawableResId, int width, int height) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableResId);
        if (bitmap == null)
            return null;
        // The aspect ratio is not kept, and the true flag filters while scaling.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
