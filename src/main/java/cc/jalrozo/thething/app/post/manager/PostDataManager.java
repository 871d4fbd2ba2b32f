/*
 * Holds the post, comment and praise DAOs taken from DaoFactory for a single context.
 */
package cc.jalrozo.thething.app.post.manager;

import android.content.Context;

import cc.jalrozo.thething.app.db.DaoFactory;
import cc.jalrozo.thething.app.db.dao.CommentDao;
import cc.jalrozo.thething.app.db.dao.PostDao;
import cc.jalrozo.thething.app.db.dao.PraiseDao;

public class PostDataManager {

    private static PostDataManager manager = null;

    private Context mContext;

    private PostDao mPostDao;
    private CommentDao mCommentDao;
    private PraiseDao mPraiseDao;

    /**
     * Private, so instances can only be made inside the class; all three DAOs come from the same
     * context.
     */
    private PostDataManager(Context context) {
        mContext = context;
        mPostDao = DaoFactory.getPostDao(context);
        mCommentDao = DaoFactory.getCommentDao(context);
        mPraiseDao = DaoFactory.getPraiseDao(context);

    }
}
