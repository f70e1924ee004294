/*
 * Loads one drawing's details from the server and spreads them over a scrollable stack of section
 * views, from the top image through buying, materials, steps and other works to comments. initUi
 * finds the views, initData creates the shared audio player and starts the request, and initAction
 * wires the retry tap and the buy/chat button. initAction relies on views that initUi finds. The
 * parsed DrawDetail is kept in detail and read by the scroll callback, the buy button and getData.
 * One audio player and one image-loader helper are handed to the section views and released when
 * the fragment is destroyed.
 */
package com.vallenia.project.testdrawdetails.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.sharesdk.framework.ShareSDK;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseFragment;
import com.vallenia.project.bean.BannerBean;
import com.vallenia.project.bean.DrawDetail;
import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.test.AuthBannerHolderView;
import com.vallenia.project.test.AuthDialogUtils;
import com.vallenia.project.testauth.MyAuthenticationActivity;
import com.vallenia.project.testdrawdetails.view.CommentaryView;
import com.vallenia.project.testdrawdetails.view.DrawBasicInfoView2;
import com.vallenia.project.testdrawdetails.view.DrawBuy2View;
import com.vallenia.project.testdrawdetails.view.DrawHuagaView2;
import com.vallenia.project.testdrawdetails.view.DrawUserZanView;
import com.vallenia.project.testdrawdetails.view.MaterialListView2;
import com.vallenia.project.testdrawdetails.view.OtherPicsView;
import com.vallenia.project.testdrawdetails.view.OtherWorksView;
import com.vallenia.project.ui.chat.ChatActivity;
import com.vallenia.project.ui.login.LoginActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ImageBlur;
import com.vallenia.project.util.ImageLoaderRecyUtil;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.widget.MaterialDialog;
import com.vallenia.project.widget.draw.DrawOriginalView;
import com.vallenia.project.widget.draw.DrawStepView;
import com.vallenia.project.widget.draw.DrawTopView;
import com.vallenia.project.widget.record.AudioPlayerHolder;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.google.gson.Gson;
import com.hmy.popwindow.PopWindow;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class DrawDetailFragment extends BaseFragment {
    /**
     * Drawing id posted to the server; the request is skipped while it is empty.
     */
    private String id;
    /**
     * Created in initData and handed to the step view, so voice playback follows the fragment's
     * resume, pause and destroy.
     */
    private AudioPlayerHolder playerHolder;
    private DrawTopView v_top;
    private DrawBasicInfoView2 v_basic_info;
    private DrawOriginalView v_original;
    private MaterialListView2 v_material;
    private DrawStepView v_step;
    private DrawHuagaView2 v_draw_huaga;
    private OtherPicsView v_other_pics;
    private OtherWorksView v_other_works;
    private DrawUserZanView v_user_zan;
    private CommentaryView v_commentary;
    private DrawBuy2View v_buy;
    private LinearLayout ll_issell;
    private NestedScrollView sv;
    private DrawDetail detail;
    private LinearLayout fl_title;
    /**
     * Receives the scroll offset; the host sets it through setOnScrollDetailListener.
     */
    public OnScrollDetailListener listener;
    private FrameLayout error_layout;

    private AuthDialogUtils authDialog;

    /**
     * Matched in onActivityResult to recognise the return from the authentication screen.
     */
    private static final int REQUEST_CODE_AUTH = 100;


    /**
     * Pages for the authentication banner shown by showDialog, filled from authDialog in initUi.
     */
    private List<BannerBean> bannerList ;
    /**
     * One helper shared by the image-loading section views; its bitmap list is cleared in
     * onDestroy.
     */
    private ImageLoaderRecyUtil imageLoaderRecyUtil;

    /**
     * No-argument form with a null id and title bar; initUi then takes the id from the activity's
     * intent.
     */
    public DrawDetailFragment() {
        this(null, null);
    }

    public DrawDetailFragment(String id, LinearLayout fl_title) {
        this.id = id;
        this.fl_title = fl_title;
        authDialog = new AuthDialogUtils(getActivity());
        bannerList = new ArrayList<>();
        imageLoaderRecyUtil = new ImageLoaderRecyUtil();

    }

    @Override
    protected int getMainLayout() {
        return R.layout.fragment_draw_detail;
    }

    @Override
    protected void initUi() {
        // A fragment the system recreated has no id; the screen's "id" extra holds it.
        if (id == null) {
            id = getActivity().getIntent().getStringExtra("id");
        }
        error_layout = (FrameLayout) contentView.findViewById(R.id.error_layout);

        v_top = (DrawTopView) contentView.findViewById(R.id.v_top);
        v_buy = (DrawBuy2View) contentView.findViewById(R.id.v_buy);
        v_basic_info = (DrawBasicInfoView2) contentView.findViewById(R.id.v_basic_info);
        v_original = (DrawOriginalView) contentView.findViewById(R.id.v_original);
        v_step = (DrawStepView) contentView.findViewById(R.id.v_step);
        v_material = (MaterialListView2) contentView.findViewById(R.id.v_material);
        v_draw_huaga = (DrawHuagaView2) contentView.findViewById(R.id.v_draw_huaga);
        v_other_pics = (OtherPicsView) contentView.findViewById(R.id.v_other_pics);
        v_commentary = (CommentaryView) contentView.findViewById(R.id.v_commentary);
        v_user_zan = (DrawUserZanView) contentView.findViewById(R.id.v_user_zan);
        v_other_works = (OtherWorksView) contentView.findViewById(R.id.v_other_works);
        // The buy/chat button sits inside the buy section view, so it is looked up there rather
        // than in contentView.
        ll_issell = (LinearLayout) v_buy.findViewById(R.id.ll_issell);
        sv = (NestedScrollView) contentView.findViewById(R.id.sv);

        // 提前获取到界面配置的数据
        bannerList = authDialog.getAuthData();

        //初始化ShareSDK
        ShareSDK.initSDK(getActivity());

        sv.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Takes the offset from the view itself, replacing the parameter value.
                scrollY = v.getScrollY();
                // Offsets are forwarded only once a listener is set and the detail has loaded, so
                // nothing is reported while the page is still empty.
                if(listener!=null&&detail!=null){
                    listener.value(scrollY);
                }
            }
        });

        v_commentary.setOnFocusClickListener(new CommentaryView.OnFocusClickListener() {
            @Override
            public void data() {
                // After the comment view asks for focus, a child such as an input box may take
                // focus before the comment view itself.
                v_commentary.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            }
        });
    }

    public void setOnScrollDetailListener(OnScrollDetailListener listener){
        this.listener = listener;
    }

    @Override
    protected void initData() {
        playerHolder = new AudioPlayerHolder();
        getDrawDetail();
    }

    @Override
    protected void initAction() {
        error_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the same request; a success hides the error layout again.
                getDrawDetail();
            }
        });

        ll_issell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(getContext());
               // Without a logged-in user, the tap only opens the login screen.
               if(userInfo==null){
                   startActivity(new Intent(getActivity(), LoginActivity.class));
               }else{
                   // Nothing happens unless the loaded drawing has issell "1"; a tap before
                   // loading finishes is ignored because detail is still null.
                   if(detail!=null && TextUtils.equals(detail.getIssell(),"1")){

                       //买家未实名时,只能查看实名说明
                       String deIsCard = detail.getIscard();
                       String usIsCard = userInfo.getIscard();
                       // Chat opens when either the drawing's or the user's iscard is "3" or "4".
                       // For example, drawing "4" with user "0" opens chat, while any pair outside
                       // those two values brings up the authentication prompt.
                       if(TextUtils.equals(deIsCard,"3") ||TextUtils.equals(deIsCard,"4") || TextUtils.equals(usIsCard,"3") ||TextUtils.equals(usIsCard,"4")){
                           Intent intent = new Intent(getContext(), ChatActivity.class);
                           // The chat partner is the drawing's owner, passed by user id and
                           // nickname.
                           intent.putExtra("tUserid", detail.getUserid());
                           intent.putExtra("tUsername", detail.getNickname());
                           startActivity(intent);
                       }else{          //弹出实名认证提示
                           alertAuthDialog();
                       }
                   }
               }
            }
        });
    }

    /**
     * Null until the first successful load.
     */
    public DrawDetail getData() {
        return detail;
    }

    @Override
    public void onResume() {
        // Playback follows the host: it resumes here and is stopped in onPause.
        playerHolder.resumePlayAsActivityResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        playerHolder.stopCurrentPlay();
        playerHolder.stopPlayAsActivityPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Guarded because playerHolder is only created in initData.
        if(playerHolder!=null){
            playerHolder.release();
        }
        // Drops the bitmaps the section views loaded through the shared helper.
        imageLoaderRecyUtil.clearBitampList();
        super.onDestroy();
    }

    /**
     * 获取画作详情
     */
    private void getDrawDetail() {
        // Without an id no request is sent and the views stay as they are.
        if (TextUtils.isEmpty(id)) return;

        RequestParams params = new RequestParams();
        params.put("id", id);
        // Puts the stored token into the shared client's headers before posting.
        AsyncHttpClientUtil.addAndroidTokenToHeader(getContext());
        AsyncHttpClientUtil.post(getContext(), "https://api.drawapp.example/AndroidApi/painting.php?m=painting_content", params, new ResponseHandler(getContext(), false, "") {
            @Override
            public void onStart() {
                // The indicator stays up for the whole request and is removed in onFinish, after
                // success or failure alike.
                showLoadingIndicator("画谱信息获取中...");
            }

            @Override
            protected void OnSuccessContentParse(JSONObject rawJsonResponse) throws JSONException {
                // An empty "data" value ends parsing and leaves the page unchanged; otherwise it
                // must be a JSON object, or getJSONObject throws JSONException.
                if (TextUtils.isEmpty(String.valueOf(rawJsonResponse.get("data")))) return;

                JSONObject jsonObject = rawJsonResponse.getJSONObject("data");
                Gson gson = new Gson();
                detail = gson.fromJson(jsonObject.toString(), DrawDetail.class);

                // The content is shown and the error view hidden before the sections are filled.
                sv.setVisibility(View.VISIBLE);
                error_layout.setVisibility(View.GONE);

                // The top view reports colours taken from its image, and the background colour is
                // reused as the step view's colour.
                v_top.setData(detail,imageLoaderRecyUtil,new DrawTopView.ColorGenerateListener() {
                    @Override
                    public void colorGenerate(Bitmap srcBitMap, int backgroundColor, int titleColor) {
                        // Blurs the source bitmap that the top view hands back.
                        ImageBlur.doBlur(srcBitMap);
                        v_step.setColor(backgroundColor);
                    }
                });
                // Every section gets the same DrawDetail. The material, step, other-works, huaga
                // and other-pics views also get the shared image helper, and the step view also
                // gets the audio player.
                v_buy.setData(detail);
                v_material.setData(detail,imageLoaderRecyUtil);
                v_basic_info.setData(detail);
                v_original.setData(detail);
                v_step.setData(detail,playerHolder,imageLoaderRecyUtil);
                v_other_works.setData(detail,imageLoaderRecyUtil);
                v_draw_huaga.setData(detail,imageLoaderRecyUtil);
                v_other_pics.setData(detail,imageLoaderRecyUtil);
                v_commentary.setData(detail);
                v_user_zan.setData(detail);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // On failure the content is hidden and the tappable error layout is shown, so the
                // user can retry.
                sv.setVisibility(View.GONE);
                error_layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingIndicator();
            }
        });
    }


    /**
     * 提示实名认证
     */
    public void alertAuthDialog() {
        // Confirming opens showDialog's banner window; cancelling just closes the dialog.
        final MaterialDialog dialog = new MaterialDialog(getActivity());
        dialog.setTitle("提示");
        dialog.setMessage("您尚未认证，认证后才可以聊天，是否去认证？");
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }).setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the authentication popup first, then closes this dialog.
                showDialog();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    // 点击实名
    public void showDialog() {
        View inflate = View.inflate(getContext(), R.layout.my_personal_dialog, null);
        ImageView iv_close = (ImageView) inflate.findViewById(R.id.iv_close);
        ImageView iv_sure = (ImageView) inflate.findViewById(R.id.iv_sure);

        // Shown at once as an alert-style popup holding the inflated layout.
        final PopWindow popWindow = new PopWindow.Builder(getActivity()).
                setStyle(PopWindow.PopWindowStyle.PopAlert).setView(inflate).show();

        ConvenientBanner banner = (ConvenientBanner) inflate.findViewById(R.id.banner);

        // Pages come from bannerList, each drawn by a new AuthBannerHolderView, with one indicator
        // image for normal pages and one for the focused page.
        banner.setPages(
                new CBViewHolderCreator<AuthBannerHolderView>() {
                    @Override
                    public AuthBannerHolderView createHolder() {
                        return new AuthBannerHolderView(getActivity());
                    }
                }, bannerList)
                .setPageIndicator(new int[]{R.mipmap.ic_page_indicator, R.mipmap.ic_page_indicator_focused})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);

        // Pages advance automatically every 2500 ms.
        banner.startTurning(2500);

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });

        iv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                Intent intent = new Intent(getActivity(), MyAuthenticationActivity.class);
                // Started for a result, so onActivityResult can refresh the user once
                // authentication returns.
                startActivityForResult(intent, REQUEST_CODE_AUTH);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the authentication screen triggers the refresh; any other
        // result code is ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_AUTH) {
                //刷新用户信息
                LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(getActivity());
                if (userInfo != null) {
                    // The refresh is skipped when no user is stored locally.
                    authDialog.updateUserInfo(getActivity(), userInfo.getUserid());
                }
            }
        }
    }

    /**
     * Callback that receives the scroll view's vertical offset in pixels.
     */
    public interface OnScrollDetailListener{
        public void value(int value);
    }

}
