/*
 * Shows the user's past search keys as tappable tags and keeps them in shared preferences across
 * launches. Each entry is stored as "rank#key", where rank 0 is the newest. The storage is an
 * unordered string set, so the list is re-sorted by that rank every time it is read. Adding a key
 * renumbers the ranks, re-sorts the list, refreshes the adapter and writes the whole list back.
 * Clearing empties both the list and the stored set.
 */
package com.vallenia.project.testdrawdetails.invitation;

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

public class SearchHistoryView2 extends FrameLayout {
    private final String
            TABLE_NAME = "invitation_search_history";  // SharedPreferences table name
    private TextView tv_history;
    private TextView tv_clear_history;
    private TagFlowLayout tfl;
    private List<SearchHistory> list_history = new ArrayList<>();
    private TagAdapter historyAdapter;
    private HistoryItemClickListener listener;

    public interface HistoryItemClickListener {
        void itemClick(String item);
    }

    public SearchHistoryView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_search_history, this);
        tv_history = (TextView) findViewById(R.id.tv_history);
        tv_clear_history = (TextView) findViewById(R.id.tv_clear_history);
        tfl = (TagFlowLayout) findViewById(R.id.tfl);

        // The adapter holds list_history itself. Every change to that list must be followed by
        // notifyDataChanged, or the tags will be out of step with it.
        historyAdapter = new TagAdapter<SearchHistory>(list_history) {
            @Override
            public View getView(FlowLayout parent, int position, SearchHistory history) {
                TextView tv = (TextView) LayoutInflater.from(getContext()).inflate(
                        R.layout.layout_search_history_tag, tfl, false);
                tv.setText(history.getKey());
                return tv;
            }
        };
        tfl.setAdapter(historyAdapter);
        tfl.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                String item = list_history.get(position).getKey();
                // Tapping an empty key does nothing. Any other key is passed to the listener, if
                // one is set.
                if (TextUtils.isEmpty(item)) return false;
                else {
                    if (listener != null) listener.itemClick(item);
                }
                return false;
            }
        });
        tv_clear_history.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty list is saved too, so the stored set is wiped and the entries do not
                // return on the next launch.
                list_history.clear();
                historyAdapter.notifyDataChanged();
                saveSearchHistory();
                tv_history.setText("还没有搜索记录");
                tv_clear_history.setVisibility(GONE);
            }
        });

        initSearchHistory();
    }

    /**
     * 从sharedPreferences中读取搜索记录
     */
    private void initSearchHistory() {
        getSearchHistory();
        if (list_history.isEmpty()) {
            tv_history.setText("还没有搜索记录");
            tv_clear_history.setVisibility(GONE);
        } else {
            historyAdapter.notifyDataChanged();
        }
    }


    /**
     * Reads the saved set, which defaults to empty. Any string without '#' or with a non-numeric
     * rank throws in the SearchHistory constructor and is skipped, so the remaining entries still
     * load.
     */
    private void getSearchHistory() {
        SharedPreferences preferences = getContext().getSharedPreferences("mtx",
                Context.MODE_PRIVATE);
        Set<String> set = preferences.getStringSet(TABLE_NAME, new LinkedHashSet<String>());
        Iterator<String> iterator = set.iterator();
        while (iterator.hasNext()) {
            String next = iterator.next();
            try {
                list_history.add(new SearchHistory(next));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        orderSearchHistory();
    }

    /**
     * 以存入sharedpreferences的String行首数字为依据进行排序
     */
    private void orderSearchHistory() {
        // For each slot i, this scans the rest of the list and swaps into slot i the entry whose
        // rank equals i. With ranks [2,0,1]: at i=0 the rank-0 entry moves to the front, giving
        // [0,2,1]. At i=1 the rank-1 entry moves up, giving [0,1,2]. This only gives the intended
        // order when the ranks are exactly 0..n-1.
        for (int i = 0, size = list_history.size(); i < size; i++) {
            SearchHistory sampleHistoryA = list_history.get(i);
            for (int j = i; j < size; j++) {
                if (list_history.get(j).getOrder() == i) {
                    list_history.set(i, list_history.get(j));
                    list_history.set(j, sampleHistoryA);
                }
            }
        }
    }

    /**
     * 填加一条搜索记录
     */
    public void addNewSearchHistoryToList(String newHistory) {
        // 查找是否已存在
        int originalPosition = -1;
        // This relies on the list being sorted, so that each entry's position equals its rank. The
        // last entry whose text matches is the one used.
        for (int i = 0; i < list_history.size(); i++) {
            if (list_history.get(i).getKey().equals(newHistory))
                originalPosition = i;
        }
        if (originalPosition == -1) {  // 新搜索词,其余记录排名后移一位 -> 改变list
            // For a new key, every existing rank moves down by one. The new entry is appended with
            // rank 0, and the re-sort then moves it to the front. For example, [a,b] plus c gives
            // ranks a=1, b=2, c=0, which sorts to [c,a,b].
            for (int i = 0; i < list_history.size(); i++) {
                list_history.get(i).setOrder(list_history.get(i).getOrder() + 1);
            }
            try {
                list_history.add(new SearchHistory("0#" + newHistory));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {  // 重复搜索词,仅调整排名 -> 改变list顺序
            // For a repeated key, only the entries above it move down by one. For example,
            // searching c again in [a,b,c] gives a=1, b=2, c=0, which sorts to [c,a,b]. Entries
            // below it keep their ranks, so the ranks stay 0..n-1.
            for (int i = 0; i < originalPosition; i++) {
                list_history.get(i).setOrder(list_history.get(i).getOrder() + 1);
            }
            list_history.get(originalPosition).setOrder(0);
        }
        orderSearchHistory();
        historyAdapter.notifyDataChanged();

        if (!list_history.isEmpty()) {
            tv_history.setText("搜索历史");
            tv_clear_history.setVisibility(VISIBLE);
        }
        saveSearchHistory();
    }

    /**
     * 将最新的List中的内容写入sharedpreferences(已经排好序的)
     */
    private void saveSearchHistory() {
        SharedPreferences preferences = getContext().getSharedPreferences("mtx",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // A HashSet keeps no order, which is why each string carries its rank as a prefix.
        Set<String> set = new HashSet<>();
        for (SearchHistory history : list_history) {
            set.add(history.toString());
        }
        editor.putStringSet(TABLE_NAME, set);
        editor.apply();
    }

    /**
     * 搜索记录,以"排名#关键词"的字符串形式存储
     */
    class SearchHistory {
        private String key;
        private int order;

        public SearchHistory() {
        }

        // 创建时解析字符串并进行数据校验
        public SearchHistory(String keyAndOrder) throws Exception {
            // Input without '#' is rejected here, before split could give a one-element array and
            // fail on split[1].
            if (!keyAndOrder.contains("#")) {
                throw new Exception("search_history doesn't contain'#'");
            }
            // Everything after the first '#' is the key. A non-numeric prefix throws
            // NumberFormatException.
            String[] split = keyAndOrder.split("#", 2);
            this.order = Integer.parseInt(split[0]);
            this.key = split[1];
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
        public String toString() {  // 序列化为"排名#关键词"
            return order + "#" + key;
        }
    }

    public void setHistoryItemClickListener(HistoryItemClickListener listener) {
        this.listener = listener;
    }
}
