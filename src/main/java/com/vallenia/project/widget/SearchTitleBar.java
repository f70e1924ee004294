/*
 * Builds a search title bar from a layout, hands typed queries to a SearchListener, and raises the
 * soft keyboard on its own. A search starts either from the keyboard's search action or from the
 * search icon. Both paths hide the keyboard, ignore empty text, and then call listener.search. A
 * TextWatcher shows or hides the right-hand group to match the text length and reports that length
 * on every edit. Keyboard pop-ups are delayed through a Timer that the view cancels when it is
 * detached.
 */
package com.vallenia.project.widget;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenia.project.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 搜索的标题栏
 */

public class SearchTitleBar extends FrameLayout {
    /**
     * Delayed keyboard pop-ups are scheduled here; onDetachedFromWindow cancels it and sets it to
     * null, and popSoftInput makes a new one when it finds null.
     */
    private Timer timer;
    private LinearLayout ll_right;
    private EditText et;
    private ImageView iv_clear;
    private ImageView iv_search;
    /**
     * Every call site checks for null, so searches and length changes that happen before
     * setSearchListener are dropped.
     */
    private SearchListener listener;

    public SearchTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The timer is created before init because init ends by calling popSoftInput, which
        // schedules on it.
        timer = new Timer();
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_search_title_bar, this);
        ll_right = findViewById(R.id.ll_right);
        ImageView iv_back = findViewById(R.id.iv_back);
        iv_clear = findViewById(R.id.iv_clear);
        iv_search = findViewById(R.id.iv_search);
        et = findViewById(R.id.et);
        //点击搜索按钮触发搜索
        et.setInputType(InputType.TYPE_CLASS_TEXT);
        // With a plain text input type and the search IME option, the keyboard's action key sends
        // IME_ACTION_SEARCH to the listener below.
        et.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The context is cast to Activity, so this bar must be hosted by an Activity;
                    // the keyboard is hidden before the key is read, even when the key turns out
                    // empty.
                    imm.hideSoftInputFromWindow(((Activity) getContext()).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    String key = et.getText().toString();
                    if (TextUtils.isEmpty(key)) {
                        // An empty query still returns true, so the action is consumed, but no
                        // search is reported.
                        return true;

                    }

                    if (listener != null) {
                        listener.search(key);
                    }
                    return true;
                }
                // Other actions return false so the framework handles them as usual.
                return false;
            }
        });
        //点击搜索图标搜索
        iv_search.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(((Activity) getContext()).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                String key = et.getText().toString();
                if (TextUtils.isEmpty(key)) {
                    // Same rule as the keyboard action: empty text hides the keyboard and does
                    // nothing else.
                    return;
                }

                if (listener != null) {
                    listener.search(key);
                }
            }
        });
        //监听文本变化
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int textLength = s.length();
                // The right-hand group is visible only while there is text; typing one character
                // shows it, and clearing back to zero hides it.
                if (textLength == 0) {
                    ll_right.setVisibility(GONE);

                } else {
                    ll_right.setVisibility(VISIBLE);

                }
                //检测文本长度变化
                if (listener != null) {
                    // This fires on every edit, including the setText calls from the clear button,
                    // the back button and setKey, so the listener also sees drops to 0.
                    listener.editorTextLengthChange(textLength);

                }
            }
        });
        //清除搜索框内容
        iv_clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text runs afterTextChanged, which hides ll_right and reports
                // length 0.
                et.setText("");
            }
        });
        //返回
        iv_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back first clears a non-empty box; only a press on an already empty box finishes
                // the Activity.
                if (et.getText().length() == 0) {
                    ((Activity) getContext()).finish();
                } else {
                    et.setText("");
                }
            }
        });
        popSoftInput();
    }

    public void setKey(String key) {
        et.setText(key);
        // The cursor moves to the end of the new text, so "abc" puts it at index 3; key must not
        // be null, because its length is read.
        et.setSelection(key.length());

        popSoftInput();
    }

    public void setHint(boolean isGoodSearch, String hint) {
        // The hint changes only when isGoodSearch is true; with false the current hint stays.
        if (isGoodSearch) {
            et.setHint(hint);
        }
    }

    private void popSoftInput() {
        // Focus is taken at once so that the delayed showSoftInput has a focused EditText to
        // target.
        et.requestFocus();
        //弹出输入法（延迟弹出来）
        if (timer == null) {
            // A null timer means the view was detached earlier; a cancelled Timer cannot accept
            // new tasks, so a fresh one is created.
            timer = new Timer();
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // This runs 500 ms later on the timer's background thread, not on the UI thread.
                imm.showSoftInput(et, 0);
            }
        }, 500);

    }

    @Override
    protected void onDetachedFromWindow() {
        if (timer != null) {
            // Cancelling drops any pending keyboard task, and nulling the field lets a later
            // popSoftInput create a new timer.
            timer.cancel();
            timer = null;
        }
        super.onDetachedFromWindow();
    }

    public void setSearchListener(SearchListener l) {
        listener = l;

    }

    public interface SearchListener {
        void search(String key);

        void editorTextLengthChange(int length);
    }

}
