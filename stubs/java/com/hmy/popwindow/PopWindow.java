// Stand-in for the PopWindow library (com.hmy.popwindow), which no registry serves: a Dialog that
// shows the item actions as clickable text rows with the set View between the normal rows and the
// cancel rows; PopUp sits full width at the bottom of the screen, PopAlert in the centre. The
// Builder makes its window once and show() / dismiss() reuse it.
package com.hmy.popwindow;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PopWindow {
    public enum PopWindowStyle {
        PopUp, PopAlert
    }

    private final Dialog dialog;

    private PopWindow(Builder builder) {
        Activity activity = builder.activity;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        for (PopItemAction action : builder.actions) {
            if (action.style != PopItemAction.PopItemStyle.Cancel) content.addView(row(activity, action));
        }
        if (builder.view != null) content.addView(builder.view);
        for (PopItemAction action : builder.actions) {
            if (action.style == PopItemAction.PopItemStyle.Cancel) content.addView(row(activity, action));
        }
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        if (builder.style == PopWindowStyle.PopUp) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private View row(Activity activity, final PopItemAction action) {
        TextView tv = new TextView(activity);
        int padding = (int) (14 * activity.getResources().getDisplayMetrics().density);
        tv.setPadding(padding, padding, padding, padding);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(16);
        tv.setText(action.text);
        if (action.style == PopItemAction.PopItemStyle.Cancel) tv.setTypeface(Typeface.DEFAULT_BOLD);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (action.listener != null) action.listener.onClick();
                dismiss();
            }
        });
        return tv;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder {
        private final Activity activity;
        private final List<PopItemAction> actions = new ArrayList<>();
        private PopWindowStyle style = PopWindowStyle.PopUp;
        private View view;
        private PopWindow popWindow;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setStyle(PopWindowStyle style) {
            this.style = style;
            return this;
        }

        public Builder addItemAction(PopItemAction action) {
            actions.add(action);
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public PopWindow create() {
            if (popWindow == null) popWindow = new PopWindow(this);
            return popWindow;
        }

        public PopWindow show() {
            create().show();
            return popWindow;
        }

        public void dismiss() {
            if (popWindow != null) popWindow.dismiss();
        }
    }
}
