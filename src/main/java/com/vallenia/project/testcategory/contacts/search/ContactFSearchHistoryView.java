/*
 * Shows recent search keys as tags and stores them in SharedPreferences as a string set of
 * "order#key" entries, where order 0 is the newest. On creation the stored strings are parsed into
 * SearchHistory objects and rearranged so that each entry's list index equals its order. The host
 * calls addNewSearchHistoryToList after each search; it renumbers the orders, sorts, refreshes the
 * tags and writes the set back. The clear button empties both the list and the stored set, and
 * tapping a tag passes its key to the registered HistoryItemClickListener.
 */
package com.vallenia.project.testcategory.contacts.search;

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
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ContactFSearchHistoryView extends FrameLayout {
    private TextView tv_history;
    private TextView tv_clear_history;
    private TagFlowLayout tfl;
    /**
     * Backing list of the tag adapter; it is changed in place and followed by notifyDataChanged,
     * so it must never be replaced by another list.
     */
    private List<SearchHistory> list_history = new ArrayList<>();
    private TagAdapter historyAdapter;
    /**
     * Key under which the set of "order#key" strings is stored in the preferences.
     */
    private final String TABLE_NAME = "contactf_search_history";
    private HistoryItemClickListener listener;

    public ContactFSearchHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_search_history, this);
        tv_history = ((TextView) findViewById(R.id.tv_history));
        tv_clear_history = ((TextView) findViewById(R.id.tv_clear_history));
        tfl = ((TagFlowLayout) findViewById(R.id.tfl));

        // Each tag is a TextView inflated from layout_search_history_tag that shows the entry's
        // key.
        tfl.setAdapter(historyAdapter = new TagAdapter<SearchHistory>(list_history) {
            @Override
            public View getView(FlowLayout parent, int position, SearchHistory history) {
                TextView tv = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.layout_search_history_tag, tfl, false);
                tv.setText(history.getKey());
                return tv;
            }
        });
        tfl.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                String key = list_history.get(position).getKey();

                // Taps on entries with an empty key are ignored and not passed on.
                if (TextUtils.isEmpty(key))
                    return false;


                if (listener != null) {
                    listener.itemClick(key);
                }
                return false;
            }
        });
        tv_clear_history.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the list, redraws, saves an empty set, then shows the empty-history text
                // and hides the clear button.
                list_history.clear();
                historyAdapter.notifyDataChanged();
                saveSearchHistory();
                tv_history.setText("还没有搜索记录");
                tv_clear_history.setVisibility(GONE);
            }
        });

        initSearchHistory();


    }

    private void initSearchHistory() {
        getSearchHistory();
        // When nothing could be loaded, shows the empty-history text instead of the header and
        // hides the clear button.
        if (list_history.isEmpty()) {
            tv_history.setText("还没有搜索记录");
            tv_clear_history.setVisibility(GONE);
        } else {
            historyAdapter.notifyDataChanged();
        }
    }

    private void getSearchHistory() {
        Set<String> searchHistory;
        SharedPreferences sp = getContext().getSharedPreferences("mtx", Context.MODE_PRIVATE);
        // Falls back to an empty set when nothing is stored. The saved set is a HashSet, so the
        // read order is arbitrary, and orderSearchHistory restores the order afterwards.
        searchHistory = sp.getStringSet(TABLE_NAME, new LinkedHashSet<String>());
        Iterator<String> iterator = searchHistory.iterator();
        while (iterator.hasNext()) {
            String s = iterator.next();
            // Entries that fail to parse, such as ones with no '#', a non-numeric order or an
            // empty key, are logged and skipped.
            try {
                SearchHistory h = new SearchHistory(s);
                list_history.add(h);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        orderSearchHistory();
    }

    /**
     * For each index i, swaps the entry whose order is i into position i. Orders [2,0,1] become
     * [0,2,1] at i=0 and [0,1,2] at i=1. It expects the orders to be 0 to n-1, one each, which is
     * how addNewSearchHistoryToList numbers them.
     */
    private void orderSearchHistory() {
        int len = list_history.size();
        for (int i = 0; i < len; i++) {
            SearchHistory temp = list_history.get(i);
            for (int j = i; j < len; j++) {
                if (list_history.get(j).getOrder() == i) {
                    list_history.set(i, list_history.get(j));
                    list_history.set(j, temp);
                }
            }
        }
    }

    //添加一条搜索历史并重新对历史进行排序
    public void addNewSearchHistoryToList(String key) {
        //检查历史记录中是否已经包含key
        int contain = -1;//不包括为-1，包括时为列表中位置
        // Finds the list position of an existing entry with the same key; keys are never added
        // twice, so there is at most one.
        for (int i = 0; i < list_history.size(); i++) {
            if (list_history.get(i).getKey().equals(key)) {
                contain = i;
            }
        }


        // A new key pushes every order up by one and is appended with order 0, then sorted to the
        // front: [a0,b1] plus c gives [a1,b2,c0], which sorts to [c0,a1,b2].
        if (contain == -1) {//不包括
            for (int i = 0; i < list_history.size(); i++) {
                list_history.get(i).setOrder(list_history.get(i).getOrder() + 1);
            }
            try {
                // Parsed by the SearchHistory constructor; an empty key throws there and is
                // caught, so nothing is appended.
                SearchHistory item = new SearchHistory("0#" + key);
                list_history.add(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The list index equals the order here, so only the entries ahead of the match move
            // back by one: searching c in [a0,b1,c2] gives a1,b2,c0, which sorts to [c0,a1,b2].
            // Entries after the match keep their orders.
            for (int i = 0; i < contain; i++) {
                list_history.get(i).setOrder(list_history.get(i).getOrder() + 1);
            }
            list_history.get(contain).setOrder(0);
        }
        orderSearchHistory();
        historyAdapter.notifyDataChanged();
        // After any addition, shows the history header and the clear button again.
        if (!list_history.isEmpty()) {
            tv_history.setText("搜索历史");
            tv_clear_history.setVisibility(VISIBLE);
        }
        saveSearchHistory();
    }

    private void saveSearchHistory() {
        SharedPreferences sp = getContext().getSharedPreferences("mtx", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        // A set keeps no order, which is why each stored string carries its own order prefix.
        Set<String> s_history_list = new HashSet<>();
        for (SearchHistory history : list_history
                ) {
            s_history_list.add(history.toString());
        }
        edit.putStringSet(TABLE_NAME, s_history_list);
        edit.apply();
    }

    class SearchHistory {
        private String key;
        private int order;

        public SearchHistory() {
        }

        /**
         * Parses "order#key", splitting only at the first '#': "3#shoes" gives order 3 and key
         * "shoes", and "0#a#b" gives key "a#b". It throws when there is no '#' or the key is
         * empty, and Integer.parseInt throws NumberFormatException on a non-numeric order.
         */
        public SearchHistory(String keyAndOrder) throws Exception {
            if (!keyAndOrder.contains("#")) {
                throw new Exception("search_history doesn't contain'#'");
            }
            String[] s_data = keyAndOrder.split("#", 2);
            order = Integer.parseInt(s_data[0]);
            key = s_data[1];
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
            // Produces the same "order#key" form that the parsing constructor reads back.
            return String.valueOf(order)+"#"+key;
        }
    }

    /**
     * Callback that receives the key of a tapped history tag.
     */
    public interface HistoryItemClickListener{
        void itemClick(String key);
    }

    public void setHistoryItemClickListener(HistoryItemClickListener listener) {
        this.listener = listener;
    }
}
