/*
 * Lets a logged-in user pick at most two service types from a list fetched from the server and
 * returns the picks to the caller. Names passed in the "tag" extra as a comma-separated string
 * seed the selects list. Each fetch rebuilds list from the server response, marks rows whose
 * keyname matches a seeded name and copies the server keyid onto that seeded entry. The grid
 * adapter renders list and moves entries into and out of selects on tap. The toolbar check button
 * returns selects as the "tag" extra with RESULT_OK.
 */
package com.vallenia.project.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.base.NeedLoginActivity;
import com.vallenia.project.bean.ServerType;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ResponseHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerTypeSelectActivity extends NeedLoginActivity {

    /**
     * Spinner shown for the first load and for pull-to-refresh; each request clears it in its
     * onFinish.
     */
    private SwipeRefreshLayout srl;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_interest_tag_select;
    }

    @Override
    protected void initToolbar() {
        iv_toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServerTypeSelectActivity.this.finish();
            }
        });
        tv_toolbar_tile.setText("选择服务类型");
        iv_toolbar_menu.setVisibility(View.VISIBLE);
        iv_toolbar_menu.setImageResource(R.mipmap.ic_done_black_24dp);
        iv_toolbar_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        srl = (SwipeRefreshLayout) findViewById(R.id.srl);
        srl.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        GridView gv = (GridView) findViewById(R.id.gv);
        // The adapter reads list, so it must exist before getTagList's response calls
        // notifyDataSetChanged on it.
        gv.setAdapter(adapter = new GridAdapter());
    }

    private GridAdapter adapter;

    @Override
    protected void initData() {
        // Example: "A,B" seeds two ServerType entries with an empty keyid and select false; "A"
        // seeds one; a null or empty extra leaves selects empty.
        String tag = getIntent().getStringExtra("tag");
        if (!TextUtils.isEmpty(tag)) {
            if (tag.contains(",")) {
                String[] names = tag.split(",");
                for (String name : names) {
                    selects.add(new ServerType(name,"",false));
                }
            } else {
                selects.add(new ServerType(tag,"",false));
            }

        }
        // Posting runs this block after the current UI pass, once srl is attached, so the spinner
        // and the first request start together.
        srl.post(new Runnable() {
            @Override
            public void run() {
                srl.setRefreshing(true);
                getTagList();
            }
        });
    }

    @Override
    protected void initAction() {
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getTagList();
            }
        });
    }


    /**
     * Picks returned by submit: the seeded entries from the intent plus rows added by taps. The
     * tap handler refuses new picks once this holds two or more, and seeded entries count toward
     * that.
     */
    private List<ServerType> selects = new ArrayList<ServerType>();
    private void submit() {
        // An empty selection is rejected with a toast, and the screen stays open.
        if (selects.size() == 0) {
            showShortToast("请选择服务类型");
            return;
        }
        Intent intent = getIntent();
        // selects is an ArrayList, so the cast to Serializable holds.
        intent.putExtra("tag", (Serializable) selects);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Rows shown in the grid, replaced by each successful fetch.
     */
    private ArrayList<ServerType> list = new ArrayList<>();

    private void getTagList() {
        RequestParams params = new RequestParams();
        // No parameters are sent; the response's "data" array is parsed into ServerType objects.
        AsyncHttpClientUtil.post(this, "https://api.app.example/AndroidApi/user.php?m=authen_class", params, new ResponseHandler(this, false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject content) throws JSONException {
                List<ServerType> serverTypes = new Gson().fromJson(content.getJSONArray("data").toString(), new TypeToken<List<ServerType>>() {
                }.getType());
                // Clearing before refilling keeps a refresh from duplicating rows.
                list.clear();
                for (ServerType tag : serverTypes) {
                    boolean select = false;
                    for (ServerType selected : selects) {
                        // Seeded entries only have a name, so a match by keyname copies the server
                        // keyid onto them and submit returns ids as well. Example: seed "A" has
                        // keyid "", the server returns A with keyid 5, so the seed's keyid becomes
                        // 5 and A's new row is built already selected.
                        if (TextUtils.equals(tag.getKeyname(),selected.getKeyname())) {
                            selected.setKeyid(tag.getKeyid());
                            select = true;
                            break;
                        }
                    }
                    // A new object is added here, so a seeded entry in selects and its row in list
                    // are separate instances.
                    list.add(new ServerType(tag.getKeyname(),tag.getKeyid(),select));
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs when the request ends, so the spinner stops whether parsing succeeded or
                // not.
                srl.setRefreshing(false);
            }
        });
    }

    private class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public GridAdapter() {
            inflater = LayoutInflater.from(ServerTypeSelectActivity.this);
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Final so the click listener below can reach the recycled row's TextView.
            final Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = inflater.inflate(R.layout.griditem_dropdown, null);
                holder.tv = (TextView) convertView.findViewById(R.id.tv);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            final ServerType tag = list.get(position);
            holder.tv.setText(tag.getKeyname());
            holder.tv.setSelected(tag.isSelect());
            // The listener is replaced on every bind because rows are recycled, so it always acts
            // on the tag at this position.
            holder.tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap passes if the tag is already selected (a deselect) or fewer than two
                    // picks are held. Example: with two picks, tapping a third unselected row
                    // shows the toast; tapping one of the two deselects it.
                    if (!(!tag.isSelect() && selects.size() >= 2)) {
                        // The view state and the model flag are flipped together so a later rebind
                        // shows the same state.
                        holder.tv.setSelected(!holder.tv.isSelected());
                        tag.setSelect(!tag.isSelect());
                        if (tag.isSelect()) {
                            // The contains checks keep an entry from being added twice or removed
                            // when absent.
                            if (!selects.contains(tag)) {
                                selects.add(tag);
                            }
                        } else {
                            if (selects.contains(tag)) {
                                selects.remove(tag);
                            }
                        }
                    } else {
                        showShortToast("最多选择2个");
                    }
                }
            });
            return convertView;
        }

        class Holder {
            TextView tv;
        }
    }
}
