/*
 * Shows the comments on one material, with an empty-state label when there are none and a "view
 * all" link once five or more are loaded. setData copies the given comments into the shared list
 * that the inner adapter reads. The adapter binds each row, wires a like control that writes its
 * result back into the comment object, and opens an action dialog when the row is tapped. That
 * dialog offers copy and like for every comment and edit for the current user's own comments. Its
 * delete confirmation posts the comment id and removes the row only after a successful response.
 */
package com.vallenia.project.widget.knowledge;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenia.project.R;
import com.vallenia.project.bean.IntelligentMaterialChild;
import com.vallenia.project.bean.MaterialComment;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.ui.knowledge.MaterialCommentListActivity;
import com.vallenia.project.ui.knowledge.SendMaterialCommentActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.widget.LikeView;
import com.vallenia.project.widget.MaterialDialog;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 智能素材知识评论列表的控件
 */
public class CommentListView extends FrameLayout {

    /**
     * Backing store shared with the adapter; setData and delete change its contents in place and
     * keep the same reference, so the adapter always reads the current data.
     */
    private List<MaterialComment> list = new ArrayList<>();
    /**
     * Material the comments belong to; the "view all" click reads it and passes it to the full
     * comment list screen.
     */
    private IntelligentMaterialChild material;
    private ListAdapter adapter;
    private TextView tv_no_comment;
    private TextView tv_more;


