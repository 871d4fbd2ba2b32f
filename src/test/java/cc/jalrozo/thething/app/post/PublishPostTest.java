/*
 * Runs the publish flow end to end under Robolectric. The Gallery content provider is registered
 * under the MediaStore authority and serves image rows whose files live in a temporary directory,
 * so the album and camera paths read real bytes. setUp resets Gallery's shared static state, seeds
 * four tags, logs in and launches Main. Each test taps through the screens, launching every next
 * activity from the intent its predecessor started and replaying album and camera results by hand.
 * Each test ends by finding the post in a feed fragment and downloading its image URLs to compare
 * bytes.
 */
package cc.jalrozo.thething.app.post;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import cc.jalrozo.thething.app.AppTestBase;
import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.post.activities.PhotoAlbumActivity;
import cc.jalrozo.thething.app.post.activities.PostBrandAndModelActivity;
import cc.jalrozo.thething.app.post.activities.PostTagActivity;
import cc.jalrozo.thething.app.post.activities.PostTypeActivity;
import cc.jalrozo.thething.app.post.activities.PublishPostActivity;
import cc.jalrozo.thething.app.post.fragments.PostWithAllFragment;
import cc.jalrozo.thething.app.post.fragments.PostWithHelpFragment;
import cc.jalrozo.thething.app.post.model.PostModel;
import cc.jalrozo.thething.app.startup.activities.MainActivity;
import cc.jalrozo.thething.stub.StubServer;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Publishing from the Publish tab, through the type, album or camera, brand, compose and tag
 * screens, the Qiniu upload and /post/new, to the post in its feed.
 */
public class PublishPostTest extends AppTestBase {

