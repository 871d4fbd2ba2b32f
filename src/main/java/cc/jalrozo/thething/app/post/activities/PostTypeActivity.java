/*
 * Routes a tap on one of three post-type buttons to the next publishing screen. A help post starts
 * PublishPostActivity directly with its type. The other two store the type in postType and open
 * PhotoAlbumActivity for a result under FROM_ALBUM. On a confirmed result, the returned photo list
 * and the stored type go to PostBrandAndModelActivity. postType is the only state carried from the
 * click to the result, so openAlbum must write it before the album starts.
 */
package cc.jalrozo.thething.app.post.activities;

import android.content.Intent;
import android.view.View;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.common.base.TTBaseActivity;
import cc.jalrozo.thething.app.post.model.PhotoAlbumItemModel;
import cc.jalrozo.thething.app.post.model.PostModel;

import java.io.Serializable;
import java.util.List;

/**
 * Chooser opened from the publish tab. A help post goes straight to the compose screen; a show or
 * complain post first picks its photos from the album, then asks for brand and model.
 */
public class PostTypeActivity extends TTBaseActivity implements View.OnClickListener {

    /**
     * Request code that lets onActivityResult tell the album's reply apart from any other result
     * this activity receives.
     */
    private static final int FROM_ALBUM = 1000;

    /**
     * Type chosen before the album opened, handed on once the photos come back.
     */
    private int postType;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_post_type;
    }

    @Override
    protected void initViews() {
        findViewById(R.id.help_button).setOnClickListener(this);
        findViewById(R.id.show_button).setOnClickListener(this);
        findViewById(R.id.bullshit_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.help_button:
                // The help type never opens the album, so the compose screen gets the type alone
                // and no photo list.
                Intent intent = new Intent(mContext, PublishPostActivity.class);
                intent.putExtra("postType", PostModel.PostType.TYPE_HELP);
                startActivity(intent);
                break;
            case R.id.show_button:
                openAlbum(PostModel.PostType.TYPE_SHOW);
                break;
            case R.id.bullshit_button:
                openAlbum(PostModel.PostType.TYPE_BULLSHIT);
                break;
        }
    }

    private void openAlbum(int type) {
        // Stored here because the album's result intent brings back only the photos, not the post
        // type.
        postType = type;
        Intent intent = new Intent(mContext, PhotoAlbumActivity.class);
        intent.putExtra("count", 0);
        startActivityForResult(intent, FROM_ALBUM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The album only confirms with at least one photo; backing out of it returns no result.
        if (requestCode == FROM_ALBUM && resultCode == RESULT_OK && data != null) {
            // The unchecked cast relies on the album putting a List of PhotoAlbumItemModel under
            // "data". The list is then cast to Serializable so that putExtra picks the
            // Serializable overload when passing it on.
            List<PhotoAlbumItemModel> photos = (List<PhotoAlbumItemModel>) data.getSerializableExtra("data");
            Intent intent = new Intent(mContext, PostBrandAndModelActivity.class);
            intent.putExtra("data", (Serializable) photos);
            intent.putExtra("postType", postType);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaves the way MainActivity brought it in.
        overridePendingTransition(R.anim.translate_normal, R.anim.translate_out);
    }
}
