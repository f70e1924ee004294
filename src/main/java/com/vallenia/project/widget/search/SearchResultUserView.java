/*
 * Shows up to three user search results, each with a portrait, nickname, badge icon and
 * comma-joined tags, plus a "more" link to the full user search. The view starts hidden. setData
 * clears the three cells, fills them in list order and then shows the view, or shows a no-result
 * message for an empty list. The stored key is read later by the "more" handler. Each filled cell
 * gets a listener that opens the user detail screen with that user's id.
 */
package com.vallenia.project.widget.search;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.SearchResultUser;
import com.vallenia.project.testuser.UserDetailActivity;
import com.vallenia.project.ui.search.SearchUserActivity;
import com.vallenia.project.util.ImageLoadUtil;

import java.util.List;

/**
 * 搜索用户的结果列表
 */

public class SearchResultUserView extends FrameLayout {

    /**
     * Key from the last setData call with a non-null list; the "more" click handler reads it.
     */
    private String key;

    private TextView tv_more;
    private FrameLayout fl1, fl2, fl3;
    private ImageView iv1, iv2, iv3;
    /**
     * Badge icons; setData sets one only for the codes "3" and "4".
     */
    private ImageView iv_v1, iv_v2, iv_v3;
    private TextView tv_nickname1, tv_nickname2, tv_nickname3;
    private TextView tv_tags1, tv_tags2, tv_tags3;
    private TextView tv_no_result;

