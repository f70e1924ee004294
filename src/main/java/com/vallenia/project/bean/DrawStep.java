package com.vallenia.project.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One step of a drawing, with its image, video, voice and sub-steps (filled by Gson).
 * Index, parent index and the sub-step flag are numbered by DrawStepView; the steps travel
 * to the preview screens as a Serializable intent extra.
 */
public class DrawStep implements Serializable {

    private String content;
    private String image;
    private String video;
    private Audio audio;
    private List<DrawStep> details;
    private int index;
    private int parentIndex;
    private boolean subStep;

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }

    public String getVideo() {
        return video;
    }

    public Audio getAudio() {
        return audio;
    }

    public List<DrawStep> getDetails() {
        return details;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getParentIndex() {
        return parentIndex;
    }

    public void setParentIndex(int parentIndex) {
        this.parentIndex = parentIndex;
    }

    public boolean isSubStep() {
        return subStep;
    }

    public void setSubStep(boolean subStep) {
        this.subStep = subStep;
    }

    /**
     * The voice explanation of a step: its address and duration.
     */
    public static class Audio implements Serializable {

        private String src;
        private String time;

        public String getSrc() {
            return src;
        }

        public String getTime() {
            return time;
        }
    }
}
