/*
 * Shows the detail of one saved favorite. fillData takes the favorite id from the Serializable
 * extra data, shows a progress dialog and requests the detail. The response fills the brand,
 * content and source texts and the image grid. Tapping an image opens PreviewActivity with the
 * whole image list and the tapped position. favoriteModel stays null until a successful response,
 * so taps before then do nothing.
 */
package cc.jalrozo.thething.app.post.activities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.common.base.TTBaseActivity;
import cc.jalrozo.thething.app.common.constants.StatusCode;
import cc.jalrozo.thething.app.common.http.TTResponseListener;
import cc.jalrozo.thething.app.common.utils.DialogUtils;
import cc.jalrozo.thething.app.common.utils.ToastUtil;
import cc.jalrozo.thething.app.common.widget.NavigationBar;
import cc.jalrozo.thething.app.post.adapter.PostImageGridAdapter;
import cc.jalrozo.thething.app.post.model.FavoriteModel;
import cc.jalrozo.thething.app.post.request.FavDetailRequest;
import cc.jalrozo.thething.app.user.me.response.FavDetailResponse;
import com.android.volley.VolleyError;

import java.io.Serializable;

import org.json.JSONObject;

public class FavDetailActivity extends TTBaseActivity {

    private NavigationBar navigationBar;
    private TextView brand;
    private TextView content;
    private TextView sourceText;
    private GridView gridView;
    private PostImageGridAdapter adapter;

    /**
     * Holds the server's copy, not the one passed in; it backs both the views and the image
     * previews.
     */
    private FavoriteModel favoriteModel;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_comment_fav_details;
    }

    @Override
    protected void initViews() {
        navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        navigationBar.setTitle("查看详情");
        brand = (TextView) findViewById(R.id.brand);
        content = (TextView) findViewById(R.id.content);
        sourceText = (TextView) findViewById(R.id.source_text);

        gridView = (GridView) findViewById(R.id.image_container);
        adapter = new PostImageGridAdapter(mContext);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The grid is filled from this same list, so position indexes into it. The guard
                // stops taps that come before a response has set the model.
                if (favoriteModel != null && favoriteModel.getImageList().size() > 0) {
                    Intent intent = new Intent(mContext, PreviewActivity.class);
                    // The cast selects the Serializable overload of putExtra. It throws
                    // ClassCastException if the list's runtime class is not Serializable.
                    intent.putExtra("data", (Serializable) favoriteModel.getImageList());
                    intent.putExtra("index", position);
                    mContext.startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void fillData() {
        // Only the favorite id of the passed model is used; all shown data comes from the request.
        FavoriteModel passedModel = (FavoriteModel) getIntent().getSerializableExtra("data");

        DialogUtils.showProgressDialog(this);
        new FavDetailRequest(mContext, passedModel.getFavId(), new TTResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // Dismissed first in both callbacks, so the dialog never outlives the request.
                DialogUtils.dismissProgressDialog();
                FavDetailResponse resp = new FavDetailResponse(response);
                if (resp.getStatusCode() == StatusCode.SC_OK) {
                    favoriteModel = resp.getData();
                    if (favoriteModel != null) {
                        brand.setText(favoriteModel.getBrand() == null ? "" : favoriteModel.getBrand());
                        content.setText(favoriteModel.getContent() == null ? "" : favoriteModel.getContent());
                        // A null source means the original post is gone, so a fixed notice
                        // replaces the source line.
                        if (favoriteModel.getSource() != null) {
                            sourceText.setText(getString(R.string.source_text, favoriteModel.getSource()));
                        } else {//收藏原帖已被删除
                            sourceText.setText("原帖已被删除");
                        }
                        // Clearing before adding keeps a repeated response from stacking images.
                        // An empty or null list leaves the grid empty.
                        adapter.getData().clear();
                        if (favoriteModel.getImageList() != null &&
                                favoriteModel.getImageList().size() > 0) {
                            adapter.getData().addAll(favoriteModel.getImageList());
                        }
                        adapter.notifyDataSetChanged();
                    } else {//原帖已被删除
                        ToastUtil.showMessage(mContext, "原帖已被删除");
                    }
                } else {
                    ToastUtil.showMessage(mContext, resp.getStatusMessage());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtils.dismissProgressDialog();
                ToastUtil.showMessage(mContext, "获取详情失败");
            }
        }).request();

    }
}
