/*
 * Shows the user's collected items in a RecyclerView list and lets them open or uncollect each
 * one. OnCreateViewHolder builds a MyCollectionItemViewHolder per row. setData binds the
 * thumbnail, title and nickname and wires three listeners: the nickname opens the poster's user
 * page, a tap on the row opens a detail screen chosen by catid, and a long press calls dialog.
 * Confirming that dialog runs delete, which posts the removal to the server and, on success, drops
 * the item from the adapter's list.
 */
package com.vallenia.project.testpersonalcenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenia.project.R;
import com.vallenia.project.bean.MyCollection;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testbookdetails.OpusDetailActivity2;
import com.vallenia.project.testdrawdetails.DrawDetailActivity;
import com.vallenia.project.testuser.UserDetailActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.widget.MaterialDialog;
import com.vallenia.project.widget.recyclerview.adapter.BaseViewHolder;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectionListAdapter2 extends RecyclerArrayAdapter<MyCollection> {

    /**
     * Used for building Intents and for the size lookups; dialog and delete use getContext() from
     * the base adapter instead.
     */
    private Context context;

    public MyCollectionListAdapter2(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyCollectionItemViewHolder(parent);
    }

    private class MyCollectionItemViewHolder extends BaseViewHolder<MyCollection> {

        private RelativeLayout ll_content;
        private ImageView iv;
        private TextView tv_title;
        private TextView tv_nickname;

        MyCollectionItemViewHolder(ViewGroup parent) {
            super(parent, R.layout.adapter_my_collection_list);
            ll_content = (RelativeLayout) $(R.id.ll_content);
            iv = (ImageView) $(R.id.iv);
            tv_title = (TextView) $(R.id.tv_title);
            tv_nickname = (TextView) $(R.id.tv_nickname);
        }

        /**
         * Cached per view holder, not per adapter, so each holder computes the suffix once on its
         * first bind and reuses it when rebound to later rows.
         */
        private String image_url_suffix;
        private int imageWidth;

        private String getImageSuffix() {
            if (TextUtils.isEmpty(image_url_suffix)) {
                image_url_suffix = TextUtils.concat("@1e_1c_0o_0l_",
                        String.valueOf(DensityUtil.dp2px(context, 160)) + "h_",
                        String.valueOf(getImageWidth()),
                        "w.png")
                        .toString();
            }
            return image_url_suffix;
        }

        private int getImageWidth() {
            if (imageWidth == 0) {
                // Takes three sevenths of the screen width minus 16dp margins on each side, e.g.
                // (1080 - 96) * 3 / 7f = 421.7, truncated to 421. Zero doubles as "not computed",
                // so a zero result is recomputed on every call.
                imageWidth = (int) ((GlobalInfoManager.getScreenWidth(context) - DensityUtil.dp2px(context, 16 * 2)) * 3 / 7f);
            }
            return imageWidth;
        }

        @Override
        public void setData(final MyCollection mc) {
            ImageLoadUtil.setImageWithWhiteBg(TextUtils.concat(mc.getThumb(), getImageSuffix()).toString(), iv);
            tv_title.setText(mc.getTitle());
            tv_nickname.setText(mc.getNickname());

            // Listeners are set again on every bind because holders are recycled; each closure
            // captures the mc of the current bind.
            tv_nickname.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserDetailActivity.class);
                    intent.putExtra("id", mc.getUserid());
                    context.startActivity(intent);
                }
            });

            ll_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = null;
                    // Only catid "6" and "61" map to a screen; any other value, including null,
                    // leaves intent null and the tap does nothing.
                    if (TextUtils.equals(mc.getCatid(), "6")) {
                        intent = new Intent(context, DrawDetailActivity.class);
                    } else if (TextUtils.equals(mc.getCatid(), "61")) {
                        intent = new Intent(context, OpusDetailActivity2.class);
                    }
                    if (intent == null) return;
                    intent.putExtra("id", mc.getNewsid());
                    context.startActivity(intent);
                }
            });

            ll_content.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    dialog(mc);
                    // Returning true consumes the long press so it is not also handled as a click.
                    return true;
                }
            });
        }
    }

    public void dialog(final MyCollection mc) {
        final MaterialDialog dialog = new MaterialDialog(getContext());
        dialog.setTitle("取消收藏").setMessage("是否取消收藏?").setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }).setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                delete(mc);
            }
        });
        dialog.show();
    }

    private void delete(final MyCollection mc) {
        // Without a signed-in user the request is skipped silently and the item stays in the list.
        if (GlobalInfoManager.getUserInfo(getContext()) == null) return;
        RequestParams params = new RequestParams();
        params.put("userid", GlobalInfoManager.getUserInfo(getContext()).getUserid());
        // tuserid carries the owner of the collected item, while userid carries the signed-in
        // user.
        params.put("tuserid", mc.getUserid());
        params.put("catid", mc.getCatid());
        params.put("newsid", mc.getNewsid());
        AsyncHttpClientUtil.addAndroidTokenToHeader(getContext());
        AsyncHttpClientUtil.post(getContext(), "https://api.drawapp.example/AndroidApi/other.php?m=collection", params, new ResponseHandler(getContext(), false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject jsonObject) throws JSONException {
                // Flips the local flag rather than forcing it to false; the item is removed and
                // the toast shown only when the flip leaves it uncollected.
                mc.setCollection(!mc.isCollection());
                if (!mc.isCollection()) {
                    remove(mc);
                    Toast.makeText(getContext(), "已取消收藏", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
