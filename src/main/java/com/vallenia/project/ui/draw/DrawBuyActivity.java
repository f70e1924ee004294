/*
 * Purchase screen for an original painting: it shows the thumbnail and a price line built from
 * intent extras, fetches a contact id from the server, and lets the user copy that id and jump to
 * WeChat. The id starts from a built-in default and is replaced only when the asynchronous fetch
 * started in initData returns a usable entry. A copy tapped before that reply arrives therefore
 * uses the default.
 */
package com.vallenia.project.ui.draw;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.util.LogUtil;
import com.vallenia.project.util.ResponseHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买原创
 */
public class DrawBuyActivity extends BaseActivity {
    private ImageView iv_draw;
    private TextView tv_info;
    /**
     * Contact id copied to the clipboard; getWechat overwrites it only with a non-empty first
     * server entry.
     */
    private String wechatNo="wechat_demo_01";

    @Override
    protected void initUi(Bundle bundle) {
        iv_draw = (ImageView) findViewById(R.id.iv_draw);
        tv_info = (TextView) findViewById(R.id.tv_info);
    }

    @Override
    protected void initData() {
        ImageLoadUtil.setImageWithWhiteBg(getIntent().getStringExtra("thumb"), iv_draw);
        String price = getIntent().getStringExtra("price");//价格
        String size = getIntent().getStringExtra("size");
        String ismounting = getIntent().getStringExtra("ismounting");
        // A missing or empty price shows a placeholder instead, giving "￥价格待定".
        price = TextUtils.isEmpty(price) ? "价格待定" : price;
        // Example: price "1200", size "60x80" and ismounting "1" yield "￥1200 / 60x80 / 装裱"; the
        // size and the mounting tag are each skipped when absent.
        StringBuilder info = new StringBuilder("￥" + price);
        if (!TextUtils.isEmpty(size)) {
            info.append(" / ");
            info.append(size);
        }
        if (TextUtils.equals(ismounting, "1")) {
            info.append(" / ");
            info.append("装裱");
        }
        // append keeps any text the view already holds in front of the built info.
        tv_info.append(info);

        getWechat();
    }

    @Override
    protected void initAction() {
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.tv_copy_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id goes to the clipboard first, so it can still be pasted even if launching
                // the app fails.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(wechatNo);

                //打开微信
                try {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    // The target belongs to another app, so it is started in a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(cmp);
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    showShortToast("目前您的微信版本过低或未安装微信，需要安装微信才能使用");
                }
            }
        });
    }

    @Override
    protected void initToolbar() {
        iv_toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_toolbar_tile.setText("购买原创");
    }

    private void getWechat() {//获取微信号
        LogUtil.d(this, "getWechat", "获取微信号");
        AsyncHttpClientUtil.post(DrawBuyActivity.this, "https://api.paintapp.example/AndroidApi/file.php?m=wechat", new RequestParams(), new ResponseHandler(DrawBuyActivity.this, true, "获取中...") {
            @Override
            protected void OnSuccessContentParse(JSONObject rootObj) throws JSONException {
                // Expects data.wechat to be an array of strings; a missing key throws
                // JSONException out of this callback to the handler.
                JSONArray jsonArray = rootObj.getJSONObject("data").getJSONArray("wechat");
                List<String> wechatList = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<String>>() {
                }.getType());
                // Only the first entry is used; a null or empty list, or an empty first string,
                // leaves the current id unchanged.
                if (wechatList != null&&wechatList.size()>0&&!TextUtils.isEmpty(wechatList.get(0))) {
                    wechatNo = wechatList.get(0);
                }
            }
        });
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_draw_buy;
    }
}
