package com.vallenia.project.bean;

/**
 * 好物
 */
public class Good {
}
