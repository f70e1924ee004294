/*
 * Shows a grid of tag names loaded from the member_fication endpoint and opens
 * ContactsSpecialtyActivity with the tapped tag's keyname as the "name" extra. initUi builds the
 * grid adapter and finds ll_content; the response callback later fills the shared list, makes
 * ll_content visible and refreshes the grid. The back and cancel views both just close the screen.
 */
package com.vallenia.project.testcategory.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.bean.InterestTag;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ResponseHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更多分类
 */
public class ContactsClassificationActivity extends BaseActivity {
    /**
     * Shared with GridAdapter, which reads it for count, items and names; it is replaced as a
     * whole on each successful load.
     */
    private List<InterestTag> list = new ArrayList<>();
    private GridAdapter adapter;
    private LinearLayout ll_content;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_contacts_classification;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        GridView gv  = (GridView) findViewById(R.id.gv);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        adapter = new GridAdapter();
        gv.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // The response callback touches adapter and ll_content, so both must already be set by
        // initUi when a reply arrives.
        getTagList();
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initAction() {

    }

    /**
     * Both the back icon and the cancel label end the activity; other ids are ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_cancle:
                finish();
                break;
        }
    }

    private void getTagList() {
        String url = "https://api.service.example/AndroidApi/user.php?m=member_fication";
        RequestParams params = new RequestParams();
        ResponseHandler rh = new ResponseHandler(this, true, "正在获取列表中...") {

            @Override
            protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                // The content container is shown only once data has arrived successfully.
                ll_content.setVisibility(View.VISIBLE);
                JSONArray jsonArray = response.getJSONArray("data");
                Gson gson = new Gson();
                List<InterestTag> listTmp = gson.fromJson(jsonArray.toString(),
                        new TypeToken<List<InterestTag>>() {
                        }.getType());
                // Clearing before addAll replaces the old tags instead of appending duplicates
                // when the list is reloaded.
                list.clear();
                list.addAll(listTmp);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        };
        AsyncHttpClientUtil.post(this, url, params, rh);
    }

    private class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater = LayoutInflater.from(ContactsClassificationActivity.this);

        public GridAdapter() {

        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across reloads that change the
            // order.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            // Standard view reuse: a new row inflates the layout and stores its Holder in the tag,
            // and a reused row takes its Holder back from the tag.
            if (convertView == null) {
                holder = new Holder();
                convertView = inflater.inflate(R.layout.adapter_contact_classification, null);
                holder.tv = (TextView) convertView.findViewById(R.id.tv);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            final String keyname = list.get(position).getKeyname();
            holder.tv.setText(keyname);
            // The listener is set again on each call so it captures this position's keyname rather
            // than the one the recycled view showed before.
            holder.tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ContactsClassificationActivity.this, ContactsSpecialtyActivity.class);
                    intent.putExtra("name", keyname);
                    startActivity(intent);
                }
            });

            return convertView;
        }

        class Holder {
            TextView tv;
        }
    }

}
