package cc.jalrozo.thething.app.post.fragments;

import cc.jalrozo.thething.app.common.base.TTBaseFragment;

public abstract class PostFragment extends TTBaseFragment {
    public abstract void showHeaderViewIf(int messageCount);
}
