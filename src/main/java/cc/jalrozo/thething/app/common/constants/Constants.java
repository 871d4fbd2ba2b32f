/*
 * Holds the fixed string keys and integer codes the app shares across classes. The nested
 * interfaces group storage names, where a FILE_NAME sits beside the key names used with it. They
 * also hold the action strings for broadcasts and the numeric codes for push message kinds and
 * post list types. Fields declared in an interface are implicitly public static final, so every
 * value here is a compile-time constant copied into the classes that use it.
 */
package cc.jalrozo.thething.app.common.constants;

public class Constants {

	/**
	 * CachedAccount and UserSharedUrl sit outside any group and have no file name paired with
	 * them.
	 */
	public static final String CachedAccount = "cached_account";
	
	public static final String UserSharedUrl = "user_shared_url";
	
	/**
	 * Pairs one file name with the keys for the user's token, avatar, id and a JSON form of the
	 * user's info.
	 */
	public interface UserInfo {
		public static final String FILE_NAME = "user_info_shared_file";

		public static final String USER_TOKEN_KEY = "user_token";

		public static final String USER_AVATAR_KEY = "user_avatar";

		public static final String USER_ID_KEY = "user_id";
		
		public static final String USER_INFO_JSON = "user_info_json";
	}
	
	/**
	 * Splits cached tags into the user's own set and the full set, both kept under one file name.
	 */
	public interface Tag {
		public static final String FILE_NAME = "cached_tag";
		public static final String TAG_MY_KEY = "my_tag";
		public static final String TAG_ALL_KEY = "all_tag";
	}

	/**
	 * Holds a single flag key, IS_FIRST, in a file of its own.
	 */
	public interface Wizard {

		public static final String FILE_NAME = "wizard_file";

		public static final String IS_FIRST = "is_first";

	}

	/**
	 * Three on/off keys for message notifications, sound and vibration share one settings file
	 * name.
	 */
	public interface Setting {

		public static final String FILE_NAME = "app_settings";

		public static final String ENABLE_MESSAGE_NOTIFY = "enable_message_notify";

		public static final String ENABLE_SOUND = "enable_sound";

		public static final String ENABLE_VIBRATE = "enable_vibrate";
	}

	/**
	 * Unlike the other storage groups, Message defines keys but no FILE_NAME of its own.
	 */
	public interface Message {
		public static final String MESSAGE_LIST_JSON = "message_list";
		
		public static final String LAST_CREATE_TIME = "last_create_time";
	}

	/**
	 * The static modifier is redundant here, since member interfaces are implicitly static, so
	 * this group behaves like those above it.
	 */
	public static interface PublishPostCache {

		public static final String FILE_NAME = "publish_post_cache";

		public static final String CONTENT = "content";

	}

	/**
	 * Each action is a full dotted name, and a sender and receiver match only on the identical
	 * string, so a value changed here must match wherever it is used.
	 */
	public static interface Action {

		public static final String ACTION_ADDRESS_BOOK_CHANGED = "cc.jalrozo.thething.action.ACTION_ADDRESS_BOOK_CHANGED";

		public static final String ACTION_NEW_MESSAGE = "cc.jalrozo.thething.action.ACTION_NEW_MESSAGE";
		
		public static final String ACTION_NEW_MESSAGE_RELATED_TO_ME = "cc.jalrozo.thething.action.ACTION_NEW_MESSAGE_RELATED_WITH_ME";
		
		public static final String ACTION_NEW_POST_WITH_HELP = "cc.jalrozo.thething.action.ACTION_NEW_POST_WITH_HELP";
		
		public static final String ACTION_NEW_POST_WITH_ALL = "cc.jalrozo.thething.action.ACTION_NEW_POST_WITH_ALL";
		
		public static final String ACTION_NEW_POST_SUBMITTED = "cc.jalrozo.thething.action.ACTION_NEW_POST_SUBMITTED";

		public static final String ACTION_MY_FAV_SELECTED = "cc.jalrozo.thething.action.ACTION_MY_FAV_SELECTED";

		public static final String ACTION_RELOAD_ADDRESS_BOOK = "cc.jalrozo.thething.action.ACTION_RELOAD_ADDRESS_BOOK";

		public static final String ACTION_RELOAD_GROUP_DATA = "cc.jalrozo.theting.action.ACTION_RELOAD_GROUP_DATA";

		public static final String ACTION_PHOTO_CHANGED = "cc.jalrozo.theting.action.ACTION_PHOTO_CHANGED";

		public static final String ACTION_RELOAD_POST_DETAIL = "cc.jalrozo.thething.action.ACTION_RELOAD_POST_DETAIL";

		public static final String ACTION_USER_INFO_CHANGED = "cc.jalrozo.thething.action.ACTION_USER_INFO_CHANGED";

		public static final String ACTION_MESSAGE_ALREADY_READ = "cc.jalrozo.thething.action.ACTION_MESSAGE_ALREADY_READ";
		
		public static final String ACTION_NEW_FRIEND = "cc.jalrozo.thething.action.ACTION_NEW_FRIEND";
		
		public static final String ACTION_TOKEN_EXPIRED = "cc.jalrozo.thething.action.ACTION_TOKEN_EXPIRED";
	}

	/**
	 * Codes run from 1 to 6 with no zero. They are plain ints, so nothing in the type stops an
	 * unlisted number from being passed.
	 */
	public static interface PushMessageType {
		public static final int ADD_FRIEND = 1;

		public static final int PRAISE_BY_USER = 2;

		public static final int REMINDER_BY_USER = 3;

		public static final int REPLY_BY_USER = 4;
		
		public static final int ADD_CLOUD_FRIEND = 5;
		
		public static final int RELATED_WITH_ME = 6;

	}
	
	/**
	 * Selects between the help-only post list (1) and the list of all posts (2).
	 */
	public static interface PostListType {
		public static final int POST_HELP = 1;
		
		public static final int POST_ALL = 2;
	}

}
