/*
 * Renders a drawing's basic info: intro text framed by tinted quote icons, category, steps, hours,
 * difficulty, a tag grid and a line of nonzero counts. The view stays hidden until setData fills
 * it from a DrawDetail. Grid cells come from GridAdapter and read the shared themeColor field.
 * setColor updates that field and refreshes the adapter, so it works before or after setData.
 * Tapping a tag opens HighLightDrawListActivity with that tag's id and name.
 */
package com.vallenia.project.widget.draw;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.DrawDetail;
import com.vallenia.project.bean.DrawTag;
import com.vallenia.project.ui.highlight.HighLightDrawListActivity;

import java.util.List;

public class DrawBasicInfoView extends FrameLayout {
	
	/**
	 * -1 means no theme color, so cells keep the layout's background. -1 is also the int for
	 * opaque white (0xFFFFFFFF), so passing white to setColor acts as if it was never called.
	 */
	private int themeColor = -1;
	
	private TextView tv_intro,tv_category,tv_step,
					 tv_time,tv_num;
	
	private ImageView iv_intro_head,iv_intro_tail;

	
	private RatingBar rb;
	
	private GridView gv_label;
	
	private GridAdapter labelAdapter;
	
	public DrawBasicInfoView(Context context, AttributeSet attrs){
		super(context,attrs);
		init(context);
	}
	
	private void init(Context context){
		LayoutInflater.from(context).inflate(R.layout.layout_draw_baisc_info, this);
		tv_intro = (TextView) findViewById(R.id.tv_intro);
		iv_intro_head = (ImageView) findViewById(R.id.iv_intro_head);
		iv_intro_tail = (ImageView) findViewById(R.id.iv_intro_tail);
		tv_category = (TextView) findViewById(R.id.tv_category);
		tv_step = (TextView) findViewById(R.id.tv_step);
		tv_time = (TextView) findViewById(R.id.tv_time);
		rb = (RatingBar) findViewById(R.id.rb);
		gv_label = (GridView) findViewById(R.id.gv_label);
		tv_num = (TextView) findViewById(R.id.tv_num);
		setVisibility(View.GONE);
	}
	
	/**
	 * Wrapping and then mutating gives this drawable its own state, so the tint does not reach
	 * other users of the same resource drawable.
	 */
	private Drawable tintDrawable(Drawable drawable, int color){
		Drawable wrap = DrawableCompat.wrap(drawable);
		wrap.mutate();
		DrawableCompat.setTintList(wrap, ColorStateList.valueOf(color));
		return wrap;
	}
	
	/**
	 * Removes every space, newline, <br> and <br/>. Spaces are removed first, so "<br />" turns
	 * into "<br/>" and is then removed. For example, "a b<br />c" becomes "abc".
	 */
	private String formatStr(String text) {
		return text.replace(" ", "").replace("\n", "").replace("<br>", "").replace("<br/>", "");
	}
	
	public void setData(final DrawDetail detail) {
		
		if (detail == null) return;
		
		//简介
		if(TextUtils.isEmpty(detail.getIntroduce())){
			// The quote icons are tinted only in the other branch; here only the text is hidden.
			tv_intro.setVisibility(View.GONE);
		}else{
			tv_intro.setVisibility(View.VISIBLE);
			tv_intro.setText(formatStr(detail.getIntroduce()));
			iv_intro_head.setImageDrawable(tintDrawable(
					getResources().getDrawable(R.mipmap.ic_quote_up_black_18dp),
					getResources().getColor(R.color.textColorSecondary)));
			iv_intro_tail.setImageDrawable(tintDrawable(
					getResources().getDrawable(R.mipmap.ic_quote_down_black_18dp), 
					getResources().getColor(R.color.textColorSecondary)));
		}
		//分类
		tv_category.setText(detail.getFication());
		//步骤
		tv_step.setText(TextUtils.concat(detail.getSteps(),"步"));
		//历时
		tv_time.setText(TextUtils.concat(detail.getConsume(),"小时"));
		//难易
		if(!TextUtils.isEmpty(detail.getDifficulty())){
			// Only empty or null text is skipped; any other non-numeric text makes
			// Float.parseFloat throw NumberFormatException.
			rb.setRating(Float.parseFloat(detail.getDifficulty()));
		}
		//标签
		if (detail.getTags().size() > 0) {
			labelAdapter = new GridAdapter(detail.getTags());
			gv_label.setAdapter(labelAdapter);
			gv_label.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(getContext(), HighLightDrawListActivity.class);
					intent.putExtra("id", detail.getTags().get(position).getId());
					intent.putExtra("name", detail.getTags().get(position).getName());
					getContext().startActivity(intent);
				}
			});
		}

		//点赞 浏览量
		StringBuilder sb = new StringBuilder();
		// Each nonzero count is followed by " / ". The views count comes last and has no
		// separator, so the text ends in a space only when views was skipped.
		if(!TextUtils.isEmpty(detail.getCopys()) && !TextUtils.equals(detail.getCopys(), "0")){
			sb.append(detail.getCopys());
			sb.append(" 临摹").append(" / ");
		}
		if(!TextUtils.isEmpty(detail.getCollection()) && !TextUtils.equals(detail.getCollection(), "0")){
			sb.append(detail.getCollection());
			sb.append(" 收藏").append(" / ");
		}
		if(!TextUtils.isEmpty(detail.getZambia()) && !TextUtils.equals(detail.getZambia(),"0")){
			sb.append(detail.getZambia());
			sb.append(" 赞").append(" / ");
		}
		if(!TextUtils.isEmpty(detail.getExamine()) && !TextUtils.equals(detail.getExamine(), "0")){
			sb.append(detail.getExamine());
			sb.append(" 浏览");
		}
		if(sb.length() == 0 || sb.length() <= 2){
			tv_num.setText("");
		}else{
			// A trailing space means the text ends in " / ". delete(len-3, len-1) drops " /" and
			// keeps the last space, so "5 临摹 / " (7 chars) becomes "5 临摹 ".
			if(sb.charAt(sb.length() - 1) == ' '){
				sb.delete(sb.length() - 3, sb.length() - 1);
			}
			tv_num.setText(sb.toString());
		}
		setVisibility(View.VISIBLE);
	}
	
	/**
	 * If setData has not built an adapter yet, the stored color is used once it does.
	 */
	public void setColor(int themeColor){
		this.themeColor = themeColor;
		if(labelAdapter != null){
			labelAdapter.notifyDataSetChanged();
		}
	}
	
	private class GridAdapter extends BaseAdapter{
		
		private List<DrawTag> labels;
		private LayoutInflater inflater;	
			
		public GridAdapter(List<DrawTag> labels) {
			this.labels = labels;
			inflater = LayoutInflater.from(getContext());
		}
	
		@Override
		public int getCount() {
			return labels.size();
		}

		@Override
		public Object getItem(int position) {
			return labels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// A new cell inflates the item layout and keeps its TextView in a Holder tag. A
			// recycled cell reads the Holder back instead.
			if(convertView==null){
				holder = new Holder();
				convertView = inflater.inflate(R.layout.griditem_draw_label,null);
				holder.tv = (TextView) convertView.findViewById(R.id.tv);
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
			holder.tv.setText(labels.get(position).getName());
			// With no theme color the background is left alone, so a recycled cell keeps its old
			// background.
			if(themeColor != -1){
				holder.tv.setBackgroundColor(themeColor);
			}
			return convertView;
		}
		
		class Holder{
			TextView tv;	
		}
			
	}
}
