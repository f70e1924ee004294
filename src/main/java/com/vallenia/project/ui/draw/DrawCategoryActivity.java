/*
 * Category picker: it loads painting categories from the server into a grid of image tiles and
 * returns the chosen one to the caller as the "category" extra with RESULT_OK. The list field is
 * the data source shared by the request callback and the adapter. Each successful load replaces
 * its contents and then notifies the adapter. The toolbar menu button returns an empty
 * DrawCategory instead, and the item and toolbar exits finish with the same slide-out animation.
 */
package com.vallenia.project.ui.draw;

import android.app.Activity;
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
import com.vallenia.project.bean.DrawCategory;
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

public class DrawCategoryActivity extends BaseActivity {
    private SwipeRefreshLayout srl;
    private GridView gv;

    /**
     * Backing list that GridAdapter reads by position; it is refilled in place rather than
     * reassigned, so the adapter keeps seeing the same instance.
     */
    private List<DrawCategory> list = new ArrayList<>();//列表数据
    private GridAdapter adapter;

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
        // Posting defers the first load until the layout has run, so the refresh spinner set here
        // is actually shown.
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
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The launching intent is reused as the result, so its original extras travel back
                // along with the chosen category.
                Intent intent = getIntent();
                // The position indexes list directly, which matches the grid because getItem reads
                // the same list.
                intent.putExtra("category", list.get(i));
                setResult(Activity.RESULT_OK, intent);
                finish();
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
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.anim_in_from_left, R.anim.anim_out_to_right);
            }
        });
        iv_toolbar_menu.setVisibility(View.VISIBLE);
        iv_toolbar_menu.setImageResource(R.mipmap.ic_done_all_black_24dp);
        iv_toolbar_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //不显示分类
                DrawCategory category = new DrawCategory();
                // The caller receives a DrawCategory with default field values rather than one
                // from the server list.
                Intent intent = getIntent();
                intent.putExtra("category", category);
                setResult(Activity.RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.anim_in_from_left, R.anim.anim_out_to_right);
            }
        });
        tv_toolbar_tile.setText("选择分类");
    }

    /**
     * 获取画作分类列表
     */
    private void getCategoryList() {
        // No parameters are sent and no page is requested; the whole category set comes back in
        // one response.
        AsyncHttpClientUtil.post(DrawCategoryActivity.this, "https://api.paintapp.example/AndroidApi/painting.php?m=label", new RequestParams(), new ResponseHandler(DrawCategoryActivity.this, false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject rootObj) throws JSONException {
                JSONArray jsonArray = rootObj.getJSONArray("data");
                List<DrawCategory> l = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<DrawCategory>>() {
                }.getType());

                // Cleared only after parsing succeeds, so a failed refresh keeps the previously
                // shown categories.
                list.clear();
                list.addAll(l);

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success and failure alike, so the spinner stops either way.
                srl.setRefreshing(false);
            }
        });
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_draw_category;
    }

    /**
     * Inner class that reads the enclosing activity's list directly and holds no copy of the data.
     */
    class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;
        /**
         * Size suffix appended to each thumb URL; it is computed lazily on first use and then
         * reused for every cell.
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
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        private String getImageSuffix() {
            // Because the result is cached per adapter, a later change in screen width does not
            // change the suffix.
            if (TextUtils.isEmpty(image_url_suffix)) {
                // Example: if dp2px(context, 120) returns 360 and getImageWidth returns 504, the
                // suffix ends in "360h_504w.png" after the fixed prefix.
                image_url_suffix = TextUtils.concat(
                        "@1e_1c_0o_0l_",
                        String.valueOf(DensityUtil.dp2px(context, 120)),
                        "h_",
                        String.valueOf(getImageWidth()),
                        "w.png"
                ).toString();
            }
            return image_url_suffix;
        }

        private int getImageWidth() {
            // Half of the screen width after subtracting 24 dp; with a 1080 px screen and 24 dp
            // converting to 72 px, this gives (1080 - 72) / 2 = 504 px.
            return (GlobalInfoManager.getScreenWidth(context) - DensityUtil.dp2px(context, 24)) / 2;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Holder holder;
            // A fresh row view and Holder are created only when the grid offers no recycled view;
            // recycled views carry their Holder as the tag.
            if (view == null) {
                holder = new Holder();
                view = inflater.inflate(R.layout.griditem_draw_category, null);
                holder.iv_bg = (ImageView) view.findViewById(R.id.iv_bg);
                holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
                holder.tv_content_eng = (TextView) view.findViewById(R.id.tv_content_eng);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }
            DrawCategory category = (DrawCategory) getItem(i);
            // The suffix is concatenated straight onto the thumb string with no separator.
            String url = TextUtils.concat(category.getThumb(), getImageSuffix()).toString();
            ImageLoadUtil.setImageWithWhiteBg(url, holder.iv_bg);
            holder.tv_content.setText(category.getKeyname());
            holder.tv_content_eng.setText(category.getKeynameen());

            return view;
        }

        class Holder {
            ImageView iv_bg;
            TextView tv_content;
            TextView tv_content_eng;
        }
    }
}