    /**
     * The phone's gallery: MediaStore images (_id, _data), each row a file of this test. The
     * camera's row is read through a stream the test registers when it answers the camera.
     */
    public static class Gallery extends ContentProvider {
        /**
         * Row id n maps to files.get(n - 1), so ids start at 1 and keep the order files were
         * added; only setUp clears the list.
         */
        static final List<File> files = new ArrayList<File>();
        /**
         * Set in setUp; both galleryPhoto and insert place their files here.
         */
        static File dir;
        /** The cursor of the latest query. */
        static Cursor last;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // A null projection yields both columns; any requested column other than _ID receives
            // the file path.
            String[] columns = projection != null ? projection
                    : new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
            MatrixCursor cursor = new MatrixCursor(columns);
            // Ids run from highest to 1, so the newest file is the first row and the album's
            // position 0 is the latest photo.
            for (int id = files.size(); id >= 1; id--) {
                // The collection URI matches every row; an item URI matches only its own id, and
                // parseId is reached only when the URI is not the collection.
                if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) || ContentUris.parseId(uri) == id) {
                    Object[] row = new Object[columns.length];
                    for (int i = 0; i < columns.length; i++) {
                        row[i] = columns[i].equals(MediaStore.Images.Media._ID) ? (Object) id
                                : files.get(id - 1).getAbsolutePath();
                    }
                    cursor.addRow(row);
                }
            }
            // Kept in last so pickInAlbum can check that the album closed the cursor it read.
            return last = cursor;
        }

        /** A new row for the camera to write into. */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The file is only named here, not written; the test writes its bytes when it answers
            // the camera. A missing TITLE would make the name start with "null".
            files.add(new File(dir, values.getAsString(MediaStore.Images.Media.TITLE) + ".jpg"));
            // The new id equals the list size, which fits query's rule that id n is files.get(n -
            // 1).
            return ContentUris.withAppendedId(uri, files.size());
        }

        @Override
        public String getType(Uri uri) {
            // Every row is reported as a JPEG, whatever the URI.
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Nothing is ever removed or changed, and both calls report 0 rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The static list outlives a single test, so it is cleared first, and each test gets a
        // fresh temporary directory.
        Gallery.files.clear();
        Gallery.dir = Files.createTempDirectory("gallery").toFile();
        // Registering under MediaStore.AUTHORITY routes the app's MediaStore queries and inserts
        // to Gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // Four tags let the tag screen test its three-tag limit; the last one is what openTags
        // waits for.
        for (String tag : new String[]{"手机", "相机", "屏幕", "电池"}) {
            StubServer.addTag(tag, "");
        }
        loginAs("13800000001", "secret1", "小明");
        main = launch(MainActivity.class);
    }

    /** A JPEG of the given colour: bytes the upload must carry unchanged. */
    private static byte[] jpeg(int rgb) throws Exception {
        // A 40 by 30 image filled with one colour; different colours give different bytes, so
        // downloads can tell the photos apart.
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 30; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private static File galleryPhoto(byte[] bytes) throws Exception {
        // The name uses size + 1, the same id the provider gives the file once it is appended.
        File file = new File(Gallery.dir, "photo" + (Gallery.files.size() + 1) + ".jpg");
        Files.write(file.toPath(), bytes);
        Gallery.files.add(file);
        return file;
    }

    /** The Publish tab, as a user taps it, and the type screen it opens. */
    private PostTypeActivity openPublishTab() throws Exception {
        ((ViewGroup) main.findViewById(R.id.tab_container)).getChildAt(2).performClick();
        return launch(PostTypeActivity.class, waitForStarted(PostTypeActivity.class));
    }

    private static View viewWithText(View view, String text) {
        // A depth-first search that returns the first TextView whose text matches exactly, or null
        // when none does.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The navigation bar's right item ("下一步", "发布"): its holder takes the click. */
    private static void clickNavigationItem(Activity activity, String text) {
        ((View) viewWithText(activity.findViewById(R.id.navigation_bar), text).getParent()).performClick();
    }

    private void waitForToast(final String text) throws Exception {
        waitUntil("the toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Picks the album cells at the given positions (newest photo first) and confirms. */
    private Intent pickInAlbum(Intent albumIntent, int... positions) throws Exception {
        PhotoAlbumActivity album = launch(PhotoAlbumActivity.class, albumIntent);
        final GridView grid = (GridView) album.findViewById(R.id.grid_view);
        // One grid cell per gallery file; the wait ends when the album has laid them all out.
        waitUntil("the album cells", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getChildCount() == Gallery.files.size();
            }
        });
        // By the time the cells exist, the album has read the latest cursor and must have closed
        // it.
        assertTrue("the album's cursor is closed", Gallery.last.isClosed());
        for (int position : positions) {
            // Positions are grid child indices, in the newest-first order of the query.
            grid.getChildAt(position).performClick();
        }
        album.findViewById(R.id.confirm_btn).performClick();
        assertTrue(album.isFinishing());
        // Returns the album's result intent, for the caller to replay into whichever screen opened
        // the album.
        return shadowOf(album).getResultIntent();
    }

    /** The tag screen with the catalogue from /post/tags/1 laid out. */
    private PostTagActivity openTags(Intent tagIntent) throws Exception {
        // The catalogue counts as ready once the last seeded tag is on screen.
        final PostTagActivity tags = launch(PostTagActivity.class, tagIntent);
        waitUntil("the tag catalogue", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return viewWithText(tags.findViewById(R.id.tag_container), "电池") != null;
            }
        });
        return tags;
    }

    private static void pickTags(PostTagActivity tags, String... names) {
        for (String name : names) {
            viewWithText(tags.findViewById(R.id.tag_container), name).performClick();
        }
    }

    /** "发布": the image token, the uploads, /post/new, and back to Main. */
    private void publish(PostTagActivity tags) throws Exception {
        // The toast comes only after the server replies, and the tag screen must be finishing by
        // then.
        clickNavigationItem(tags, "发布");
        waitForToast("发布成功");
        assertTrue(tags.isFinishing());
    }

    private static List<PostModel> feed(MainActivity main, Class<?> fragmentClass) {
        // The fragment list may hold null entries, so those are treated as having no children.
        for (android.support.v4.app.Fragment home : main.getSupportFragmentManager().getFragments()) {
            for (android.support.v4.app.Fragment page : home == null ? new ArrayList<android.support.v4.app.Fragment>()
                    : home.getChildFragmentManager().getFragments()) {
                // Only a page that has a view is read, and the first matching page is the one
                // returned.
                if (fragmentClass.isInstance(page) && page.getView() != null) {
                    ListAdapter adapter = ((PullToRefreshListView) page.getView().findViewById(R.id.post_list))
                            .getRefreshableView().getAdapter();
                    List<PostModel> posts = new ArrayList<PostModel>();
                    // The adapter is not unwrapped here, so header rows are skipped by keeping
                    // only PostModel items.
                    for (int i = 0; i < adapter.getCount(); i++) {
                        if (adapter.getItem(i) instanceof PostModel) {
                            posts.add((PostModel) adapter.getItem(i));
                        }
                    }
                    return posts;
                }
            }
        }
        // Reached when no Home child of that class has a view yet.
        throw new AssertionError(fragmentClass.getSimpleName() + " is not on the Home tab");
    }

    /** Waits until the feed shows a post with this content, and returns it. */
    private PostModel waitForPostInFeed(final Class<?> fragmentClass, final String content) throws Exception {
        // A one-slot array the anonymous Callable can write to; if several posts match, the last
        // one wins.
        final PostModel[] found = new PostModel[1];
        waitUntil("the post in " + fragmentClass.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (PostModel post : feed(main, fragmentClass)) {
                    if (content.equals(post.getContent())) {
                        found[0] = post;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    private static byte[] download(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read blocks until at least one byte arrives or the stream ends, so the loop stops
            // only at end of stream.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    @Test
    public void helpPostWithACameraPhotoShowsInTheHelpFeed() throws Exception {
        PostTypeActivity type = openPublishTab();
        type.findViewById(R.id.help_button).performClick();
        PublishPostActivity publish = launch(PublishPostActivity.class, waitForStarted(PublishPostActivity.class));

        // Content is required.
        clickNavigationItem(publish, "下一步");
        assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
        // No next activity was started, which confirms the refusal.
        assertNull(shadowOf(publish).getNextStartedActivity());

        // The add cell, "拍照", and the camera answers with a photo in the row it was given.
        GridView images = (GridView) publish.findViewById(R.id.image_container);
        // With no image chosen yet, cell 0 is the add cell.
        images.performItemClick(images.getChildAt(0), 0, 0);
        // The first dialog item starts the camera.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(publish).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        byte[] photo = jpeg(0x3366cc);
        // The camera intent carries an output row the app inserted into Gallery; the row's id
        // selects the file to fill.
        Uri row = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = Gallery.files.get((int) ContentUris.parseId(row) - 1);
        Files.write(file.toPath(), photo);
        // The shadow resolver serves this stream when the app opens the row's URI.
        shadowOf(publish.getContentResolver()).registerInputStream(row, new FileInputStream(file));
        shadowOf(publish).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        // Two cells: the photo plus the add cell.
        assertEquals(2, images.getAdapter().getCount());

        ((EditText) publish.findViewById(R.id.post_content)).setText("手机进水了怎么办");
        clickNavigationItem(publish, "下一步");

        // No tag, then a fourth tag: both refused.
        PostTagActivity tags = openTags(waitForStarted(PostTagActivity.class));
        clickNavigationItem(tags, "发布");
        assertEquals("请选择分类", ShadowToast.getTextOfLatestToast());
        // The first three picks are accepted and the fourth is refused with a toast; the next
        // check confirms it was not selected.
        pickTags(tags, "手机", "相机", "屏幕", "电池");
        assertEquals("最多只能添加三个分类", ShadowToast.getTextOfLatestToast());
        assertTrue(viewWithText(tags.findViewById(R.id.selected_tag_container), "电池") == null);

        publish(tags);
        // A successful publish finishes the whole chain, including the compose and type screens.
        assertTrue(publish.isFinishing());
        assertTrue(type.isFinishing());

        PostModel post = waitForPostInFeed(PostWithHelpFragment.class, "手机进水了怎么办");
        assertEquals(PostModel.PostType.TYPE_HELP, post.getPostType());
        // Tags are joined by commas in the order they were picked.
        assertEquals("手机,相机,屏幕", post.getTags());
        assertEquals(1, post.getImageList().size());
        // The uploaded image must match the camera's bytes exactly.
        assertArrayEquals(photo, download(post.getImageList().get(0)));
    }

    @Test
    public void aTagTypedWhenTheCatalogueFailedIsSelected() throws Exception {
        PostTypeActivity type = openPublishTab();
        type.findViewById(R.id.help_button).performClick();
        PublishPostActivity publish = launch(PublishPostActivity.class, waitForStarted(PublishPostActivity.class));
        ((EditText) publish.findViewById(R.id.post_content)).setText("手机进水了怎么办");
        clickNavigationItem(publish, "下一步");
        Intent tagIntent = waitForStarted(PostTagActivity.class);

        // With the stub stopped, the catalogue request fails and the screen shows its failure
        // toast.
        StubServer.stop();
        PostTagActivity tags = launch(PostTagActivity.class, tagIntent);
        waitForToast("获取标签失败");
        EditText input = (EditText) tags.findViewById(R.id.input_text);
        input.setText("防水");
        // The Done action on the keyboard adds the typed text as a selected tag.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(viewWithText(tags.findViewById(R.id.selected_tag_container), "防水") != null);
    }

    @Test
    public void showPostWithAlbumPhotosShowsInTheAllFeed() throws Exception {
        byte[] first = jpeg(0xcc3333);
        byte[] second = jpeg(0x33cc33);
        // Photo 1 is first, then photo 2; because the query is newest first, album position 0
        // shows the second photo.
        galleryPhoto(first);
        galleryPhoto(second);

        PostTypeActivity type = openPublishTab();
        type.findViewById(R.id.show_button).performClick();
        // The show type opens the album for a result, before the brand screen.
        ShadowActivity.IntentForResult album = shadowOf(type).getNextStartedActivityForResult();
        // The newest photo is first in the album.
        shadowOf(type).receiveResult(album.intent, Activity.RESULT_OK, pickInAlbum(album.intent, 0));
        PostBrandAndModelActivity brand = launch(PostBrandAndModelActivity.class,
                waitForStarted(PostBrandAndModelActivity.class));
        ViewGroup stack = (ViewGroup) brand.findViewById(R.id.image_container);
        // The photo stack holds the one photo picked so far.
        assertEquals(1, stack.getChildCount());

        // A second photo from the album the photo stack opens joins the first.
        stack.performClick();
        album = shadowOf(brand).getNextStartedActivityForResult();
        // The album's count extra is 1 here, with one photo already in the stack.
        assertEquals(1, album.intent.getIntExtra("count", -1));
        // Position 1 is now the first photo, so the stack ends up with both.
        shadowOf(brand).receiveResult(album.intent, Activity.RESULT_OK, pickInAlbum(album.intent, 1));
        assertEquals(2, stack.getChildCount());
        // Empties the app's queue of started intents, so later lookups do not return the album
        // launches.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the album intents, answered above
        }

        // The brand is required.
        ((EditText) brand.findViewById(R.id.model_text)).setText("Mate 7");
        clickNavigationItem(brand, "下一步");
        assertEquals("请填写商品的品牌", ShadowToast.getTextOfLatestToast());
        // No next activity was started, so the empty brand was refused.
        assertNull(shadowOf(brand).getNextStartedActivity());
        ((EditText) brand.findViewById(R.id.brand_text)).setText("华为");
        clickNavigationItem(brand, "下一步");

        PublishPostActivity publish = launch(PublishPostActivity.class, waitForStarted(PublishPostActivity.class));
        // Three cells: the two photos carried over from the brand screen, plus the add cell.
        assertEquals(3, ((GridView) publish.findViewById(R.id.image_container)).getAdapter().getCount());
        ((EditText) publish.findViewById(R.id.post_content)).setText("新手机到了");
        clickNavigationItem(publish, "下一步");
        PostTagActivity tags = openTags(waitForStarted(PostTagActivity.class));
        pickTags(tags, "手机");
        publish(tags);

        PostModel post = waitForPostInFeed(PostWithAllFragment.class, "新手机到了");
        assertEquals(PostModel.PostType.TYPE_SHOW, post.getPostType());
        assertEquals("华为", post.getBrand());
        assertEquals("Mate 7", post.getModel());
        assertEquals("手机", post.getTags());
        // Both album photos were uploaded.
        assertEquals(2, post.getImageList().size());
        byte[] one = download(post.getImageList().get(0));
        byte[] two = download(post.getImageList().get(1));
        // The keys are joined in the order the uploads completed.
        assertTrue(Arrays.equals(first, one) && Arrays.equals(second, two)
                || Arrays.equals(second, one) && Arrays.equals(first, two));
        // A show post never appears in the help feed.
        assertTrue(feed(main, PostWithHelpFragment.class).isEmpty());
    }
}
