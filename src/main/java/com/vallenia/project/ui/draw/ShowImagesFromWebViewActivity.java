/*
 * Lets the user pick, in order, images obtained from the list of web image addresses passed as the
 * "images" extra, and returns the chosen local file paths. initData hands the addresses to a
 * WebImageGetProcessor, whose listener updates a loading message and, on finish, fills the shared
 * list that the grid adapter draws from. The progress and finish callbacks are posted to handler,
 * so their UI work runs on the thread that created it. Tapping a cell toggles it in selects, whose
 * order gives the numbers shown on cells, and the done icon returns the selected paths under
 * "paths" with RESULT_OK.
 */
package com.vallenia.project.ui.draw;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.processor.imagefromweb.ImageFromWeb;
import com.vallenia.project.processor.imagefromweb.ProcessListener;
import com.vallenia.project.processor.imagefromweb.WebImageGetProcessor;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.ImageLoadUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ShowImagesFromWebViewActivity extends BaseActivity {

    private GridAdapter adapter;
    /**
     * Images found by the processor, in grid order; the whole content is replaced in onFinish.
     */
    private List<ImageFromWeb> list = new ArrayList<>();
    /**
     * Selected images in tap order; an image's index here plus one is the number drawn on its
     * cell.
     */
    private List<ImageFromWeb> selects = new ArrayList<>();
    private WebImageGetProcessor processor;
    /**
     * Created together with the activity on the main thread, so runnables posted to it from the
     * processor callbacks run there.
     */
    private Handler handler = new Handler();

    @Override
    protected int getContentLayout() {
        return R.layout.activity_show_images_from_webview;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        GridView gv = (GridView) findViewById(R.id.gv);
        gv.setAdapter(adapter = new GridAdapter(this));
    }

    @Override
    protected void initData() {
        ArrayList<String> images = getIntent().getStringArrayListExtra("images");
        processor = new WebImageGetProcessor();
        processor.process(images, new ProcessListener() {
            @Override
            public void onStart() {
                showLoadingIndicator("图片处理中，请稍候\n提示:尺寸过小的图片将被忽略");
            }

            @Override
            public void onProgress(final int curImageIndex) {
                // curImageIndex is final so the posted runnable shows the count that was passed to
                // this callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showLoadingIndicator("已获取 " + curImageIndex + " 张图片\n提示:尺寸过小的图片将被忽略");
                    }
                });
            }

            @Override
            public void onFinish(final Collection foundImages) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingIndicator();
                        // Clearing first means a repeated finish never duplicates cells; the
                        // adapter reads list directly, so notifyDataSetChanged has to follow the
                        // change.
                        list.clear();
                        list.addAll(foundImages);
                        adapter.notifyDataSetChanged();
                        if (list.size() == 0) {
                            showShortToast("未能获取到图片，可能由于图片尺寸过小所致");
                        }
                    }
                });

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the processor created in initData before the activity is torn down.
        processor.shutDown();
        super.onDestroy();
    }

    @Override
    protected void initToolbar() {
        tv_toolbar_tile.setText("选择图片");
        iv_toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_toolbar_menu.setImageResource(R.mipmap.ic_done_black_24dp);
        iv_toolbar_menu.setVisibility(View.VISIBLE);
        iv_toolbar_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done is refused with a toast when nothing has been picked.
                if (selects.size() == 0) {
                    showShortToast("请选择图片");
                    return;
                } else {
                    //确认选中的图片是否加载完成 （是否获得了本地路径）
                    for (ImageFromWeb select : selects) {
                        // A single missing path blocks the whole result instead of dropping just
                        // that image.
                        if (TextUtils.isEmpty(select.path)) {
                            showShortToast("图片获取中,请稍候");
                            return;
                        }
                    }
                }

                // Paths keep the tap order of selects; for example, tapping C and then A returns
                // C's path first and A's second.
                ArrayList<String> models = new ArrayList<>();
                for (ImageFromWeb select : selects) {
                    models.add(select.path);
                }
                // The launching intent is reused as the result, so its existing extras, including
                // "images", go back together with "paths".
                Intent intent = getIntent();
                intent.putStringArrayListExtra("paths", models);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void initAction() {

    }

    /**
     * Fills the three-column grid from list and marks each selected cell with a mask and its
     * selection number.
     */
    private class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private FrameLayout.LayoutParams lp;

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);

            // For example, on a 1080 px wide screen where 4 dp converts to 12 px, each cell is
            // (1080 - 12) / 3 = 356 px square.
            int screenWidth = GlobalInfoManager.getScreenWidth(context);
            //每格宽度=((屏幕宽 - gridview的左右边距) / 列数)
            int width = (screenWidth - DensityUtil.dp2px(context, 4)) / 3;
            // A single LayoutParams instance is shared by every cell and applied to each one in
            // getView.
            lp = new FrameLayout.LayoutParams(width, width);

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
            // Rows are inflated once and their child views are cached in a Holder tag, so recycled
            // rows skip findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.griditem_show_images_from_webview, null);
                holder = new Holder();
                holder.fl_content = (FrameLayout) convertView.findViewById(R.id.fl_content);
                holder.iv = (ImageView) convertView.findViewById(R.id.iv);
                holder.v_mask = convertView.findViewById(R.id.v_mask);
                holder.tv_select = (TextView) convertView.findViewById(R.id.tv_select);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            final ImageFromWeb image = list.get(position);
            ImageLoadUtil.setLocalImage(image.path, holder.iv, true);

            //判断此图片是否已被选中
            int indexOfImg = selects.indexOf(image);
            // indexOf gives -1 for unselected images; otherwise the badge shows the 1-based tap
            // order, so the first pick shows 1. Both indexOf and contains match by ImageFromWeb
            // equality.
            if (indexOfImg > -1) {
                holder.v_mask.setVisibility(View.VISIBLE);
                holder.tv_select.setVisibility(View.VISIBLE);
                holder.tv_select.setText(String.valueOf(indexOfImg + 1));
            } else {
                holder.v_mask.setVisibility(View.GONE);
                holder.tv_select.setVisibility(View.GONE);
            }

            // The listener is replaced on every bind, so it always refers to the image now at this
            // position and not one from before the row was recycled.
            holder.fl_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selects.contains(image)) {
                        selects.remove(image);
                    } else {
                        selects.add(image);
                    }
                    // Rebinding the whole grid renumbers the other cells: removing the first pick
                    // turns the former 2 into 1.
                    notifyDataSetChanged();

                }
            });

            holder.fl_content.setLayoutParams(lp);
            return convertView;
        }

        class Holder {
            FrameLayout fl_content;
            ImageView iv;
            TextView tv_select;
            View v_mask;
        }
    }
}
