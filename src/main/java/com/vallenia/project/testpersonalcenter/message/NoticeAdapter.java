/*
 * Binds notice items into the rows of a recycler list, with one view holder per row. setData uses
 * the item's type code, and for some types its catid, to choose which texts and icons show and
 * which detail or comment screen the row click opens. initIntent holds the catid routing that
 * types 3 and 5 share. The thumb value sets the right-hand side of the row: an empty value shows a
 * follow toggle, a value containing "http" loads an image, and any other value shows as text. A
 * long press asks for confirmation and calls delete, which posts the item's id and removes the
 * item from the adapter only when the response succeeds.
 */
package com.vallenia.project.testpersonalcenter.message;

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
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testbookdetails.OpusDetailActivity2;
import com.vallenia.project.testdrawdetails.DrawDetailActivity;
import com.vallenia.project.testfollow.AttentionUtils;
import com.vallenia.project.testuser.UserDetailActivity;
import com.vallenia.project.ui.draw.DrawCommentListActivity;
import com.vallenia.project.ui.login.LoginActivity;
import com.vallenia.project.ui.opus.OpusCommentListActivity;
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

public class NoticeAdapter extends RecyclerArrayAdapter<NoticeBean> {
    /**
     * Kept for starting activities, showing toasts and building the delete dialog and request.
     */
    private Context context;
    /**
     * One field on the adapter, so every holder shares it. Each use first sets it from a notice
     * and then reads it right away.
     */
    private boolean isfollow;

