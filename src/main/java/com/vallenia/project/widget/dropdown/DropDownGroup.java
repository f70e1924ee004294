/*
 * Builds a three-part filter bar for time, difficulty and step, with each header opening its own
 * DropDownView. setData supplies the option entries, whose names become the dropdown labels with a
 * catch-all "不限" appended; until it runs, the label lists are empty and header taps do nothing.
 * Only one dropdown is open at a time: opening one deselects the other headers and silently
 * dismisses their dropdowns. When a dropdown closes with a choice, the header text is updated and
 * every header is deselected. The ids for the current header texts are then rebuilt into one
 * shared SelectedParamsId that is handed to the listener.
 */
package com.vallenia.project.widget.dropdown;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.DrawParams_Array;
import com.vallenia.project.bean.DrawParams_String;

import java.util.ArrayList;
import java.util.List;

public class DropDownGroup extends LinearLayout {
    public static final int TYPE_TIME = 1;
    public static final int TYPE_EASY = 2;
    public static final int TYPE_STEP = 3;

    private DropDownView ddv_time, ddv_easy, ddv_step;
    private TextView tv_time, tv_easy, tv_step;
    private SelectChangeListener listener;

    private List<DrawParams_Array> times, steps;
    private List<DrawParams_String> difficulties;
    private List<String> list_time = new ArrayList<>();
    private List<String> list_easy = new ArrayList<>();
    private List<String> list_step = new ArrayList<>();


    private List<String> list_type = new ArrayList<>();
    /**
     * A single instance reused for every callback, cleared and refilled by getParamsId, so a
     * listener that keeps the reference will see later selections.
     */
    private SelectedParamsId paramsId = new SelectedParamsId();

    /**
     * Empty id lists and an empty difficulty id mean no filter on that field.
     */
    public class SelectedParamsId {
        public List<String> timeId = new ArrayList<>();
        public String difficultyId = "";
        public List<String> stepId = new ArrayList<>();

        public SelectedParamsId() {
        }

        public SelectedParamsId(List<String> timeId, String difficultyId, List<String> stepId, String type) {
            this.timeId = timeId;
            this.difficultyId = difficultyId;
            this.stepId = stepId;
        }

        public boolean isTheSame(SelectedParamsId paramsId) {
            return listEquals(timeId, paramsId.timeId) &&
                    TextUtils.equals(difficultyId, paramsId.difficultyId) &&
                    listEquals(stepId, paramsId.stepId);
        }

        // Order-insensitive comparison: each list holds all items of the other
        private boolean listEquals(List list1, List list2) {
            // containsAll ignores counts, so [a, a, b] and [b, a] compare equal.
            if (!list1.containsAll(list2)) return false;
            return list2.containsAll(list1);
        }

        @Override
        public String toString() {
            return "SelectedParamsId{" +
                    "timeId=" + timeId +
                    ", difficultyId='" + difficultyId + '\'' +
                    ", stepId=" + stepId +
                    '}';
        }
    }

    /**
     * A fresh instance equal, by isTheSame, to what getParamsId produces when all three headers
     * show their default labels.
     */
    public SelectedParamsId generateDefaultParams() {
        return new SelectedParamsId();
    }

    public interface SelectChangeListener {
        void selectChange(SelectedParamsId paramsId);
    }

    public DropDownGroup(Context context) {
        super(context);
        init(context);
    }

    public DropDownGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Keeps the entry lists for the later name-to-id lookup in getParamsId and rebuilds the label
     * lists in the same order.
     */
    public void setData(List<DrawParams_Array> times, List<DrawParams_String> difficulties, List<DrawParams_Array> steps) {
        this.times = times;
        this.steps = steps;
        this.difficulties = difficulties;
        list_time.clear();
        list_step.clear();
        list_easy.clear();
        for (DrawParams_Array p : this.times) {
            list_time.add(p.getName());
        }
        for (DrawParams_Array p : this.steps) {
            list_step.add(p.getName());
        }
        for (DrawParams_String p : this.difficulties) {
            list_easy.add(p.getName());
        }
        // The catch-all is appended last, so it is always the final grid item; choosing it resets
        // the header to its default label.
        list_time.add("不限");
        list_step.add("不限");
        list_easy.add("不限");
    }

