/*
 * Holds the source URL of a downloaded image and the local path of its saved file.
 */
package com.vallenia.project.processor.imagefromweb;

/**
 * 抓取网上的图片数据.
 */
public class  ImageFromWeb {

    private String url;

    public String path;

    ImageFromWeb(String url,String path){
        this.url = url;
        this.path = path;
    }
}
