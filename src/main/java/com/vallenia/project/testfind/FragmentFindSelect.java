/*
 * Fragment that loads one fixed page into an UploadWebLayout. The layout gets a ProgressBar made
 * in code and never added to the view tree, and it registers an androidJs bridge that exposes no
 * methods. The activity passed to the constructor is only stored.
 */
package com.vallenia.project.testfind;

import android.widget.ProgressBar;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseFragment;
import com.vallenia.project.widget.UploadWebLayout;

public class FragmentFindSelect extends BaseFragment
{

    private UploadWebLayout v_upload_web;

    private FindSelectActivity activity;

    public FragmentFindSelect()
    {
    }

    public FragmentFindSelect(FindSelectActivity activity)
    {
        this.activity = activity;
    }

    @Override
    protected int getMainLayout()
    {
        return R.layout.fragment_find_select;
    }

    @Override
    protected void initUi()
    {
        v_upload_web = (UploadWebLayout) contentView.findViewById(R.id.v_upload_web);
        // This ProgressBar is created here and not placed in any layout, so it is never shown on
        // screen.
        v_upload_web.initWebViewSettings(new ProgressBar(getContext()));
        v_upload_web.addJavascriptInterface(new JSInterface(),"androidJs");
    }

    @Override
    protected void initData()
    {
        v_upload_web.loadUrlDirectly("http://test-mall.example/u/activityUp/21879");
    }

    @Override
    protected void initAction()
    {

    }

    private class JSInterface
    {
        
    }
}
