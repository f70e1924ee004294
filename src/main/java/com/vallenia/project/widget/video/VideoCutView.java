/*
 * Shows a horizontal strip of video frame thumbnails, one per fixed slice of time, and reports
 * which start second the user has scrolled to. setData must run first: it picks a two- or
 * five-minute window, derives the sizing numbers, opens a MediaMetadataRetriever and sets the item
 * count, which stays zero until then. The adapter hands each bound ImageView to a VideoCutLoader,
 * a PauseOnScrollListener pauses that loader during scrolls, and the inner scroll listener turns
 * pixel offsets into the start and end labels and the callback.
 */
package com.vallenia.project.widget.video;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.processor.video.VideoCutLoader;
import com.vallenia.project.util.DensityUtil;

public class VideoCutView extends FrameLayout {
    /**
     * Window lengths in seconds; the window is how much video one screen width of thumbnails
     * covers.
     */
    private final int DURATION_TWO_MINUTES = 120;//2minute
    private final int DURATION_FIVE_MINUTES = 300;

    //=======ui========
    private TextView tv_start_time, tv_end_time;
    private RecyclerView rv;
    private PointAdapter adapter;
    private FrameLayout.LayoutParams itemLp;

    //=====data======
    private Uri uri;
    private MediaMetadataRetriever retriever;
    private VideoCutLoader cutLoader;
    private CutListener listener;

    //====temp======
    private int fullPointNum;
    private int pointsNum;//total point num
    /**
     * Seconds of video per thumbnail and per pixel of scroll, both set by initNumbers from
     * fullDuration and the strip width.
     */
    private float secondPerPoint;
    private int fullDuration = DURATION_TWO_MINUTES;
    private float secondPerPx;
    private String videoFileName;

    public VideoCutView(Context context) {
        super(context);
        init(context);
    }