    public SearchResultUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_search_result_user, this);

        tv_more = (TextView) findViewById(R.id.tv_more);

        fl1 = (FrameLayout) findViewById(R.id.fl1);
        iv1 = (ImageView) findViewById(R.id.iv1);
        tv_nickname1 = (TextView) findViewById(R.id.tv_nickname1);
        tv_tags1 = (TextView) findViewById(R.id.tv_tags1);
        iv_v1 = (ImageView) findViewById(R.id.iv_v1);

        fl2 = (FrameLayout) findViewById(R.id.fl2);
        iv2 = (ImageView) findViewById(R.id.iv2);
        tv_nickname2 = (TextView) findViewById(R.id.tv_nickname2);
        tv_tags2 = (TextView) findViewById(R.id.tv_tags2);
        iv_v2 = (ImageView) findViewById(R.id.iv_v2);

        fl3 = (FrameLayout) findViewById(R.id.fl3);
        iv3 = (ImageView) findViewById(R.id.iv3);
        tv_nickname3 = (TextView) findViewById(R.id.tv_nickname3);
        tv_tags3 = (TextView) findViewById(R.id.tv_tags3);
        iv_v3 = (ImageView) findViewById(R.id.iv_v3);

        // The no-result text is shown only when setData gets an empty list.
        tv_no_result = (TextView) findViewById(R.id.tv_no_result);

        tv_more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full user search opens only after setData has stored a non-empty key.
                if (TextUtils.isEmpty(key)) {
                    return;
                }
                Intent intent = new Intent(getContext(), SearchUserActivity.class);
                intent.putExtra("key", key);
                getContext().startActivity(intent);
            }
        });

        // The view stays hidden until setData receives a non-null list.
        setVisibility(View.GONE);
    }

    public void setData(String key, List<SearchResultUser> list) {
        // A null list hides the view and leaves key and cells as they were, so "more" still uses
        // the previous key.
        if (null == list) {
            setVisibility(GONE);
            return;
        }

        this.key = key;

        // All cells are reset first, so a shorter list does not leave users from an earlier,
        // longer list visible.
        fl1.setVisibility(GONE);
        fl2.setVisibility(GONE);
        fl3.setVisibility(GONE);

        if (list.size() == 0) {
            tv_no_result.setVisibility(View.VISIBLE);
            // The message puts the stored key inside quotes.
            tv_no_result.setText(TextUtils.concat("没有关于 \"", this.key, "\" 的用户"));
            tv_more.setVisibility(View.GONE);
        } else if (list.size() > 0) {
            // With at least one result, the "more" link is shown and the message is hidden.
            tv_no_result.setVisibility(GONE);
            tv_more.setVisibility(VISIBLE);

            // Cell one always takes the first user. Cells two and three are filled only when the
            // list has more than one or more than two users, and users past the third are not
            // shown.
            ImageLoadUtil.setImageWithWhiteBg(list.get(0).getPortrait(), iv1);
            tv_nickname1.setText(list.get(0).getNickname());
            String iscard1 = list.get(0).getIscard();
            // Code "3" selects the personal member icon and code "4" the mechanism member icon. No
            // other value changes iv_v1.
            if (TextUtils.equals(iscard1, "3")) {
                iv_v1.setImageResource(R.mipmap.ic_personal_member);
            } else if (TextUtils.equals(iscard1, "4")) {
                iv_v1.setImageResource(R.mipmap.ic_mechanism_member);
            }
            // getGroups must not return null here. An empty groups list clears the tags text from
            // any earlier call.
            tv_tags1.setText("");
            if (list.get(0).getGroups().size() > 0) {
                // Each group is followed by a comma, so for example ["a", "b"] builds "a,b,"
                // before the last comma is removed.
                StringBuilder str = new StringBuilder();
                for (String s : list.get(0).getGroups()) {
                    str.append(s).append(",");
                }
                if (str.length() > 0) {
                    // Drops the trailing comma, turning "a,b," into "a,b".
                    str.deleteCharAt(str.length() - 1);
                    tv_tags1.setText(str.toString());
                }
            }
            fl1.setVisibility(VISIBLE);
            // The listener captures this user's id when setData runs, so a click opens the user
            // that was shown at that moment.
            fl1.setOnClickListener(new ItemClickListener(list.get(0).getUserid()));

            if (list.size() > 1) {
                // The second cell repeats the first cell's steps for list item 1: portrait,
                // nickname, badge code, joined tags and listener.
                ImageLoadUtil.setImageWithWhiteBg(list.get(1).getPortrait(), iv2);
                tv_nickname2.setText(list.get(1).getNickname());
                String iscard2 = list.get(1).getIscard();
                if (TextUtils.equals(iscard2, "3")) {
                    iv_v2.setImageResource(R.mipmap.ic_personal_member);
                } else if (TextUtils.equals(iscard2, "4")) {
                    iv_v2.setImageResource(R.mipmap.ic_mechanism_member);
                }
                // Clears tags left from an earlier call, so an empty groups list leaves this cell
                // without tags.
                tv_tags2.setText("");
                if (list.get(1).getGroups().size() > 0) {
                    StringBuilder str = new StringBuilder();
                    for (String s : list.get(1).getGroups()) {
                        str.append(s).append(",");
                    }
                    if (str.length() > 0) {
                        str.deleteCharAt(str.length() - 1);
                        tv_tags2.setText(str.toString());
                    }
                }
                fl2.setVisibility(VISIBLE);
                fl2.setOnClickListener(new ItemClickListener(list.get(1).getUserid()));

                if (list.size() > 2) {
                    // The third cell repeats the same steps for list item 2, and only when the
                    // list has at least three users.
                    ImageLoadUtil.setImageWithWhiteBg(list.get(2).getPortrait(), iv3);
                    tv_nickname3.setText(list.get(2).getNickname());
                    String iscard3 = list.get(2).getIscard();
                    if (TextUtils.equals(iscard3, "3")) {
                        iv_v3.setImageResource(R.mipmap.ic_personal_member);
                    } else if (TextUtils.equals(iscard3, "4")) {
                        iv_v3.setImageResource(R.mipmap.ic_mechanism_member);
                    }
                    // Clears tags left from an earlier call, so an empty groups list leaves the
                    // third cell without tags.
                    tv_tags3.setText("");
                    if (list.get(2).getGroups().size() > 0) {
                        StringBuilder str = new StringBuilder();
                        for (String s : list.get(2).getGroups()) {
                            str.append(s).append(",");
                        }
                        if (str.length() > 0) {
                            str.deleteCharAt(str.length() - 1);
                            tv_tags3.setText(str.toString());
                        }
                    }
                    fl3.setVisibility(VISIBLE);
                    fl3.setOnClickListener(new ItemClickListener(list.get(2).getUserid()));
                }
            }
        }
        // Any non-null list, empty or not, makes the view visible.
        setVisibility(View.VISIBLE);
    }

    /**
     * Holds one user's id and passes it as the "id" extra when it opens the user detail screen.
     */
    class ItemClickListener implements OnClickListener {

        private String id;

        public ItemClickListener(String id) {
            this.id = id;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getContext(), UserDetailActivity.class);
            intent.putExtra("id", id);
            getContext().startActivity(intent);
        }
    }
}
