// Stand-in for Fragmentation (not served here): only the members this app calls.
package me.yokeyword.fragmentation;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * 基础 Fragment：_mActivity、进入完成回调、首次可见时的懒加载，以及返回键分发。
 * 没有转场动画，所以 onEnterAnimationEnd 在视图创建后立刻回调。
 */
public class SupportFragment extends Fragment {
    protected FragmentActivity _mActivity;

    private boolean mViewReady;
    private boolean mLazyInitDone;
    private Bundle mSavedInstanceState;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _mActivity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSavedInstanceState = savedInstanceState;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewReady = true;
        onEnterAnimationEnd(savedInstanceState);
        dispatchLazyInit();
    }

    @Override
    public void onResume() {
        super.onResume();
        dispatchLazyInit();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) dispatchLazyInit();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) dispatchLazyInit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mViewReady = false;
        mLazyInitDone = false;
    }

    /**
     * 进入动画结束（本实现无动画，视图建好即回调）。
     */
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
    }

    /**
     * 第一次对用户可见时回调一次（每次重建视图后重新计）。
     */
    public void onLazyInitView(Bundle savedInstanceState) {
    }

    /**
     * 返回 true 表示已处理返回键。
     */
    public boolean onBackPressedSupport() {
        return false;
    }

    public boolean isSupportVisible() {
        Fragment f = this;
        while (f != null) {
            if (!f.isAdded() || f.isHidden() || !f.getUserVisibleHint()) return false;
            f = f.getParentFragment();
        }
        return true;
    }

    /**
     * 在本 Fragment 所在容器中启动新的 Fragment，本 Fragment 隐藏，pop() 时恢复。
     */
    public void start(SupportFragment toFragment) {
        FragmentManager fm = getFragmentManager();
        if (fm == null || toFragment == null) return;
        String tag = toFragment.getClass().getName();
        fm.beginTransaction()
                .add(getId(), toFragment, tag)
                .hide(this)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    public void pop() {
        FragmentManager fm = getFragmentManager();
        if (fm != null) fm.popBackStack();
    }

    private void dispatchLazyInit() {
        if (!mViewReady) return;
        if (!mLazyInitDone && isSupportVisible()) {
            mLazyInitDone = true;
            onLazyInitView(mSavedInstanceState);
        }
        if (isAdded()) {
            for (Fragment child : getChildFragmentManager().getFragments()) {
                if (child instanceof SupportFragment) {
                    ((SupportFragment) child).dispatchLazyInit();
                }
            }
        }
    }

    /**
     * 把返回键交给 fm 中可见的 Fragment（先子后父），有一个处理了就返回 true。
     */
    static boolean dispatchBackPressed(FragmentManager fm) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (!(f instanceof SupportFragment)) continue;
            SupportFragment fragment = (SupportFragment) f;
            if (!fragment.isSupportVisible()) continue;
            if (dispatchBackPressed(fragment.getChildFragmentManager())) return true;
            if (fragment.onBackPressedSupport()) return true;
            FragmentManager childFm = fragment.getChildFragmentManager();
            if (childFm.getBackStackEntryCount() > 0) {
                childFm.popBackStack();
                return true;
            }
            return false;
        }
        return false;
    }
}