    private void init(Context context) {
        list_type.add("最新");
        list_type.add("热门");
        LayoutInflater.from(context).inflate(R.layout.layout_dropdown_group, this);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_easy = (TextView) findViewById(R.id.tv_easy);
        tv_step = (TextView) findViewById(R.id.tv_step);
        ddv_time = (DropDownView) findViewById(R.id.ddv_time);
        ddv_easy = (DropDownView) findViewById(R.id.ddv_easy);
        ddv_step = (DropDownView) findViewById(R.id.ddv_step);
        ddv_time.setOnDismissListener(new DropDownView.OnDismissListener() {
            @Override
            public void selectChange(String str) {
                // A null str skips the text update but still clears selection and notifies;
                // choosing "不限" restores the default label "耗时", which getParamsId reads as no
                // time filter.
                if (str != null) {
                    if (TextUtils.equals(str, "不限")) tv_time.setText("耗时");
                    else tv_time.setText(str);
                }
                tv_time.setSelected(false);
                tv_easy.setSelected(false);
                tv_step.setSelected(false);
                if (listener != null) {
                    // paramsId must be rebuilt before the callback, since it is derived from all
                    // three header texts, not only the one that changed.
                    getParamsId();
                    listener.selectChange(paramsId);
                }
            }
        });
        ddv_easy.setOnDismissListener(new DropDownView.OnDismissListener() {
            @Override
            public void selectChange(String str) {
                if (str != null) {
                    if (TextUtils.equals(str, "不限")) tv_easy.setText("难度");
                    else tv_easy.setText(str);
                }
                tv_time.setSelected(false);
                tv_easy.setSelected(false);
                tv_step.setSelected(false);
                if (listener != null) {
                    getParamsId();
                    listener.selectChange(paramsId);
                }
            }
        });
        ddv_step.setOnDismissListener(new DropDownView.OnDismissListener() {
            @Override
            public void selectChange(String str) {
                if (str != null) {
                    if (TextUtils.equals(str, "不限")) tv_step.setText("步骤");
                    else tv_step.setText(str);
                }
                tv_time.setSelected(false);
                tv_easy.setSelected(false);
                tv_step.setSelected(false);
                if (listener != null) {
                    getParamsId();
                    listener.selectChange(paramsId);
                }
            }
        });

        findViewById(R.id.fl_time).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing opens before setData has filled the labels.
                if (list_time.size() == 0) return;
                // A second tap on the open header closes it with dismiss(false), so the listener
                // is not called and the selection stays.
                if (tv_time.isSelected()) {
                    ddv_time.dismiss(false);
                    tv_time.setSelected(false);
                } else {
                    tv_time.setSelected(true);
                    tv_easy.setSelected(false);
                    tv_step.setSelected(false);
                    ddv_easy.dismiss(false);
                    ddv_step.dismiss(false);
                    // The current header text is passed as the selected item so the matching grid
                    // cell is highlighted; a default label like "耗时" matches no cell.
                    ddv_time.show(list_time, tv_time.getText().toString());
                }
            }
        });

        findViewById(R.id.fl_easy).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (list_easy.size() == 0) return;
                if (tv_easy.isSelected()) {
                    ddv_easy.dismiss(false);
                    tv_easy.setSelected(false);
                } else {
                    tv_easy.setSelected(true);
                    tv_time.setSelected(false);
                    tv_step.setSelected(false);
                    ddv_time.dismiss(false);
                    ddv_step.dismiss(false);
                    ddv_easy.show(list_easy, tv_easy.getText().toString());
                }
            }
        });

        findViewById(R.id.fl_step).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (list_step.size() == 0) return;
                if (tv_step.isSelected()) {
                    ddv_step.dismiss(false);
                    tv_step.setSelected(false);
                } else {
                    tv_step.setSelected(true);
                    tv_time.setSelected(false);
                    tv_easy.setSelected(false);
                    ddv_time.dismiss(false);
                    ddv_easy.dismiss(false);
                    ddv_step.show(list_step, tv_step.getText().toString());
                }
            }
        });
    }

    /**
     * Without a listener, closing a dropdown still updates the header text, but paramsId is not
     * rebuilt.
     */
    public void setSelectChangeListener(SelectChangeListener l) {
        listener = l;
    }

    /**
     * Maps each header's displayed text back to ids by name. For example, if times holds an entry
     * named A with ids [1, 2], a header showing A yields timeId [1, 2], while a header still
     * showing its default label yields an empty list.
     */
    private void getParamsId() {
        String str_time = tv_time.getText().toString();
        paramsId.timeId.clear();
        if (!TextUtils.equals(str_time, "耗时")) {
            for (DrawParams_Array p : times) {
                if (TextUtils.equals(p.getName(), str_time)) {
                    paramsId.timeId.addAll(p.getId());
                    // Stops at the first entry with that name, so duplicate names resolve to the
                    // earliest one.
                    break;
                }
            }
        }

        String str_step = tv_step.getText().toString();
        paramsId.stepId.clear();
        if (!TextUtils.equals(str_step, "步骤")) {
            for (DrawParams_Array p : steps) {
                if (TextUtils.equals(p.getName(), str_step)) {
                    paramsId.stepId.addAll(p.getId());
                    break;
                }
            }
        }

        String str_easy = tv_easy.getText().toString();
        // Difficulty holds one id, not a list; it is reset to empty first so a text with no
        // matching entry leaves no stale id.
        if (!TextUtils.equals(str_easy, "难度")) {
            paramsId.difficultyId = "";
            for (DrawParams_String p : difficulties) {
                if (TextUtils.equals(p.getName(), str_easy)) {
                    paramsId.difficultyId = p.getId();
                    break;
                }
            }
        } else paramsId.difficultyId = "";
    }
}
