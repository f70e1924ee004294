/*
 * Runs a five-page swipeable guide with a row of indicator dots and a skip link to Home2Activity.
 * initUi inflates the pages and hands them to a PagerAdapter, binds the dots through initIcon,
 * asks for location and storage permissions, and opens a privacy dialog. initAction keeps the dots
 * in step with the pager: a page change repaints the dots, and a dot tap moves the pager. The
 * privacy dialog styles two key phrases of the tips text as blue, larger links. Its exit button
 * stores a flag and closes the activity; its enter button only confirms.
 */
package com.vallenia.project.test;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.testfind.Home2Activity;
import com.vallenia.project.ui.start.PrivacyDialog;
import com.vallenia.project.util.PermissionChecker;

import java.util.ArrayList;
import java.util.List;

public class StartBootpageActivity extends BaseActivity {


    private ViewPager mVp;
    private TextView tv_skip;

    /**
     * Page views in display order. initIcon sizes the dot array from this list, so it must be
     * filled before initIcon runs.
     */
    private List<View> mViewList;

    /**
     *  viewpager绑定的图标
     */
    private ImageView[] icons;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_start_bootpage;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initUi(Bundle savedInstanceState) {

        mVp = (ViewPager) findViewById(R.id.vp);
        tv_skip = (TextView) findViewById(R.id.tv_skip);

        mViewList = new ArrayList<>();

        LayoutInflater inflater = LayoutInflater.from(this);
        View v1 = inflater.inflate(R.layout.start_bootpage_view1,null);
        View v2 = inflater.inflate(R.layout.start_bootpage_view2,null);
        View v3 = inflater.inflate(R.layout.start_bootpage_view3,null);
        View v4 = inflater.inflate(R.layout.start_bootpage_view4,null);
        View v5 = inflater.inflate(R.layout.start_bootpage_view5,null);

        mViewList.add(v1);
        mViewList.add(v2);
        mViewList.add(v3);
        mViewList.add(v4);
        mViewList.add(v5);

        // The adapter keeps a reference to the same list, so pages are built once and reused
        // instead of re-inflated on each swipe.
        ViewPagerAdatper adapter = new ViewPagerAdatper(mViewList);
        mVp.setAdapter(adapter);


        /**
         *  导航点
         */
        initIcon();
        // 设置状态栏
        WindowStatusUtils.status(this);

        /**
         *动态申请权限
         */
        initPermissionChecker();

        //检查是否需要弹隐私框
        check();
    }

    /**
     * 动态申请定位及存储权限
     */

