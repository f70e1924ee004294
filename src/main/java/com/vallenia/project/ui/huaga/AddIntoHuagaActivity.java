/*
 * Lets the user pick which of their folders should hold one drawing, whose id, thumbnail, title
 * and intro arrive as intent extras. initData shows the drawing and calls getHuagaList, which
 * replaces the shared list with the user's folders; GridAdapter shows them two per row plus a
 * footer. Tapping a folder's button flips its favorite flag and count on the client and posts
 * through addIntoHuaga. The footer opens NewOrEditHuagaActivity; onActivityResult reloads the list
 * and posts for the returned folder id, so a new folder receives the drawing at once.
 */
package com.vallenia.project.ui.huaga;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.base.NeedLoginActivity;
import com.vallenia.project.bean.Huaga;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.util.LogUtil;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.widget.scale.ScaleTouchListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddIntoHuagaActivity extends NeedLoginActivity {

    private ImageView iv_draw;
    private TextView tv_draw_title;
    private TextView tv_draw_intro;

    private RecyclerView rv;
    private GridAdapter rvAdapter;
    /**
     * The same list object is handed to GridAdapter, so updates must clear and refill it in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    private List<Huaga> list = new ArrayList<>();

    /**
     * Read from the "darwId" extra; every network call in this class returns early when it is
     * empty.
     */
    private String drawId; // 为空则不打开
    private String drawThumb;

    @Override
    protected void initUi(Bundle savedInstanceState) {
        iv_draw = (ImageView) findViewById(R.id.iv_draw);
        tv_draw_title = (TextView) findViewById(R.id.tv_draw_title);
        tv_draw_intro = (TextView) findViewById(R.id.tv_draw_intro);
        rv = (RecyclerView) findViewById(R.id.rv);

        rvAdapter = new GridAdapter(list);
        rv.setLayoutManager(new GridLayoutManager(this, 2));
        rv.setAdapter(rvAdapter);
    }

    @Override
    protected void initData() {
        // The extra key is spelled "darwId", so callers must use that exact key or the screen
        // closes immediately.
        drawId = getIntent().getStringExtra("darwId");
        if (TextUtils.isEmpty(drawId)) {
            finish();
            return;
        }
        drawThumb = getIntent().getStringExtra("drawThumb");
        String drawTitle = getIntent().getStringExtra("drawTitle");
        String drawIntro = getIntent().getStringExtra("drawIntro");
        ImageLoadUtil.setImageWithWhiteBg(drawThumb, iv_draw);
        tv_draw_title.setText(drawTitle);
        tv_draw_intro.setText(drawIntro);
        // A null id means the load only refreshes the grid and adds the drawing to no folder.
        getHuagaList(null);
    }

    @Override
    protected void initAction() {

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

    /**
     * Request code shared by the footer's startActivityForResult and the check in
     * onActivityResult.
     */
    private final int REQUEST_NEW_HUAGA = 99;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_NEW_HUAGA) {
            if (resultCode == RESULT_OK) {
                // The id of the folder just created; passing it to getHuagaList makes the reload
                // also add the drawing to that folder.
                String newAddHuagaId = data.getStringExtra("id");
                LogUtil.d(this, "onActivityResult", "newAddHuagaId = " + newAddHuagaId);
                getHuagaList(newAddHuagaId);
            }
        }
    }

    /**
     * Loads the user's folders for this drawing and, when newAddHuagaId is set, then marks that
     * folder and posts the add. It sends nothing when drawId or the logged-in user id is missing.
     */
    private void getHuagaList(final String newAddHuagaId) {
        if (TextUtils.isEmpty(drawId)) {
            return;
        }
        if (GlobalInfoManager.getUserInfo(this) == null ||
                TextUtils.isEmpty(GlobalInfoManager.getUserInfo(this).getUserid())) {
            return;
        }
        RequestParams requestParams = new RequestParams();
        requestParams.put("userid", GlobalInfoManager.getUserInfo(this).getUserid());
        requestParams.put("paintid", drawId);
        AsyncHttpClientUtil.post(this, "https://api.paintfolio.example/AndroidApi/favorites.php?m=favorites_list",
                requestParams,
                new ResponseHandler(this, true, "获取中...") {
                    @Override
                    protected void OnSuccessContentParse(JSONObject object) throws JSONException {

                        // When the "data" value prints as an empty string, the list and grid are
                        // left unchanged.
                        if (TextUtils.isEmpty(String.valueOf(object.get("data")))) {
                            return;
                        }
                        JSONArray data = object.getJSONArray("data");
                        Gson gson = new Gson();
                        List<Huaga> tempList = gson.fromJson(data.toString(), new TypeToken<List<Huaga>>() {
                        }.getType());
                        // Refills the shared list in place, then notifies, so the adapter sees the
                        // new folders.
                        list.clear();
                        list.addAll(tempList);
                        rvAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (!TextUtils.isEmpty(newAddHuagaId)) {
                            // Linear search for the new folder; if the reload did not include it,
                            // position stays -1 and nothing is added.
                            int position = -1;
                            for (int i = 0; i < list.size(); i++) {
                                if (TextUtils.equals(list.get(i).getId(), newAddHuagaId)) {
                                    position = i;
                                    break;
                                }
                            }
                            if (position != -1 && position < list.size()) {
                                Huaga hg = list.get(position);
                                // The new folder shows the drawing's thumbnail, a count of "1" and
                                // the cancel icon, matching the add that addIntoHuaga posts next.
                                hg.setThumb(drawThumb);
                                hg.setNumber("1");
                                hg.setIsfavorites(true);
                                rvAdapter.notifyDataSetChanged();
                                addIntoHuaga(position);
                            }
                        }
                    }
                }
        );
    }

    /**
     * Posts the folder id at position with the drawing id; the request has no add or remove flag,
     * and the empty success handler leaves the client-side state as the only record shown.
     */
    private void addIntoHuaga(int position) {
        if (TextUtils.isEmpty(drawId)) {
            return;
        }
        RequestParams requestParams = new RequestParams();
        requestParams.put("id", list.get(position).getId());
        requestParams.put("paintid", drawId);
        AsyncHttpClientUtil.addAndroidTokenToHeader(this);
        AsyncHttpClientUtil.post(this, "https://api.paintfolio.example/AndroidApi/favorites.php?m=favorites_count_add",
                requestParams,
                new ResponseHandler(this, false, "") {
                    @Override
                    protected void OnSuccessContentParse(JSONObject object) throws JSONException {
                    }
                }
        );
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_add_intro_huaga;
    }


    /**
     * Shows each folder in list as a card, then one footer cell after the last card that opens the
     * new-folder screen.
     */
    class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int TYPE_FOOTER = 1;
        private final int TYPE_ITEM = 0;
        private List<Huaga> huagas;

        /**
         * Both sizes are computed on first use and cached; zero means not yet computed.
         */
        private int imageWidth;
        private int imageHeight;

        GridAdapter(List<Huaga> huagas) {
            this.huagas = huagas;
        }

        private int getImageWidth() {
            if (imageWidth == 0) {
                int screenWidth = GlobalInfoManager.getScreenWidth(AddIntoHuagaActivity.this);
                int marginHorizontal = DensityUtil.dp2px(AddIntoHuagaActivity.this, 36);
                // Half of the screen width left after the 36dp margin; e.g. a 1080px screen with
                // dp2px returning 108 gives (1080 - 108) / 2 = 486px per column.
                imageWidth = (screenWidth - marginHorizontal) / 2;
            }
            return imageWidth;
        }

        private int getImageHeight() {
            if (imageHeight == 0) {
                imageHeight = DensityUtil.dp2px(AddIntoHuagaActivity.this, 120);
            }
            return imageHeight;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_ITEM) {
                View itemView = LayoutInflater.from(AddIntoHuagaActivity.this)
                        .inflate(R.layout.rvitem_huaga_add_into, null);
                return new ItemHolder(itemView);
            } else {
                View itemViewFooter = LayoutInflater.from(AddIntoHuagaActivity.this)
                        .inflate(R.layout.rvitem_huaga_add_intro_footer, null);
                return new FooterHolder(itemViewFooter);
            }
        }

        private String image_url_suffix;

        /**
         * Built once and appended to every folder thumbnail URL; with a height of 360 and a width
         * of 486 the string ends in "360h_486w.png".
         */
        private String getImageSuffix() {
            if (TextUtils.isEmpty(image_url_suffix)) {
                image_url_suffix = TextUtils.concat(
                        "@1e_1c_0o_0l_",
                        String.valueOf(getImageHeight()),
                        "h_",
                        String.valueOf(getImageWidth()),
                        "w.png").toString();
            }

            return image_url_suffix;
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            int viewType = getItemViewType(position);
            if (viewType == TYPE_ITEM) {
                final ItemHolder itemHolder = (ItemHolder) holder;
                final Huaga hg = huagas.get(position);
                ImageLoadUtil.setImageWithWhiteBg(TextUtils.concat(
                        hg.getThumb(), getImageSuffix())
                                .toString(),
                        itemHolder.iv);
                itemHolder.tv_title.setText(hg.getName());
                itemHolder.tv_intro.setText(hg.getIntroduce());
                itemHolder.tv_draw_num.setText(hg.getNumber());
                // The icon offers cancel when the folder already holds the drawing, and add
                // otherwise.
                if (hg.isfavorites()) {
                    itemHolder.iv_add_or_cancel.setImageResource(R.mipmap.ic_cancel_huaga);
                } else {
                    itemHolder.iv_add_or_cancel.setImageResource(R.mipmap.ic_add_huaga);
                }
                itemHolder.iv_add_or_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips the favorite flag and changes the count by one on the client
                        // before the request; getNumber must be an integer string, e.g. "4"
                        // becomes "5" on add or "3" on cancel.
                        if (!hg.isfavorites()) {
                            // 加入画夹
                            hg.setIsfavorites(true);
                            hg.setNumber(String.valueOf(Integer.parseInt(hg.getNumber()) + 1));
                            // On add the card shows the drawing's thumbnail; on cancel it goes
                            // back to the folder's own thumb.
                            ImageLoadUtil.setAddIntroHuagaImage(drawThumb, itemHolder.iv);
                            itemHolder.iv_add_or_cancel.setImageResource(R.mipmap.ic_cancel_huaga);
                        } else {
                            // 取消加入
                            hg.setIsfavorites(false);
                            hg.setNumber(String.valueOf(Integer.parseInt(hg.getNumber()) - 1));
                            ImageLoadUtil.setAddIntroHuagaImage(hg.getThumb(), itemHolder.iv);
                            itemHolder.iv_add_or_cancel.setImageResource(R.mipmap.ic_add_huaga);

                        }
                        itemHolder.tv_draw_num.setText(hg.getNumber());
                        // The position captured at bind time picks the folder id that addIntoHuaga
                        // reads from list.
                        addIntoHuaga(position);
                    }
                });
            } else if (viewType == TYPE_FOOTER) {
                FooterHolder footerHolder = (FooterHolder) holder;
                footerHolder.tv_add_new_huaga.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AddIntoHuagaActivity.this, NewOrEditHuagaActivity.class);
                        // The result comes back through onActivityResult with this request code.
                        startActivityForResult(intent, REQUEST_NEW_HUAGA);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // With no folders the grid still has one cell, the footer; e.g. 3 folders give 4
            // cells, and position 3 is the footer.
            if (huagas.size() == 0) {
                // 只有底部
                return 1;
            }
            return huagas.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // For an empty list, position 0 is the footer; otherwise positions below huagas.size()
            // are folders and the last position is the footer.
            if (huagas.size() == 0) {
                return TYPE_FOOTER;
            }
            if (position < huagas.size()) {
                return TYPE_ITEM;
            } else {
                return TYPE_FOOTER;
            }
        }

        class ItemHolder extends RecyclerView.ViewHolder {
            ImageView iv;
            TextView tv_title;
            TextView tv_intro;
            TextView tv_draw_num; // 收录画谱num
            ImageView iv_add_or_cancel;

            ItemHolder(View itemView) {
                super(itemView);
                iv = (ImageView) itemView.findViewById(R.id.iv);
                tv_title = (TextView) itemView.findViewById(R.id.tv_title);
                tv_intro = (TextView) itemView.findViewById(R.id.tv_intro);
                tv_draw_num = (TextView) itemView.findViewById(R.id.tv_draw_num);
                iv_add_or_cancel = (ImageView) itemView.findViewById(R.id.iv_add_or_cancel);
                // The add/cancel button gets ScaleTouchListener as its touch listener.
                iv_add_or_cancel.setOnTouchListener(new ScaleTouchListener());
            }
        }

        class FooterHolder extends RecyclerView.ViewHolder {
            TextView tv_add_new_huaga;

            FooterHolder(View itemView) {
                super(itemView);
                tv_add_new_huaga = (TextView) itemView.findViewById(R.id.tv_add_new_huaga);
            }
        }
    }

}
