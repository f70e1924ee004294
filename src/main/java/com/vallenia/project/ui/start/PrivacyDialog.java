package com.vallenia.project.ui.start;

import android.app.Dialog;
import android.content.Context;

import com.vallenia.project.R;

/**
 * First-run privacy consent dialog. The layout is set in the constructor so that the caller can
 * look up tv_privacy_tips, btn_exit and btn_enter before show() and wire them itself.
 */
public class PrivacyDialog extends Dialog {

    public PrivacyDialog(Context context) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.dialog_privacy);
        // Only the exit and enter buttons close it, not a touch outside or the back key.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }
}
