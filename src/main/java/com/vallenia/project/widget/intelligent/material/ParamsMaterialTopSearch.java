/*
 * Provides a search box that, after every text edit, looks for the typed keyword in the child
 * names of each material category and reports the result to a KeyWordChangeListener. setParamsList
 * supplies the category data and setName the currently shown category, and both are read on the
 * next edit. Each edit resets the match fields and scans the current category first, then the
 * other fixed categories in order. The scan records the first matching child and a match count per
 * category in numMap, then passes all of it to the listener.
 */
package com.vallenia.project.widget.intelligent.material;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vallenia.project.R;
import com.vallenia.project.bean.IntelligentMaterial;
import com.vallenia.project.bean.IntelligentMaterialChild;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *搜索
 */

public class ParamsMaterialTopSearch extends FrameLayout {

    private EditText et;
    private ImageView iv_clear;
    private KeyWordChangeListener listener;

    private String curName;

    private List<IntelligentMaterial> list;
    /**
     * Fixed search order for the categories, and also the keys written into numMap.
     */
    private final String[] ARR_NAME = new String[]{"笔", "颜料", "纸/本", "工具", "其他"};
    private String keyWord;
    /**
     * isFind, position and belongName describe the first match of a single scan; afterTextChanged
     * resets them before each scan.
     */
    private boolean isFind = false;
    private int position;
    private String belongName;
    /**
     * The same map is reused across edits and handed to the listener itself, so a listener that
     * keeps the reference sees later edits' counts.
     */
    private Map<String, Integer> numMap = new HashMap<>();

    public ParamsMaterialTopSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_intelligent_material_search, this);
        et = findViewById(R.id.et);
        iv_clear = findViewById(R.id.iv_clear);

        iv_clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text goes through afterTextChanged, which hides this button and
                // reruns the search with an empty keyword.
                et.setText("");
            }
        });
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    iv_clear.setVisibility(GONE);
                } else {
                    iv_clear.setVisibility(VISIBLE);
                }
                keyWord = s.toString();
                // Defaults that mean no match: isFind false, belongName empty and position -1.
                isFind = false;
                belongName = "";
                position = -1;
                retrieveMatchesInList();
                if (listener != null) {
                    listener.keyChange(isFind, numMap, keyWord, belongName, position);
                }
            }
        });
    }

    public void setKeyWordChangeListener(KeyWordChangeListener listener) {
        this.listener = listener;
    }

    public void setParamsList(List<IntelligentMaterial> tempList) {
        list = tempList;
    }

    //根据名称获取子列表
    private List<IntelligentMaterialChild> getChildListByName(String name) {
        // Returns a new list holding the children of the first category whose keyname equals name,
        // or an empty list when no data is set or no category matches.
        List<IntelligentMaterialChild> newList = new ArrayList<>();
        if (list != null) {
            for (IntelligentMaterial bean : list) {
                if (TextUtils.equals(bean.getKeyname(), name)) {
                    newList.addAll(bean.getChildlist());
                    return newList;
                }
            }
        }
        return newList;
    }

    //查找子列表中是否有匹配项
    private void findMatchesInChildList(String beLongName) {
        List<IntelligentMaterialChild> childList = getChildListByName(beLongName);
        int num = 0;
        for (int i = 0; i < childList.size(); i++) {
            // An empty keyword is contained in every name, so isFind becomes true at the first
            // non-empty category, while the count below stays 0.
            if (childList.get(i).getKeyname().contains(keyWord)) {
                // Only the first match of the whole scan is kept; position is its index within
                // that category's child list, so the third child gives 2.
                if (!isFind) {
                    isFind = true;
                    this.belongName = beLongName;
                    position = i;
                }
                if (!TextUtils.isEmpty(keyWord)) {
                    num += 1;
                }
            }
        }
        numMap.put(beLongName, num);
    }

    //检索列表子项
    private void retrieveMatchesInList() {
        //先检索当前选中子项
        findMatchesInChildList(curName);
        //再检索其他非当前选中子项
        for (String name : ARR_NAME) {
            // The current category was already scanned first, so it is skipped here; this lets a
            // match in the shown category win over matches in other categories.
            if (!TextUtils.equals(name, curName)) {
                findMatchesInChildList(name);
            }
        }
    }

    public void setName(String s) {
        curName = s;
    }

    public interface KeyWordChangeListener {
        void keyChange(boolean isFind, Map<String, Integer> numMap, String curKeyWord, String belongName, int position);
    }
}
