/*
 * Shows the user's drafts as rows, each with a thumbnail, a title, an edit button and a delete
 * button. Edit opens SendDrawActivity with a modify URL built from the draft id. Delete goes
 * through showDeleteDialog, whose confirm button closes the dialog and calls delete. delete posts
 * the draft id to the server, and its success callback shows a toast and removes the draft from
 * the adapter.
 */
package com.vallenia.project.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenia.project.R;
import com.vallenia.project.bean.Draft;
import com.vallenia.project.ui.draw.SendDrawActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.util.NetWorkUtil;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.widget.MaterialDialog;
import com.vallenia.project.widget.recyclerview.adapter.BaseViewHolder;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class DraftListAdapter extends RecyclerArrayAdapter<Draft>{

    private Context context;

    public DraftListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new DraftItemHolder(parent);
    }

    /**
     * Non-static inner class, so its listeners can use the adapter's context and its private
     * dialog method.
     */
    private class DraftItemHolder extends BaseViewHolder<Draft>{

        private ImageView iv,iv_delete,iv_edit;
        private TextView tv_title;

        DraftItemHolder(ViewGroup parent) {
            super(parent, R.layout.adapter_draft_list);

            iv = $(R.id.iv);
            tv_title= $(R.id.tv_title);
            iv_delete=$(R.id.iv_delete);
            iv_edit=$(R.id.iv_edit);
        }

        @Override
        public void setData(final Draft data) {

            // An empty or null thumb sets the placeholder colour instead of loading an image,
            // which also replaces any image left from an earlier bind.
            if (TextUtils.isEmpty(data.getThumb())){
                iv.setImageResource(R.color.color_image_loader_default);
            }
            else {
                ImageLoadUtil.setImageWithWhiteBg(data.getThumb(),iv);
            }
            tv_title.setText(data.getTitle());
            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showDeleteDialog(data);
                }
            });
            iv_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SendDrawActivity.class);
                    // The editor receives a URL rather than the draft object; the URL is built
                    // from draftid on each tap.
                    intent.putExtra("url",NetWorkUtil.getDraftModifyUrl(data.getDraftid()));
                    context.startActivity(intent);
                }
            });




        }
    }

    /**
     * Opened from a row's delete button; the dialog is dismissed before delete runs, so the user
     * sees no confirmation until the server responds.
     */
    private void showDeleteDialog(final Draft draft) {
        final MaterialDialog dialog = new MaterialDialog(context);
        dialog.setTitle("删除");
        dialog.setMessage("确定删除草稿吗?");
        dialog.setNegativeButton("取消", new android.view.View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        }).setPositiveButton("确定", new android.view.View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                delete(draft);
            }
        });
        dialog.show();
    }

    /**
     * Unlike the message adapters, this passes true and a message text to ResponseHandler; the
     * draft is removed only in the success callback, so it stays in the list otherwise.
     */
    private void delete(final Draft draft) {

        RequestParams requestParams = new RequestParams();
        requestParams.put("draftid",draft.getDraftid());

        AsyncHttpClientUtil.post(context, "https://api.drawbook.example/AndroidApi/draft.php?m=painting_draft_del", requestParams, new ResponseHandler(context,true,"正在删除草稿") {
            @Override
            protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                Toast.makeText(context, "已删除", Toast.LENGTH_SHORT).show();
                remove(draft);
            }
        });

    }
}