    public CommentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_material_knowledge_comment_list, this);
        ListView lv = (ListView) findViewById(R.id.lv);
        // Kept in a field so that setData and the delete callback can call notifyDataSetChanged
        // after changing the shared list.
        lv.setAdapter(adapter = new ListAdapter());
        tv_no_comment = (TextView) findViewById(R.id.tv_no_comment);
        tv_more = (TextView) findViewById(R.id.tv_more);
    }

    public void setData(IntelligentMaterialChild material, List<MaterialComment> list) {
        // A null list leaves the previous comments, material and visibility untouched, while an
        // empty list goes on to show the no-comment label.
        if (list == null) {
            return;
        }
        this.material = material;

        this.list.clear();
        this.list.addAll(list);
        adapter.notifyDataSetChanged();
        int commentNum = this.list.size();
        // Visibility rules by count: 0 shows only tv_no_comment, 1 to 4 hide both labels, and 5 or
        // more show only tv_more; for example, 3 comments hide both.
        if (commentNum <= 0) {
            tv_no_comment.setVisibility(VISIBLE);
            tv_more.setVisibility(GONE);
        } else if (commentNum > 0 && commentNum < 5) {
            tv_no_comment.setVisibility(GONE);
            tv_more.setVisibility(GONE);
        } else if (commentNum >= 5) {
            tv_no_comment.setVisibility(GONE);
            tv_more.setVisibility(VISIBLE);
            // The listener reads the material field when clicked rather than when attached, so a
            // later setData call changes which material is opened.
            tv_more.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 查看全部评论
                    if (CommentListView.this.material == null) {
                        return;
                    }
                    Intent intent = new Intent(getContext(), MaterialCommentListActivity.class);
                    intent.putExtra("material", CommentListView.this.material);
                    getContext().startActivity(intent);
                }
            });
        }
        // The widget becomes visible for any non-null list, including an empty one, so the
        // empty-state label can be seen.
        setVisibility(VISIBLE);
    }


    // 评论列表的适配器
    class ListAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public ListAdapter() {
            inflater = LayoutInflater.from(getContext());
        }

        @Override
        public int getCount() {
            // The count comes straight from the outer list, so every change to that list must be
            // followed by notifyDataSetChanged.
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the row position, so ids shift when a row before it is removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            View view = convertView;
            // New rows inflate the layout and cache their child views in a Holder stored as the
            // view tag; recycled rows take the Holder back from the tag and skip the lookups.
            if (convertView == null) {
                holder = new Holder();

                view = inflater.inflate(R.layout.lvitem_material_knowledge_comment, null);
                holder.ll_content = (LinearLayout) view.findViewById(R.id.ll_content);
                holder.iv_userhead = (ImageView) view.findViewById(R.id.iv_userhead);
                holder.tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
                holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
                holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
                holder.lv = (LikeView) view.findViewById(R.id.lv);
                view.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Every bound field and listener is set again on each call, because a recycled view
            // still carries the content of the row it last showed.
            final MaterialComment mc = (MaterialComment) getItem(position);
            ImageLoadUtil.setUserHead(mc.getPortrait(), holder.iv_userhead);
            holder.tv_nickname.setText(mc.getNickname());
            holder.tv_time.setText(mc.getInputtime());
            holder.tv_content.setText(mc.getContent());
            // A final copy of the holder is needed so the anonymous click listener can reach this
            // row's LikeView.
            final Holder finalHolder = holder;
            holder.ll_content.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 弹出对话框：点赞
                    // 判断可删除
                    showItemClickDialog(position, finalHolder.lv);
                }
            });

            // afterClick stores the new like state and count in the comment object, so rebinding
            // this row later shows the updated values.
            holder.lv.setData(mc.getIszambia(), mc.getZambia(), mc, LikeView.TYPE_ARTICLE, new LikeView.ClickListener() {
                @Override
                public void afterClick(boolean isLike, String num) {
                    mc.setIszambia(isLike);
                    mc.setZambia(num);
                }
            });
            return view;
        }

        /**
         * Builds a fresh dialog layout on each tap and fetches the comment by the position
         * captured when the row was bound.
         */
        private void showItemClickDialog(final int position, final LikeView lv) {
            final MaterialDialog dialog = new MaterialDialog(getContext());
            final MaterialComment mc = list.get(position);
            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_material_comment, null);

            TextView tv_modify = (TextView) contentView.findViewById(R.id.tv_modify);
            TextView tv_delete = (TextView) contentView.findViewById(R.id.tv_delete);
            TextView tv_copy = (TextView) contentView.findViewById(R.id.tv_copy);
            TextView tv_like = (TextView) contentView.findViewById(R.id.tv_like);

            // Ownership test: TextUtils.equals compares the logged-in user's id with the comment
            // author's id and treats two nulls as equal; with no user info the comment counts as
            // someone else's.
            if (GlobalInfoManager.getUserInfo(getContext()) != null && TextUtils.equals
                    (GlobalInfoManager.getUserInfo(getContext()).getUserid(),
                            mc.getUserid())) {
                // is self
                tv_modify.setVisibility(VISIBLE);
                tv_delete.setVisibility(View.GONE);

                tv_modify.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // 修改自己的评论
                        Intent intent = new Intent(getContext(), SendMaterialCommentActivity.class);
                        // The edit screen receives the comment id and its current text under these
                        // two keys.
                        intent.putExtra("originalId", mc.getId());
                        intent.putExtra("originalContent", mc.getContent());
                        getContext().startActivity(intent);
                    }
                });
                tv_delete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        showDeleteDialog(position);
                    }
                });
            } else {
                tv_modify.setVisibility(View.GONE);
                tv_delete.setVisibility(View.GONE);

            }
            tv_copy.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Copies the comment text to the system clipboard as plain text, then confirms
                    // with a toast.
                    ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData data = ClipData.newPlainText("text", mc.getContent());
                    cm.setPrimaryClip(data);
                    Toast.makeText(getContext(), "已复制评论内容", Toast.LENGTH_SHORT).show();
                }
            });
            tv_like.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The like is toggled through the row's LikeView, so its afterClick callback
                    // updates the comment object as well.
                    dialog.dismiss();
                    // 赞和取消赞
                    lv.click();
                }
            });

            dialog.setView(contentView);
            // Tapping outside the dialog closes it without any action.
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }

        /**
         * 弹出对话框：删除
         */
        private void showDeleteDialog(final int index) {
            // Only the positive button continues to delete; the negative button just closes the
            // dialog.
            final MaterialDialog dialog = new MaterialDialog(getContext());
            dialog.setTitle("删除我说的").setMessage("确定删除吗?").setNegativeButton("取消", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            }).setPositiveButton("确定", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    delete(index);
                }
            });
            dialog.show();
        }

        private void delete(final int position) {
            // The index was captured when the dialog opened; if the list has since shrunk to that
            // size or smaller, the method returns without sending a request.
            if (list.size() <= position) {
                return;
            }

            RequestParams params = new RequestParams();
            // The server identifies the comment only by its id.
            params.put("id", list.get(position).getId());
            AsyncHttpClientUtil.post(getContext(), "https://api.sample.example/AndroidApi/publicedit.php?m=publicedit_del",
                    params, new ResponseHandler(getContext(), true, "") {
                        @Override
                        protected void OnSuccessContentParse(JSONObject object) throws JSONException {
                            Toast.makeText(getContext(), "删除成功", Toast.LENGTH_SHORT).show();
                            // The row is removed by the position captured before the request, once
                            // the success parse runs.
                            list.remove(position);
                            adapter.notifyDataSetChanged();
                        }
                    });
        }


        /**
         * Caches one row's child views so getView can skip findViewById for recycled rows.
         */
        class Holder {
            LinearLayout ll_content;
            ImageView iv_userhead;
            TextView tv_nickname;
            TextView tv_time;
            TextView tv_content;
            LikeView lv;
        }


    }
}
