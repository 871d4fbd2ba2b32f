/*
 * Describes one gallery image with a fixed media id and path and a mutable selected flag, which
 * PhotoAlbumAdapter flips on tap alongside its own list of picks.
 */
package cc.jalrozo.thething.app.post.model;

import cc.jalrozo.thething.app.common.base.TTBaseModel;

/**
 * One image of the device gallery (or a taken photo): its media id, its file path and whether it
 * is picked in the album grid.
 */
public class PhotoAlbumItemModel extends TTBaseModel {

    /** 媒体库中的ID */
    private int id;
    /** 图片文件的绝对路径 */
    private String absolutePath;
    /** 是否已选中 */
    private boolean selected;

    public PhotoAlbumItemModel(int id, String absolutePath, boolean selected) {
        super();
        this.id = id;
        this.absolutePath = absolutePath;
        this.selected = selected;
    }

    public int getId() {
        return id;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * The only mutable field; the adapter changes it in step with its selected list.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
