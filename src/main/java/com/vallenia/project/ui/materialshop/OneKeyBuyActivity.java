/*
 * Shows a list of material goods in a RecyclerView under a toolbar titled for one-key purchase.
 * The list object is created once in the constructor and handed to the adapter in initUi. The
 * delayed load in getMaterialGoodList fills that same list, so it only has to notify the adapter.
 * The toolbar back icon finishes the activity, and the menu icon is made visible with a done
 * image.
 */
package com.vallenia.project.ui.materialshop;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.adapter.OneKeyBuyListAdapter;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.bean.MaterialGood;

import java.util.ArrayList;
import java.util.List;

public class OneKeyBuyActivity extends BaseActivity{
	
	private TextView tv_total;
	private RecyclerView rv;
	
	/**
	 * Shared by reference with the adapter; items added here appear only after
	 * notifyDataSetChanged.
	 */
	private List<MaterialGood> list;
	private OneKeyBuyListAdapter adapter;
	
	public OneKeyBuyActivity() {
		list = new ArrayList<MaterialGood>();
	}
	
	@Override
	protected int getContentLayout() {
		return R.layout.activity_one_key_buy;
	}
	
	@Override
	protected void initUi(Bundle savedInstanceState) {
		tv_total = (TextView) findViewById(R.id.tv_total);
		rv = (RecyclerView) findViewById(R.id.rv);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setSmoothScrollbarEnabled(true);
		rv.setLayoutManager(layoutManager);
		rv.setHasFixedSize(true);
		rv.setNestedScrollingEnabled(false);
		adapter = new OneKeyBuyListAdapter(this, list);
		rv.setAdapter(adapter);
	}

	@Override
	protected void initData() {
		getMaterialGoodList();
	}
	
	@Override
	protected void initToolbar() {
		tv_toolbar_tile.setText("一键购齐画材");
		iv_toolbar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iv_toolbar_menu.setVisibility(View.VISIBLE);
		iv_toolbar_menu.setImageResource(R.mipmap.ic_done_black_24dp);
	}
	
	@Override
	protected void initAction() {
		
	}
	
	/** 获取画材列表 **/
	private void getMaterialGoodList() {
		showLoadingIndicator("获取商品中...");
		// The Handler is created on the calling thread, here the UI thread, so run() executes
		// there one second later; it uses adapter, which initUi must already have set.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				List<MaterialGood> goodList = new ArrayList<MaterialGood>();
				goodList.add(new MaterialGood());
				goodList.add(new MaterialGood());
				goodList.add(new MaterialGood());
				goodList.add(new MaterialGood());
				goodList.add(new MaterialGood());
				goodList.add(new MaterialGood());
				goodList.add(new MaterialGood());
				goodList.add(new MaterialGood());
				goodList.add(new MaterialGood());
				goodList.add(new MaterialGood());
				// Appends rather than replaces, so each call adds ten more entries to what is
				// shown.
				list.addAll(goodList);
				adapter.notifyDataSetChanged();
				dismissLoadingIndicator();
			}
		}, 1000);
	}
	
	public void click(View v) {
		v.getId();
	}

}
