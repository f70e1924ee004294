/*
 * Lets the user pick a category from a grid and returns it to the caller. The categories are
 * fetched by POST into the activity's list, which GridAdapter reads directly. A refresh therefore
 * replaces the list contents in place and then notifies the adapter. Tapping a cell finishes with
 * RESULT_OK and the chosen OpusCategory as the "category" extra, while the toolbar menu button
 * returns a freshly constructed OpusCategory. Every exit plays the same slide animation. Loading
 * starts with the swipe-refresh spinner shown and stops it when the request finishes.
 */
package com.vallenia.project.ui.opus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.bean.OpusCategory;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.util.ResponseHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpusCategoryActivity extends BaseActivity {

    /**
     * This list is shared with GridAdapter, which reads it for counts, items and clicks. It is
     * only cleared and refilled, never replaced, so the adapter always reads the current object.
     */
    private List<OpusCategory> list = new ArrayList<>();
    private GridAdapter adapter;

    private SwipeRefreshLayout srl;
    private GridView gv;

    @Override
    protected void initUi(Bundle savedInstanceState) {
        srl = (SwipeRefreshLayout) findViewById(R.id.srl);
        srl.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        gv = (GridView) findViewById(R.id.gv);
        adapter = new GridAdapter(this);
        gv.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // Posting delays showing the spinner and sending the first request until the refresh
        // layout is attached, since setRefreshing called earlier may not show the spinner.
        srl.post(new Runnable() {
            @Override
            public void run() {
                srl.setRefreshing(true);
                getCategoryList();
            }
        });
    }

    @Override
    protected void initAction() {
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = getIntent();
                // position indexes list directly, the same way getItem in GridAdapter does.
                intent.putExtra("category", list.get(position));
                setResult(RESULT_OK, intent);
                finish();
                // This is called right after finish so that the closing transition uses these
                // animations.
                overridePendingTransition(R.anim.anim_in_from_left, R.anim.anim_out_to_right);
            }
        });

        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getCategoryList();
            }
        });
    }

    @Override
    protected void initToolbar() {
        iv_toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.anim_in_from_left, R.anim.anim_out_to_right);
            }
        });

        iv_toolbar_menu.setVisibility(View.VISIBLE);
        iv_toolbar_menu.setImageResource(R.mipmap.ic_done_all_black_24dp);
        iv_toolbar_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result carries a new OpusCategory with nothing set on it here, unlike the
                // item taken from the grid.
                OpusCategory category = new OpusCategory();
                Intent intent = getIntent();
                intent.putExtra("category", category);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.anim_in_from_left, R.anim.anim_out_to_right);
            }
        });

        tv_toolbar_tile.setText("选择分类");
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_draw_category;
    }

    private void getCategoryList() {
        RequestParams params = new RequestParams();


        // The request sends no parameters, and the reply's data array is parsed by Gson into
        // OpusCategory objects.
        AsyncHttpClientUtil.post(this, "https://api.paintapp.example/AndroidApi/user.php?m=authen_class", params, new ResponseHandler(this, false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                JSONArray data = response.getJSONArray("data");
                Gson gson = new Gson();
                List<OpusCategory> list = gson.fromJson(data.toString(), new TypeToken<List<OpusCategory>>() {
                }.getType());


                // Clearing and then adding keeps the same list object, so notifyDataSetChanged
                // shows the new items. A failed request never reaches this point, so the old items
                // stay.
                OpusCategoryActivity.this.list.clear();
                OpusCategoryActivity.this.list.addAll(list);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // This stops the spinner started in initData or by a pull-to-refresh once the
                // request ends.
                srl.setRefreshing(false);
            }
        });
    }

    class GridAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;

        /**
         * The URL suffix is built on first use and then reused for every cell.
         */
        private String image_url_suffix;

        public GridAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        /**
         * The suffix is built once from fixed tokens appended as they stand, plus the 120 dp
         * height in pixels and the width from getImageWidth. Later calls return the cached string.
         */
        private String getImageSuffix() {
            if (TextUtils.isEmpty(image_url_suffix)) {
                StringBuilder sb = new StringBuilder();
                sb.append("@");
                sb.append("1e");
                sb.append("_");
                sb.append("1c");
                sb.append("_");
                sb.append("0o");
                sb.append("_");
                sb.append("0l");
                sb.append("_");
                sb.append(String.valueOf(DensityUtil.dp2px(context, 120)));                            //限定高
                sb.append("h");
                sb.append("_");
                sb.append(String.valueOf(getImageWidth()));                      //限定宽
                sb.append("w");
                sb.append(".png");
                image_url_suffix = sb.toString();
            }
            return image_url_suffix;
        }

        private int getImageWidth() {
            // Takes half of what is left of the screen width after 24 dp is subtracted. For
            // example, a 1080 px screen at density 3 gives (1080 - 72) / 2 = 504.
            return (GlobalInfoManager.getScreenWidth(context) - DensityUtil.dp2px(context,24)) / 2;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            // A new row is inflated and its views are looked up only when there is no recycled
            // view. A recycled view already carries its Holder as a tag.
            if (convertView == null) {
                holder = new Holder();
                convertView = inflater.inflate(R.layout.griditem_draw_category, null);

                holder.iv_bg = (ImageView) convertView.findViewById(R.id.iv_bg);
                holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                holder.tv_content_eng = (TextView) convertView.findViewById(R.id.tv_content_eng);

                convertView.setTag(holder);
            } else {
                holder = (OpusCategoryActivity.GridAdapter.Holder) convertView.getTag();
            }

            OpusCategory item = (OpusCategory) getItem(position);
            // The image URL is the item's images value with the cached suffix appended.
            ImageLoadUtil.setImageWithWhiteBg(new StringBuilder().append(item.getImages()).append(getImageSuffix()).toString(), holder.iv_bg);
            holder.tv_content.setText(item.getKeyname());
            holder.tv_content_eng.setText(item.getKeynameen());
            return convertView;
        }

        class Holder {
            ImageView iv_bg;
            TextView tv_content;
            TextView tv_content_eng;
        }
    }
}
