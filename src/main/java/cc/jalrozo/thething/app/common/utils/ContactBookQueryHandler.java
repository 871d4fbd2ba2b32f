/*
 * Turns the device's phone rows into user models so contacts can be matched against app users.
 * queryContactList starts an asynchronous query sorted by display name. The handler's callback
 * then builds the list, closes the cursor and passes the list on.
 */
package cc.jalrozo.thething.app.common.utils;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import cc.jalrozo.thething.app.user.auth.model.UserInfoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the phone contact book off the main thread. Each phone number becomes one UserInfoModel
 * with the contact's display name and the number; the list reaches the listener on the thread that
 * called queryContactList (the main thread for every caller). Without contacts, or without the
 * READ_CONTACTS permission, the list is empty.
 */
public class ContactBookQueryHandler {

    /**
     * Column order matters: onQueryComplete reads the name at index 0 and the number at index 1.
     */
    private static final String[] PROJECTION = new String[]{
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER
    };

    public interface Listener {
        void onComplete(List<UserInfoModel> contactUserList);
    }

    public ContactBookQueryHandler() {
    }

    /**
     * Must run on a thread with a Looper, because AsyncQueryHandler delivers onQueryComplete to
     * the thread that created it. Each call makes its own handler, so overlapping queries each
     * reach their own listener.
     */
    public void queryContactList(Context context, final Listener listener) {
        AsyncQueryHandler queryHandler = new AsyncQueryHandler(context.getContentResolver()) {
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                List<UserInfoModel> contactUserList = new ArrayList<UserInfoModel>();
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String name = cursor.getString(0);
                        String number = cursor.getString(1);
                        // A row without a number can't be matched to a user.
                        if (StringUtil.isNullOrEmpty(number))
                            continue;
                        // Only the contact name and mobile are filled in; the constructor gets
                        // null.
                        UserInfoModel userInfoModel = new UserInfoModel(null);
                        // A contact without a display name shows its number instead.
                        userInfoModel.setContactName(name == null ? number : name);
                        userInfoModel.setMobile(number);
                        contactUserList.add(userInfoModel);
                    }
                    cursor.close();
                }
                // Also reached when the cursor is null, with an empty list.
                listener.onComplete(contactUserList);
            }
        };
        // The token and cookie are not read by the callback. A null selection takes every phone
        // row, and sorting by name keeps one contact's numbers together.
        queryHandler.startQuery(0, null, ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PROJECTION,
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
    }
}
