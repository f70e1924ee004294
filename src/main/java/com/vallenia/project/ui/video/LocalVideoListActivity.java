/*
 * Lists the device's video files in a three-column grid and lets the user pick one to trim. It
 * needs a non-empty "index" extra. A background task reads file paths and durations from
 * MediaStore, keeps only files that still exist, and appends them to the list the adapter reads.
 * Tapping a cell opens VideoCutActivity for a result. A successful result goes back to this
 * activity's caller with the same "index" added, and this screen then closes.
 */
package com.vallenia.project.ui.video;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.processor.video.VideoCoverImageLoader;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.FileUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocalVideoListActivity extends BaseActivity {

    /**
     * Shared by the loading task, which appends to it on the main thread in onPostExecute, and the
     * adapter, which reads it by position.
     */
    private List<LocalVideo> list = new ArrayList<>();
    private VideoAdapter adapter;
    private RecyclerView rv;
    /**
     * One LayoutParams instance, built in initUi, is reused for every cell, so all cells get the
     * same square size and margins.
     */
    private FrameLayout.LayoutParams itemLp;
    /**
     * Number of cells that fit in one screen height, plus one extra row. isItemVisible uses it as
     * the size of the window counted from the first visible position.
     */
    private int fullScreenItemNum;
    private VideoCoverImageLoader coverLoader;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_local_video_list;
    }

    @Override
    protected void initData() {
        // The "index" is forwarded to VideoCutActivity and added to the result, so without it the
        // screen closes before any query starts.
        index = getIntent().getStringExtra("index");
        if (TextUtils.isEmpty(index)) {
            finish();
            return;
        }
        coverLoader = new VideoCoverImageLoader();
        getVideoList();
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        rv = (RecyclerView) findViewById(R.id.rv);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        rv.setLayoutManager(layoutManager);
        // The 4dp gap is applied as each cell's left and top margin plus the list's right padding,
        // which gives an equal gap at both edges.
        int sep = DensityUtil.dp2px(this, 4);
        rv.setPadding(0,0,sep,0);
        rv.setClipToPadding(false);
        rv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        adapter = new VideoAdapter();
        rv.setAdapter(adapter);
        // Each of the three cells takes one 4dp margin and the list adds 4dp of right padding,
        // which is why 16dp is subtracted before dividing. Example: on a 1080px wide screen where
        // 4dp is 12px and 16dp is 48px, size is (1080 - 48) / 3 = 344, and 3 × (344 + 12) + 12 =
        // 1080.
        int size = (GlobalInfoManager.getScreenWidth(this) - DensityUtil.dp2px(this, 16)) / 3;
        itemLp = new FrameLayout.LayoutParams(size, size);
        itemLp.setMargins(sep, sep, 0, 0);
        // Integer division drops the partial row, so one row is added back. Example: a 1920px high
        // screen with size 344 gives 5 + 1 = 6 rows, so fullScreenItemNum is 18.
        int rows = GlobalInfoManager.getScreenHeight(this) / size + 1;
        fullScreenItemNum = rows * 3;
    }

    private final int REQUEST_CODE_VIDEO = 8000;
    private String index;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the cut screen is forwarded. After a cancelled cut this
        // list stays open, so another video can be picked.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_VIDEO) {
                // The caller gets back the same "index" it passed in, together with the extras
                // already in the returned data.
                data.putExtra("index", index);
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    protected void initToolbar() {
        iv_toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_toolbar_tile.setText("选择视频");
    }

    @Override
    protected void initAction() {

    }

    private void getVideoList() {
        showLoadingIndicator();
        new GetVideoTask().execute();
    }

    class GetVideoTask extends AsyncTask<String, Integer, List<LocalVideo>> {

        @Override
        protected List<LocalVideo> doInBackground(String... strings) {
            ContentResolver resolver = getContentResolver();
            String[] proj = { MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION};
            Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null, MediaStore.Video.Media.TITLE);
            List<LocalVideo> list = new ArrayList<>();
            if (cursor != null) {
                // The loop is bounded by getCount and advanced with moveToNext, so an empty cursor
                // adds nothing.
                cursor.moveToFirst();
                int count = cursor.getCount();
                for (int i = 0; i < count; i++) {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    File videoFile = new File(path);
                    // MediaStore can hold rows whose file no longer exists, and those rows are
                    // skipped.
                    if(videoFile.exists()){
                        int duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                        // MediaStore durations are in milliseconds. Integer division truncates to
                        // whole seconds, so 59999 ms becomes 59.
                        duration = duration / 1000;
                        Uri uri = Uri.fromFile(videoFile);
                        LocalVideo localVideo = new LocalVideo(path, duration, uri);
                        list.add(localVideo);
                    }
                    cursor.moveToNext();
                }
                cursor.close();
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<LocalVideo> list) {
            // Results are appended, not swapped in. An empty result leaves the grid unchanged, but
            // the loading indicator is dismissed in every case.
            if (list != null && list.size() != 0) {
                LocalVideoListActivity.this.list.addAll(list);
                adapter.notifyDataSetChanged();
            }
            dismissLoadingIndicator();
        }
    }

    class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoHolder> {

        @Override
        public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View contentView = LayoutInflater.from(LocalVideoListActivity.this).inflate(R.layout.rvitem_local_video, null);
            return new VideoHolder(contentView);
        }

        @Override
        public void onBindViewHolder(VideoHolder holder, final int position) {
            // The params are set on every bind so that recycled views also get the square size.
            holder.fl_content.setLayoutParams(itemLp);
            final String filepath = list.get(position).path;
            coverLoader.addTask(filepath, holder.iv);
            final int duration = list.get(position).duration;
            holder.tv_time.setText(formatDuration(duration));
            holder.fl_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the value captured at bind time, so the click opens the video
                    // that held that index when the cell was bound.
                    Uri uri = list.get(position).uri;
                    Intent intent = new Intent(LocalVideoListActivity.this, VideoCutActivity.class);
                    intent.putExtra("duration", duration);
                    intent.putExtra("uri", uri);
                    intent.putExtra("index", index);
                    startActivityForResult(intent, REQUEST_CODE_VIDEO);
                }
            });
        }

        /**
         * Formats whole seconds as mm:ss, padding each part to two digits. Examples: 125 gives
         * "02:05", 45 gives "00:45" and 7 gives "00:07". Minutes are not folded into hours, so
         * 6000 gives "100:00".
         */
        String formatDuration(int duration) {
            if (duration >= 60) {
                int second = duration % 60;
                int minute = duration / 60;
                String secondStr = second > 9 ? String.valueOf(second) : TextUtils.concat("0", String.valueOf(second)).toString();
                String minuteStr = minute > 9 ? String.valueOf(minute) : TextUtils.concat("0", String.valueOf(minute)).toString();
                return TextUtils.concat(minuteStr, ":", secondStr).toString();
            } else {
                if (duration > 9) {
                    return TextUtils.concat("00:", String.valueOf(duration)).toString();
                } else {
                    return TextUtils.concat("00:0", String.valueOf(duration)).toString();
                }
            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class VideoHolder extends RecyclerView.ViewHolder {

            FrameLayout fl_content;
            ImageView iv;
            TextView tv_time;

            VideoHolder(View itemView) {
                super(itemView);
                fl_content = (FrameLayout) itemView.findViewById(R.id.fl_content);
                iv = (ImageView) itemView.findViewById(R.id.iv);
                tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            }
        }

        /**
         * Builds a micro-size thumbnail for the video path passed as the first execute argument
         * and saves it as a PNG. It sets the thumbnail on the target view only if its item is
         * still inside the visible window of the grid.
         */
        class LoadImageTask extends AsyncTask<String, Integer, Bitmap> {

            private String imageName;
            private ImageView target;
            private int itemPosition;

            public LoadImageTask(ImageView target, String imageName, int itemPosition) {
                this.target = target;
                this.imageName = imageName;
                this.itemPosition = itemPosition;
            }

            @Override
            protected Bitmap doInBackground(String... strings) {
                if (strings == null || strings.length == 0 || TextUtils.isEmpty(strings[0])) {
                    return null;
                }
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(strings[0], MediaStore.Video.Thumbnails.MICRO_KIND);
                try {
                    // A failed save is only logged; the thumbnail is still returned and shown.
                    saveFile(bitmap, imageName);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return bitmap;
            }

            /**
             * 保存文件
             *
             * @param bm
             * @throws IOException
             */
            private void saveFile(Bitmap bm, String fileName) throws IOException {
                if (bm == null) {
                    return;
                }
                String savePath;
                File filePic;
                // The file goes in mtx/videoImage under the path from FileUtil.getSDPath and is
                // named by imageName. FileOutputStream overwrites any existing file of that name.
                savePath = FileUtil.getSDPath() + "/mtx/videoImage/";
                File path = new File(savePath);
                if (!path.exists()) {
                    path.mkdirs();
                }
                filePic = new File(savePath + fileName);

                FileOutputStream fos = new FileOutputStream(filePic);
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
                bos.flush();
                bos.close();
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    // The holder's ImageView may have been recycled for another row by the time
                    // decoding ends, so the bitmap is applied only while itemPosition is inside
                    // the visible window.
                    if (isItemVisible(itemPosition)) {
                        target.setImageBitmap(bitmap);
                    }
                }
            }
        }
    }

    /**
     * Treats a position as visible when it lies from the first visible position up to
     * fullScreenItemNum positions after it, both ends included. Example: a first visible position
     * of 6 with fullScreenItemNum 18 covers 6 to 24. A position outside the adapter range, or a
     * missing list or layout manager, gives false.
     */
    private boolean isItemVisible(int position) {
        if (rv == null) {
            return false;
        }
        GridLayoutManager layoutManager = (GridLayoutManager) rv.getLayoutManager();
        if (layoutManager != null) {
            if (position < 0 || position >= layoutManager.getItemCount()) {
                return false;
            }
            int firstItem = layoutManager.findFirstVisibleItemPosition();
            if (position >= firstItem && position <= firstItem + fullScreenItemNum) {
                return true;
            }
        }
        return false;
    }

    /**
     * One video entry: its file path, its duration in whole seconds, and a file Uri built from
     * that path.
     */
    class LocalVideo {
        String path;
        int duration;
        Uri uri;

        LocalVideo(String path, int duration, Uri uri) {
            this.path = path;
            this.duration = duration;
            this.uri = uri;
        }
    }
}
