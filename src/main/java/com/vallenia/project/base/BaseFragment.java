/*
 * Base for the app's fragments. onCreateView inflates getMainLayout into contentView and calls
 * initUi; onActivityCreated then calls initData followed by initAction. It also shows a loading
 * indicator over the host activity's content and short toasts, and both do nothing while the
 * fragment has no activity.
 */
package com.vallenia.project.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.vallenia.project.widget.LoadingIndicator;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends Fragment {

    /**
     * getMainLayout()的根view，每次onCreateView重新创建
     */
    protected View contentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container; the fragment manager adds the returned view.
        contentView = inflater.inflate(getMainLayout(), container, false);
        initUi();
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Unlike BaseActivity, data is initialised before the actions here.
        super.onActivityCreated(savedInstanceState);
        initData();
        initAction();
    }

    /**
     * 设置contentView的布局文件
     */
    protected abstract int getMainLayout();

    /**
     * 初始化ui
     */
    protected abstract void initUi();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 设置非UI方法
     */
    protected abstract void initAction();

    /**
     * Attached to the activity's content frame, not to contentView, and reused on later shows.
     */
    private LoadingIndicator indicator;

    /**
     * 在所属Activity的内容区上显示处理中的loading指示器
     *
     * @param text 指示器文本
     */
    public void showLoadingIndicator(String text) {
        if (getActivity() == null) {
            return;
        }
        if (indicator == null) {
            FrameLayout rootFrameLayout = (FrameLayout) getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
            // Built with the activity as context, since the view lives in the activity's window.
            indicator = new LoadingIndicator(getActivity());
            indicator.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            indicator.setStyle(text, "", false);
            rootFrameLayout.addView(indicator);
        } else {
            indicator.setStyle(text, "", false);
            indicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏处理中的loading指示器
     */
    public void dismissLoadingIndicator() {
        if (indicator != null)
            indicator.setVisibility(View.GONE);
    }

    protected void showShortToast(String msg) {
        if (getActivity() == null) {
            return;
        }
        // The application context keeps the toast from holding on to the activity.
        Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT)
                .show();
    }
}
