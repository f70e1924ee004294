/*
 * Adapter for the drawings in one folder. Each row shows a thumbnail, a title with spaces, line
 * breaks and br tags removed, and the author's nickname. A row tap goes to an optional
 * DrawItemClickListener, or else opens the drawing's detail screen; a nickname tap opens the
 * author's profile. Call setHuagaId before rows are bound. The stored owner id decides whether
 * each row shows a delete button. The stored folder id is sent when the user confirms removal in a
 * dialog, and the row is removed locally once the server reports success.
 */
package com.vallenia.project.test;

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
import com.vallenia.project.bean.Draw;
import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testdrawdetails.DrawDetailActivity;
import com.vallenia.project.testuser.UserDetailActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.widget.MaterialDialog;
import com.vallenia.project.widget.recyclerview.adapter.BaseViewHolder;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;
import com.vallenia.project.widget.scale.ScaleTouchListener;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 画夹详情Adapter
 */

public class HuagaDetailAdapter extends RecyclerArrayAdapter<Draw> {

    private Context context;
    /**
     * Set by setHuagaId. hgUserid is compared with the logged-in user to show delete buttons, and
     * hgId names the folder in removal requests.
     */
    private String hgId, hgUserid;// 画夹id
    /**
     * Optional. When it is set, it replaces the default detail-screen navigation on a row tap.
     */
    private DrawItemClickListener itemClickListener;

    public HuagaDetailAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public void setHuagaId(String id, String userId) {
        this.hgId = id;
        this.hgUserid = userId;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type uses the same row holder.
        return new DrawItemViewHolder(parent);
    }

    /**
     * 显示确认删除对话框
     */
    private void showDeleteDialog(final Draw draw) {
        final MaterialDialog dialog = new MaterialDialog(getContext());
        dialog.setTitle("移除画谱").setMessage("确定从画夹中移除该画谱吗?")
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog closes before the removal request starts.
                delete(draw);
            }
        });
        dialog.show();
    }

    /**
     * 删除该画谱
     */
    private void delete(final Draw draw) {
        // Without a folder id, for example when setHuagaId was never called, or without a drawing,
        // no request is sent.
        if (TextUtils.isEmpty(hgId) || draw == null) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("id", hgId);
        params.put("paintid", draw.getId());
        AsyncHttpClientUtil.post(context, "https://api.paintapp.example/AndroidApi/favorites.php?m=favorites_count_add", params,
                new ResponseHandler(context, true, "") {
                    @Override
                    protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                        Toast.makeText(HuagaDetailAdapter.this.getContext(), "删除成功", Toast.LENGTH_SHORT).show();
                        // The row is removed only after the server reports success, so a failed
                        // request leaves it in the list.
                        remove(draw);
                    }
                });
    }

    /**
     *  画谱单击回调
     */
    public interface DrawItemClickListener {
        void itemClick(Draw draw);
    }

    public void setDrawItemClickListener(DrawItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    //为槽提供视图
    private class DrawItemViewHolder extends BaseViewHolder<Draw> {

        private ImageView iv, iv_delete;
        private TextView tv_title, tv_nickname;
        private LinearLayout ll_content;

        DrawItemViewHolder(ViewGroup parent) {
            super(parent, R.layout.adapter_huaga_detail);
            iv = $(R.id.iv);
            tv_title = $(R.id.tv_title);
            tv_nickname = $(R.id.tv_nickname);
            ll_content = $(R.id.ll_content);
            iv_delete = $(R.id.iv_delete);
        }

        @Override
        public void setData(final Draw draw) {
            //加载图片
            ImageLoadUtil.setImageWithWhiteBg(draw.getThumb(), iv);
            tv_title.setText(formatStr(draw.getTitle()));
            tv_nickname.setText(draw.getNickname());
            tv_nickname.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserDetailActivity.class);
                    intent.putExtra("id", draw.getUserid());
                    context.startActivity(intent);
                }
            });
            ll_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener takes over the tap, and the default navigation is skipped.
                    if (itemClickListener != null) {
                        itemClickListener.itemClick(draw);
                        return;
                    }
                    Intent intent = new Intent(context, DrawDetailActivity.class);
                    intent.putExtra("id", draw.getId());
                    context.startActivity(intent);
                }
            });
            //只有画夹的主人可以移除其中的画谱
            LoginUserInfo info = GlobalInfoManager.getUserInfo(context);
            // With no logged-in user, neither branch runs and iv_delete keeps whatever visibility
            // it already had.
            if (info != null) {
                if (TextUtils.equals(info.getUserid(), hgUserid)) {
                    iv_delete.setVisibility(View.VISIBLE);
                    iv_delete.setOnTouchListener(new ScaleTouchListener());
                    iv_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDeleteDialog(draw);
                        }
                    });
                } else {
                    iv_delete.setVisibility(View.GONE);
                }
            }
        }

        /**
         * 处理特殊字符串
         */
        private String formatStr(String source) {
            // Each replacement is literal and runs in order. Spaces are removed first, so "<br />"
            // becomes "<br/>" and is then removed. For example, "My  art<br/>\nwork" becomes
            // "Myartwork".
            return source.replace(" ", "").replace("\n", "").replace("<br>", "").replace("<br/>", "");
        }

    }
}
