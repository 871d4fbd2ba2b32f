/*
 * Keeps the logged-in user's friend list in the local ContactDao store and refreshes it from the
 * server. Every row is tagged with the owning account's id (CurrentUID), so each account reads
 * back only its own contacts. UserInfoModel objects are mapped to Contact entities on the way in
 * and back to models on the way out. Both server loads fetch the list, write it through the insert
 * helpers, then broadcast an address-book-changed intent so screens can reload. One shared
 * instance from manager() holds the Context and DAO that every call uses.
 */
package cc.jalrozo.thething.app.user.addressBook.manager;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cc.jalrozo.thething.app.TTApplication;
import cc.jalrozo.thething.app.common.constants.StatusCode;
import cc.jalrozo.thething.app.common.http.TTResponseListener;
import cc.jalrozo.thething.app.common.utils.NetUtil;
import cc.jalrozo.thething.app.db.DaoFactory;
import cc.jalrozo.thething.app.db.dao.ContactDao;
import cc.jalrozo.thething.app.db.entities.Contact;
import cc.jalrozo.thething.app.user.addressBook.request.AddressBookListRequest;
import cc.jalrozo.thething.app.user.addressBook.response.AddressBookListResponse;
import cc.jalrozo.thething.app.user.auth.model.UserInfoModel;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

//通讯录数据
public class AddressBookDataManager {


    /**
     * Context from the first manager() call; used for the network check, request construction, the
     * login user id and broadcasts.
     */
    private Context mContext;

    private ContactDao mContactDao;

    /**
     * Created lazily; once set, later manager() calls return it unchanged and ignore their own
     * Context argument.
     */
    private static AddressBookDataManager manager = null;

    private AddressBookDataManager(Context context) {
        this.mContext = context;
        mContactDao = DaoFactory.getContactDao(context);
    }

    /**
     * Double-checked creation: the outer check skips locking once the instance exists, and the
     * inner check stops two threads that both saw null from each building a manager.
     */
    public static AddressBookDataManager manager(Context context) {
        if (manager == null) {
            synchronized (AddressBookDataManager.class) {
                if (manager == null) {
                    manager = new AddressBookDataManager(context);
                }
            }
        }

        return manager;
    }


    /**
     * 持久化通讯录
     *
     * @param userInfoModelList
     * @param currentUID
     */
    public void insertOrReplace(List<UserInfoModel> userInfoModelList, long currentUID) {

        // A null list does nothing. Each contact is written as its own DAO call rather than inside
        // one transaction, and the elapsed milliseconds are logged.
        if (userInfoModelList != null) {
            long start = System.currentTimeMillis();

            for (UserInfoModel userInfoModel : userInfoModelList) {
                mContactDao.insertOrReplace(makeContact(userInfoModel, currentUID));
            }
            Log.e("TAG", "AddressBookDataManager.insertOrReplace() " + (System.currentTimeMillis() - start));

        }


    }

