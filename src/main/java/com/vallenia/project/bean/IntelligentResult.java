/*
 * Holder for the header of a tutorial search result: a count, a keys string, and two lists of key
 * and content entries.
 */
package com.vallenia.project.bean;

import java.util.List;

/**
 * 智能教程结果页头部信息
 */
public class IntelligentResult {

    /**
     * key : [{"id":"9","title":"soft pans","pid":"8","sort":"0","m_level":"0"},{"id":"54","title":"黑","pid":"32","sort":"0","m_level":"1"}]
     * count : 1
     * keys : 黑、soft pans
     * content : [{"id":"7","title":"黑材质  http","consume":"1","difficulty":"1","fication":"0","stepnum":"11","ficationname":"技巧"}]
     */

    private String count;
    /**
     * In the sample keys is one string naming the titles of both key entries, joined by 、, while
     * key holds them as separate objects.
     */
    private String keys;
    private List<IntelligentResultKey> key;
    /**
     * In the sample count is 1 and content has one entry; nothing here keeps the two in step.
     */
    private List<IntelligentResultContent> content;

    public List<IntelligentResultKey> getKey() {
        return key;
    }

    public void setKey(List<IntelligentResultKey> key) {
        this.key = key;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getKeys() {
        return keys;
    }

    public void setKeys(String keys) {
        this.keys = keys;
    }

    public List<IntelligentResultContent> getContent() {
        return content;
    }

    public void setContent(List<IntelligentResultContent> content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "IntelligentResult{" +
                "key=" + key +
                ", count='" + count + '\'' +
                ", keys='" + keys + '\'' +
                ", content=" + content +
                '}';
    }
}
