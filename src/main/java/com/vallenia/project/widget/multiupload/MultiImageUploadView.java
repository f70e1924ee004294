/*
 * Overlay that uploads a batch of images and reports the resulting URLs. startUpload adds one item
 * view per URI, hands each to a MultiImageUploader with the logged-in user's id and token, and
 * shows an "uploaded X of Y" counter. The uploader's progress callback updates the counter. Its
 * finish callback collects the non-empty URLs from the remaining rows in order, passes them to
 * SubmitListener and fades the overlay out. The cancel icon asks for confirmation, then cancels
 * all tasks and fades out.
 */
package com.vallenia.project.widget.multiupload;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.processor.multiupload.MultiImageUploader;
import com.vallenia.project.processor.multiupload.UploadProgressListener;
import com.vallenia.project.widget.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

public class MultiImageUploadView extends FrameLayout {

    private SubmitListener submitListener;
    private LinearLayout ll_container;
    private TextView tv_progress;

    private MultiImageUploader uploader;
    /**
     * Denominator of the counter; each row the user gives up on lowers it by one.
     */
    private int taskTotalNum;

    /**
     * Read once at construction and left null when there is no user info; every upload and retry
     * reuses them.
     */
    private String userid;
    private String androidToken;

    public MultiImageUploadView(Context context) {
        super(context);
        init(context);
    }

    public MultiImageUploadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_multi_image_upload, this);
        ll_container = (LinearLayout) findViewById(R.id.ll_container);
        tv_progress = (TextView) findViewById(R.id.tv_progress);
        findViewById(R.id.iv_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                backKeyDown();
            }
        });

        if (GlobalInfoManager.getUserInfo(context)!=null){
            userid = GlobalInfoManager.getUserInfo(context).getUserid();
            androidToken = GlobalInfoManager.getUserInfo(context).getAndroidtoken();
        }

        // 上传器
        uploader = new MultiImageUploader();
        uploader.setUploadFinishListener(new UploadProgressListener() {
            @Override
            public void onProgress(int finishedNum) {

                changeProgress(finishedNum);
            }

            @Override
            public void onFinish() {
                // Rows stay in URI order minus those given up; failed rows that were not given up
                // have no URL and are skipped.
                int itemViewNum = ll_container.getChildCount();
                List<String> urlList = new ArrayList<>();
                for (int i = 0; i < itemViewNum; i++) {
                    MultiImageUploadItemView view = (MultiImageUploadItemView) ll_container.getChildAt(i);
                    if (view != null && !TextUtils.isEmpty(view.getImageUrl())){
                        urlList.add(view.getImageUrl());
                    }
                }
                // 真正完成
                if (submitListener != null){
                    // The list may be empty if no image succeeded; it is still submitted before
                    // the fade.
                    submitListener.submit(urlList);
                }

                dismiss();
            }
        });
        // Starts hidden; startUpload makes it visible.
        setVisibility(GONE);
    }

    public void setSubmitListener(SubmitListener listener){
        submitListener = listener;
    }

    /**
     * 上传图片
     *
     * @param uriList uri链接
     */
    public void startUpload(List<String> uriList) {
        // A null or empty list returns early and leaves the overlay and any current batch
        // unchanged.
        if (uriList == null)    return;
        int num = uriList.size();
        if (num == 0) return;

        taskTotalNum = num;

        // Clears rows from a previous batch so the finish callback only collects this batch's
        // URLs.
        ll_container.removeAllViews();
        for (int i = 0; i < uriList.size(); i++) {

            final MultiImageUploadItemView itemView = new MultiImageUploadItemView(getContext());
            itemView.setData(i, uriList.get(i), new MultiImageUploadItemView.ItemViewControlListener() {
                @Override
                public void uploadAgain(MultiImageUploadItemView view, String path, String userid, String androidToken) {
                    // Retries pass the same item view as listener, so progress shows again on the
                    // row that failed.
                    uploader.uploadImage(true, path, userid, androidToken, view);
                }

                @Override
                public void giveUp(View view) {
                    // Giving up lowers both the local total and the uploader's task count, then
                    // drops the row so its URL is never collected.
                    taskTotalNum--;
                    uploader.decreaseTaskNum(true);
                    ll_container.removeView(view);
                }
            });
            ll_container.addView(itemView);
            uploader.uploadImage(false, uriList.get(i), userid, androidToken, itemView);
        }
        // Resets the counter to 0 of N before any progress arrives.
        changeProgress(0);

        // Alpha is reset because the previous dismiss left it at 0.
        setAlpha(1);
        setVisibility(VISIBLE);
    }


    private void changeProgress(int uploadedNum) {
        // For example, 2 uploaded out of 5 gives "已上传 2/5 张图片".
        tv_progress.setText(TextUtils.concat("已上传 " + String.valueOf(uploadedNum), "/", String.valueOf(taskTotalNum), " 张图片"));
    }

    /**
     * Public so the host can route the back key here; it shows the same confirmation as the cancel
     * icon.
     */
    public void backKeyDown() {

        final MaterialDialog dialog = new MaterialDialog(getContext());
        dialog.setTitle("取消上传").setMessage("确定取消上传吗?");
        dialog.setNegativeButton("取消", new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton("确定", new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                cancelUpload();
            }
        });
        dialog.show();
    }

    /**
     * 取消上传
     */
    private void cancelUpload() {
        uploader.cancelAllUploadTask();

        // 关闭浮层
        dismiss();
    }

    /**
     * 逐渐隐藏
     */
    private void dismiss() {

        // Fades alpha from 1 to 0 over 240 ms and sets GONE only when the animation ends, so the
        // overlay stays laid out during the fade.
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(1, 0);
        alphaAnimator.setDuration(240);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                setAlpha(alpha);
            }
        });
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(GONE);
            }
        });
        alphaAnimator.start();
    }

    public interface SubmitListener {
        void submit(List<String> list);
    }
}
