/*
 * Holds the full detail of one drawing as Gson parses it: author data, text fields, the step list
 * and nested lists of tags, materials, likers, albums, works, and similar and other drawings.
 * Counts, prices and flags such as isexamine or issell are kept as strings, while exclusive,
 * iszambia, iscollection and isfollow are booleans. Only id and those last three flags have
 * setters, so they are the only values that can change after parsing. Each list getter hands out
 * the bean's own list, not a copy.
 */
package com.vallenia.project.bean;

import java.util.List;

/**
 * The detail of one drawing (filled by Gson).
 */
public class DrawDetail {

    private String id;
    private String userid;
    private String nickname;
    private String portrait;
    private String iscard;
    private String position;
    private String userintroduce;
    /**
     * Any list field is null when the JSON lacks its key, since Gson leaves absent fields unset;
     * callers must check before iterating.
     */
    private List<String> groups;
    private String title;
    private String introduce;
    private String thumb;
    private String original;
    private String video;
    private String inputtime;
    private String fication;
    /**
     * fication and ficationid are separate strings; nothing here ties one to the other.
     */
    private String ficationid;
    private String subject;
    private String difficulty;
    private String consume;
    /**
     * The number of steps, as text.
     */
    private String steps;
    private String tips;
    /**
     * The steps; each may hold sub-steps (DrawStep.getDetails()).
     */
    private List<DrawStep> contents;
    private List<DrawTag> tags;
    /**
     * material and material_auxi share the Material type but come from two JSON keys.
     */
    private List<Material> material;
    private List<Material> material_auxi;
    private String comment;
    private String copys;
    private String collection;
    private String examine;
    private String zambia;
    private String isexamine;
    /**
     * issell and ismounting are strings, so a check must compare text instead of testing a
     * boolean.
     */
    private String issell;
    /**
     * price and size stay as text, so any arithmetic needs a parse that can fail on bad input.
     */
    private String price;
    private String size;
    private String ismounting;
    /**
     * The users who liked the drawing.
     */
    private List<LikeUser> zambialist;
    /**
     * The albums holding the drawing.
     */
    private List<Huaga> favorites_list;
    /**
     * Works made after the drawing.
     */
    private List<DrawOpus> copys_list;
    private List<DrawSimilar> similar_list;
    private List<OtherListBean> other_list;
    /**
     * exclusive has no setter and keeps its parsed value.
     */
    private boolean exclusive;
    private boolean iszambia;
    private boolean iscollection;
    private boolean isfollow;

    public String getId() {
        return id;
    }

    /**
     * setId is the only String setter, so the id can also be set on a bean that was not built from
     * JSON.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getUserid() {
        return userid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getIscard() {
        return iscard;
    }

    public String getPosition() {
        return position;
    }

    public String getUserintroduce() {
        return userintroduce;
    }

    public List<String> getGroups() {
        return groups;
    }

    public String getTitle() {
        return title;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getThumb() {
        return thumb;
    }

    public String getOriginal() {
        return original;
    }

    public String getVideo() {
        return video;
    }

    public String getInputtime() {
        return inputtime;
    }

    public String getFication() {
        return fication;
    }

    public String getFicationid() {
        return ficationid;
    }

    public String getSubject() {
        return subject;
    }

    public String getDifficulty() {
        return difficulty;
    }

    public String getConsume() {
        return consume;
    }

    public String getSteps() {
        return steps;
    }

    public String getTips() {
        return tips;
    }

    /**
     * Returns the live list, so changes made through it show in every later read.
     */
    public List<DrawStep> getContents() {
        return contents;
    }

    public List<DrawTag> getTags() {
        return tags;
    }

    public List<Material> getMaterial() {
        return material;
    }

    public List<Material> getMaterial_auxi() {
        return material_auxi;
    }

    public String getComment() {
        return comment;
    }

    public String getCopys() {
        return copys;
    }

    public String getCollection() {
        return collection;
    }

    public String getExamine() {
        return examine;
    }

    public String getZambia() {
        return zambia;
    }

    public String getIsexamine() {
        return isexamine;
    }

    public String getIssell() {
        return issell;
    }

    public String getPrice() {
        return price;
    }

    public String getSize() {
        return size;
    }

    public String getIsmounting() {
        return ismounting;
    }

    public List<LikeUser> getZambialist() {
        return zambialist;
    }

    public List<Huaga> getFavorites_list() {
        return favorites_list;
    }

    public List<DrawOpus> getCopys_list() {
        return copys_list;
    }

    public List<DrawSimilar> getSimilar_list() {
        return similar_list;
    }

    public List<OtherListBean> getOther_list() {
        return other_list;
    }

    public boolean isExclusive() {
        return exclusive;
    }

    /**
     * The flag getters drop the isIs form and read iszambia(), iscollection() and isfollow().
     */
    public boolean iszambia() {
        return iszambia;
    }

    public void setIszambia(boolean iszambia) {
        this.iszambia = iszambia;
    }

    public boolean iscollection() {
        return iscollection;
    }

    public void setIscollection(boolean iscollection) {
        this.iscollection = iscollection;
    }

    public boolean isfollow() {
        return isfollow;
    }

    public void setIsfollow(boolean isfollow) {
        this.isfollow = isfollow;
    }
}
