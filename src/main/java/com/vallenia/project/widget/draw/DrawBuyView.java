/*
 * Shows a drawing's title, publish time and author row. For artworks for sale or already sold, it
 * also shows a purchase section. setData fills everything from a DrawDetail and then shows the
 * view, which init hides. When iscard is "3", setData also calls getDrawerDetail. That posts the
 * author id to the painter endpoint and, when errorCode is "000000", swaps the head image for the
 * painter's photo and sets the author-row listener again. The author row opens UserDetailActivity;
 * the buy button opens DrawBuyActivity.
 */
package com.vallenia.project.widget.draw;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.DrawDetail;
import com.vallenia.project.bean.DrawerDetail;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testuser.UserDetailActivity;
import com.vallenia.project.ui.draw.DrawBuyActivity;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.util.LogUtil;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class DrawBuyView extends LinearLayout {

	private TextView tv_title, tv_time, tv_nickname, tv_price, tv_size, tv_buy;

	private ImageView iv_userhead, iv_v;

	private LinearLayout ll_user, ll_buy, ll_price;

	public DrawBuyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DrawBuyView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_draw_buy, this);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_time = (TextView) findViewById(R.id.tv_time);
		ll_user = (LinearLayout) findViewById(R.id.ll_user);
		iv_userhead = (ImageView) findViewById(R.id.iv_userhead);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		iv_v = (ImageView) findViewById(R.id.iv_v);
		ll_buy = (LinearLayout) findViewById(R.id.ll_buy);
		ll_price = (LinearLayout) findViewById(R.id.ll_price);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_size = (TextView) findViewById(R.id.tv_size);
		tv_buy = (TextView) findViewById(R.id.tv_buy);

		setVisibility(View.GONE);
	}

	public void setData(final DrawDetail detail) {

		if (detail == null)
			return;

		tv_title.setText(detail.getTitle());
		// The exclusive flag is appended to the same line, giving "发布于 <time> / 原创".
		tv_time.setText(TextUtils.concat("发布于 ", detail.getInputtime()));
		if (detail.isExclusive()) {
			tv_time.append(" / 原创");
		}
		// The portrait from detail shows first. For iscard "3", the async reply may replace it
		// with the painter's photo.
		ImageLoadUtil.setUserHead(detail.getPortrait(), iv_userhead);

		tv_nickname.setText(detail.getNickname());

		if (TextUtils.equals(detail.getIscard(), "3")) {
			iv_v.setVisibility(View.VISIBLE);
			iv_v.setImageResource(R.mipmap.ic_personal_member);
			getDrawerDetail(detail);
		} else {
			iv_v.setVisibility(View.GONE);
		}
		ll_user.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), UserDetailActivity.class);
				intent.putExtra("id", detail.getUserid());
				getContext().startActivity(intent);
			}
		});

		// issell "1" shows a buy button with the price, and "2" shows a sold label. Any other
		// value, null included, hides the whole purchase section.
		if (TextUtils.equals(detail.getIssell(), "1") || TextUtils.equals(detail.getIssell(), "2")) {
			ll_buy.setVisibility(View.VISIBLE);

			// The size line is hidden only when there is no size and ismounting is not "1". Size
			// "60x80" with mounting gives "60x80 / 装裱"; no size with mounting gives "装裱".
			if (TextUtils.isEmpty(detail.getSize()) && !TextUtils.equals(detail.getIsmounting(), "1")) {
				tv_size.setVisibility(View.GONE);
			} else {
				tv_size.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(detail.getSize())) {
					tv_size.setText(detail.getSize());
				} else {
					tv_size.setText("");
				}

				if (TextUtils.equals(detail.getIsmounting(), "1")) {
					if (tv_size.getText().length() != 0) {
						tv_size.append(" / 装裱");
					} else {
						tv_size.setText("装裱");
					}
				}
			}

			if (TextUtils.equals(detail.getIssell(), "1")) {
				tv_buy.setText("购买原创");
				ll_price.setVisibility(View.VISIBLE);
				tv_price.setText(TextUtils.concat("￥ ", detail.getPrice()));
				tv_buy.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getContext(), DrawBuyActivity.class);
						intent.putExtra("thumb", detail.getThumb());
						intent.putExtra("price", detail.getPrice());
						intent.putExtra("size", detail.getSize());
						intent.putExtra("ismounting", detail.getIsmounting());
						getContext().startActivity(intent);
					}
				});
			} else if (TextUtils.equals(detail.getIssell(), "2")) {
				// Sold items hide the price, and also the size line filled just above. Any buy
				// listener left from an earlier call is removed.
				tv_buy.setText("已售出");
				tv_buy.setOnClickListener(null);
				ll_price.setVisibility(View.GONE);
				tv_size.setVisibility(View.GONE);
			}
		} else {
			ll_buy.setVisibility(View.GONE);
		}
		setVisibility(View.VISIBLE);
	}

	private void getDrawerDetail(final DrawDetail detail) {
		// A new client is made on each call, and the uid header is added only when a user is
		// logged in.
		AsyncHttpClient client = new AsyncHttpClient();
		if (GlobalInfoManager.getUserInfo(getContext()) != null) {
			client.addHeader("uid", GlobalInfoManager.getUserInfo(getContext()).getUserid());
		}
		RequestParams params = new RequestParams();
		params.put("id", detail.getUserid());
		client.post("http://test-mall.example/mall/painter/detail.html", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				LogUtil.d(DrawBuyView.this.getContext(), "getDrawerDetail", "content=" + content);
				// An empty body leaves the head image and listener that setData set.
				if (TextUtils.isEmpty(content))
					return;
				try {
					JSONObject jo = new JSONObject(content);
					// getString throws JSONException when errorCode is missing, and getJSONObject
					// does the same when painter is missing. Both land in the catch below before
					// the view changes.
					if (TextUtils.equals(jo.getString("errorCode"), "000000")) {
						JSONObject drawerInfo = jo.getJSONObject("painter");
						// Only the photo is used from the parsed painter. The listener set next
						// opens the same user page as the one from setData.
						DrawerDetail drawerDetail = new Gson().fromJson(drawerInfo.toString(), DrawerDetail.class);
						ImageLoadUtil.setUserHead(drawerDetail.getPhoto(), iv_userhead);
						ll_user.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getContext(), UserDetailActivity.class);
								intent.putExtra("id", detail.getUserid());
								getContext().startActivity(intent);
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Failures are ignored: the badge stays visible and the portrait from detail stays.
			@Override
			public void onFailure(int statusCode, Header[] headers, String content, Throwable e) {

			}
		});

	}

}
