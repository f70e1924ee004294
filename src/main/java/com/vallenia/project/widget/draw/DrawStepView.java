/*
 * Displays a drawing's step-by-step tutorial: a flattened list of steps and sub-steps, optional
 * tips and a grid of tags. setData walks the detail's contents, numbers top-level steps from 1 and
 * each step's details as sub-steps under it, then hands the flat list to StepAdapter. Tapping a
 * step image opens either the image viewer or, for video steps, a preview plus the video player.
 * themeColor is shared state that the tag adapter reads at bind time, and setColor triggers a
 * rebind of the step list. The view stays hidden until setData receives a non-null detail.
 */
package com.vallenia.project.widget.draw;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.DrawDetail;
import com.vallenia.project.bean.DrawStep;
import com.vallenia.project.bean.DrawTag;
import com.vallenia.project.ui.draw.DrawStepImageActivity;
import com.vallenia.project.ui.draw.DrawStepPreviewActivity;
import com.vallenia.project.ui.highlight.HighLightDrawListActivity;
import com.vallenia.project.ui.video.VideoPlayActivity;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.ImageLoaderRecyUtil;
import com.vallenia.project.widget.ImageLoadLayout;
import com.vallenia.project.widget.record.AudioPlayerHolder;
import com.vallenia.project.widget.record.AudioPlayerLayout;
import com.vallenia.project.widget.scrollnest.ScrollNestGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DrawStepView extends FrameLayout {

    private RecyclerView rv_step;
    private LinearLayout layout_about;

    private LinearLayout ll_tips;
    private TextView tv_tips;

    private ScrollNestGridView gv_label;

    private DrawDetail detail;

    private AudioPlayerHolder playerHolder;

    private GridAdapter labelAdapter;
    private StepAdapter adapter;

    /**
     * A value of -1 means no theme colour has been set, and GridAdapter leaves cell backgrounds
     * alone in that case.
     */
    private int themeColor = -1;

    private ShapeDrawable sd;

    public DrawStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_draw_step, this);
        rv_step = (RecyclerView) findViewById(R.id.rv_step);
        layout_about = (LinearLayout) findViewById(R.id.layout_about);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setSmoothScrollbarEnabled(true);
        rv_step.setLayoutManager(layoutManager);
        rv_step.setHasFixedSize(true);
        // With nested scrolling disabled, the step list does not take part in a parent's nested
        // scroll handling.
        rv_step.setNestedScrollingEnabled(false);
        ll_tips = (LinearLayout) findViewById(R.id.ll_tips);
        tv_tips = (TextView) findViewById(R.id.tv_tips);
        gv_label = (ScrollNestGridView) findViewById(R.id.gv_label);
        setVisibility(GONE);
    }

    public void setData(DrawDetail detail, AudioPlayerHolder playerHolder, ImageLoaderRecyUtil loader) {
        if (detail == null) {
            return;
        }
        this.detail = detail;
        this.playerHolder = playerHolder;
        // Flattens the two-level structure. For example, contents [A with details d1, d2; B]
        // produce A(1), d1(1.1), d2(1.2), B(2).
        List<DrawStep> steps = new ArrayList<>();
        int stepIndex = 0;
        for (int i = 0; i < this.detail.getContents().size(); i++) {
            DrawStep step = this.detail.getContents().get(i);
            // The step objects from the detail are modified in place, so their indexes and
            // sub-step flags are reassigned on every call.
            step.setIndex(++stepIndex);
            steps.add(step);

            List<DrawStep> details = step.getDetails();
            // getDetails is dereferenced here, so each step needs a non-null list. An empty list
            // adds no sub-steps.
            if (details.size() != 0) {
                for (int ii = 0; ii < step.getDetails().size(); ii++) {
                    DrawStep subStep = step.getDetails().get(ii);
                    subStep.setParentIndex(stepIndex);
                    subStep.setIndex(ii + 1);
                    subStep.setSubStep(true);
                    steps.add(subStep);
                }
            }

        }

        // Each call builds a new adapter, which replaces the previously shown list along with the
        // loader and title.
        adapter = new StepAdapter(steps, this.detail.getTitle(), loader);
        rv_step.setAdapter(adapter);

        if (TextUtils.isEmpty(this.detail.getTips())) {
            ll_tips.setVisibility(GONE);
        } else {
            ll_tips.setVisibility(VISIBLE);
            // The tips pass through formatStr, so spaces, newlines and br tags are stripped before
            // display.
            tv_tips.setText(formatStr(this.detail.getTips()));
        }

        // getTags is dereferenced, so it must be non-null. An empty list hides the whole
        // related-tags block.
        if (this.detail.getTags().size() > 0) {
            layout_about.setVisibility(VISIBLE);
            labelAdapter = new GridAdapter(this.detail.getTags());
            gv_label.setAdapter(labelAdapter);
            gv_label.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getContext(), HighLightDrawListActivity.class);
                    // The click reads tags from the field at click time, so it uses the detail
                    // most recently given to setData.
                    intent.putExtra("id", DrawStepView.this.detail.getTags().get(position).getId());
                    intent.putExtra("name", DrawStepView.this.detail.getTags().get(position).getName());
                    getContext().startActivity(intent);
                }
            });
        } else {
            layout_about.setVisibility(GONE);
        }
        setVisibility(VISIBLE);
    }

    /**
     * Only StepAdapter is notified. Tag cells pick up the new colour when they are next bound.
     */
    public void setColor(int themeColor) {
        this.themeColor = themeColor;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns sd if it is set; otherwise it builds a 24dp oval filled with the current themeColor.
     */
    private Drawable generateIndexBackground() {
        if (sd != null) {
            return sd;
        }
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.setIntrinsicHeight(DensityUtil.dp2px(getContext(), 24));
        drawable.setIntrinsicWidth(DensityUtil.dp2px(getContext(), 24));
        drawable.getPaint().setColor(themeColor);
        return drawable;
    }

    /**
     * For example, "a b<br>c" becomes "abc". Because spaces go first, "<br />" becomes "<br/>" and
     * is then removed too.
     */
    private String formatStr(String data) {
        return data.replace(" ", "").replace("\n", "")
                .replace("<br>", "").replace("<br/>", "");
    }

    /**
     * 图解分级列表适配器
     */
    class StepAdapter extends RecyclerView.Adapter<StepAdapter.StepHolder> {

        private List<DrawStep> steps;
        private ImageLoaderRecyUtil imageLoaderRecyUtil;

        private String drawTitle;

        public StepAdapter(List<DrawStep> steps,String drawTitle, ImageLoaderRecyUtil imageLoaderRecyUtil) {
            this.steps = steps;
            this.drawTitle = drawTitle;
            this.imageLoaderRecyUtil = imageLoaderRecyUtil;
        }

        @Override
        public StepHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, which is why StepHolder sets its own layout params.
            return new StepHolder(LayoutInflater.from(getContext()).inflate(R.layout.lvitem_draw_step, null));
        }

        @Override
        public void onBindViewHolder(final StepHolder holder, int position) {
            final DrawStep step = steps.get(position);
            // Sub-steps show "parent.index", for example "2.3". Top-level steps show
            // "(index/total)" with detail.getSteps() as the total, for example "(2/5)".
            if (step.isSubStep()) {
                holder.tv_index.setText(TextUtils.concat(String.valueOf(step.getParentIndex()), ".", String.valueOf(step.getIndex())));
            } else {
                holder.tv_index.setText("(" + step.getIndex() + "/" + detail.getSteps() + ")");
            }
            // The audio player is set up only when the step has a non-empty source and a player
            // holder was supplied. Otherwise it is hidden, so a recycled row does not keep a
            // previous step's player visible.
            if (step.getAudio() != null && (!TextUtils.isEmpty(step.getAudio().getSrc())) && playerHolder != null) {
                holder.v_audio_player.setData(step.getAudio().getSrc(), step.getAudio().getTime(), playerHolder);
                holder.v_audio_player.setAudioPlayerListener(playerHolder.new PlayerListener(holder.v_audio_player));
                holder.v_audio_player.setVisibility(VISIBLE);
            } else {
                holder.v_audio_player.setVisibility(GONE);
            }
            // The second argument tells the image layout whether this step has a video.
            holder.v_image_load.setData(step.getImage(), (!TextUtils.isEmpty(step.getVideo())), imageLoaderRecyUtil);
            // An empty step text falls back to a fixed placeholder caption.
            if (TextUtils.isEmpty(step.getContent())) {
                holder.tv.setText("如图");
            } else {
                holder.tv.setText(formatStr(step.getContent()));
            }

            holder.v_image_load.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Image steps open the image viewer with the category and drawing ids. Video
                    // steps launch the preview and the video player together, so the player is on
                    // top and closing it returns to the preview.
                    if (TextUtils.isEmpty(step.getVideo())) {
                        Intent intent = new Intent(getContext(), DrawStepImageActivity.class);
                        // The whole flattened list, sub-steps included, is sent.
                        // holder.getAdapterPosition() is read at click time and marks the tapped
                        // step within it. The list from setData is an ArrayList, which satisfies
                        // the Serializable cast.
                        intent.putExtra("steps", (Serializable) steps);
                        intent.putExtra("title", drawTitle);
                        intent.putExtra("categoryId", detail.getFication());
                        intent.putExtra("drawId", detail.getId());
                        intent.putExtra("originalIndex", holder.getAdapterPosition());
                        intent.putExtra("stepsLength", detail.getSteps());
                        getContext().startActivity(intent);
                    } else {
                        Intent intent = new Intent(getContext(), DrawStepPreviewActivity.class);
                        intent.putExtra("steps", (Serializable) steps);
                        intent.putExtra("title", drawTitle);
                        intent.putExtra("originalIndex", holder.getAdapterPosition());
                        intent.putExtra("stepsLength", detail.getSteps());

                        Intent videoIntent = new Intent(getContext(), VideoPlayActivity.class);
                        videoIntent.putExtra("videoPath", step.getVideo());
                        getContext().startActivities(new Intent[]{intent, videoIntent});
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return steps.size();
        }

        class StepHolder extends RecyclerView.ViewHolder {

            private LinearLayout ll;

            private TextView tv_index;
            private AudioPlayerLayout v_audio_player;
            private ImageLoadLayout v_image_load;
            private TextView tv;

            public StepHolder(View itemView) {
                super(itemView);
                ll = (LinearLayout) itemView.findViewById(R.id.ll);
                tv_index = (TextView) itemView.findViewById(R.id.tv_index);
                v_audio_player = (AudioPlayerLayout) itemView.findViewById(R.id.v_audio_player);
                v_image_load = (ImageLoadLayout) itemView.findViewById(R.id.v_image_load);
                tv = (TextView) itemView.findViewById(R.id.tv);
                // Gives the row full width and wrap-content height, since it was inflated with no
                // parent to supply params.
                itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

    }

    /**
     * 标签适配器
     */
    private class GridAdapter extends BaseAdapter {

        private List<DrawTag> labels;

        private LayoutInflater inflater;

        public GridAdapter(List<DrawTag> labels) {
            this.labels = labels;
            inflater = LayoutInflater.from(getContext());
        }

        @Override
        public int getCount() {
            return labels.size();
        }

        @Override
        public Object getItem(int position) {
            return labels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Usual holder reuse: the holder is stored in the view's tag when the cell is first
            // inflated and fetched again when that cell is recycled.
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = inflater.inflate(R.layout.griditem_draw_label, null);
                holder.tv = (TextView) convertView.findViewById(R.id.tv);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            holder.tv.setText(labels.get(position).getName());

            // Without a theme colour the background is not touched, so a recycled cell keeps
            // whatever background it already had.
            if (themeColor != -1) {
                holder.tv.setBackgroundColor(themeColor);
            }

            return convertView;
        }

        class Holder {
            TextView tv;
        }

    }

}
