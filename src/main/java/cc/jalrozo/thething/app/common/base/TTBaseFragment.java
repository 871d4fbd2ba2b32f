/*
 * Base for the app's fragments. onCreateView caches the host activity as mContext, initialises
 * ScreenUtil, and then runs initViews on the new view followed by fillData. The lifecycle
 * callbacks forward the host activity to Bugtags and mark page start and end in MobclickAgent
 * under the fragment's simple class name.
 */
package cc.jalrozo.thething.app.common.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.jalrozo.thething.app.common.utils.ScreenUtil;

import com.bugtags.library.Bugtags;
import com.umeng.analytics.MobclickAgent;

public abstract class TTBaseFragment extends Fragment {

    protected Context mContext;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Bugtags.onCreate(getActivity());

        // Passing false leaves attaching the view to the container to the fragment machinery.
        View view = inflater.inflate(getLayoutResource(), container, false);
        mContext = getActivity();

        ScreenUtil.init(getActivity());

        initViews(view);
        fillData();
        return view;
    }

    protected abstract int getLayoutResource();

    protected abstract void initViews(View view);

    protected void fillData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        Bugtags.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        Bugtags.onPause(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Bugtags.onDestroy(getActivity());
    }
}