    private static final int PERMISSION_RESULT = 1000;
    private void initPermissionChecker() {
        String[] permission = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };
        PermissionChecker permissionChecker = new PermissionChecker(this);
        // Only the two location permissions decide whether to ask. If location is already granted,
        // storage is not requested here even when it is missing.
        if(permissionChecker.isLackPermissions(permission)){
            String[] requestedPermissions =  new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
            // When a request is needed, it covers all four permissions and uses PERMISSION_RESULT
            // as its code.
            requestPermissions(requestedPermissions, PERMISSION_RESULT);
        }
    }

    @Override
    protected void initAction() {
        /**
         * viewpager 监听
         * 设置点击事件
         */
        mVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Resets every dot and then marks only the selected one. For example, swiping to
                // page 3 calls this with position 2, so icons[2] becomes the selected image.
                for (ImageView icon : icons) {
                    icon.setImageResource(R.mipmap.ic_bootpage_unselect);
                }
                icons[position].setImageResource(R.mipmap.ic_bootpage_select);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        tv_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish after starting the home screen takes the guide off the back stack.
                startActivity(new Intent(StartBootpageActivity.this, Home2Activity.class));
                finish();
            }
        });

    }


    /**检查是否展示隐私弹框**/
    private void check(){
        // Calls showPrivacy with no condition, so the dialog opens on every pass through initUi.
        showPrivacy();
    }


    /**展示隐私框**/
    private void showPrivacy(){
        // The three TextViews are looked up on the dialog before show, so PrivacyDialog must
        // supply its content view when it is constructed.
        final PrivacyDialog dialog = new PrivacyDialog(this);
        //内容展示tv
        TextView tvPrivacyTips = (TextView) dialog.findViewById(R.id.tv_privacy_tips);
        //退出
        TextView btnExit = (TextView) dialog.findViewById(R.id.btn_exit);
        //进入
        TextView btnEnter = (TextView) dialog.findViewById(R.id.btn_enter);
        dialog.show();

        String tips = getResources().getString(R.string.privacy_tips);
        String key1 = getResources().getString(R.string.privacy_tips_key1);
        String key2 = getResources().getString(R.string.privacy_tips_key2);
        // Both key strings must occur inside the tips text, because every span below starts at the
        // first occurrence that indexOf finds.
        int key1Start = tips.indexOf(key1);
        int key2Start = tips.indexOf(key2);

        SpannableString privacyTips = new SpannableString(tips);
        privacyTips.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBlue))
                , key1Start, key1Start+ key1.length()
                , Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        privacyTips.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBlue))
                , key2Start, key2Start + key2.length()
                , Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // The true flag makes 18 a dp size, so the key phrases scale with screen density.
        privacyTips.setSpan(new AbsoluteSizeSpan(18,true)
                ,key1Start,key1Start+key1.length()
                ,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        privacyTips.setSpan(new AbsoluteSizeSpan(18,true)
                ,key2Start,key2Start+key2.length()
                ,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);


        // updateDrawState does not call super and only turns off the underline. The link colour
        // therefore comes from the blue ForegroundColorSpan rather than from the theme's link
        // colour.
        privacyTips.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                Uri uri = Uri.parse("https://www.artsite.example/register_agreement");
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(intent);
            }
        },key1Start,key1Start+key1.length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // Both key phrases open the same agreement page through an ACTION_VIEW intent.
        privacyTips.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                Uri uri = Uri.parse("https://www.artsite.example/register_agreement");
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(intent);
            }
        },key2Start,key2Start+key2.length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        //设置没有点击背景色
        tvPrivacyTips.setHighlightColor(Color.TRANSPARENT);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
        tvPrivacyTips.setMovementMethod(LinkMovementMethod.getInstance());
        tvPrivacyTips.setText(privacyTips);
        //对话框宽为屏幕宽的80%
        Display d = getWindowManager().getDefaultDisplay();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The dialog width is 80% of the display width in pixels, truncated; for example, 1080
        // becomes 864.
        layoutParams.width = (int)(d.getWidth()*0.8);
        dialog.getWindow().setAttributes(layoutParams);

        //退出：记录状态并关闭页面
        btnExit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                // Writes isFirstLogin as false to the "mtx" preferences. apply saves in the
                // background, so finish can follow at once.
                SharedPreferences.Editor editor = getSharedPreferences("mtx", MODE_PRIVATE).edit();
                editor.putBoolean("isFirstLogin", false);
                editor.apply();
                finish();
            }
        });

        btnEnter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Accepting only dismisses and shows a toast; no preference is written on this
                // path.
                dialog.dismiss();
                Toast.makeText(StartBootpageActivity.this, getString(R.string.confirmed), Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     *  初始化 viewpager 导航点
     */
    private void initIcon() {
        //LinearLayout插入
        final LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
        //数组长度和视图页卡个数相同
        icons = new ImageView[mViewList.size()];
        //循环添加导航点 图片
        for (int i = 0; i < icons.length;i++){
            // The dot container must have at least as many ImageView children as there are pages,
            // here five, in page order.
            icons[i] = (ImageView) layout.getChildAt(i);
            icons[i].setImageResource(R.mipmap.ic_bootpage_unselect);
            // The tag stores the dot's index. Tapping dot 2 calls setCurrentItem(2), which leads
            // to onPageSelected(2) repainting the dots.
            icons[i].setTag(i);
            //点击导航点切换页面
            icons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //vp 设置当前的View
                    mVp.setCurrentItem((Integer) view.getTag());
                }
            });
        }
        //设置指示点 初始状态
        icons[0].setImageResource(R.mipmap.ic_bootpage_select);

    }

    /**
     * Serves a fixed list of ready-made views, using each view itself as the page key.
     */
    private class ViewPagerAdatper extends PagerAdapter{

        private List<View> mViewList;
        ViewPagerAdatper(List<View> mViewList){
            this.mViewList = mViewList;
        }

        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Identity comparison works because instantiateItem returns the same view it adds.
            return view == (o);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A view can have only one parent, so this add depends on destroyItem having removed
            // the same view before the page is shown again.
            container.addView(mViewList.get(position));
            return mViewList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mViewList.get(position));
        }
    }

}
