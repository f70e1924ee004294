/*
 * Static helpers that load images at a requested size and measure the screen. setfixedImage
 * rewrites an image URL with a size suffix before loading it. setSelfAdaptionImage resizes a
 * RoundedImageView to the loaded bitmap's aspect ratio. The two screen methods read the default
 * display's metrics, in pixels or in dp.
 */
package com.vallenia.project.test;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.util.ImageLoadingAdapter;
import com.makeramen.roundedimageview.RoundedImageView;

public class ImageSizeUtils {
    /**
     * Holds the suffix built by the latest getImageSuffix call; every call overwrites it.
     */
    private static String image_url_suffix;
    /**
     *   设置固定大小图片
     * @param url 图片原始链接
     * @param height 要展示的图片高度
     * @param width 要展示的图片宽度
     * @param iv 展示图片的ImageView
     */
    public static void setfixedImage(String url,int height,int width, ImageView iv){
        if(url.contains("@")){
            ImageLoadUtil.setImageWithWhiteBg(TextUtils.concat(url.split("@")[0],getImageSuffix(height,width)).toString(),iv);
        }else {
            ImageLoadUtil.setImageWithWhiteBg(TextUtils.concat(url,getImageSuffix(height,width)).toString(),iv);
        }
    }

    private static String getImageSuffix(int height,int width) {
        // Height comes before width in the suffix, matching the order of the parameters.
        image_url_suffix = TextUtils.concat("@1e_1c_0o_0l_",String.valueOf(height),"h_",String.valueOf(width),"w.png").toString();
        return image_url_suffix;
    }

    /**
     *
     * 设置自适应大小图片（按图片实际宽高比计算高度）
     * @param url  :图片路径
     * @param leastHeight 最小高度
     * @param imageWidth ImageView的宽度
     * @param iv ：imageView
     */
    public static void setSelfAdaptionImage(String url,final int leastHeight,final int imageWidth, final RoundedImageView iv){
        ImageLoadUtil.setDrawImage(url,iv,new ImageLoadingAdapter(){
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Sizing happens only when a bitmap actually loaded; otherwise the view keeps its
                // current layout params.
                if(loadedImage!=null){
                    int originalPicWidth = loadedImage.getWidth();//原图片的宽
                    int w = imageWidth;//设置ImageView的宽度
                    int originalPicHeight = loadedImage.getHeight();//原图片高
                    //利用原图片的宽高比和ImageView的宽，算出ImageView的高度
                    int h = (w * originalPicHeight/originalPicWidth);
                    // Multiplying before dividing keeps integer precision. Width 600 with an
                    // 800x400 bitmap gives h = 600*400/800 = 300, which is raised to leastHeight
                    // if smaller. The new params are RelativeLayout ones, so iv is expected to sit
                    // inside a RelativeLayout.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageWidth,Math.max(leastHeight,h));
                    iv.setLayoutParams(params);
                }
            }
        });
    }

//    单位px
    public static  int getAndroiodScreenProperty(Context context) {
        // The result is the default display's width in pixels, taken from its DisplayMetrics.
        WindowManager wm = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);
        int width = dm.widthPixels; // 屏幕宽度（像素）
        int height = dm.heightPixels; // 屏幕高度（像素）
        float density = dm.density; // 屏幕密度
        int densityDpi = dm.densityDpi; // 屏幕密度dpi

        return width;
    }

//    单位dp
public static  int getScreenWidthDp(Context context) {
    WindowManager wm = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
    DisplayMetrics dm = new DisplayMetrics();
    Display display = wm.getDefaultDisplay();
    display.getMetrics(dm);
    int width = dm.widthPixels; // 屏幕宽度（像素）
    int height = dm.heightPixels; // 屏幕高度（像素）
    float density = dm.density; // 屏幕密度
    int densityDpi = dm.densityDpi; // 屏幕密度dpi // 屏幕宽度算法:屏幕宽度（像素）/屏幕密度
    // Pixels divided by density, truncated toward zero: 1080 px at density 3.0 gives 360 dp.
    int screenWidth = (int) (width / density); // 屏幕宽度(dp)

    return screenWidth;
}

}
