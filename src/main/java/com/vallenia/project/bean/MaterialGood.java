package com.vallenia.project.bean;

/**
 * 推荐画材列表的item
 */
public class MaterialGood {
}
