/*
 * Binds copy notifications to list rows, each showing the sender's avatar, nickname, optional
 * badge, a fixed line that may end in a coloured drawing title, a link to a work, and a time. The
 * adapter only creates holders, and each holder's setData rebinds every view and listener. The
 * avatar opens the sender's profile, and the titled line opens the drawing identified by newsid.
 * tv_opus opens the work identified by copysid. A long press on the content asks to delete the
 * message through a server request, and the row is removed from the adapter on success.
 */
package com.vallenia.project.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.CopyMessage;
import com.vallenia.project.testbookdetails.OpusDetailActivity2;
import com.vallenia.project.testdrawdetails.DrawDetailActivity;
import com.vallenia.project.testuser.UserDetailActivity;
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

public class CopyMessageListAdapter extends RecyclerArrayAdapter<CopyMessage>{

    /**
     * Used to start activities, read colours and build dialogs from inside the inner holder class.
     */
    private Context context;

    public CopyMessageListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new CopyMessageItemViewHolder(parent);
    }

    /**
     * Non-static inner class, so its listeners can use the adapter's context and call remove on
     * the adapter.
     */
    private class CopyMessageItemViewHolder extends BaseViewHolder<CopyMessage>{

        private RoundedImageView iv_userhead;
        private TextView tv_nickname,tv_content,tv_time,tv_opus;
        private ImageView iv_v;

        private LinearLayout ll_content;

        /**
         * Inflates the row layout through the base class and looks up each child view once for
         * later binds.
         */
        CopyMessageItemViewHolder(ViewGroup parent) {
            super(parent, R.layout.rvitem_copy_message);

            iv_userhead=$(R.id.iv_userhead);
            tv_nickname=$(R.id.tv_nickname);
            tv_content=$(R.id.tv_content);
            tv_time=$(R.id.tv_time);
            iv_v=$(R.id.iv_v);
            tv_opus=$(R.id.tv_opus);
            ll_content=$(R.id.ll_content);


        }

        @Override
        public void setData(final CopyMessage msg) {
            ImageLoadUtil.setUserHead(msg.getPortrait(),iv_userhead);
            tv_nickname.setText(msg.getNickname());


            // Only "3" and "4" show the badge, each with its own icon; any other value, null
            // included, hides it so a reused row drops an earlier badge.
            if (TextUtils.equals(msg.getIscard(),"3")){
                iv_v.setImageResource(R.mipmap.ic_personal_member);
                iv_v.setVisibility(View.VISIBLE);
            }else if (TextUtils.equals(msg.getIscard(),"4")){
                iv_v.setVisibility(View.VISIBLE);
                iv_v.setImageResource(R.mipmap.ic_mechanism_member);
            }else {
                iv_v.setVisibility(View.GONE);
            }
            // The listener captures msg, so the tap opens the profile of the user in the message
            // currently bound.
            iv_userhead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, UserDetailActivity.class);
                    intent.putExtra("id",msg.getUserid());
                    context.startActivity(intent);
                }
            });

            // With no title the row is plain text, and this branch clears any click listener.
            // Otherwise the title is coloured and opens the drawing.
            if (TextUtils.isEmpty(msg.getTitle())){
                tv_content.setText("临摹了我的画谱");
                tv_content.setOnClickListener(null);
            }else {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("临摹了我的画谱 ");
                stringBuilder.append(msg.getTitle());

                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(stringBuilder);

                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.colorAccent));
                // The fixed prefix is seven characters plus a space, so the title starts at index
                // 8; a title "Cat" is coloured over 8 to 11.
                spannableStringBuilder.setSpan(foregroundColorSpan, 8, 8+msg.getTitle().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_content.setText(spannableStringBuilder);

                // Replaces any listener from an earlier bind and opens the drawing by this
                // message's newsid.
                tv_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, DrawDetailActivity.class);
                        intent.putExtra("id",msg.getNewsid());
                        context.startActivity(intent);
                    }
                });
            }
            tv_time.setText(msg.getAddtime());

            // Bound whether or not a title exists, and keyed by copysid rather than newsid.
            tv_opus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, OpusDetailActivity2.class);
                    intent.putExtra("id",msg.getCopysid());
                    context.startActivity(intent);
                }
            });

            ll_content.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A new dialog is built on each long press; returning true marks the long
                    // press as handled.
                    final MaterialDialog dialog = new MaterialDialog(context);
                    dialog.setTitle("删除参照提醒列表").setMessage("您确定删除吗？");

                    // The button labelled "确定" posts the delete request for this message's id, and
                    // the dialog closes right after posting, before any response.
                    dialog.setNegativeButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            RequestParams requestParams = new RequestParams();
                            requestParams.put("id",msg.getId());

                            // Removal waits for the callback, so the list changes only after the
                            // server answers.
                            AsyncHttpClientUtil.post(context, "https://api.drawbook.example/AndroidApi/other.php?m=information_del", requestParams, new ResponseHandler(context,false,"") {
                                @Override
                                protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                                    // On success the message is removed from the adapter's data.
                                    CopyMessageListAdapter.this.remove(msg);
                                }
                            });

                            dialog.dismiss();
                        }
                    });
                    dialog.setPositiveButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    return true;
                }
            });
        }
    }
}
