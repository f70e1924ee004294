/*
 * Callbacks for one image upload: start, progress, failure with the call's arguments, and returned
 * images.
 */
package com.vallenia.project.processor.multiupload;

public interface ImageUploadListener {

    void onStart();

    void onProgress(int progress, CharSequence progressStr, CharSequence totleSizeStr);

    void onFailure(String fileName, String userid, String androidToken);

    void onSuccess(String images);

}
