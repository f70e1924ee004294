/*
 * Lists the user's Huaga items with a thumbnail, a name, an entry count and manage, edit and
 * delete icons on each row. setData binds each row and wires the taps. The row opens
 * HuagaDetailActivity2 and the manage icon opens DrawManagerActivity, both with the whole Huaga as
 * an extra, while the edit icon starts NewOrEditHuagaActivity for a result. Delete goes through
 * showDeleteDialog and then delete, which posts the item id and removes the item locally on
 * success. Thumbnail sizing is cached on the adapter, so all rows share one URL suffix.
 */
package com.vallenia.project.testpersonalcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenia.project.R;
import com.vallenia.project.bean.Huaga;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.test.HuagaDetailActivity2;
import com.vallenia.project.ui.huaga.DrawManagerActivity;
import com.vallenia.project.ui.huaga.NewOrEditHuagaActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.widget.MaterialDialog;
import com.vallenia.project.widget.recyclerview.adapter.BaseViewHolder;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;
import com.vallenia.project.widget.scale.ScaleTouchListener;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class MyHuagaAdapter extends RecyclerArrayAdapter<Huaga> {

    private Context context;

    public MyHuagaAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyHuagaItemViewHolder(parent);
    }

    private class MyHuagaItemViewHolder extends BaseViewHolder<Huaga> {

        private ImageView iv;
        private TextView tv_title;
        private TextView tv_draw_num;
        private LinearLayout ll_content;
        private ImageView iv_manager;
        private ImageView iv_edit;
        private ImageView iv_delete;

        MyHuagaItemViewHolder(ViewGroup parent) {
            super(parent, R.layout.adapter_myhuaga_item);
            iv = (ImageView) $(R.id.iv);
            tv_title = (TextView) $(R.id.tv_title);
            tv_draw_num = (TextView) $(R.id.tv_draw_num);
            ll_content = (LinearLayout) $(R.id.ll_content);
            iv_manager = (ImageView) $(R.id.iv_manager);
            iv_edit = (ImageView) $(R.id.iv_edit);
            iv_delete = (ImageView) $(R.id.iv_delete);
            // Each icon gets its own ScaleTouchListener instance, attached once per holder here
            // rather than on every bind.
            iv_manager.setOnTouchListener(new ScaleTouchListener());
            iv_edit.setOnTouchListener(new ScaleTouchListener());
            iv_delete.setOnTouchListener(new ScaleTouchListener());
        }

        @Override
        public void setData(final Huaga hg) {

            ImageLoadUtil.setImageWithWhiteBg(TextUtils.concat(hg.getThumb(), getImageSuffix()).toString(), iv);
            tv_title.setText("《" + hg.getName() + "》");
            tv_draw_num.setText("共" + hg.getNumber() + "篇");

            ll_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, HuagaDetailActivity2.class);
                    // Passes the whole Huaga object as an extra, which requires it to be
                    // Serializable or Parcelable.
                    intent.putExtra("hg", hg);
                    context.startActivity(intent);
                }
            });

            // The manage icon is hidden when the count is empty or "0"; INVISIBLE keeps the icon's
            // space, so the row layout does not shift. Both branches set visibility because a
            // recycled holder may carry the other state from a previous row.
            if (TextUtils.isEmpty(hg.getNumber()) || TextUtils.equals(hg.getNumber(), "0")) {
                iv_manager.setVisibility(View.INVISIBLE);
            } else {
                iv_manager.setVisibility(View.VISIBLE);
                iv_manager.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, DrawManagerActivity.class);
                        intent.putExtra("hg", hg);
                        context.startActivity(intent);
                    }
                });
            }

            iv_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Requests a result with code 100, delivered to the hosting Activity's
                    // onActivityResult. The cast to Activity means this adapter must be built with
                    // an Activity context, otherwise the tap throws a ClassCastException.
                    Intent intent = new Intent(context, NewOrEditHuagaActivity.class);
                    intent.putExtra("id", hg.getId());
                    intent.putExtra("name", hg.getName());
                    intent.putExtra("intro", hg.getIntroduce());
                    ((Activity) context).startActivityForResult(intent, 100);
                }
            });

            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDialog(hg);
                }
            });
        }
    }

    private void showDeleteDialog(final Huaga hg){
        final MaterialDialog dialog = new MaterialDialog(getContext());
        dialog.setTitle("删除画夹").setMessage("确定删除吗?").setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }).setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                delete(hg);
            }
        });
        dialog.show();
    }

    /**
     * Sends only the item id. The toast and remove(hg) run only in the success callback, so a
     * failed request leaves the list unchanged.
     */
    private void delete(final Huaga hg) {
        RequestParams params = new RequestParams();
        params.put("id", hg.getId());
        AsyncHttpClientUtil.post(getContext(), "https://api.drawapp.example/AndroidApi/favorites.php?m=favorites_del", params, new ResponseHandler(getContext(), true, "正在删除画夹...") {
            @Override
            protected void OnSuccessContentParse(JSONObject jsonObject) throws JSONException {
                Toast.makeText(getContext(), "删除成功", Toast.LENGTH_SHORT).show();
                remove(hg);
            }
        });
    }

    /**
     * Shared by every row because these fields live on the adapter; an empty string or zero means
     * the value has not been computed yet.
     */
    private String image_url_suffix;
    private int imageWidth;
    private int imageHeight;

    private String getImageSuffix() {
        if (TextUtils.isEmpty(image_url_suffix)) {
            image_url_suffix = TextUtils.concat("@1e_1c_0o_0l_",
                    String.valueOf(getImageHeight()) + "h_",
                    String.valueOf(getImageWidth()),
                    "w.png")
                    .toString();
        }
        return image_url_suffix;
    }

    private int getImageWidth() {
        if (imageWidth == 0) {
            // Integer division truncates odd widths, e.g. 1081 / 2 = 540.
            imageWidth = GlobalInfoManager.getScreenWidth(context) / 2;
        }
        return imageWidth;
    }

    private int getImageHeight() {
        if (imageHeight == 0) {
            imageHeight = DensityUtil.dp2px(context, 140);
        }
        return imageHeight;
    }
}
