/*
 * Batch callbacks: running count of successful uploads, and when none remain pending.
 */
package com.vallenia.project.processor.multiupload;

public interface UploadProgressListener {

    void onProgress(int complete);

    void onFinish();

}
