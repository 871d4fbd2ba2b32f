/*
 * Lists the server endpoints the app calls, each built by joining one private HOST prefix to a
 * path. Some paths hold indexed placeholders {0}, {1} and {2}, which match java.text.MessageFormat
 * syntax, so an address is complete only after they are filled in index order. Some paths appear
 * twice under different names, such as GROUP and FRIEND_GROUP, and only the name a caller picks
 * tells those uses apart.
 */
package cc.jalrozo.thething.app.common.constants;

/**
 * The class name matches java.net.URI, so a file that uses both must refer to one of them by its
 * full name. ACCEPT_FRIEND_VERIFY ends with a fixed 1 after its placeholder. LOGO_URL points to an
 * image under /resources rather than to an API call.
 */
public class URI {
    /**
     * HOST and each concatenation with it are compile-time constants, so every full address is
     * folded into one string and copied into the classes that read it. A change to HOST takes
     * effect only in code recompiled against it. The prefix ends without a slash, and each
     * endpoint path begins with one, so the two join directly.
     */
    private static final String HOST = "https://api.app-backend.example:81/thething";

    /* 客户端注册 */
    public static final String LAUNCH = HOST + "/sys/launch";

    /* 获取图片上传验证码 */
    public static final String IMAGE_TOKEN = HOST + "/sys/imgToken";

    //检查新版本
    public static final String CHECK_VERSION = HOST + "/sys/version/android/{0}";

    /* 用户注册 */
    public static final String REGISTER = HOST + "/user/reg";
    
    /* 发送注册验证码 */
    public static final String FETCH_VERIFY_CODE = HOST + "/user/reg/sms/{0}";
    
    /* 发送修改密码的验证码    */
    public static final String FETCH_VERIFY_CODE_PWD = HOST + "/user/pwd/sms/{0}";
    
    /* 忘记密码发送验证码 */
    public static final String FORGOT_PASSWORD = HOST + "/user/pwd";

    /* 用户登录 */
    public static final String LOGIN = HOST + "/user/login";

    /* 用户登出 */
    public static final String LOG_OUT = HOST + "/user/logout";

    /* 获取用户个人详情 */
    public static final String MY = HOST + "/user/my";

    /* 添加标签 */
    public static final String USER_TAGS = HOST + "/user/tags";
    
    /* 上传通讯录 */
    public static final String UPLOAD_ADDRESS_BOOK = HOST + "/user/addressBook";
    
    /* 我的朋友 */
    public static final String USER_FRIENDS = HOST + "/user/friends";

    /* 优帖列表 */
    public static final String DISCOVER = HOST + "/discover/article/{0}/{1}";
    
    /* 优帖（全部）*/
    public static final String POST_ALL = HOST + "/post/all";

    /* 优帖（求助）*/
    public static final String POST_QIU = HOST + "/post/qiu";

    /* 提交优帖 */
    public static final String SUBMIT_POST = HOST + "/post/new";

    /* 删除优帖 */
    public static final String DELETE_POST = HOST + "/post/{0}";

    /* 我的收藏 */
    public static final String MY_FAV = HOST + "/post/favorite/{0}/{1}";

    /* 推荐文章 */
    public static final String FIX_POST = HOST + "/post/fixed";

    /* 收藏文章 */
    public static final String POST_FAV = HOST + "/post/favorite/{0}";

    /* 点赞 */
    public static final String PRAISE_POST = HOST + "/post/praise/{0}";

    /* 文章详情 */
    public static final String POST_DETAIL = HOST + "/post/detail/{0}";

    /* 评论列表 */
    public static final String POST_COMMENT_LIST = HOST  + "/post/{0}/comments/{1}/{2}";

    /* 增加评论 */
    public static final String ADD_COMMENT = HOST + "/post/comment";

    /* 删除评论 */
    public static final String DELETE_COMMENT = HOST + "/post/comment/{0}";

    /*用户可能还想要ta   */
    public static final String USER_WANT_TO  = HOST + "/user/wanto/{0}/{1}";

    /* 用户活动列表 */

    public static final String USER_ACTIVITIES = HOST + "/user/posts/{0}/{1}/{2}";
    
    /* 根据id查询标签下的文章 */
    public static final String TAG_LIST = HOST + "/post/tags/{0}";
    
    /* 添加朋友（验证） */
    public static final String ADD_FRIEND_VERIFY_MESSAGE = HOST + "/user/friend/toVerify";
    
 	/* 批量添加朋友（验证） */
 	public static final String BATCH_ADD_FRIEND = HOST + "/user/friend/toBatchVerify";
 	
 	/* 接受朋友验证信息 */
 	public static final String ACCEPT_FRIEND_VERIFY = HOST + "/user/friend/{0}/1";
    
    /* 用户资料 */
    public static final String USER_INFO = HOST + "/user/home/{0}";
    
    /* 发送邀请 */
    public static final String INVITE_FRIEND = HOST + "/user/friend/invite/{0}";
    
    /* 删除好友 */
    public static final String DELETE_FRIEND = HOST + "/user/friend/{0}";
    
    /* 查询按组查询好友 */
    public static final String USER_FRIEND = HOST + "/user/friends/{0}/{1}/{2}";
    
    /* 已完成注册 ,补充资料*/
    public static final String REGISTER_INFO = HOST + "/user/reg/info";
    
    /*获取好友消息列表   */
    public static final String MESSAGE_LIST = HOST + "/user/notifi/{0}/{1}";
    
    /* 分享加好友   */
    public static final String SHARE_ME_TO_FRIEND = HOST + "/share/addfriend/{0}";
    
    /* 创建/修改一个分组   */
    public static final String GROUP = HOST + "/user/group";
    
    /* 获取所有标签和好友分组    */
    public static final String FRIEND_GROUP = HOST + "/user/group";
    
    /* 查看某一好友分组    */
    public static final String GROUP_DETAIL = HOST + "/user/group/{0}";
    
    /* 查看我的消息    */
    public static final String MY_MESSAGE = HOST + "/user/mymsg/{0}/{1}/{2}";
    
    /* 分享文章给好友 */
    public static final String SHARE_POST_TO_FRIEND = HOST + "/share/content/{0}";
    
    /** logo地址  */
    public static final String LOGO_URL = HOST + "/resources/default.png";

    /* 云朋友 */

    public static final String CLOUD_FRIEND = HOST + "/user/friend/cloud";

    /* 叫云朋友 */

    public static final String CALL_CLOUD_FRIEND = HOST + "/post/cloud/{0}"; 
}
