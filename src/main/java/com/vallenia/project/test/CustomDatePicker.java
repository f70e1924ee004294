package com.vallenia.project.test;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.vallenia.project.R;
import com.vallenia.project.widget.wheel.OnWheelChangedListener;
import com.vallenia.project.widget.wheel.WheelAdapter;
import com.vallenia.project.widget.wheel.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Bottom dialog with year, month, day, hour and minute wheels that only offer the times between
 * the start and the end given to the constructor (both "yyyy-MM-dd HH:mm"). "确定" hands the
 * picked time to the ResultHandler as "yyyy-MM-dd HH:mm" and closes; "取消" only closes.
 */
public class CustomDatePicker {

    public interface ResultHandler {
        void handle(String time);
    }

    private static final String FORMAT = "yyyy-MM-dd HH:mm";
    private static final String DATE_FORMAT = "yyyy-MM-dd";
    /**
     * While looping, a wheel holds this many copies of its values end to end and starts in the
     * middle one, so it can be turned either way past its first and last value.
     */
    private static final int LOOP_COPIES = 100;
    private static final String[] UNITS = {"年", "月", "日", "时", "分"};

    private final ResultHandler handler;
    private final Dialog dialog;
    private final WheelView[] wheels = new WheelView[5];
    private final ValueAdapter[] adapters = new ValueAdapter[5];
    /**
     * Year, month (1-12), day, hour and minute of the first and the last time offered.
     */
    private final int[] startFields;
    private final int[] endFields;
    private final Date startDate;
    private final Date endDate;
    private boolean isLoop = true;
    /**
     * Set while the wheels are refilled, so their own change events are not taken as the user's.
     */
    private boolean updating;

    public CustomDatePicker(Context context, ResultHandler resultHandler, String startTime, String endTime) {
        handler = resultHandler;
        startDate = parse(startTime);
        endDate = parse(endTime);
        startFields = fields(startDate);
        endFields = fields(endDate);

        dialog = new Dialog(context, R.style.MyDialog);
        dialog.setContentView(R.layout.custom_date_picker);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int[] ids = {R.id.wv_year, R.id.wv_month, R.id.wv_day, R.id.wv_hour, R.id.wv_minute};
        for (int i = 0; i < ids.length; i++) {
            final int index = i;
            wheels[i] = (WheelView) dialog.findViewById(ids[i]);
            adapters[i] = new ValueAdapter(UNITS[i]);
            wheels[i].addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    if (!updating) {
                        update(index, currentValues());
                    }
                }
            });
        }

        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tv_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] picked = currentValues();
                handler.handle(String.format(Locale.CHINA, "%04d-%02d-%02d %02d:%02d",
                        picked[0], picked[1], picked[2], picked[3], picked[4]));
                dialog.dismiss();
            }
        });
    }

    /**
     * Opens the dialog at the given time ("yyyy-MM-dd HH:mm", or "yyyy-MM-dd" for midnight), moved
     * into the offered range.
     */
    public void show(String time) {
        Date date = parse(time);
        if (date.before(startDate)) {
            date = startDate;
        } else if (date.after(endDate)) {
            date = endDate;
        }
        update(-1, fields(date));
        dialog.show();
    }

    /**
     * Shows or hides the hour and minute wheels; hidden ones keep the time given to show().
     */
    public void showSpecificTime(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        wheels[3].setVisibility(visibility);
        wheels[4].setVisibility(visibility);
    }

    /**
     * Whether the wheels run on past their last value to the first; applies from the next show().
     */
    public void setIsLoop(boolean isLoop) {
        this.isLoop = isLoop;
    }

    /**
     * Refills the wheels after wheel {@code from} with the values that the wheels above allow,
     * each keeping its wanted value when it is still offered, else the nearest one.
     */
    private void update(int from, int[] wanted) {
        updating = true;
        int[] picked = new int[5];
        boolean atStart = true;
        boolean atEnd = true;
        for (int i = 0; i < 5; i++) {
            int min = atStart ? startFields[i] : (i == 1 || i == 2 ? 1 : 0);
            int max = atEnd ? endFields[i] : highest(i, picked);
            picked[i] = i > from ? fill(i, min, max, wanted[i]) : currentValue(i);
            atStart &= picked[i] == startFields[i];
            atEnd &= picked[i] == endFields[i];
        }
        updating = false;
    }

    private int highest(int field, int[] picked) {
        switch (field) {
            case 1:
                return 12;
            case 2:
                Calendar calendar = Calendar.getInstance();
                calendar.clear();
                calendar.set(picked[0], picked[1] - 1, 1);
                return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            case 3:
                return 23;
            default:
                return 59;
        }
    }

    private int fill(int field, int min, int max, int wanted) {
        ValueAdapter adapter = adapters[field];
        adapter.values.clear();
        for (int value = min; value <= max; value++) {
            adapter.values.add(value);
        }
        wheels[field].setAdapter(adapter);
        int value = Math.max(min, Math.min(max, wanted));
        int index = value - min;
        wheels[field].setCurrentItem(isLoop ? adapter.values.size() * (LOOP_COPIES / 2) + index : index);
        return value;
    }

    private int currentValue(int field) {
        List<Integer> values = adapters[field].values;
        return values.get(wheels[field].getCurrentItem() % values.size());
    }

    private int[] currentValues() {
        int[] values = new int[5];
        for (int i = 0; i < 5; i++) {
            values[i] = currentValue(i);
        }
        return values;
    }

    private static Date parse(String time) {
        try {
            String format = time.trim().contains(" ") ? FORMAT : DATE_FORMAT;
            return new SimpleDateFormat(format, Locale.CHINA).parse(time.trim());
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a time: " + time, e);
        }
    }

    private static int[] fields(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE)};
    }

    /**
     * The numbers of one wheel, each shown with its unit ("2016年", "09月").
     */
    private class ValueAdapter implements WheelAdapter {
        final List<Integer> values = new ArrayList<>();
        private final String unit;

        ValueAdapter(String unit) {
            this.unit = unit;
        }

        @Override
        public int getItemsCount() {
            return isLoop ? values.size() * LOOP_COPIES : values.size();
        }

        @Override
        public String getItem(int index) {
            return String.format(Locale.CHINA, "%02d%s", values.get(index % values.size()), unit);
        }

        @Override
        public int getMaximumLength() {
            return String.valueOf(values.isEmpty() ? 0 : values.get(values.size() - 1)).length() + unit.length();
        }
    }
}