    /**
     * Takes the context that every click handler and the delete call use.
     */
    NoticeAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(parent);
    }

    /**
     * Inflates adapter_notice and keeps references to its views. setData runs on every bind, so
     * the visibilities and listeners it sets apply to whatever notice the row currently shows.
     */
    private class ItemViewHolder extends BaseViewHolder<NoticeBean> {
        private RoundedImageView iv_head;
        private TextView tv_nickname;
        private ImageView iv_zan;
        private TextView tv_content;
        private TextView tv_title;
        private TextView tv_addtime;
        private ImageView iv_thumb;
        private TextView tv_thumb;
        private ImageView attention_iv;
        private RelativeLayout layout;


        ItemViewHolder(ViewGroup parent) {
            super(parent, R.layout.adapter_notice);
            iv_head = $(R.id.iv_head);
            tv_nickname = $(R.id.tv_nickname);
            iv_zan = $(R.id.iv_zan);
            tv_content = $(R.id.tv_content);
            tv_title = $(R.id.tv_title);
            tv_addtime = $(R.id.tv_addtime);
            iv_thumb = $(R.id.iv_thumb);
            tv_thumb = $(R.id.tv_thumb);
            attention_iv = $(R.id.attention_iv);
            layout = $(R.id.layout);
        }

        @Override
        public void setData(final NoticeBean noticeBean) {
            ImageLoadUtil.setUserHead(noticeBean.getPortrait(), iv_head);
            tv_nickname.setText(noticeBean.getNickname());
            // type1关注人，2评论人，3点赞人，4收藏人，5转发人，6邀请人，7投稿人
            final String type = noticeBean.getType();
            final String catid = noticeBean.getCatid();
            // Type "1" shows the title text and hides the like icon and the content. A row click
            // opens the user page for the notice's userid.
            if (TextUtils.equals(type, "1")) {
                tv_title.setVisibility(View.VISIBLE);
                tv_title.setText(noticeBean.getTitle());
                iv_zan.setVisibility(View.GONE);
                tv_content.setVisibility(View.GONE);
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), UserDetailActivity.class);
                        intent.putExtra("id", noticeBean.getUserid());
                        context.startActivity(intent);
                    }
                });
            } else if (TextUtils.equals(type, "2")) {
                tv_content.setVisibility(View.VISIBLE);
                tv_title.setVisibility(View.GONE);
                iv_zan.setVisibility(View.GONE);

                // A ruserid of "0" shows the title unchanged. Any other value adds a prefix, so a
                // title "nice" shows as "@nice".
                if (TextUtils.equals(noticeBean.getRuserid(), "0")) {
                    tv_content.setText(noticeBean.getTitle());
                } else {
                    tv_content.setText("@" + noticeBean.getTitle());
                }

                // 61作品   6绘画
                if (TextUtils.equals(catid, "61")) {
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The comment list screens get the item's newsid as "id" and its
                            // tuserid as "userid".
                            Intent intent = new Intent(context, OpusCommentListActivity.class);
                            intent.putExtra("id", noticeBean.getNewsid());
                            intent.putExtra("userid", noticeBean.getTuserid());
                            context.startActivity(intent);
                        }
                    });
                } else if (TextUtils.equals(catid, "6")) {
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, DrawCommentListActivity.class);
                            intent.putExtra("id", noticeBean.getNewsid());
                            intent.putExtra("userid", noticeBean.getTuserid());
                            context.startActivity(intent);
                        }
                    });
                }
            } else if (TextUtils.equals(type, "3")) {
                // Type "3" shows only the like icon. initIntent then picks the click target from
                // catid.
                tv_content.setVisibility(View.GONE);
                tv_title.setVisibility(View.GONE);
                iv_zan.setVisibility(View.VISIBLE);
                initIntent(noticeBean, catid);
            } else if (TextUtils.equals(type, "4")) {
                // Type "4" uses a fixed title. Its routing repeats the catid "61" and "6" branches
                // of initIntent without the catid "10" branch, so any other catid sets no click
                // listener here.
                tv_title.setText("收藏了");
                tv_title.setVisibility(View.VISIBLE);
                tv_content.setVisibility(View.GONE);
                iv_zan.setVisibility(View.GONE);

                if (TextUtils.equals(catid, "61")) {
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, OpusDetailActivity2.class);
                            intent.putExtra("id", noticeBean.getNewsid());
                            context.startActivity(intent);
                        }
                    });

                } else if (TextUtils.equals(catid, "6")) {
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, DrawDetailActivity.class);
                            intent.putExtra("id", noticeBean.getNewsid());
                            context.startActivity(intent);
                        }
                    });
                }

            } else if (TextUtils.equals(type, "5")) {
                // Type "5" has a fixed title and uses initIntent, so catid "10" opens the user
                // page.
                tv_title.setText("分享了");
                tv_title.setVisibility(View.VISIBLE);
                tv_content.setVisibility(View.GONE);
                iv_zan.setVisibility(View.GONE);
                initIntent(noticeBean, catid);

            } else if (TextUtils.equals(type, "6")) {
                // Types "6" and "7" always open DrawDetailActivity with the newsid, whatever the
                // catid is.
                tv_title.setText("邀请您浏览");
                tv_title.setVisibility(View.VISIBLE);
                tv_content.setVisibility(View.GONE);
                iv_zan.setVisibility(View.GONE);
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, DrawDetailActivity.class);
                        intent.putExtra("id", noticeBean.getNewsid());
                        context.startActivity(intent);
                    }
                });

            } else if (TextUtils.equals(type, "7")) {
                tv_title.setText("在您的画谱下上传了作品");
                tv_title.setVisibility(View.VISIBLE);
                tv_content.setVisibility(View.GONE);
                iv_zan.setVisibility(View.GONE);
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, DrawDetailActivity.class);
                        intent.putExtra("id", noticeBean.getNewsid());
                        context.startActivity(intent);
                    }
                });

            }

            // Only an exact empty string takes the follow-toggle branch. Any other value hides the
            // toggle.
            String thumb = noticeBean.getThumb();
            if (TextUtils.equals(thumb, "")) {
                attention_iv.setVisibility(View.VISIBLE);
                tv_thumb.setVisibility(View.GONE);
                iv_thumb.setVisibility(View.GONE);
                // The starting icon comes from the follow flag stored on the notice.
                isfollow = noticeBean.isIsfollow();
                if (isfollow) {
                    attention_iv.setImageResource(R.mipmap.ic_eachother_follow);
                } else {
                    attention_iv.setImageResource(R.mipmap.ic_unconcerned);
                }
                attention_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no stored user info, the click opens LoginActivity and returns, so
                        // the icon and the notice's flag stay unchanged.
                        if (GlobalInfoManager.getUserInfo(getContext()) == null) {
                            getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                            return;
                        }
                        // The new state is the notice's flag inverted, not the shared field's
                        // value. The icon and toast change first, and the flag is written back so
                        // that a rebind after scrolling shows the new state. Then
                        // AttentionUtils.attention gets the userid.
                        isfollow = !noticeBean.isIsfollow();
                        if (isfollow) {
                            attention_iv.setImageResource(R.mipmap.ic_eachother_follow);
                            Toast.makeText(context, "已关注", Toast.LENGTH_SHORT).show();
                        } else {
                            attention_iv.setImageResource(R.mipmap.ic_unconcerned);
                            Toast.makeText(context, "已取消关注", Toast.LENGTH_SHORT).show();
                        }
                        noticeBean.setIsfollow(isfollow);
                        AttentionUtils.attention(getContext(), noticeBean.getUserid());
                    }
                });
            } else {
                // The check looks for "http" anywhere in the value, so an image address loads into
                // iv_thumb and any other text shows in tv_thumb.
                if (thumb.contains("http")) {
                    iv_thumb.setVisibility(View.VISIBLE);
                    ImageLoadUtil.setImageWithWhiteBg(noticeBean.getThumb(), iv_thumb);
                    tv_thumb.setVisibility(View.GONE);
                    attention_iv.setVisibility(View.GONE);
                } else {
                    tv_thumb.setVisibility(View.VISIBLE);
                    tv_thumb.setText(noticeBean.getThumb());
                    iv_thumb.setVisibility(View.GONE);
                    attention_iv.setVisibility(View.GONE);
                }
            }
            tv_addtime.setText(noticeBean.getAddtime());
            // Returning true consumes the long press, so the row's click listener does not also
            // fire.
            layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final MaterialDialog dialog = new MaterialDialog(context);
                    dialog.setTitle("删除")
                            .setMessage("确定删除该条通知消息吗？")
                            .setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The dialog closes before the delete request starts. Cancel
                                    // only closes it.
                                    dialog.dismiss();
                                    delete(noticeBean);
                                }
                            });
                    dialog.show();

                    return true;
                }
            });
            // The avatar and the nickname open the user page for the notice's userid, whatever the
            // notice type is.
            iv_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserDetailActivity.class);
                    intent.putExtra("id", noticeBean.getUserid());
                    context.startActivity(intent);
                }
            });
            tv_nickname.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserDetailActivity.class);
                    intent.putExtra("id", noticeBean.getUserid());
                    context.startActivity(intent);
                }
            });
        }

        /**
         * Routes by catid: "61" opens the work detail and "6" the drawing detail, both with
         * newsid, while "10" opens the user page with userid. Any other catid sets no listener
         * here.
         */
        private void initIntent(final NoticeBean noticeBean, String catid) {
            if (TextUtils.equals(catid, "61")) {
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, OpusDetailActivity2.class);
                        intent.putExtra("id", noticeBean.getNewsid());
                        context.startActivity(intent);
                    }
                });
            } else if (TextUtils.equals(catid, "6")) {
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, DrawDetailActivity.class);
                        intent.putExtra("id", noticeBean.getNewsid());
                        context.startActivity(intent);
                    }
                });
            } else if (TextUtils.equals(catid, "10")) {
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), UserDetailActivity.class);
                        intent.putExtra("id", noticeBean.getUserid());
                        context.startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Returns without a request when no user info is stored. Otherwise it posts the notice id, and
     * the item leaves the list only when ResponseHandler calls OnSuccessContentParse, so a failed
     * call keeps the row.
     */
    private void delete(final NoticeBean noticeBean) {
        if (GlobalInfoManager.getUserInfo(context) == null) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("id", noticeBean.getId());
        AsyncHttpClientUtil.post(context, "https://api.paintapp.example/AndroidApi/mtx_information.php?m=notice_del", params,
                new ResponseHandler(context, false, "") {
                    @Override
                    protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                        remove(noticeBean);
                    }
                });
    }

}
