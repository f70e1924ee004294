/*
 * Provides the action bar under a drawing: post an opus, add to huaga, comment, like and collect.
 * setData stores the DrawDetail in a field, sets the like and collect icons from its flags, wires
 * the listeners and shows the bar. Listeners read that field when clicked, so a later setData
 * changes what they use. Like and collect need a logged-in user and otherwise open LoginActivity.
 * Like flips its state before posting; collect flips only in the request's success callback.
 */
package com.vallenia.project.widget.draw;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.vallenia.project.R;
import com.vallenia.project.bean.DrawDetail;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testdrawdetails.AddIntoHuagaActivity2;
import com.vallenia.project.ui.draw.SendDrawCommentActivity;
import com.vallenia.project.ui.login.LoginActivity;
import com.vallenia.project.ui.opus.SendOpusActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.NetWorkUtil;
import com.vallenia.project.util.ResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class DrawDetailBottomBar extends FrameLayout {

	private FrameLayout fl_send_opus, fl_add_intro_huaga, fl_comment, fl_like, fl_collect;

	private ImageView iv_like, iv_collect;

	/**
	 * Read by every click listener and request. Only setData assigns it, and only with a non-null
	 * value.
	 */
	private DrawDetail detail;

	public DrawDetailBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_draw_bottombar, this);

		fl_send_opus = (FrameLayout) findViewById(R.id.fl_send_opus);
		fl_add_intro_huaga = (FrameLayout) findViewById(R.id.fl_add_intro_huaga);
		fl_comment = (FrameLayout) findViewById(R.id.fl_comment);
		fl_like = (FrameLayout) findViewById(R.id.fl_like);
		iv_like = (ImageView) findViewById(R.id.iv_like);
		fl_collect = (FrameLayout) findViewById(R.id.fl_collect);
		iv_collect = (ImageView) findViewById(R.id.iv_collect);

		// Hidden until setData has a detail to show.
		setVisibility(View.GONE);
	}

	public void setData(DrawDetail detail) {
		if (detail == null)
			return;
		this.detail = detail;

		if (this.detail.iszambia()) {
			iv_like.setImageResource(R.mipmap.ic_thumb_up_on_24dp);
		} else {
			iv_like.setImageResource(R.mipmap.ic_thumb_up_off_24dp);
		}

		if (this.detail.iscollection()) {
			iv_collect.setImageResource(R.mipmap.ic_favorite_red_24dp);
		} else {
			iv_collect.setImageResource(R.mipmap.ic_favorite_border_black_24dp);
		}

		fl_send_opus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DrawDetailBottomBar.this.detail == null)
					return;
				Intent intent = new Intent(getContext(), SendOpusActivity.class);
				// The opus URL is built from the drawing's category id and its drawing id.
				intent.putExtra("url", NetWorkUtil.getSendDrawOpusUrl(DrawDetailBottomBar.this.detail.getFicationid(), DrawDetailBottomBar.this.detail.getId()));
				getContext().startActivity(intent);
			}
		});

		fl_add_intro_huaga.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), AddIntoHuagaActivity2.class);
				intent.putExtra("darwId", DrawDetailBottomBar.this.detail.getId());
				intent.putExtra("drawThumb", DrawDetailBottomBar.this.detail.getThumb());
				intent.putExtra("drawTitle", DrawDetailBottomBar.this.detail.getTitle());
				intent.putExtra("drawIntro", DrawDetailBottomBar.this.detail.getIntroduce());
				getContext().startActivity(intent);
			}
		});

		fl_comment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), SendDrawCommentActivity.class);
				intent.putExtra("drawId", DrawDetailBottomBar.this.detail.getId());
				intent.putExtra("drawUserId", DrawDetailBottomBar.this.detail.getUserid());
				intent.putExtra("tuserstate", "0");
				intent.putExtra("drawTitle", DrawDetailBottomBar.this.detail.getTitle());
				getContext().startActivity(intent);
			}
		});

		fl_like.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same login gate guards collect: without user info, no request is made.
				if (GlobalInfoManager.getUserInfo(getContext()) == null) {
					getContext().startActivity(new Intent(getContext(), LoginActivity.class));
				} else {
					// The flag and icon change before like() posts. like()'s success callback is
					// empty, so the reply never touches the flag or the icon.
					DrawDetailBottomBar.this.detail.setIszambia(!DrawDetailBottomBar.this.detail.iszambia());
					if (DrawDetailBottomBar.this.detail.iszambia()) {
						iv_like.setImageResource(R.mipmap.ic_thumb_up_on_24dp);
					} else {
						iv_like.setImageResource(R.mipmap.ic_thumb_up_off_24dp);
					}
					like();
				}
			}
		});

		fl_collect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (GlobalInfoManager.getUserInfo(getContext()) == null) {
					getContext().startActivity(new Intent(getContext(), LoginActivity.class));
				} else {
					// Nothing changes here; the collect flag and icon flip only in collect()'s
					// success callback.
					collect();
				}
			}
		});

		setVisibility(View.VISIBLE);
	}

	/**
	 * Posts the logged-in user's id, the author id, catid 6 and the drawing id, after adding the
	 * token header. getUserInfo is dereferenced without a check, so callers must confirm a user is
	 * logged in first, as the click listener does.
	 */
	private void like() {
		RequestParams params = new RequestParams();
		params.put("userid", GlobalInfoManager.getUserInfo(getContext()).getUserid());
		params.put("tuserid", detail.getUserid());
		params.put("catid", 6);
		params.put("newsid", detail.getId());
		AsyncHttpClientUtil.addAndroidTokenToHeader(getContext());
		AsyncHttpClientUtil.post(getContext(), "https://api.example/AndroidApi/other.php?m=zambia", params, new ResponseHandler(getContext(), false, "") {

			@Override
			protected void OnSuccessContentParse(JSONObject response) throws JSONException {

			}
		});
	}

	/**
	 * Sends the same parameters as like(), but to the collection endpoint.
	 */
	private void collect() {
		RequestParams params = new RequestParams();
		params.put("userid", GlobalInfoManager.getUserInfo(getContext()).getUserid());
		params.put("tuserid", detail.getUserid());
		params.put("catid", 6);
		params.put("newsid", detail.getId());
		AsyncHttpClientUtil.addAndroidTokenToHeader(getContext());
		AsyncHttpClientUtil.post(getContext(), "https://api.example/AndroidApi/other.php?m=collection", params, new ResponseHandler(getContext(), false, "") {

			@Override
			protected void OnSuccessContentParse(JSONObject response) throws JSONException {
				// Each success toggles the flag. Two taps that both succeed therefore end where
				// they started, and the icon and toast follow the new value each time.
				DrawDetailBottomBar.this.detail.setIscollection(!DrawDetailBottomBar.this.detail.iscollection());
				if (DrawDetailBottomBar.this.detail.iscollection()) {
					iv_collect.setImageResource(R.mipmap.ic_favorite_red_24dp);
					Toast.makeText(DrawDetailBottomBar.this.getContext(), "已收藏", Toast.LENGTH_SHORT).show();
				} else {
					iv_collect.setImageResource(R.mipmap.ic_favorite_border_black_24dp);
					Toast.makeText(DrawDetailBottomBar.this.getContext(), "已取消收藏", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

}
