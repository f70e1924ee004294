/*
 * Describes one image folder for multi-select picking; folders count as equal when their paths
 * match ignoring case.
 */
package com.vallenia.project.bean;

import java.util.List;

/**
 * 多选图片时信息实体
 */
public class MultiSelectFolder {

	public String name;		//文件夹名称
	public String path;		//文件夹路径
	public MultiSelectImage cover; 		//相册第一张图片
	public List<MultiSelectImage> images;
	
	@Override
	public boolean equals(Object o) {
	    // A null argument or null path throws NullPointerException; only a non-folder argument is
	    // caught and falls back to identity.
	    try {
	        MultiSelectFolder other = (MultiSelectFolder) o;
	        return this.path.equalsIgnoreCase(other.path);
	    } catch (ClassCastException e) {
	    	e.printStackTrace();
	    }

	    return super.equals(o);
	}
	
}
