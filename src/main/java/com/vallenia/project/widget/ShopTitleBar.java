/*
 * Switches one shop title bar among four modes: search, goods detail, order info and cart. Each
 * mode shows or hides the title, search box, right icon and share icon, and rebinds the right
 * icon's click. showBar pushes each requested mode onto a history stack and draws it unless it is
 * already current. popBar, which the back icon also runs, pops that stack and draws whatever mode
 * is then on top. When the stack runs empty it calls the listener's finishActivity instead, and
 * currentTB records the drawn mode so that a repeat request skips the redraw.
 */
package com.vallenia.project.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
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

import java.util.Stack;

/**
 * 商品模块的标题栏
 */

public class ShopTitleBar extends FrameLayout {
    /**
     * These are mode codes for showBar; currentTB starts at 0, which matches none of them, so the
     * first showBar with any of them draws.
     */
    public static final int TB_SEARCH = 1;
    public static final int TB_GOOD_DETAIL = 2;
    public static final int TB_ORDER_INFO = 3;
    public static final int TB_SHOP_CART = 4;
    /**
     * Every showBar call pushes here, even a repeat of the current mode, and each popBar call
     * removes one entry.
     */
    private Stack<Integer> showHistory;
    private ImageView iv_back;
    private TextView tv_title;
    private ImageView iv_right;
    private LinearLayout ll_search;
    private EditText et_search;
    private ImageView iv_share;
    private TitleBarListener listener;
    private int currentTB;

    public ShopTitleBar(Context context) {
        super(context);
        showHistory = new Stack<>();
        init(context);
    }

    public ShopTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        showHistory = new Stack<>();
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_shop_titlebar, this);
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        ll_search = findViewById(R.id.ll_search);
        et_search = findViewById(R.id.et_search);
        iv_right = findViewById(R.id.iv_right);
        iv_share = findViewById(R.id.iv_share);
        iv_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When popBar empties the history it has already called finishActivity, so
                // backClick is skipped; otherwise backClick follows the redraw. For example, after
                // showBar(TB_SEARCH) and showBar(TB_GOOD_DETAIL), a first back draws search and
                // calls backClick, and a second back calls only finishActivity.
                if (popBar()) {
                    return;
                }
                if (listener != null) {
                    listener.backClick();
                }
            }
        });
    }

    public void showBar(int type) {
        // The push happens before the duplicate check, so a mode shown twice takes two pops to
        // leave; the first pop finds the same mode on top and redraws nothing.
        showHistory.push(type);
        if (currentTB == type) {
            return;
        }

        // A code other than the four constants draws nothing but still becomes currentTB.
        if (type == TB_SEARCH) {
            showSearch();
        } else if (type == TB_GOOD_DETAIL) {
            showGoodDetail();
        } else if (type == TB_ORDER_INFO) {
            showOrderInfo();
        } else if (type == TB_SHOP_CART) {
            showShopCart();
        }
        currentTB = type;
    }

    /**
     * 显示历史记录顶部的titlebar，如果没有历史记录返回TRUE
     */
    public boolean popBar() {
        // On an empty stack the pop is skipped, so popBar on a fresh bar goes straight to
        // finishActivity and returns true.
        if (!showHistory.empty()) {
            showHistory.pop();
        }
        if (showHistory.empty()) {
            if (listener != null) {
                listener.finishActivity();
            }
            return true;
        }
        int type = showHistory.peek();
        // This returns false without redrawing when the mode now on top is the one already shown.
        if (type == currentTB) {
            return false;
        }

        if (type == TB_SEARCH) {
            showSearch();
        } else if (type == TB_GOOD_DETAIL) {
            showGoodDetail();
        } else if (type == TB_ORDER_INFO) {
            showOrderInfo();
        } else if (type == TB_SHOP_CART) {
            showShopCart();
        }
        currentTB = type;
        return false;
    }

    private void showSearch() {
        tv_title.setVisibility(GONE);
        ll_search.setVisibility(VISIBLE);
        iv_right.setVisibility(VISIBLE);
        iv_share.setVisibility(GONE);
        // Entering search mode always clears the previous query.
        et_search.setText("");
        iv_right.setImageResource(R.mipmap.ic_clear_black_24dp);
        // iv_right is shared by the modes, so each mode sets its own icon and click listener,
        // replacing the one set before.
        iv_right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                et_search.setText("");
            }
        });
        //点击搜索按钮触发搜索
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The context must be an Activity here; an empty key consumes the action
                    // without calling search.
                    imm.hideSoftInputFromWindow(((Activity) getContext()).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    String key = et_search.getText().toString();
                    if (TextUtils.isEmpty(key)) {
                        return true;

                    }

                    if (listener != null) {
                        listener.search(key);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * When called directly rather than through showBar, this leaves showHistory and currentTB
     * unchanged; only showBar and popBar keep them in step with the drawn mode.
     */
    public void showGoodDetail() {
        tv_title.setVisibility(VISIBLE);
        ll_search.setVisibility(GONE);
        iv_right.setVisibility(VISIBLE);
        iv_share.setVisibility(VISIBLE);
        tv_title.setText("商品详情");
        iv_right.setImageResource(R.mipmap.ic_share_black_24dp);
        iv_share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.shareClick();
                }

            }
        });
        iv_right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // In this mode the right icon reports TYPE_GOTO_SHOPCART, while the separate
                    // share icon reports shareClick.
                    listener.rightClick(TitleBarListener.TYPE_GOTO_SHOPCART);
                }

            }
        });
    }

    public void showOrderInfo() {
        tv_title.setVisibility(VISIBLE);
        ll_search.setVisibility(GONE);
        // Order info hides the right icon, so the listener left on it by an earlier mode receives
        // no clicks.
        iv_right.setVisibility(GONE);
        iv_share.setVisibility(GONE);
        tv_title.setText("确认订单信息");
    }

    public void showShopCart() {
        tv_title.setVisibility(VISIBLE);
        ll_search.setVisibility(GONE);
        iv_right.setVisibility(VISIBLE);
        iv_share.setVisibility(GONE);
        tv_title.setText("购物车");
        iv_right.setImageResource(R.mipmap.ic_mode_edit_black_24dp);
        iv_right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // In cart mode the same icon reports TYPE_SHOPCART_EDIT instead.
                    listener.rightClick(TitleBarListener.TYPE_SHOPCART_EDIT);
                }

            }
        });
    }

    public void setTitleBarListener(TitleBarListener l) {
        listener = l;

    }

    public interface TitleBarListener {
        /**
         * These codes go to rightClick and tell which mode's right icon was pressed.
         */
        int TYPE_GOTO_SHOPCART = 1;
        int TYPE_SHOPCART_EDIT = 2;

        void backClick();

        void finishActivity();

        void search(String key);

        void shareClick();

        void rightClick(int type);
    }

}
