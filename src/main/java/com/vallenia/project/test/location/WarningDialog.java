/*
 * A modal warning dialog with a title, a message, a confirm button and a close icon, themed with
 * R.style.MyDialog. Callers first store the texts and the two click callbacks through the setters.
 * On the first show, onCreate inflates the layout, binds the views, copies the stored texts in and
 * attaches the click handlers. The texts are read only once, in onCreate, so a setter called after
 * the dialog has been shown does not update the views.
 */
package com.vallenia.project.test.location;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenia.project.R;

public class WarningDialog extends Dialog {
    private String noStr, yesStr;
    private SelfDialog.onYesOnclickListener yesOnclickListener;
    public onCloseClickListener closeClickListener;
    private String titleStr;
    private String messageStr;
    private TextView titleTv;
    private TextView messageTv;
    private Button yes;
    private ImageView iv_close_location;

    /**
     * 设置确定按钮的显示内容和监听
     *
     * @param str
     * @param onYesOnclickListener
     */

    public void setYesOnclickListener(String str, SelfDialog.onYesOnclickListener onYesOnclickListener) {
        // A null text keeps whatever label the layout gives the button, while the listener is
        // replaced even when it is null.
        if (str != null) {
            yesStr = str;
        }
        this.yesOnclickListener = onYesOnclickListener;
    }

    public WarningDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_change_phone);
        // A tap outside the window does not cancel the dialog. Neither click handler dismisses it,
        // so the callbacks have to close it themselves.
        setCanceledOnTouchOutside(false);
        // The order matters: views must be bound before initData writes text to them and before
        // initEvent attaches listeners, or both would hit null fields.
        initView();
        initData();
        initEvent();
    }

    private void initEvent() {
        yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // If no listener was set, a click on the button does nothing and the dialog stays
                // open.
                if (yesOnclickListener != null) {
                    yesOnclickListener.onYesClick();
                }
            }
        });

        iv_close_location.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (closeClickListener != null) {
                    closeClickListener.onCloseClick();
                }
            }
        });
    }

    private void initData() {
        // A null field leaves the layout's own text in place, so only the values the caller set
        // are overwritten.
        if (titleStr != null) {
            titleTv.setText(titleStr);
        }
        if (messageStr != null) {
            messageTv.setText(messageStr);
        }

        if (yesStr != null) {
            yes.setText(yesStr);
        }
    }

    /**
     * 初始化界面控件
     */
    private void initView() {
        yes = (Button) findViewById(R.id.yes);
        //设置Dialog标题
        titleTv = (TextView) findViewById(R.id.title);
        //设置Dialog内容
        messageTv = (TextView) findViewById(R.id.message);

        iv_close_location = (ImageView) findViewById(R.id.iv_close_location);
    }

    /**
     * A String argument selects this overload rather than Dialog's own setTitle, and it only
     * stores the value for initData.
     */
    public void setTitle(String title) {
        titleStr = title;
    }

    public void setMessage(String message) {
        messageStr = message;
    }

    public interface onYesOnclickListener {
        void onYesClick();
    }

    public interface onCloseClickListener {
        void onCloseClick();
    }

    public void setOnCloseClickListener(onCloseClickListener closeClickListener) {
        this.closeClickListener = closeClickListener;
    }
}
