/*
 * Binds comment records into a recycler list, where each row shows an avatar, nickname, time, text
 * and a like widget, and tapping the row body opens an action dialog. The dialog offers copy and
 * like to everyone, and an edit entry only when the signed-in user's id equals the comment's
 * author id. Edit opens the comment-sending screen with the comment's id and text. Like goes
 * through the row's own LikeView, whose callback writes the new state back into the item. Deletion
 * runs as confirm dialog, then a POST with the id, then removal of the item from the adapter on
 * success.
 */
package com.vallenia.project.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenia.project.R;
import com.vallenia.project.bean.MaterialComment;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.ui.knowledge.SendMaterialCommentActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.widget.LikeView;
import com.vallenia.project.widget.MaterialDialog;
import com.vallenia.project.widget.recyclerview.adapter.BaseViewHolder;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class MaterialCommentListAdapter extends RecyclerArrayAdapter<MaterialComment> {
    /**
     * Kept for inflating the dialog layout, starting activities and reaching the clipboard
     * service.
     */
    private Context context;

    public MaterialCommentListAdapter(Context context) {
        super(context);

        this.context = context;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {

        return new MaterialCommentItemViewHolder(parent);
    }

    /**
     * Inflates rvitem_material_comment once and caches its child views; setData runs again each
     * time the holder is rebound to another item.
     */
    private class MaterialCommentItemViewHolder extends BaseViewHolder<MaterialComment> {
        private LinearLayout ll_content;
        private ImageView iv_userhead;
        private TextView tv_nickname;
        private TextView tv_time;
        private TextView tv_content;
        private LikeView lv;

        MaterialCommentItemViewHolder(ViewGroup parent) {
            super(parent, R.layout.rvitem_material_comment);

            ll_content = $(R.id.ll_content);
            iv_userhead = $(R.id.iv_userhead);
            tv_nickname = $(R.id.tv_nickname);
            tv_time = $(R.id.tv_time);
            tv_content = $(R.id.tv_content);
            lv = $(R.id.lv);
        }

        @Override
        public void setData(final MaterialComment item) {
            ImageLoadUtil.setUserHead(item.getPortrait(), iv_userhead);
            tv_nickname.setText(item.getNickname());
            tv_time.setText(item.getInputtime());
            tv_content.setText(item.getContent());
            // The afterClick callback copies the new like flag and count into the item itself, so
            // a recycled holder that is later rebound shows the updated state rather than the
            // values the list was loaded with.
            lv.setData(item.getIszambia(),
                    item.getZambia(),
                    item,
                    LikeView.TYPE_ARTICLE,
                    new LikeView.ClickListener() {
                        @Override
                        public void afterClick(boolean isZambia, String zambiaCount) {
                            item.setIszambia(isZambia);
                            item.setZambia(zambiaCount);
                        }
                    });

            //点击评论弹dialog
            ll_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes this row's LikeView so the dialog's like option acts on the same
                    // widget the row shows.
                    showItemClickDialog(item, lv);
                }
            });
        }
    }

    /**
     * A new dialog is built on every tap; it is final so the inner listeners can dismiss it before
     * doing their action.
     */
    private void showItemClickDialog(final MaterialComment mComment, final LikeView lv) {
        final MaterialDialog dialog = new MaterialDialog(context);

        View content = LayoutInflater.from(context).inflate(R.layout.dialog_material_comment, null);
        TextView tv_modify = (TextView) content.findViewById(R.id.tv_modify);//修改
        TextView tv_delete = (TextView) content.findViewById(R.id.tv_delete);//删除
        TextView tv_copy = (TextView) content.findViewById(R.id.tv_copy);//复制
        TextView tv_like = (TextView) content.findViewById(R.id.tv_like);//赞

        //根据userid判断，显示修改 or 删除
        if (GlobalInfoManager.getUserInfo(context) != null
                && TextUtils.equals(GlobalInfoManager.getUserInfo(context).getUserid(), mComment.getUserid())) {
            // Reached only when a user is logged in and TextUtils.equals matches the ids; a null
            // id on one side and a non-null id on the other counts as different, so guests and
            // other authors take the else branch.
            tv_modify.setVisibility(View.VISIBLE);
            tv_delete.setVisibility(View.GONE);

            tv_modify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    //评论
                    Intent intent = new Intent(context, SendMaterialCommentActivity.class);
                    // These extra keys are plain strings, so the receiving activity must read the
                    // same names.
                    intent.putExtra("originalId", mComment.getId());
                    intent.putExtra("originalContent", mComment.getContent());
                    context.startActivity(intent);
                }
            });

            tv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    showDeleteDialog(mComment);
                }
            });
        } else {
            // Non-authors get only copy and like.
            tv_modify.setVisibility(View.GONE);
            tv_delete.setVisibility(View.GONE);
        }

        //复制
        tv_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Replaces whatever primary clip the system held with the comment text as a
                // plain-text clip labelled "text".
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData cd = ClipData.newPlainText("text", mComment.getContent());
                cm.setPrimaryClip(cd);

                Toast.makeText(context, "已复制评论内容", Toast.LENGTH_SHORT).show();
            }
        });

        //点赞
        tv_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Delegates to the row's LikeView, so the like request and the item update follow
                // the same path as tapping the widget directly.
                lv.click();
            }
        });

        dialog.setView(content);
        // Lets a tap outside the dialog close it with no action taken.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Only the positive button leads on to delete; the negative one just closes the dialog.
     */
    private void showDeleteDialog(final MaterialComment mComment) {
        final MaterialDialog dialog = new MaterialDialog(getContext());
        dialog.setTitle("删除我说的")
                .setMessage("确定删除吗?")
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

                        delete(mComment);
                    }
                });
        dialog.show();
    }

    /**
     * Sends the comment id as the single form parameter of the POST request.
     */
    private void delete(final MaterialComment mComment) {
        RequestParams params = new RequestParams();
        params.put("id", mComment.getId());

        AsyncHttpClientUtil.post(getContext(), "https://api.app.example/AndroidApi/publicedit.php?m=publicedit_del",
                params, new ResponseHandler(getContext(), true, "") {
                    @Override
                    protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                        Toast.makeText(MaterialCommentListAdapter.this.getContext(), "删除成功", Toast.LENGTH_SHORT).show();

                        //删除item
                        MaterialCommentListAdapter.this.remove(mComment);
                    }
                });
    }

}
