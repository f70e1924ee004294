/*
 * Callbacks for the start, progress and end of an image download run.
 */
package com.vallenia.project.processor.imagefromweb;

import java.util.Collection;

/**
 * 进度监听器<br/>
 */

public interface ProcessListener {

    void onStart();

    void onProgress(int size);

    void onFinish(Collection<ImageFromWeb> images);
}
