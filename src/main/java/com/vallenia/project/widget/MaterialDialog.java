package com.vallenia.project.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenia.project.R;

/**
 * A card dialog: an optional title, a message or a custom view, and up to two buttons at the
 * bottom right. Each part shows only once it is set. The buttons only call their listeners; a
 * listener that should close the dialog calls {@link #dismiss}. Taps outside do not close it
 * unless {@link #setCanceledOnTouchOutside} allows it.
 */
public class MaterialDialog {

    private final Dialog dialog;
    private final LinearLayout ll_top;
    private final TextView tv_title;
    private final FrameLayout fl_content;
    private final TextView tv_message;
    private final LinearLayout ll_buttons;
    private final Button btn_negative;
    private final Button btn_positive;

    public MaterialDialog(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = LayoutInflater.from(context).inflate(R.layout.materialdialog, null);
        ll_top = (LinearLayout) root.findViewById(R.id.materialdialog_top);
        tv_title = (TextView) root.findViewById(R.id.materialdialog_title);
        fl_content = (FrameLayout) root.findViewById(R.id.materialdialog_content);
        tv_message = (TextView) root.findViewById(R.id.materialdialog_message);
        ll_buttons = (LinearLayout) root.findViewById(R.id.materialdialog_buttons);
        btn_negative = (Button) root.findViewById(R.id.materialdialog_negative);
        btn_positive = (Button) root.findViewById(R.id.materialdialog_positive);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f),
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public MaterialDialog setTitle(CharSequence title) {
        tv_title.setText(title);
        tv_title.setVisibility(View.VISIBLE);
        return this;
    }

    public MaterialDialog setMessage(CharSequence message) {
        tv_message.setText(message);
        tv_message.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Puts the view under the title, in place of the message.
     */
    public MaterialDialog setContentView(View view) {
        fl_content.removeAllViews();
        fl_content.addView(view);
        return this;
    }

    /**
     * Makes the view the whole upper part of the dialog, in place of the title and the message;
     * buttons that are set stay below it.
     */
    public MaterialDialog setView(View view) {
        ll_top.removeAllViews();
        ll_top.addView(view);
        return this;
    }

    public MaterialDialog setPositiveButton(CharSequence text, View.OnClickListener listener) {
        setButton(btn_positive, text, listener);
        return this;
    }

    public MaterialDialog setNegativeButton(CharSequence text, View.OnClickListener listener) {
        setButton(btn_negative, text, listener);
        return this;
    }

    private void setButton(Button button, CharSequence text, View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
        ll_buttons.setVisibility(View.VISIBLE);
    }

    public MaterialDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public MaterialDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
        return this;
    }

    /**
     * Clears the card background behind the upper part, so a view set with {@link #setView}
     * shows its own background (and its transparent parts) there.
     */
    public void setTopAlpha() {
        ll_top.setBackgroundColor(Color.TRANSPARENT);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
