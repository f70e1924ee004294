/*
 * Lists the drawings saved in one collection and lets the user remove them. The owner must call
 * setHuagaId first. Each row's delete button opens a confirm dialog, and confirming posts the
 * collection id and the drawing id. On success, the handler shows a toast and removes that drawing
 * from the adapter's list. Cover URLs get a size suffix that each holder computes once from a 96dp
 * square.
 */
package com.vallenia.project.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenia.project.R;
import com.vallenia.project.bean.Draw;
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

/*
    画架 - 收藏画谱列表适配器
*/
public class HuagaDrawManagerListAdapter extends RecyclerArrayAdapter<Draw> {

    private Context context;

    /**
     * Sent as "id" in the delete request; while it is null or empty, delete returns without
     * sending anything.
     */
    private String hgId; // 画架id

    public HuagaDrawManagerListAdapter(Context context) {
        super(context);

        this.context = context;
    }

    /*
        设置画架id
    */
    public void setHuagaId(String hgId) {
        this.hgId = hgId;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new HuagaDrawManagerItemViewHolder(parent);
    }

    private class HuagaDrawManagerItemViewHolder extends BaseViewHolder<Draw> {

        private ImageView iv, iv_delete;
        private TextView tv_title, tv_intro;

        private int imageSize; // 画谱封面图尺寸(96*96dp)
        private String image_url_suffix; // 图片url后缀

        HuagaDrawManagerItemViewHolder(ViewGroup parent) {
            super(parent, R.layout.rvitem_huaga_draw_manager);

            iv = $(R.id.iv);
            tv_title = $(R.id.tv_title);
            tv_intro = $(R.id.tv_intro);
            iv_delete = $(R.id.iv_delete);

            // 移除按钮缩放动画
            iv_delete.setOnTouchListener(new ScaleTouchListener());
        }

        /**
         * Converts 96dp to pixels on the first call and caches the result; 0 marks the value as
         * not yet computed.
         */
        private int getImageSize() {
            if (imageSize == 0) imageSize = DensityUtil.dp2px(context, 96);
            return imageSize;
        }

        private String getImageSuffix() {
            if (TextUtils.isEmpty(image_url_suffix))
                image_url_suffix = TextUtils.concat("@1e_1c_0o_0l_", String.valueOf(getImageSize()),
                        "h_", String.valueOf(getImageSize()), "w.png").toString();
            return image_url_suffix;
        }

        /**
         * Rebinding replaces the delete listener, so the dialog always targets the draw that was
         * bound last.
         */
        @Override
        public void setData(final Draw draw) {
            // 封面图
            ImageLoadUtil.setImageWithWhiteBg(TextUtils
                    .concat(draw.getThumb(), getImageSuffix()).toString(), iv);
            // 标题
            tv_title.setText(draw.getTitle());
            // 简介
            tv_intro.setText(draw.getIntroduce());

            // 点击移除该画谱
            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDialog(draw);
                }
            });
        }

        // 显示移除画谱对话框
        private void showDeleteDialog(final Draw draw) {
            // Uses the holder's getContext() rather than the adapter field. Cancel only dismisses;
            // confirm dismisses the dialog first and then starts the request.
            final MaterialDialog dialog = new MaterialDialog(getContext());
            dialog.setTitle("移除画谱")
                    .setMessage("确定从画夹中移除该画谱吗?")
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            delete(draw);
                        }
                    });
            dialog.show();
        }

        // 删除画谱
        private void delete(final Draw draw) {
            // With no collection id set, or a null draw, no request is made and the row stays in
            // the list.
            if (TextUtils.isEmpty(hgId) || draw == null) return;

            RequestParams params = new RequestParams();
            params.put("id", hgId);
            params.put("paintid", draw.getId());

            // The success callback removes the draw from the adapter's data by reference, so its
            // row disappears without reloading the whole list.
            AsyncHttpClientUtil.post(context, "https://api.paintapp.example/AndroidApi/favorites.php?m=favorites_count_add", params, new ResponseHandler(context, true, "") {
                @Override
                protected void OnSuccessContentParse(JSONObject result) throws JSONException {
                    Toast.makeText(HuagaDrawManagerItemViewHolder.this.getContext(), "删除成功", Toast.LENGTH_SHORT).show();

                    HuagaDrawManagerListAdapter.this.remove(draw);
                }
            });
        }

    }

}
