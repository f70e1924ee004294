/*
 * Hosts three tabs for one material in a ViewPager linked to a TabLayout, with the material's name
 * as the screen title. initUi reads the material from the intent's "material" extra, and the pager
 * adapter passes it to each tab's fragment constructor. The adapter creates each fragment the
 * first time it is asked for and caches it by tab title in childFragments.
 */
package com.vallenia.project.testknowledge;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.base.BaseFragment;
import com.vallenia.project.bean.IntelligentMaterialChild;
import com.vallenia.project.test.TabIndicator;

import java.util.HashMap;
import java.util.Map;

public class MaterialDetail2Activity extends BaseActivity {

    private IntelligentMaterialChild material;
    private ViewPager vp;
    private TabLayout tl;
    private TextView tv_title;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_material_details2;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        vp = (ViewPager) findViewById(R.id.vp);
        tl = (TabLayout) findViewById(R.id.tablayout);
        tv_title = (TextView) findViewById(R.id.tv_title);
        // The "material" extra must be present, since getKeyname is called on the result directly.
        material = (IntelligentMaterialChild) getIntent().getSerializableExtra("material");
        tv_title.setText(material.getKeyname());
    }

    @Override
    protected void initAction() {

    }

    @Override
    protected void initData() {
        // Posted so the indicator is adjusted only after the current pass, once the tab views
        // exist.
        tl.post(new Runnable() {
            @Override
            public void run() {
                TabIndicator.setIndicator(tl, 42, 42);
            }
        });
        vp.setAdapter(new MaterialFragmentPagerAdapter(getSupportFragmentManager()));
        // setupWithViewPager takes the tab texts from getPageTitle, so the tabs show TAB_TITLES in
        // that order.
        tl.setupWithViewPager(vp);
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    public void backclick(View view) {
        finish();
    }

    class MaterialFragmentPagerAdapter extends FragmentPagerAdapter {
        private final String[] TAB_TITLES = {"知识", "画谱", "作品"};
        private String[] tabTitles = TAB_TITLES;

        public MaterialFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            String title = tabTitles[position];
            // Checking the map first means each title gets a single fragment instance for the
            // activity's lifetime.
            BaseFragment fragment = childFragments.get(title);
            if (fragment == null) {
                // The order of TAB_TITLES decides which fragment each position gets.
                if (TextUtils.equals(title, TAB_TITLES[0])) {
                    fragment = new KnowledgeItemFragment(material);
                } else if (TextUtils.equals(title, TAB_TITLES[1])) {
                    fragment = new HuagaItemFragment(material);
                } else if (TextUtils.equals(title, TAB_TITLES[2])) {
                    fragment = new WorksItemFragment(material);
                }
                // The title is stored in the fragment's arguments under "title". A title not found
                // in TAB_TITLES leaves fragment null, and null is returned as it is.
                Bundle bundle = new Bundle();
                bundle.putString("title", title);
                if (fragment != null) {
                    fragment.setArguments(bundle);
                    childFragments.put(title, fragment);
                }
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

    /**
     * Declared after the inner class but shared with it; each key is a tab title.
     */
    private Map<String, BaseFragment> childFragments = new HashMap<>();
}