    public VideoCutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        //ui
        LayoutInflater.from(context).inflate(R.layout.layout_video_cut, this);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        // Seeds the tag with 0 so the int cast on idle works even if no scroll has moved the label
        // yet.
        tv_start_time.setTag(0);
        rv = (RecyclerView) findViewById(R.id.rv);
        LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        rv.setLayoutManager(manager);
        adapter = new PointAdapter();
        rv.setAdapter(adapter);
        //loader
        cutLoader = new VideoCutLoader();
        // The inner listener still receives every event, after the loader has been paused or
        // resumed.
        PauseOnScrollListener onScrollListener=new PauseOnScrollListener(cutLoader, true, true, new HorizontalScrollListener());
        rv.setOnScrollListener(onScrollListener);
    }

    private void initNumbers(Context context) {
        // Usable width is the screen minus 32dp. With 1000 px usable and 168 px per point,
        // fullPointNum is 5, each item 200 px wide, secondPerPoint 120 / 5 = 24 and secondPerPx
        // 120 / 1000 = 0.12. The width must hold at least one point, or fullPointNum is 0 and the
        // next division throws.
        int screenWidth = GlobalInfoManager.getScreenWidth(getContext()) - DensityUtil.dp2px(context, 32);
        int pointWidth = DensityUtil.dp2px(context, 56);
        fullPointNum = screenWidth / pointWidth;
        int itemWidth = screenWidth / fullPointNum;
        itemLp = new FrameLayout.LayoutParams(itemWidth, pointWidth);
        secondPerPoint = (float) fullDuration / fullPointNum;
        secondPerPx = (float) fullDuration / screenWidth;
    }


    public void setData(Uri uri, int videoLength, boolean isFivePlayforfree, CutListener listener) {
        // The duration must be chosen before initNumbers, which derives every ratio from it; once
        // set to five minutes it is not reset by a later call with false.
        if (isFivePlayforfree) {
            fullDuration = DURATION_FIVE_MINUTES;
            tv_end_time.setText("05:00");
        }
        initNumbers(getContext());
        //data
        this.uri = uri;
        retriever = new MediaMetadataRetriever();
        retriever.setDataSource(getContext(), uri);
        this.listener = listener;
        //point nums
        pointsNum = (int) (videoLength / secondPerPoint);
        pointsNum += 1;
        adapter.notifyDataSetChanged();
        //video file temp file name
        getFileNameFromURI();
    }

    class PointAdapter extends RecyclerView.Adapter<PointAdapter.PointHolder> {

        @Override
        public PointHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PointHolder(LayoutInflater.from(getContext()).inflate(R.layout.rvitem_video_point, null));
        }

        @Override
        public void onBindViewHolder(PointHolder holder, int position) {
            holder.iv.setLayoutParams(itemLp);
            // The placeholder is set before the task is queued so a recycled view does not keep
            // showing another position's frame.
            holder.iv.setImageResource(R.color.color_image_loader_default);
            cutLoader.addTask(retriever, uri, holder.iv, position, secondPerPoint);
        }

        @Override
        public int getItemCount() {
            return pointsNum;
        }

        class PointHolder extends RecyclerView.ViewHolder {
            ImageView iv;

            PointHolder(View itemView) {
                super(itemView);
                iv = (ImageView) itemView.findViewById(R.id.iv);
            }
        }
    }


    class HorizontalScrollListener extends RecyclerView.OnScrollListener {
        private int scrollX;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (rv.getChildCount() <= fullPointNum) return;//all points fit on screen, the shown section doesn't change

            // scrollX sums dx into the total pixel offset. With scrollX 250 and 0.12 s per px the
            // start is 30 s, shown as 00:30, and the end is 30 + 120 = 150 s, shown as 02:30.
            scrollX += dx;
            int curShowStartTmp = (int) (scrollX * secondPerPx);
            tv_start_time.setText(formatDuration(curShowStartTmp));
            // The tag keeps the raw seconds for the idle handler to report.
            tv_start_time.setTag(curShowStartTmp);
            tv_end_time.setText(formatDuration(curShowStartTmp + fullDuration));

        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (rv.getChildCount() <= fullPointNum) return;//all points fit on screen, the shown section doesn't change

            // Only the idle state reports, so the listener gets one start time when scrolling
            // stops rather than one per scroll frame.
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    int startTime = (int) tv_start_time.getTag();
                    if (listener != null) listener.newStartTime(startTime);
                    break;
            }
        }

        /**
         * Formats seconds as mm:ss with two-digit padding, so 75 gives 01:15 and 5 gives 00:05;
         * minutes above 99 print with more digits.
         */
        String formatDuration(int secondTime) {
            String showTime;
            if (secondTime >= 60) {
                int min = secondTime / 60;
                int sec = secondTime % 60;
                showTime = TextUtils.concat(min > 9 ? String.valueOf(min) : TextUtils.concat("0", String.valueOf(min)), ":", sec > 9 ? String.valueOf(sec) : TextUtils.concat("0", String.valueOf(sec))).toString();
            } else {
                showTime = secondTime > 9 ? TextUtils.concat("00:", String.valueOf(secondTime)).toString() :
                        TextUtils.concat("00:0", String.valueOf(secondTime)).toString();
            }
            return showTime;
        }
    }

    public interface CutListener {
        void newStartTime(int time);
    }


    /**
     * Frees the retriever, if setData created one, and then stops the loader.
     */
    public void release() {
        if (retriever != null) {
            try {
                retriever.release();
            } catch (java.io.IOException e) {
                // release() declares IOException from API 29 on
            }
        }
        stopVideoCutLoad();
    }

    private String getFileNameFromURI() {
        // Computed once and cached: the name is the decimal hash code of the URI path.
        if (videoFileName != null) return videoFileName;
        int code = uri.getPath().hashCode();
        videoFileName = String.valueOf(code);
        return videoFileName;
    }

    public void stopVideoCutLoad() {
        cutLoader.stop();
    }

}
