/*
 * Shows a grid of specialties from the member_fication endpoint and lets the user pick one, in a
 * mode set by the is_from_register extra. In registration mode a tap posts the choice with the
 * phone number. On success it opens InterestTagSelectActivity, passes the phone and the
 * bound-phone flags forward, and closes. Otherwise the current specialty from the "specialty"
 * extra is highlighted, and tapping a different one returns it to the caller with RESULT_OK.
 */
package com.vallenia.project.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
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

import org.json.JSONException;
import org.json.JSONObject;

public class SpecialtySelectActivity extends BaseActivity {

    /**
     * Sent as the username in submit; read only in registration mode.
     */
    private String phone;
    /**
     * Read only when isfrom_phonebound is set, and forwarded to the next screen.
     */
    private String thirdtype;
    /**
     * Current specialty in edit mode. It stays null in registration mode, so no row is highlighted
     * there.
     */
    private String exist;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_specialty_select;
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        GridView gv = (GridView) findViewById(R.id.gv);
        // The adapter must exist before getTagList's response calls notifyDataSetChanged on it.
        gv.setAdapter(adapter = new GridAdapter());
    }

    private GridAdapter adapter;
    private boolean is_from_register;
    private boolean isfrom_phonebound;

    @Override
    protected void initData() {
        // The extras are read once here; later taps and submit branch on these fields.
        is_from_register = getIntent().getBooleanExtra("is_from_register", false);
        if (is_from_register) {
            phone = getIntent().getStringExtra("phone");
            isfrom_phonebound = getIntent().getBooleanExtra("isfrom_phonebound", false);
            if (isfrom_phonebound) {
                thirdtype = getIntent().getStringExtra("thirdtype");
            }
        } else {
            exist = getIntent().getStringExtra("specialty");
        }
        // The list is fetched once on open; nothing here refreshes it.
        getTagList();
    }

    /**
     * Closes the screen without setting a result. It is public and takes a single View, the form a
     * layout onClick attribute needs.
     */
    public void click(View view) {
        finish();
    }

    @Override
    protected void initAction() {

    }

    /**
     * Grid rows built from the latest response.
     */
    private List<Tag> list = new ArrayList<Tag>();

    private void getTagList() {
        RequestParams params = new RequestParams();
        AsyncHttpClientUtil.post(this, "https://api.app.example/AndroidApi/user.php?m=member_fication", params, new ResponseHandler(this, false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject content) throws JSONException {
                List<InterestTag> interestTags = new Gson().fromJson(content.getJSONArray("data").toString(), new TypeToken<List<InterestTag>>() {
                }.getType());
                // Clearing first keeps the grid to exactly one response's rows.
                list.clear();
                for (InterestTag tag : interestTags) {
                    // Only an exact keyname match is highlighted; for example, exist "Design" with
                    // rows Design and Music marks only Design.
                    if (TextUtils.equals(tag.getKeyname(), exist)) {
                        list.add(new Tag(tag.getKeyname(), true));
                    } else {
                        list.add(new Tag(tag.getKeyname()));
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    private void submit(String specialty) {
        RequestParams params = new RequestParams();
        params.put("username", phone);
        params.put("characte", specialty);
        // Sends the chosen name as characte with a fixed type of 2, next to the phone as the
        // username.
        params.put("type", 2);
        AsyncHttpClientUtil.post(this, "https://api.app.example/AndroidApi/user.php?m=register_characte", params, new ResponseHandler(this, true, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject content) throws JSONException {
                Intent intent = new Intent(SpecialtySelectActivity.this, InterestTagSelectActivity.class);
                intent.putExtra("is_from_register", is_from_register);
                // The bound-phone extras go forward only when set, so the next screen sees the
                // same flags this one received.
                if (isfrom_phonebound) {
                    intent.putExtra("isfrom_phonebound", isfrom_phonebound);
                    intent.putExtra("thirdtype", thirdtype);
                }
                intent.putExtra("phone", phone);
                startActivity(intent);
                // Finishing removes this step from the back stack once the next screen is open.
                finish();
            }
        });
    }

    /**
     * Display row holding a name and a highlight flag; the flag is set only when the row is built,
     * never by taps.
     */
    private class Tag {
        String content;
        boolean select;

        public Tag(String content) {
            this.content = content;
        }

        public Tag(String content, boolean select) {
            this.content = content;
            this.select = select;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }

    private class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public GridAdapter() {
            inflater = LayoutInflater.from(SpecialtySelectActivity.this);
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
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = inflater.inflate(R.layout.griditem_dropdown, null);
                holder.tv = (TextView) convertView.findViewById(R.id.tv);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Final so the click listener captures this position's row.
            final Tag tag = list.get(position);
            holder.tv.setText(tag.getContent());
            holder.tv.setSelected(tag.isSelect());
            holder.tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In registration mode every tap submits at once; no local selection state is
                    // kept.
                    if (is_from_register) {
                        submit(tag.getContent());
                    } else {
                        // Tapping the current specialty is ignored, and the screen stays open.
                        if (TextUtils.equals(exist, tag.getContent())) {
                            return;
                        }
                        // The launching intent is reused as the result, with its "specialty" extra
                        // overwritten by the new choice.
                        Intent intent = getIntent();
                        intent.putExtra("specialty", tag.getContent());
                        setResult(RESULT_OK, intent);
                        finish();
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
