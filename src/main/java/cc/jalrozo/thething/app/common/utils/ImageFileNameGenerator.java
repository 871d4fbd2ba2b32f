/*
 * Builds a unique upload name from a prefix, a random UUID, the image's pixel size and the file's
 * extension.
 */
package cc.jalrozo.thething.app.common.utils;

import java.util.UUID;

public class ImageFileNameGenerator {

    public static String generateFileName(String prefix, String filePath) {
        BitmapUtil.ImageFrame imageFrame =
                BitmapUtil.getImageSize(filePath);
        // For example, prefix "avatar" and a 640x480 "/x/a.jpg" give "avatar-<uuid>_640x480.jpg".
        // The path needs a dot, since lastIndexOf gives -1 without one and substring(-1) throws.
        return prefix + "-" + UUID.randomUUID() + "_" +
                imageFrame.width + "x" + imageFrame.height
                + filePath.substring(filePath.lastIndexOf("."));
    }
}