    /**
     * 在一个事务中持久化通讯录
     *
     * @param userInfoModelList
     * @param currentUID
     */
    public void insertOrReplaceInTx(final List<UserInfoModel> userInfoModelList, final long currentUID) {

        if (userInfoModelList != null) {

            final long start = System.currentTimeMillis();

            // runInTx runs the loop on the calling thread inside one database transaction, so the
            // whole list is committed together instead of once per row.
            mContactDao.getSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    for (UserInfoModel userInfoModel : userInfoModelList) {
                        mContactDao.insertOrReplace(makeContact(userInfoModel, currentUID));
                    }

                    Log.e("TAG", "AddressBookDataManager.insertOrReplaceInTx() " + (System.currentTimeMillis() - start));

                }
            });

        }


    }

    /**
     * 在事务中持久化单个联系人
     *
     * @param userInfoModel
     * @param currentUID
     */
    public void insertOrReplaceInTx(UserInfoModel userInfoModel, long currentUID) {

        // The DAO's in-transaction insert wraps just this one entity.
        mContactDao.insertOrReplaceInTx(makeContact(userInfoModel, currentUID));
    }


    /**
     * 删除好友
     *
     * @param uid
     */
    public void delete(long uid) {
        mContactDao.deleteByKey(uid);
    }


    /**
     * 通讯录列表
     *
     * @param currentUID
     * @return
     */
    public List<UserInfoModel> loadContactList(long currentUID) {
        // Only rows owned by currentUID are read, so contacts stored for another account never
        // appear in this list.
        List<Contact> contactList = mContactDao.queryBuilder().where(ContactDao.Properties.CurrentUID.eq(currentUID)).list();


        // The result is never null: with no matching rows an empty list is returned.
        List<UserInfoModel> userInfoModelList = new ArrayList<>();

        if (contactList != null && contactList.size() > 0) {
            for (Contact contact : contactList) {
                userInfoModelList.add(makeUserInfoModel(contact));
            }
        }

        return userInfoModelList;

    }


    /**
     * getContact is checked first, so a contact already stored for this owner is the entity
     * written back, not a second copy. When unique() finds nothing it returns null and a fresh
     * Contact is filled in instead.
     */
    private Contact makeContact(UserInfoModel userInfoModel, long currentUID) {
        Contact contact = getContact(userInfoModel, currentUID);
        if (contact == null) {
            contact = new Contact();
        }
        contact.setCurrentUID(currentUID);
        contact.setAvatar(userInfoModel.getAvatar());
        contact.setGroupId(userInfoModel.getGroupId());
        contact.setIsCloud(userInfoModel.isCloudUser());
        contact.setMobile(userInfoModel.getMobile());
        contact.setNickname(userInfoModel.getNickname());
        contact.setUid(userInfoModel.getUserId());
        return contact;
    }

    /**
     * Copies the same six fields back; the owner id is not carried into the model.
     */
    private UserInfoModel makeUserInfoModel(Contact contact) {

        UserInfoModel userInfoModel = new UserInfoModel(null);

        userInfoModel.setUserId(contact.getUid());
        userInfoModel.setNickname(contact.getNickname());
        userInfoModel.setAvatar(contact.getAvatar());
        userInfoModel.setGroupId(contact.getGroupId());
        userInfoModel.setCloudUser(contact.getIsCloud());
        userInfoModel.setMobile(contact.getMobile());

        return userInfoModel;
    }


    private Contact getContact(UserInfoModel userInfoModel, long currentUID) {

        // Both conditions apply because the same friend uid can be stored once per owning account;
        // unique() expects at most one matching row.
        return mContactDao.queryBuilder().where(ContactDao.Properties.Uid.eq(userInfoModel.getUserId()), ContactDao.Properties.CurrentUID.eq(currentUID)).unique();

    }


    public void loadDataFromServer(){
        // With no connection the method returns at once: no request, no callback and no broadcast.
        if(NetUtil.isNetworkConnected(mContext)){

            new AddressBookListRequest(mContext, new TTResponseListener() {
                @Override
                public void onResponse(JSONObject response) {


                    AddressBookListResponse abListResponse = new AddressBookListResponse(response);
                    int status = abListResponse.getStatusCode();
                    if (status == StatusCode.SC_OK) {
                        // The server's list replaces the stored one, so friends deleted elsewhere go too.
                        mContactDao.queryBuilder().where(ContactDao.Properties.CurrentUID.eq(TTApplication.getLoginUserId(mContext))).buildDelete().executeDeleteWithoutDetachingEntities();
                        // After the bulk delete no stored row matches, so makeContact builds every
                        // contact as a new entity. These writes happen one by one, outside a
                        // transaction.
                        AddressBookDataManager.manager(mContext).insertOrReplace(abListResponse.getData(),TTApplication.getLoginUserId(mContext));

                        // 发广播, 更新通讯录UI
                        mContext.sendBroadcast(new Intent("cc.jalrozo.thething.action.ACTION_ADDRESS_BOOK_CHANGED"));
                    }

                }

                // Failures are ignored: the stored list stays as it was and no broadcast is sent.
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }).request();

        }
    }

    /**
     * Same fetch as loadDataFromServer, but nothing is deleted first. Contacts missing from the
     * response stay stored, and the incoming ones are merged in a single transaction through
     * insertOrReplaceInTx.
     */
    public void loadDataFromServerWithSaveAsync(){
        if(NetUtil.isNetworkConnected(mContext)){

            new AddressBookListRequest(mContext, new TTResponseListener() {
                @Override
                public void onResponse(JSONObject response) {

                    AddressBookListResponse abListResponse = new AddressBookListResponse(response);
                    int status = abListResponse.getStatusCode();
                    // Any status other than SC_OK leaves the store untouched and sends no
                    // broadcast.
                    if (status == StatusCode.SC_OK) {
                        AddressBookDataManager.manager(mContext).insertOrReplaceInTx(abListResponse.getData(),TTApplication.getLoginUserId(mContext));

                        // 发广播, 更新通讯录UI
                        mContext.sendBroadcast(new Intent("cc.jalrozo.thething.action.ACTION_ADDRESS_BOOK_CHANGED"));
                    }

                }

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }).request();

        }
    }

}
