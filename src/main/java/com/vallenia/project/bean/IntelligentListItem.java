/*
 * Plain holder for one tutorial list entry: nine text fields with getters and setters, and a
 * toString for debugging.
 */
package com.vallenia.project.bean;

/**
 * 智能教程webview展示列表Item条目
 */
public class IntelligentListItem {

    /**
     * id : 4
     * title : 100 soft pans
     * thumb : http://localhost/data/api/2016071341621279ZKRi.jpg
     * consume : 0.01
     * difficulty : 1
     * fication : 0
     * stepnum : 12
     * ficationname : 动物
     * inputtime : 1463544962
     */

    private String id;
    private String title;
    /**
     * The sample holds a full http URL, unlike the relative url in Draw.
     */
    private String thumb;
    /**
     * The sample value is 0.01, so this is decimal text; Integer.parseInt on it throws
     * NumberFormatException.
     */
    private String consume;
    private String difficulty;
    /**
     * fication and ficationname arrive as a pair in the sample (0 and a name); neither is checked
     * against the other.
     */
    private String fication;
    /**
     * Step count as text, 12 in the sample.
     */
    private String stepnum;
    private String ficationname;
    private String inputtime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getConsume() {
        return consume;
    }

    public void setConsume(String consume) {
        this.consume = consume;
    }

    public String getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(String difficulty) {
        this.difficulty = difficulty;
    }

    public String getFication() {
        return fication;
    }

    public void setFication(String fication) {
        this.fication = fication;
    }

    public String getStepnum() {
        return stepnum;
    }

    public void setStepnum(String stepnum) {
        this.stepnum = stepnum;
    }

    public String getFicationname() {
        return ficationname;
    }

    public void setFicationname(String ficationname) {
        this.ficationname = ficationname;
    }

    public String getInputtime() {
        return inputtime;
    }

    public void setInputtime(String inputtime) {
        this.inputtime = inputtime;
    }

    @Override
    public String toString() {
        // Every field is wrapped in quotes, so a null field prints as 'null' and looks the same as
        // the string 'null'.
        return "IntelligentListItem{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", thumb='" + thumb + '\'' +
                ", consume='" + consume + '\'' +
                ", difficulty='" + difficulty + '\'' +
                ", fication='" + fication + '\'' +
                ", stepnum='" + stepnum + '\'' +
                ", ficationname='" + ficationname + '\'' +
                ", nputtime='" + inputtime + '\'' +
                '}';
    }
}
