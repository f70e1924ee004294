/*
 * Shows one image in the upload overlay: a local preview, its 1-based number, and upload status
 * driven by ImageUploadListener callbacks. onStart sets the uploading icon, and onProgress updates
 * the progress bar and the speed and size texts. onSuccess stores the returned URL, which the
 * parent reads through getImageUrl. onFailure shows retry and give-up actions that forward to the
 * ItemViewControlListener passed to setData.
 */
package com.vallenia.project.widget.multiupload;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.processor.multiupload.ImageUploadListener;
import com.vallenia.project.util.ImageLoadUtil;

public class MultiImageUploadItemView extends FrameLayout implements ImageUploadListener {
    private ImageView iv;
    private ProgressBar pb;
    private TextView tv_index;
    private TextView tv_speed_or_result;
    private TextView tv_size;
    private ImageView iv_success_or_again;
    private FrameLayout fl_give_up;
    /**
     * Stays null until onSuccess; the parent skips rows whose URL is empty when it collects
     * results.
     */
    private String imageUrl;
    private ItemViewControlListener listener;

    public MultiImageUploadItemView(Context context) {
        super(context);
        init(context);
    }

    public MultiImageUploadItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_image_upload_item, this);
        iv = (ImageView) findViewById(R.id.iv);
        pb = (ProgressBar) findViewById(R.id.pb);
        tv_index = (TextView) findViewById(R.id.tv_index);
        tv_speed_or_result = (TextView) findViewById(R.id.tv_speed_or_result);
        tv_size = (TextView) findViewById(R.id.tv_size);
        iv_success_or_again = (ImageView) findViewById(R.id.iv_success_or_again);
        fl_give_up = (FrameLayout) findViewById(R.id.fl_give_up);
    }

    public void setData(int index, String uri, ItemViewControlListener listener) {
        this.listener = listener;
        // 加载本地图片
        ImageLoadUtil.setLocalImage(uri, iv, false);
        // The index is 0-based and displayed plus one, so index 0 shows "第1张".
        tv_index.setText(TextUtils.concat("第", String.valueOf(index + 1), "张"));
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public void onStart() {
        iv_success_or_again.setImageResource(R.mipmap.ic_cloud_upload_black_24dp);
    }

    @Override
    public void onProgress(int progress, CharSequence speedString, CharSequence sizeString) {
        tv_speed_or_result.setText(speedString);
        pb.setProgress(progress);
        tv_size.setText(sizeString);
    }

    @Override
    public void onSuccess(String imageUrl) {
        tv_speed_or_result.setText("上传成功");
        // The size text is cleared because progress figures no longer apply once the upload has
        // ended.
        tv_size.setText("");
        iv_success_or_again.setImageResource(R.mipmap.ic_check_grey_24dp);
        // Giving up is hidden after success, so a finished image cannot be dropped from the batch.
        fl_give_up.setVisibility(GONE);
        this.imageUrl = imageUrl;
    }

    @Override
    public void onFailure(final String path, final String userid, final String androidToken) {
        tv_speed_or_result.setText("上传失败");
        tv_size.setText("");
        iv_success_or_again.setImageResource(R.mipmap.ic_autorenew_black_24dp);
        // The retry click carries the path, user id and token of the failed attempt. It clears its
        // own listener after one tap so repeated taps cannot start duplicate uploads; the next
        // failure sets it again.
        iv_success_or_again.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.uploadAgain(MultiImageUploadItemView.this, path, userid, androidToken);
                }
                iv_success_or_again.setOnClickListener(null);
            }
        });
        fl_give_up.setVisibility(VISIBLE);
        // The give-up action is shown only after a failure and lets the parent remove this row.
        fl_give_up.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.giveUp(MultiImageUploadItemView.this);
                }
            }
        });
    }

    /**
     * Implemented by the parent overlay, which performs the actual retry or removal.
     */
    public interface ItemViewControlListener {

        /**
         * 再次上传
         *
         * @param view         MultiImageUploadItemView
         * @param path         图片路径
         * @param userid       userId
         * @param androidToken androidToken
         */
        void uploadAgain(MultiImageUploadItemView view, String path, String userid, String
                androidToken);

        /**
         * 放弃上传
         */
        void giveUp(View view);

    }
}
