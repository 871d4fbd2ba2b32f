/*
 * Shows tags as a grid in which tapping a tag's image toggles that tag in or out of a selection
 * list held by the adapter. Each fill redraws the check mark from that list. The click listener
 * that fillWithData installs changes both the mark and the list together, so the two stay in step.
 * Callers read the chosen tags through getSelectedTags.
 */
package cc.jalrozo.thething.app.user.me.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.common.base.TTBaseAdapter;
import cc.jalrozo.thething.app.common.factory.ImageLoaderOptionFactory;
import cc.jalrozo.thething.app.post.model.TagModel;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MyTagsAdapter extends TTBaseAdapter<TagModel> {

    /**
     * Holds the selected tags in the order they were tapped. Membership is tested with
     * List.contains, so it follows TagModel's equals.
     */
    private List<TagModel> selectedTags = new ArrayList<TagModel>();
    private DisplayImageOptions options = ImageLoaderOptionFactory.getImageWithDefaultOptions();

    public MyTagsAdapter(Context context) {
        super(context);
    }

    /**
     * Returns the live list, not a copy, so a caller's changes show up as check marks the next
     * time rows are filled.
     */
    public List<TagModel> getSelectedTags() {
        return this.selectedTags;
    }


    @Override
    public IViewHolder getViewHolder() {
        return new ViewHolder();
    }

    @Override
    public int getLayoutResource(int position) {
        return R.layout.my_tag_grid_item;
    }

    private class ViewHolder implements IViewHolder<TagModel> {

        private ImageView checkBox;
        private TextView tagName;
        private ImageView tagImage;


        @Override
        public void initViews(View view) {
            checkBox = (ImageView) view.findViewById(R.id.checkbox);
            tagName = (TextView) view.findViewById(R.id.tag_name);
            tagImage = (ImageView) view.findViewById(R.id.imageView);
        }

        @Override
        public void fillWithData(int position, final TagModel data) {
            // The mark is set in both branches, so a row never keeps a state left over from an
            // earlier fill.
            if(selectedTags.contains(data)){
                checkBox.setBackgroundResource(R.drawable.my_tag_selected);
            }else{
                checkBox.setBackgroundDrawable(null);
            }
            ImageLoader.getInstance().displayImage(data.getTagImage(),tagImage,options);
            tagName.setText(data.getTagName());
            // Setting a new listener replaces any earlier one on this view, which binds the tap to
            // the tag just filled.
            tagImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on a tag that is already selected removes it instead of adding it, so
                    // a tag appears in the list at most once.
                    if (selectedTags.contains(data)) {
                        checkBox.setBackgroundDrawable(null);
                        selectedTags.remove(data);
                    } else {
                        checkBox.setBackgroundResource(R.drawable.my_tag_selected);
                        selectedTags.add(data);
                    }
                }
            });

        }
    }
}
