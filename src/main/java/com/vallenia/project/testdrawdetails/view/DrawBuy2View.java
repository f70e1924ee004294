/*
 * Renders the purchase block of a draw's detail screen: title, classification, subject, size,
 * mounting note, price, a sale-state button and a collect toggle. The constructors run init, which
 * inflates the layout and caches the child views; setData then fills them from a DrawDetail.
 * Per-field visibility is decided first, and the sale-state switch runs afterwards and can
 * override it. Tapping the collect icon requires a logged-in user and goes through collect, which
 * posts to the server and flips the detail's collection flag only when the response succeeds.
 */
package com.vallenia.project.testdrawdetails.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenia.project.R;
import com.vallenia.project.bean.DrawDetail;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.ui.login.LoginActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class DrawBuy2View extends LinearLayout {
    private TextView tv_title;
    private TextView tv_fication;
    private TextView tv_book;
    private TextView tv_size;
    private TextView tv_ismounting;
    private TextView tv_price;
    private LinearLayout ll_issell;
    private ImageView buy_iv;
    private TextView buy_tv;
    private ImageView iv_collected;

    public DrawBuy2View(Context context) {
        super(context);
        init(context);
    }

    public DrawBuy2View(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Inflates the layout with this view as its root, so the findViewById calls below resolve its
     * children; every later method relies on these cached fields.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_draw_buy2,this);
        tv_title = ((TextView) findViewById(R.id.tv_title));
        tv_fication = ((TextView) findViewById(R.id.tv_fication));
        tv_book = ((TextView) findViewById(R.id.tv_book));
        tv_size = ((TextView) findViewById(R.id.tv_size));
        tv_ismounting = ((TextView) findViewById(R.id.tv_ismounting));
        tv_price = ((TextView) findViewById(R.id.tv_price));
        ll_issell = ((LinearLayout) findViewById(R.id.ll_issell));
        buy_iv = ((ImageView) findViewById(R.id.buy_iv));
        buy_tv = ((TextView) findViewById(R.id.buy_tv));
        iv_collected = ((ImageView) findViewById(R.id.iv_collected));
    }

    /**
     * A null detail returns early and leaves whatever was bound before. Each call registers a new
     * click listener, so the listener always acts on the latest detail passed in.
     */
    public void setData(final DrawDetail detail) {

        if (detail == null) {
            return ;
        }

        tv_title.setText(detail.getTitle());


        // Only an exact empty string hides the classification; TextUtils.equals is null-safe, so a
        // null value falls into the else branch instead.
        if (TextUtils.equals(detail.getFication(),"")) {
            tv_fication.setVisibility(GONE);
        }else {
            tv_fication.setText(detail.getFication());
            tv_fication.setVisibility(VISIBLE);
        }

        if (TextUtils.equals(detail.getSubject(),"")) {
            tv_book.setVisibility(GONE);
        }else {
            // The " / " prefix makes the subject read as a continuation of the classification,
            // e.g. subject "X" is shown as " / X".
            tv_book.setText(" / "+detail.getSubject());
            tv_book.setVisibility(VISIBLE);
        }



        // Size is hidden when it is empty or is literally "cm*cm"; any other value is shown after
        // the separator.
        if (TextUtils.equals(detail.getSize(),"cm*cm")||TextUtils.equals(detail.getSize(), "")) {
            tv_size.setVisibility(GONE);
        }else {
            tv_size.setVisibility(VISIBLE);
            tv_size.setText(" / "+detail.getSize());
        }

        String ismounting = detail.getIsmounting();
        // Only "0" and "1" are handled; any other value leaves this view as the previous bind left
        // it.
        if (ismounting.equals("0")) {
            tv_ismounting.setVisibility(GONE);
        }else if (ismounting.equals("1")) {
            tv_ismounting.setText(" / 已装裱");
            tv_ismounting.setVisibility(VISIBLE);
        }


        String price = detail.getPrice();
        if (price.equals("")) {
            tv_price.setVisibility(GONE);
        }else {
            tv_price.setText("￥ "+price);
        }

        // This switch runs after the per-field checks above, so its settings win. "0" hides the
        // buy row along with size, mounting and price; "1" and "2" show all of them again and
        // differ only in the button icon and label. Any other value changes nothing here.
        String issell = detail.getIssell();
        switch (issell) {
            case "0":
                ll_issell.setVisibility(GONE);
                tv_size.setVisibility(GONE);
                tv_ismounting.setVisibility(GONE);
                tv_price.setVisibility(GONE);
                break;
            case "1":
                ll_issell.setVisibility(VISIBLE);
                buy_iv.setImageResource(R.mipmap.ic_buy);
                buy_tv.setText("购买原创");
                tv_size.setVisibility(VISIBLE);
                tv_ismounting.setVisibility(VISIBLE);
                tv_price.setVisibility(VISIBLE);
                break;
            case "2":
                ll_issell.setVisibility(VISIBLE);
                buy_iv.setImageResource(R.mipmap.ic_sold);
                buy_tv.setText("已售");
                tv_size.setVisibility(VISIBLE);
                tv_ismounting.setVisibility(VISIBLE);
                tv_price.setVisibility(VISIBLE);
                break;

        }

        if (detail.iscollection()) {
            iv_collected.setImageResource(R.mipmap.ic_collected);
        }else {
            iv_collected.setImageResource(R.mipmap.ic_not_collected);
        }

        iv_collected.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no logged-in user the tap opens the login screen and sends nothing. collect
                // depends on this check, because it reads the user id from getUserInfo without a
                // null check.
                if (GlobalInfoManager.getUserInfo(getContext()) == null) {
                    getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                    return;
                }
                collect(detail);
            }
        });
    }

    /**
     * Posts the current user id, the draw owner's id as tuserid, a fixed catid of 6 and the draw
     * id as newsid. The token header is added before the post. The request does not say whether to
     * collect or uncollect.
     */
    private void collect(final DrawDetail detail) {
        RequestParams params = new RequestParams();
        params.put("userid", GlobalInfoManager.getUserInfo(getContext()).getUserid());
        params.put("tuserid", detail.getUserid());
        params.put("catid", 6);
        params.put("newsid", detail.getId());
        AsyncHttpClientUtil.addAndroidTokenToHeader(getContext());
        AsyncHttpClientUtil.post(getContext(), "https://api.gallery.example/AndroidApi/other.php?m=collection", params, new ResponseHandler(getContext(),false,"") {

            @Override
            protected void OnSuccessContentParse(JSONObject content) throws JSONException {
                // The flag is flipped only inside the success callback, so a failed request leaves
                // both the icon and the detail unchanged. Because the detail object itself is
                // updated, a later setData with the same object shows the new state.
                detail.setIscollection(!detail.iscollection());
                if (detail.iscollection()) {
                    iv_collected.setImageResource(R.mipmap.ic_collected);
                    Toast.makeText(getContext(), "已收藏", Toast.LENGTH_SHORT).show();
                }else {
                    iv_collected.setImageResource(R.mipmap.ic_not_collected);
                    Toast.makeText(getContext(), "已取消收藏", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
