/*
 * Shows the user's folders in a grid, each with a cover, name, introduction, drawing count, and
 * manage, edit and delete icons. Tapping the card opens the folder detail with the whole Huaga as
 * an extra. Manage opens drawing management and is only offered when the count is non-empty and
 * not "0". Edit starts the edit screen for a result, and delete asks for confirmation, posts, then
 * removes the item from this adapter on success. The cover size suffix is computed once per
 * holder.
 */
package com.vallenia.project.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public class MyHuagaGridAdapter extends RecyclerArrayAdapter<Huaga> {

    private Context context;

    public MyHuagaGridAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyHuagaItemViewHolder(parent);
    }

    private class MyHuagaItemViewHolder extends BaseViewHolder<Huaga> {

        private CardView cv_content;
        private ImageView iv;
        private TextView tv_title;
        private TextView tv_intro;
        private TextView tv_draw_num;
        private ImageView iv_manager;
        private ImageView iv_edit;
        private ImageView iv_delete;

        private int imageWidth;
        private int imageHeight;
        private String image_url_suffix;

        MyHuagaItemViewHolder(ViewGroup parent) {
            super(parent, R.layout.rvitem_my_huaga_grid);
            cv_content = $(R.id.cv_content);
            iv = $(R.id.iv);
            tv_title = $(R.id.tv_title);
            tv_intro = $(R.id.tv_intro);
            tv_draw_num = $(R.id.tv_draw_num);
            iv_manager = $(R.id.iv_manager);
            iv_edit = $(R.id.iv_edit);
            iv_delete = $(R.id.iv_delete);
            // Scale touch feedback does not depend on the bound item, so it is attached once at
            // creation rather than in setData.
            iv_manager.setOnTouchListener(new ScaleTouchListener());
            iv_edit.setOnTouchListener(new ScaleTouchListener());
            iv_delete.setOnTouchListener(new ScaleTouchListener());
        }

        /**
         * Two columns: screen width minus 36dp of margins, halved with integer division. For
         * 1080px at density 3: (1080 - 108) / 2 = 486.
         */
        private int getImageWidth() {
            if (imageWidth == 0) {
                imageWidth = (GlobalInfoManager.getScreenWidth(context) - DensityUtil.dp2px(context, 36)) / 2;
            }
            return imageWidth;
        }

        /**
         * A fixed 140dp, for example 420px at density 3.
         */
        private int getImageHeight() {
            if (imageHeight == 0) {
                imageHeight = DensityUtil.dp2px(context, 140);
            }
            return imageHeight;
        }

        /**
         * Prefix, then height, "h_", width and "w.png". With the example values the URL ends in
         * 420h_486w.png.
         */
        private String getImageSuffix() {
            if (TextUtils.isEmpty(image_url_suffix)) {
                image_url_suffix = TextUtils.concat("@1e_1c_0o_0l_",
                        String.valueOf(getImageHeight()),
                        "h_",
                        String.valueOf(getImageWidth()),
                        "w.png"
                ).toString();
            }
            return image_url_suffix;
        }

        @Override
        public void setData(final Huaga hg) {
            // With an empty thumb the cover is set to the background color and nothing is loaded;
            // this also clears an image left by a recycled row.
            if(TextUtils.isEmpty(hg.getThumb())){
                iv.setImageResource(R.color.color_bg);
            }else{
                ImageLoadUtil.setImageWithWhiteBg(TextUtils.concat(hg.getThumb() ,getImageSuffix()).toString(), iv);
            }
            tv_title.setText(hg.getName());
            tv_intro.setText(hg.getIntroduce());
            tv_draw_num.setText(hg.getNumber());

            cv_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, HuagaDetailActivity2.class);
                    // The whole Huaga travels as an extra, which Intent.putExtra only accepts for
                    // Parcelable or Serializable values.
                    intent.putExtra("hg", hg);
                    context.startActivity(intent);
                }
            });

            // A null, empty or "0" count hides the manage icon with INVISIBLE, so its space is
            // kept and the row layout does not shift.
            if(TextUtils.isEmpty(hg.getNumber()) || TextUtils.equals(hg.getNumber(), "0")){
                iv_manager.setVisibility(View.INVISIBLE);
            }else{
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
                    // The context must be an Activity, because the launch goes through
                    // startActivityForResult with request code 100 and the result returns to that
                    // activity.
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

        /**
         * Deletion runs only from the positive button. Both buttons dismiss the dialog first.
         */
        private void showDeleteDialog(final Huaga hg) {
            final MaterialDialog dialog = new MaterialDialog(getContext());
            dialog.setTitle("删除画夹")
                    .setMessage("确定删除吗?")
                    .setNegativeButton("取消", new View.OnClickListener() {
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
         * On success the callback shows a toast and removes hg from the adapter's data; on failure
         * the list stays as it was.
         */
        private void delete(final Huaga hg){
            RequestParams params = new RequestParams();
            params.put("id", hg.getId());
            AsyncHttpClientUtil.post(getContext(), "https://api.paintshare.example/AndroidApi/favorites.php?m=favorites_del", params, new ResponseHandler(getContext(), true, "正在删除画夹...") {
                @Override
                protected void OnSuccessContentParse(JSONObject object) throws JSONException {
                    Toast.makeText(MyHuagaItemViewHolder.this.getContext(), "删除成功", Toast.LENGTH_SHORT).show();
                    MyHuagaGridAdapter.this.remove(hg);
                }
            });
        }
    }

}
