/*
 * Binds each SystemBean in a RecyclerArrayAdapter list to one row of the adapter_system layout,
 * showing its time, title, content and thumbnail. The row's check button depends on the bean. A
 * non-empty url opens StartAdverActivity with that url and title. An empty url falls back to
 * catid: "6" opens DrawDetailActivity, "61" opens UserDetailActivity, both with the bean's newsid,
 * and any other catid hides the button. A long press asks for confirmation and then posts a delete
 * request for the bean's id, and the bean leaves the adapter list only after the server reports
 * success.
 */
package com.vallenia.project.testpersonalcenter.message;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.test.StartAdverActivity;
import com.vallenia.project.testdrawdetails.DrawDetailActivity;
import com.vallenia.project.testuser.UserDetailActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.widget.MaterialDialog;
import com.vallenia.project.widget.recyclerview.adapter.BaseViewHolder;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemAdapter extends RecyclerArrayAdapter<SystemBean> {

    /**
     * Used by the inner view holder to build intents, dialogs and requests, since the holder reads
     * it from the enclosing adapter.
     */
    private Context context;

    /**
     * Package-private, so only classes in this package create the adapter.
     */
    SystemAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored; every row uses the same holder and layout.
        return new ItemViewHolder(parent);
    }

    private class ItemViewHolder extends BaseViewHolder<SystemBean> {

        /**
         * Java runs these initialisers after the super(parent, layout) call returns, so each
         * lookup happens once per holder, not on every bind.
         */
        private TextView tv_addtime = $(R.id.tv_addtime);
        private TextView tv_title = $(R.id.tv_title);
        private TextView tv_content = $(R.id.tv_content);
        private TextView tv_check = $(R.id.tv_check);
        private ImageView iv_thumb = $(R.id.iv_thumb);
        private LinearLayout ll_content = $(R.id.ll_content);

        ItemViewHolder(ViewGroup parent) {
            super(parent, R.layout.adapter_system);
        }

        @Override
        public void setData(final SystemBean data) {
            tv_addtime.setText(data.getAddtime());
            tv_content.setText(data.getContent());
            ImageLoadUtil.setImageWithWhiteBg(data.getThumb(), iv_thumb);
            tv_title.setText(data.getTitle());
            // Final so the click listener below can capture it.
            final String url = data.getUrl();
            // Only an exact empty string counts as having no url; a null url does not equal ""
            // under TextUtils.equals and goes to the else branch.
            if (TextUtils.equals(url, "")) {
                String catid = data.getCatid();
                // catid is compared as a string, so a value such as "06" matches neither case and
                // the button is hidden.
                if (TextUtils.equals(catid, "6")){
                    tv_check.setVisibility(View.VISIBLE);
                    tv_check.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, DrawDetailActivity.class);
                            // Passes newsid, not the bean's own id, under the "id" key.
                            intent.putExtra("id", data.getNewsid());
                            context.startActivity(intent);
                        }
                    });
                }else if (TextUtils.equals(catid, "61")){
                    tv_check.setVisibility(View.VISIBLE);
                    tv_check.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, UserDetailActivity.class);
                            intent.putExtra("id", data.getNewsid());
                            context.startActivity(intent);
                        }
                    });
                }else {
                    // GONE rather than INVISIBLE, so the button takes no space in the row.
                    tv_check.setVisibility(View.GONE);
                }
            }else {
                tv_check.setVisibility(View.VISIBLE);
                tv_check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, StartAdverActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("title", data.getTitle());
                        context.startActivity(intent);
                    }
                });
            }
            // The listener is replaced on every bind and captures this bind's bean, so a recycled
            // row deletes the bean it currently shows.
            ll_content.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    final MaterialDialog dialog = new MaterialDialog(context);
                    dialog.setTitle("删除").setMessage("确定删除该条通知消息吗？")
                            .setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            }).setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The dialog closes before the request starts, and the row stays in
                            // the list until the server answers.
                            dialog.dismiss();
                            delete(data);
                        }
                    });
                    dialog.show();
                    // Returning true marks the long press as consumed.
                    return true;
                }
            });
        }

        private void delete(final SystemBean systemBean) {
            // With no logged-in user nothing is sent and the row stays.
            if (GlobalInfoManager.getUserInfo(context) == null) {
                return;
            }
            RequestParams params = new RequestParams();
            params.put("userid", GlobalInfoManager.getUserInfo(context).getUserid());
            params.put("id", systemBean.getId());
            AsyncHttpClientUtil.post(context,
                    "https://api.paintapp.example/AndroidApi/mtx_information.php?m=system_del", params,
                    new ResponseHandler(context, false, "") {
                @Override
                protected void OnSuccessContentParse(JSONObject rawJsonResponse) throws JSONException {
                    // Runs only when ResponseHandler hands the response to OnSuccessContentParse;
                    // the response body is not read, and on failure the item stays.
                    remove(systemBean);
                }
            });
        }
    }
}
