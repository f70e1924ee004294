/*
 * Shows a drawing's comment count as "<n>条评论". Tapping it opens DrawCommentListActivity with the
 * drawing id, author id and title. The view stays hidden while there are no comments.
 */
package com.vallenia.project.widget.draw;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.DrawDetail;
import com.vallenia.project.ui.draw.DrawCommentListActivity;

public class DrawCommentView extends FrameLayout {

	private TextView tv_comment_num;

	public DrawCommentView(Context context, AttributeSet attrs){
		super(context,attrs);
		init(context);
	}

	private void init(Context context){
		LayoutInflater.from(context).inflate(R.layout.layout_draw_comment, this);
		tv_comment_num = (TextView) findViewById(R.id.tv_comment_num);
		setVisibility(View.GONE);
	}

	/**
	 * There is no null check here, so detail must not be null.
	 */
	public void setData(final DrawDetail detail) {
		// 评论数
		if (!TextUtils.isEmpty(detail.getComment()) && !TextUtils.equals(detail.getComment(), "0")) {
			tv_comment_num.setText(TextUtils.concat(detail.getComment(),"条评论"));
			tv_comment_num.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), DrawCommentListActivity.class);
					intent.putExtra("id", detail.getId());
					intent.putExtra("userid",detail.getUserid());
					intent.putExtra("drawTitle",detail.getTitle());
					getContext().startActivity(intent);
				}
			});
			setVisibility(View.VISIBLE);
		}
	}

}
