/*
 * Backs a recycler list of Opus works owned by the user id passed in. Each row shows a thumbnail
 * and a cleaned title, and opens OpusDetailActivity2 with the work's id when tapped. A delete icon
 * appears only when the logged-in user's id equals the owner id. Deleting asks for confirmation in
 * a dialog, posts the id to the server, and on success removes the item from the adapter.
 */
package com.vallenia.project.testpersonalcenter;

import android.app.Activity;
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
import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.bean.Opus;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testbookdetails.OpusDetailActivity2;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.widget.MaterialDialog;
import com.vallenia.project.widget.recyclerview.adapter.BaseViewHolder;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;
import com.loopj.android.http.RequestParams;
import com.makeramen.roundedimageview.RoundedImageView;

import org.json.JSONException;
import org.json.JSONObject;

//作品列表数据适配器

public  class OpusListAdapter2 extends RecyclerArrayAdapter<Opus> {
    private Activity activity;
    private Context context;
    /**
     * The owner of the listed works, compared with the logged-in user's id to decide whether the
     * delete icon shows.
     */
    private String userid="";
    OpusListAdapter2(Activity activity,String userid) {
        super(activity);
        this.context=activity;
        // The Activity is kept for the dialog and request handler, which take an Activity rather
        // than a Context.
        this.activity=activity;
        this.userid=userid;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same row holder.
        return new OpusItemViewHolder(parent);
    }

    private class OpusItemViewHolder extends BaseViewHolder<Opus> {
        private RelativeLayout ll_content;
        private RoundedImageView iv;
        private TextView tv_title;
        private ImageView iv_delete;

        OpusItemViewHolder(ViewGroup parent) {
            super(parent, R.layout.adapter_opus_list2);
            ll_content= (RelativeLayout) $(R.id.ll_content);
            iv = (RoundedImageView) $(R.id.iv);
            tv_title = (TextView) $(R.id.tv_title);
            iv_delete= (ImageView) $(R.id.iv_delete);
        }


        @Override
        public void setData(final Opus opus) {
            ImageLoadUtil.setImageWithWhiteBg(opus.getThumb(), iv);
            // Spaces are removed before the line-break tags, so "My <br /> Work" becomes
            // "My<br/>Work" and then "MyWork", shown as 《MyWork》.
            tv_title.setText("《" + formatStr(opus.getContent()) + "》");
            ll_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(context, OpusDetailActivity2.class);
                    intent.putExtra("id",opus.getId());
                    context.startActivity(intent);
                }
            });
            //如果是自己的作品，则显示删除按钮，否则不显示
            LoginUserInfo loginUser = GlobalInfoManager.getUserInfo(context);
            if (loginUser == null) {
                iv_delete.setVisibility(View.GONE);
            } else {
                // TextUtils.equals tolerates null on either side.
                if (TextUtils.equals(loginUser.getUserid(), userid)) {
                    iv_delete.setVisibility(View.VISIBLE);
                } else {
                    iv_delete.setVisibility(View.GONE);
                }
            }
            // The listener is replaced on each bind so that it captures the opus currently shown
            // in this row.
            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                         showDeleteOpusDialog(activity,opus.getId(),opus);
                }
            });
        }

        private String formatStr(String str) {
            return str.replace(" ", "").replace("\n", "").replace("<br>", "").replace("<br/>", "");
        }
    }

    /**
     * Nothing is deleted unless the positive button is pressed. Cancel only closes the dialog.
     */
    private void showDeleteOpusDialog(final Activity activity, final String id, final Opus opus) {
        final MaterialDialog dialog = new MaterialDialog(activity);
        dialog.setTitle("删除作品");
        dialog.setMessage("确定删除作品吗?");
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }).setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteOpus(activity,id,opus);
            }
        });
        dialog.show();
    }

    private void deleteOpus(final Activity activity,String id, final Opus opus) {
        RequestParams rp = new RequestParams();
        rp.put("id", id);
        AsyncHttpClientUtil.post(activity, "https://api.artapp.example/AndroidApi/painting.php?m=painting_copys_del", rp, new ResponseHandler(activity, true, "正在删除作品...") {
            @Override
            protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                // This runs only when the handler reports a successful reply. remove(opus) then
                // drops the item from the adapter's list, and on failure the list stays unchanged.
                Toast.makeText(activity, "作品已删除", Toast.LENGTH_SHORT).show();
                remove(opus);
            }
        });
    }
}
