/*
 * Turns one post object from a server JSON response into a Java model, and starts the post's
 * network actions by passing its postId to request classes. The constructor reads every field with
 * the lenient opt* getters, so a missing key leaves a default (0, false or an empty string)
 * instead of throwing, and JSON arrays are copied element by element into new lists. The five
 * action methods each build a request from the caller's Context and listener and send it at once.
 * Their result reaches the caller only through that listener, and no field here is updated.
 * Equality and hashing depend on postId alone.
 */
package cc.jalrozo.thething.app.post.model;

import android.content.Context;
import android.util.SparseArray;

import cc.jalrozo.thething.app.common.base.TTBaseModel;
import cc.jalrozo.thething.app.common.http.TTResponseListener;
import cc.jalrozo.thething.app.post.request.AddFavRequest;
import cc.jalrozo.thething.app.post.request.DeleteFavRequest;
import cc.jalrozo.thething.app.post.request.DeletePostRequest;
import cc.jalrozo.thething.app.post.request.PostDetailRequest;
import cc.jalrozo.thething.app.post.request.PraiseRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostModel extends TTBaseModel {
    /**
     * Display label for each PostType value, shared by every instance and filled in the static
     * block with capacity 3. A lookup with any other type, such as 0 when the JSON has no "type",
     * returns null from SparseArray.get.
     */
    public static SparseArray<String> postTypeValue = new SparseArray<String>(3);

    static {
        postTypeValue.put(PostType.TYPE_HELP, "求助");
        postTypeValue.put(PostType.TYPE_SHOW, "晒");
        postTypeValue.put(PostType.TYPE_BULLSHIT, "黑");
    }

    /**
     * ID
     */
    private long id;
    /**
     * 帖子ID
     */
    private long postId;
    /**
     * 帖子类型
     */
    private int postType;
    /**
     * 文字帖子内容
     */
    private String content;
    /**
     * 帖子标签
     */
    private String tags;
    /**
     * 是否已推荐
     */
    private boolean fixed;
    /**
     * 图片帖子内容
     */
    private List<String> imageList;
    /**
     * 发表时间
     */
    private long createTime;
    /**
     * 发帖的用户ID
     */
    private long userId;
    /**
     * 发帖用户的头像地址
     */
    private String avatar;
    /**
     * 发帖用户的昵称
     */
    private String nickname;
    /**
     * 是否已经点赞
     */
    private boolean isPraised;
    /**
     * 帖子的所有评论数
     */
    private int commentCount;
    /**
     * 帖子推荐ID
     */
    private String answerId;
    /**
     * 1.文字 2.图片 3.收藏推荐
     */
    private String answerType;
    /**
     * 帖子推荐用户名称
     */
    private String answerUserNickname;
    /**
     * 推荐的文字内容
     */
    private String answerContent;
    /**
     * 是否已经收藏
     */
    private boolean isFavorited;
    /**
     * 点赞的用户列表
     */
    private List<String> praisedUserList;
    /**
     * 评论列表
     */
    private List<CommentModel> commentList;
    /**
     * 推荐的品牌
     */
    private String brand;
    /**
     * 推荐的型号
     */
    private String model;
    /**
     * 是否已删除
     */
    private boolean isDelete;
    /**
     * 是否已打开云呼好友
     */
    private boolean isCloudOpened;

    /**
     * Never set by the constructor, so it stays null until setAnswerModel is called.
     */
    private AnswerModel answerModel;

    /**
     * Created by the constructor whenever its JSON is non-null, even when "preView" is absent, so
     * it is then never null.
     */
    private PostPreviewModel postPreviewModel;

    /**
     * Copied from "userType" as a raw int, and 0 when the key is absent.
     */
    private int userType;

    /**
     * A null jsonObject is passed to the superclass and leaves every field at its Java default,
     * including null lists and a null preview. The id, commentList, answerModel and isDelete
     * fields are never read from JSON and must be set through setters.
     */
    public PostModel(JSONObject jsonObject) {
        super(jsonObject);
        if (jsonObject != null) {
            // The post id may come as "id" or "pid", and "id" wins when both exist. If neither
            // exists, postId stays 0, and such posts are then all equal to each other.
            if (jsonObject.has("id")) {
                this.postId = jsonObject.optLong("id");
            } else if (jsonObject.has("pid")) {
                this.postId = jsonObject.optLong("pid");
            }
            this.postType = jsonObject.optInt("type");
            this.content = jsonObject.optString("content");
            this.tags = jsonObject.optString("tags");
            // Only the integer 1 counts as true, so 0, 2, a missing key or a non-numeric value all
            // give false. The same rule applies to praised, favorited and cloud below.
            this.fixed = jsonObject.optInt("fixed") == 1 ? true : false;
            // imageList is created only when "imgs" is an array; otherwise it stays null, unlike
            // praisedUserList, whose getter substitutes an empty list. An empty array gives an
            // empty, non-null list.
            JSONArray imgArray = jsonObject.optJSONArray("imgs");
            if (imgArray != null) {
                this.imageList = new ArrayList<String>(imgArray.length());
                for (int i = 0; i < imgArray.length(); i++) {
                    this.imageList.add(imgArray.optString(i));
                }
            }
            this.createTime = jsonObject.optLong("createTime");
            this.userId = jsonObject.optLong("uid");
            this.avatar = jsonObject.optString("avatar");
            this.nickname = jsonObject.optString("nickname");
            // Uses the same precedence as the id: "praised" is checked first, then "praise". With
            // neither key, isPraised keeps its default of false.
            if (jsonObject.has("praised")) {
                this.isPraised = jsonObject.optInt("praised") == 1 ? true : false;
            } else if (jsonObject.has("praise")) {
                this.isPraised = jsonObject.optInt("praise") == 1 ? true : false;
            }
            this.commentCount = jsonObject.optInt("commentCount");
            // optString returns an empty string for a missing key, so these four answer fields are
            // never null after construction from non-null JSON. answerType stays the raw string
            // even though AnswerType holds ints.
            this.answerId = jsonObject.optString("anwserId");
            this.answerType = jsonObject.optString("anwserType");
            this.answerUserNickname = jsonObject.optString("anwser");
            this.answerContent = jsonObject.optString("anwserContent");
            this.isFavorited = jsonObject.optInt("favorited") == 1 ? true : false;
            JSONArray praiseUserArray = jsonObject.optJSONArray("praiseUsers");
            if (praiseUserArray != null) {
                this.praisedUserList = new ArrayList<String>(praiseUserArray.length());
                for (int i = 0; i < praiseUserArray.length(); i++) {
                    this.praisedUserList.add(praiseUserArray.optString(i));
                }
            }
            this.brand = jsonObject.optString("brand");
            this.model = jsonObject.optString("model");
            // optJSONObject returns null when "preView" is absent or not an object, and
            // PostPreviewModel then keeps its empty lists, so callers can iterate them without a
            // null check.
            this.postPreviewModel = new PostPreviewModel(jsonObject.optJSONObject("preView"));
            this.isCloudOpened = jsonObject.optInt("cloud") == 1 ? true : false;
            this.userType = jsonObject.optInt("userType");
        }
    }

    /**
     * Sends the add-to-favorites request for this postId and returns at once. Like the four
     * methods below, it leaves isFavorited and the other fields untouched, so the caller must
     * update the model from the listener's result.
     */
    public void addFav(Context context, TTResponseListener responseListener) {
        new AddFavRequest(context, postId, responseListener).request();
    }

    public void deleteFav(Context context, TTResponseListener responseListener) {
        new DeleteFavRequest(context, postId, responseListener).request();
    }

    public void praise(Context context, TTResponseListener responseListener) {
        new PraiseRequest(context, postId, responseListener).request();
    }

    public void deletePost(Context context, TTResponseListener responseListener) {
        new DeletePostRequest(context, postId, responseListener).request();
    }

    public void detail(Context context, TTResponseListener responseListener) {
        new PostDetailRequest(context, postId, responseListener).request();
    }

    public long getPostId() {
        return postId;
    }

    public int getPostType() {
        return postType;
    }

    public String getContent() {
        return content;
    }

    public String getTags() {
        return tags;
    }

    public boolean isFixed() {
        return fixed;
    }

    /**
     * May be null when the JSON had no "imgs" array or was itself null, so callers must check
     * before iterating.
     */
    public List<String> getImageList() {
        return imageList;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getUserId() {
        return userId;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public boolean isPraised() {
        return isPraised;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getAnswerId() {
        return answerId;
    }

    public String getAnswerType() {
        return answerType;
    }

    public String getAnswerUserNickname() {
        return answerUserNickname;
    }

    public String getAnswerContent() {
        return answerContent;
    }

    /**
     * Lazily replaces a null list with a new empty one and keeps it. This getter therefore never
     * returns null, and items added to the returned list stay in the model.
     */
    public List<String> getPraisedUserList() {
        if (praisedUserList == null) {
            praisedUserList = new ArrayList<String>();
        }
        return praisedUserList;
    }

    public List<CommentModel> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<CommentModel> commentList) {
        this.commentList = commentList;
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }

    public void setPostType(int postType) {
        this.postType = postType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    public void setImageList(List<String> imageList) {
        this.imageList = imageList;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPraised(boolean isPraised) {
        this.isPraised = isPraised;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setAnswerId(String answerId) {
        this.answerId = answerId;
    }

    public void setAnswerType(String answerType) {
        this.answerType = answerType;
    }

    public void setAnswerUserNickname(String answerUserNickname) {
        this.answerUserNickname = answerUserNickname;
    }

    public void setAnswerContent(String answerContent) {
        this.answerContent = answerContent;
    }

    public void setPraisedUserList(List<String> praisedUserList) {
        this.praisedUserList = praisedUserList;
    }

    /**
     * Replaces the map shared by every PostModel, because the field is static. Passing null makes
     * later label lookups through postTypeValue throw.
     */
    public static void setPostTypeValue(SparseArray<String> postTypeValue) {
        PostModel.postTypeValue = postTypeValue;
    }

    public PostPreviewModel getPostPreviewModel() {
        return postPreviewModel;
    }

    public void setPostPreviewModel(PostPreviewModel postPreviewModel) {
        this.postPreviewModel = postPreviewModel;
    }

    public boolean isFavorited() {
        return isFavorited;
    }

    public void setFavorited(boolean favorited) {
        isFavorited = favorited;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }

    public boolean isCloudOpened() {
        return isCloudOpened;
    }

    public void setCloudOpened(boolean cloudOpened) {
        isCloudOpened = cloudOpened;
    }

    public AnswerModel getAnswerModel() {
        return answerModel;
    }

    public void setAnswerModel(AnswerModel answerModel) {
        this.answerModel = answerModel;
    }

    /**
     * id is separate from postId: it is not read from JSON and takes no part in equals or
     * hashCode.
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    /**
     * Two posts are equal when their postIds match, whatever their other fields hold, so a
     * refreshed copy of a post matches the old one in lists and sets.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PostModel)) return false;

        PostModel postModel = (PostModel) o;

        if (postId != postModel.postId) return false;

        return true;
    }

    /**
     * Folds the 64-bit postId into 32 bits by XOR-ing its high and low halves, the same result as
     * Long.hashCode. For example, postId 5 gives 5, and postId 4294967296 (2^32) gives 1 ^ 0 in
     * the halves, which is 1.
     */
    @Override
    public int hashCode() {
        return (int) (postId ^ (postId >>> 32));
    }

    /**
     * Values held in postType, and the keys of postTypeValue.
     */
    public interface PostType {
        int TYPE_HELP = 1;
        int TYPE_SHOW = 2;
        int TYPE_BULLSHIT = 3;
    }

    /**
     * Int codes matching the 1/2/3 listed for answerType. That field keeps the JSON string, so a
     * comparison needs a conversion between the two.
     */
    public interface AnswerType {
        int TYPE_TEXT = 1;
        int TYPE_IMAGE = 2;
        int TYPE_FAV = 3;
    }
}
