/*
 * Shows one painting (thumbnail, title in 《》, intro) above a list of the user's folders, and lets
 * the user put the painting into a folder or take it out. The painting's id, thumbnail, title and
 * intro come from Intent extras in initData, which then loads the folder list with getHuagaList.
 * The activity and GridAdapter share one list object, which is refilled in place so the adapter
 * always reads current data. Tapping the create button opens NewOrEditHuagaActivity. A successful
 * result reloads the list, marks the returned folder as holding this painting and reports it with
 * addIntoHuaga.
 */
package com.vallenia.project.testdrawdetails;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.bean.Huaga;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.ui.huaga.NewOrEditHuagaActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.widget.scale.ScaleTouchListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddIntoHuagaActivity2 extends BaseActivity {
    private ImageView iv_draw;
    private TextView tv_draw_title;
    private TextView tv_draw_intro;
    private RecyclerView rv;
    private TextView tv_create_huaga;
    /**
     * Passed by reference to GridAdapter, so it is cleared and refilled rather than reassigned; a
     * new list here would leave the adapter showing the old one.
     */
    private List<Huaga> list = new ArrayList<>();
    private GridAdapter rvAdapter;
    private String drawId;
    /**
     * Used as the row thumbnail of a folder once the painting is added to it, replacing that
     * folder's own thumbnail on screen.
     */
    private String drawThumb;
    /**
     * Matched in onActivityResult to tell the create-folder result apart from other results.
     */
    private final int REQUEST_NEW_HUAGA = 99;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_add_intro_huaga2;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        iv_draw = findViewById(R.id.iv_draw);
        tv_draw_title = findViewById(R.id.tv_draw_title);
        tv_draw_intro = findViewById(R.id.tv_draw_intro);
        rv = findViewById(R.id.rv);
        tv_create_huaga = findViewById(R.id.tv_create_huaga);

        rvAdapter = new GridAdapter(list);

        // Turning vertical scrolling off stops the RecyclerView from scrolling by itself, so
        // vertical drags are left to the view that contains it.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AddIntoHuagaActivity2.this, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        rv.setLayoutManager(linearLayoutManager);
        rv.setAdapter(rvAdapter);
    }

    @Override
    protected void initData() {
        // The extra key is read as "darwId", so the caller must use that exact spelling; a missing
        // or empty id closes the screen before any view is filled or request made.
        String id = getIntent().getStringExtra("darwId");
        this.drawId = id;

        if (TextUtils.isEmpty(id)) {
            finish();
            return;
        }

        String thumb = getIntent().getStringExtra("drawThumb");
        this.drawThumb = thumb;
        String title = getIntent().getStringExtra("drawTitle");
        String intro = getIntent().getStringExtra("drawIntro");

        ImageLoadUtil.setImageWithWhiteBg(thumb, iv_draw);
        tv_draw_title.setText(TextUtils.concat("《", title, "》"));
        tv_draw_intro.setText(intro);

        // Null means no folder is new, so onFinish only refreshes the list and does not add the
        // painting anywhere.
        getHuagaList(null);
    }

    @Override
    protected void initAction() {
        tv_create_huaga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddIntoHuagaActivity2.this, NewOrEditHuagaActivity.class);
                startActivityForResult(intent, REQUEST_NEW_HUAGA);
            }
        });
    }

    @Override
    protected void initToolbar() {
        tv_toolbar_tile.setText("加入画夹");

        iv_toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK from the create screen reloads; a cancelled create leaves the list
        // unchanged.
        if (requestCode == REQUEST_NEW_HUAGA && resultCode == RESULT_OK) {
            // The id of the folder just created is carried through the reload so onFinish can find
            // that folder's row once the new list arrives.
            String newAddHuagaId = data.getStringExtra("id");
            getHuagaList(newAddHuagaId);
        }
    }

    /**
     * 获取画夹列表
     */
    private void getHuagaList(final String newAddHuagaId) {
        if (TextUtils.isEmpty(drawId)) {
            return;
        }

        // A logged-in user with a non-empty user id is required; without one the method returns
        // silently and the list stays empty.
        if (GlobalInfoManager.getUserInfo(this) == null || TextUtils.isEmpty(GlobalInfoManager.getUserInfo(this).getUserid())) {
            return;
        }

        RequestParams params = new RequestParams();
        params.put("userid", GlobalInfoManager.getUserInfo(this).getUserid());
        params.put("paintid", drawId);
        final String url = "https://api.drawing-app.example/AndroidApi/favorites.php?m=favorites_list";
        AsyncHttpClientUtil.post(this, url, params, new ResponseHandler(this, true, "获取中...") {
            @Override
            protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                // An empty "data" value keeps the current list. Any value that is not a JSON array
                // makes getJSONArray throw the declared JSONException.
                String data = String.valueOf(response.get("data"));
                if (TextUtils.isEmpty(data)) {
                    return;
                }

                JSONArray array = response.getJSONArray("data");
                Gson gson = new Gson();
                Type listType = new TypeToken<List<Huaga>>(){}.getType();
                List<Huaga> huagas = gson.fromJson(array.toString(), listType);

                // The list is cleared and refilled in place instead of replaced, because the
                // adapter holds this same list object.
                list.clear();
                list.addAll(huagas);
                rvAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                super.onFinish();

                // Searches whatever the list holds when the request finishes, by comparing folder
                // ids as strings; if no folder matches, nothing is marked or sent.
                if (!TextUtils.isEmpty(newAddHuagaId)) {
                    int position = -1;
                    for (int i = 0; i < list.size(); i++) {
                        Huaga huaga = list.get(i);
                        if (TextUtils.equals(huaga.getId(), newAddHuagaId)) {
                            position = i;
                            break;
                        }
                    }

                    if (position == -1) {
                        return;
                    }

                    if (position >= list.size()) {
                        return;
                    }


                    // Updates the new folder locally before any server reply: its thumbnail
                    // becomes this painting's, its count becomes "1" and it is flagged as a
                    // favourite, so the row shows the painting as added at once.
                    Huaga huaga = list.get(position);
                    huaga.setThumb(drawThumb);
                    huaga.setNumber("1");
                    huaga.setIsfavorites(true);
                    rvAdapter.notifyDataSetChanged();

                    // Passes the index found in the reloaded list, which addIntoHuaga uses to read
                    // the folder id back from the same list.
                    addIntoHuaga(position);
                }
            }
        });
    }

    /**
     * 添加to画夹
     */
    private void addIntoHuaga(int position) {
        // Sends the folder id at this index and the painting id. The reply body is ignored, and
        // the request carries no add-or-remove flag.
        if (TextUtils.isEmpty(drawId)) {
            return;
        }

        RequestParams params = new RequestParams();
        params.put("id", list.get(position).getId());
        params.put("paintid", drawId);
        final String url = "https://api.drawing-app.example/AndroidApi/favorites.php?m=favorites_count_add";

        // The token header is added only here; the list request in getHuagaList does not call
        // this.
        AsyncHttpClientUtil.addAndroidTokenToHeader(this);
        AsyncHttpClientUtil.post(this, url, params, new ResponseHandler(this, false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject response) throws JSONException {
            }
        });
    }

    /**
     * Binds each folder to a row. Image sizes and the URL suffix are computed on first use and
     * cached, with 0 or empty marking "not computed yet".
     */
    class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<Huaga> huagas;
        private int imageWidth;
        private int imageHeight;
        private String image_url_suffix;

        GridAdapter(List<Huaga> huagas) {
            this.huagas = huagas;
        }

        /**
         * Two columns across the screen less 36dp of spacing; for example a 1080px screen at
         * density 3 gives (1080 - 108) / 2 = 486px.
         */
        private int getImageWidth() {
            if (imageWidth == 0) {
                imageWidth = (GlobalInfoManager.getScreenWidth(AddIntoHuagaActivity2.this) - DensityUtil.dp2px(AddIntoHuagaActivity2.this, 36)) / 2;
            }
            return imageWidth;
        }

        private int getImageHeight() {
            if (imageHeight == 0) {
                imageHeight = DensityUtil.dp2px(AddIntoHuagaActivity2.this, 120);
            }
            return imageHeight;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(AddIntoHuagaActivity2.this).inflate(R.layout.adapter_addinto_huaga, parent, false);
            return new ItemHolder(view);
        }

        private String getImageSuffix() {
            if (TextUtils.isEmpty(image_url_suffix)) {
                image_url_suffix = TextUtils.concat("@1e_1c_0o_0l_", String.valueOf(getImageHeight()) ,"h_", String.valueOf(getImageWidth()), "w.png").toString();
            }
            return image_url_suffix;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final ItemHolder itemHolder = (ItemHolder) holder;

            final Huaga hg = huagas.get(position);

            // The suffix is appended directly to the folder's thumb URL, so thumb must be a bare
            // URL that can take it.
            String url = TextUtils.concat(hg.getThumb(), getImageSuffix()).toString();
            ImageLoadUtil.setImageWithWhiteBg(url, itemHolder.iv);

            itemHolder.tv_title.setText(TextUtils.concat("《", hg.getName(), "》"));
            // The initial bind shows the raw number, while a tap below rewrites it as "共N篇".
            itemHolder.tv_draw_num.setText(hg.getNumber());

            if (hg.isfavorites()) {
                itemHolder.iv_add_or_cancel.setImageResource(R.mipmap.ic_huaga_select);
            } else {
                itemHolder.iv_add_or_cancel.setImageResource(R.mipmap.ic_huaga_add);
            }

            // The tap edits the bound Huaga and this holder's views directly, without
            // notifyDataSetChanged, so only this row redraws.
            itemHolder.iv_add_or_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hg.isfavorites()) {
                        hg.setIsfavorites(false);
                        // The number must be a decimal integer string, or parseInt throws
                        // NumberFormatException; for example "2" becomes "1" on removal and "3" on
                        // adding.
                        hg.setNumber(String.valueOf(Integer.parseInt(hg.getNumber()) - 1));
                        ImageLoadUtil.setAddIntroHuagaImage(hg.getThumb(), itemHolder.iv);
                        itemHolder.iv_add_or_cancel.setImageResource(R.mipmap.ic_huaga_add);
                    } else {
                        hg.setIsfavorites(true);
                        hg.setNumber(String.valueOf(Integer.parseInt(hg.getNumber()) + 1));
                        // On adding, the row shows this painting's thumbnail; on removal it
                        // returns to the folder's own thumb. Both load without the size suffix.
                        ImageLoadUtil.setAddIntroHuagaImage(drawThumb, itemHolder.iv);
                        itemHolder.iv_add_or_cancel.setImageResource(R.mipmap.ic_huaga_select);
                    }

                    itemHolder.tv_draw_num.setText(TextUtils.concat("共", hg.getNumber(), "篇"));

                    // Uses the position captured when the row was bound, and sends the same
                    // request whether the tap added or removed.
                    addIntoHuaga(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return huagas.size();
        }

        class ItemHolder extends RecyclerView.ViewHolder {
            ImageView iv;
            TextView tv_title;
            TextView tv_draw_num;
            ImageView iv_add_or_cancel;

            ItemHolder(View itemView) {
                super(itemView);

                iv = itemView.findViewById(R.id.iv);
                tv_title = itemView.findViewById(R.id.tv_title);
                tv_draw_num = itemView.findViewById(R.id.tv_draw_num);
                iv_add_or_cancel = itemView.findViewById(R.id.iv_add_or_cancel);

                iv_add_or_cancel.setOnTouchListener(new ScaleTouchListener());
            }
        }
    }
}
