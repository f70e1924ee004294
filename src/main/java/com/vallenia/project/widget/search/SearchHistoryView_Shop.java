/*
 * Works like SearchHistoryView, but keeps its history under the "search_history_shop" key of the
 * same "mtx" preferences file, so the two histories share a file yet never mix. Entries are
 * "order#key" strings, with 0 marking the newest. They are sorted by that number on load and after
 * each addition, and every addition or clear writes the whole list back. The setter takes
 * SearchHistoryView's listener interface, so one callback type serves both views.
 */
package com.vallenia.project.widget.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SearchHistoryView_Shop extends FrameLayout {
    private TextView tv_history;
    private TextView tv_clear_history;
    private TagFlowLayout tfl;

    private List<SearchHistory> list_history = new ArrayList<>();
    private TagAdapter historyAdapter;
    private SearchHistoryView.HistoryItemClickListener listener;

    private final String TABLE_NAME = "search_history_shop";

    public SearchHistoryView_Shop(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_search_history, this);
        tv_history = findViewById(R.id.tv_history);
        tv_clear_history = findViewById(R.id.tv_clear_history);
        tfl = findViewById(R.id.tfl);
        historyAdapter = new TagAdapter<SearchHistory>(list_history) {
            @Override
            public View getView(FlowLayout parent, int position, SearchHistory s) {
                TextView tv = (TextView) LayoutInflater.from(getContext())
                        .inflate(R.layout.layout_search_history_tag, tfl, false);
                tv.setText(s.getKey());
                return tv;
            }
        };
        tfl.setAdapter(historyAdapter);
        tfl.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                final String key = list_history.get(position).getKey();
                if (TextUtils.isEmpty(key)) return false;
                if (listener != null) listener.itemClick(key);
                return false;
            }
        });
        tv_clear_history.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                list_history.clear();
                // The adapter is refreshed before saving so the tags disappear at once; the empty
                // set written next keeps them gone on the next load.
                historyAdapter.notifyDataChanged();
                saveSearchHistory();

                tv_history.setText("还没有搜索记录");
                tv_clear_history.setVisibility(GONE);
            }
        });
        // Must follow the adapter setup, since a non-empty history refreshes historyAdapter.
        initSearchHistory();
    }

    private void initSearchHistory() {
        getSearchHistory();
        // With saved entries, the label and clear button keep their layout state; only the empty
        // case changes them.
        if (list_history.isEmpty()) {
            tv_history.setText("还没有搜索记录");
            tv_clear_history.setVisibility(GONE);
        } else {
            historyAdapter.notifyDataChanged();
        }
    }

    private void getSearchHistory() {
        // A missing key gives an empty set and no tags.
        final Set<String> set = getContext().getSharedPreferences("mtx", Context.MODE_PRIVATE)
                .getStringSet(TABLE_NAME, new LinkedHashSet<String>());
        for (String str :
                set) {
            try {
                // Parse failures, such as a missing '#' or a non-numeric order, are printed and
                // that entry is skipped.
                SearchHistory item = new SearchHistory(str);
                list_history.add(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        orderSearchHistory();
    }

    /**
     * For i from 0 to n-1, finds in positions i..n-1 the entry numbered i and swaps it into place;
     * orders must run 0..n-1 for a full sort. Trace: [2, 0, 1] becomes [0, 2, 1] at i = 0 and then
     * [0, 1, 2] at i = 1.
     */
    private void orderSearchHistory() {
        final int n = list_history.size();
        for (int i = 0; i < n; i++) {
            SearchHistory temp = list_history.get(i);
            for (int j = i; j < n; j++) {
                if (list_history.get(j).getOrder() == i) {
                    list_history.set(i, list_history.get(j));
                    list_history.set(j, temp);
                }
            }
        }
    }

    /**
     * A repeated key keeps its entry and is only renumbered: the entries ahead of it shift back
     * one and it becomes 0, so nothing is duplicated. A new key shifts every entry back and is
     * appended as 0, and sorting brings it to the front. Example: x, y with orders 0, 1. Adding y
     * gives y 0, x 1. Adding z instead gives z 0, x 1, y 2.
     */
    public void addNewSearchHistoryToList(String key) {
        int index = -1;
        for (int i = 0; i < list_history.size(); i++) {
            if (list_history.get(i).getKey().equals(key)) {
                index = i;
            }
        }
        if (index == -1) {
            for (int i = 0; i < list_history.size(); i++) {
                list_history.get(i).setOrder(list_history.get(i).getOrder() + 1);
            }
            try {
                // An empty key makes the constructor throw, so nothing is added.
                SearchHistory newItem = new SearchHistory("0#" + key);
                list_history.add(newItem);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            for (int i = 0; i < index; i++) {
                list_history.get(i).setOrder(list_history.get(i).getOrder() + 1);
            }
            list_history.get(index).setOrder(0);
        }
        orderSearchHistory();
        historyAdapter.notifyDataChanged();
        // Shows the heading and clear button again after a clear or an empty load hid them.
        if (!list_history.isEmpty()) {
            tv_history.setText("搜索历史");
            tv_clear_history.setVisibility(VISIBLE);
        }
        saveSearchHistory();
    }

    private void saveSearchHistory() {
        final SharedPreferences.Editor editor = getContext()
                .getSharedPreferences("mtx", Context.MODE_PRIVATE).edit();
        // Order lives in each string's number, not in the set, so an unordered HashSet is enough.
        final Set<String> set = new HashSet<>();
        for (SearchHistory item : list_history) {
            set.add(item.toString());
        }
        editor.putStringSet(TABLE_NAME, set);
        editor.apply();
    }

    public void setHistoryItemClickListener(SearchHistoryView.HistoryItemClickListener listener) {
        this.listener = listener;
    }

    public interface HistoryItemClickListener {
        void itemClick(String key);
    }

    class SearchHistory {
        private String key;
        private int order;

        public SearchHistory() {
        }

        /**
         * Parses "order#key". It throws when '#' is missing, the order is not an integer or the key
         * is empty; the key is all the text after the first '#'.
         */
        public SearchHistory(String str) throws Exception {
            if (!str.contains("#")) {
                throw new Exception("search_history doesn't contain'#'");
            }
            final String[] strArr = str.split("#", 2);
            this.order = Integer.parseInt(strArr[0]);
            this.key = strArr[1];
            if (key.isEmpty()) {
                throw new Exception("search_history has no key after '#'");
            }
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public int getOrder() {
            return order;
        }

        public void setOrder(int order) {
            this.order = order;
        }

        @Override
        public String toString() {
            // Writes the form the parsing constructor reads: order 3 and key "a#b" give "3#a#b",
            // which splits at the first '#' back into 3 and "a#b".
            return order + "#" + key;
        }
    }
}
