package com.vallenia.project.bean;

/**
 * A local image in the multi-select grid.
 */
public class MultiSelectImage {

    public String path;
    public String name;
    public long time;

    public MultiSelectImage(String path, String name, long time) {
        this.path = path;
        this.name = name;
        this.time = time;
    }

    /**
     * Images are equal when their paths match, ignoring case, as folders are.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MultiSelectImage)) {
            return false;
        }
        return this.path.equalsIgnoreCase(((MultiSelectImage) o).path);
    }

    @Override
    public int hashCode() {
        return path.toLowerCase().hashCode();
    }
}
