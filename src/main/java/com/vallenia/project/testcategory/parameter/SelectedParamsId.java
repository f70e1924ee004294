/*
 * Holds the ids picked for the time, difficulty and step filters, where empty lists and an empty
 * difficultyId mean no filter. Fields are public and changed in place by callers, and isTheSame
 * compares them with a DropDownGroup.SelectedParamsId, ignoring list order.
 */
package com.vallenia.project.testcategory.parameter;

import android.text.TextUtils;

import com.vallenia.project.widget.dropdown.DropDownGroup;

import java.util.ArrayList;
import java.util.List;

public class SelectedParamsId {
    public List<String> timeId = new ArrayList<>();
    public String difficultyId = "";
    public List<String> stepId = new ArrayList<>();

    public SelectedParamsId() {
    }

    public SelectedParamsId(List<String> timeId, String difficultyId, List<String> stepId, String s) {
        this.timeId = timeId;
        this.difficultyId = difficultyId;
        this.stepId = stepId;
    }

    public boolean isTheSame(DropDownGroup.SelectedParamsId paramsId) {
        return listEquals(timeId, paramsId.timeId) && TextUtils.equals(difficultyId, paramsId.difficultyId) && listEquals(stepId, paramsId.stepId);
    }

    /**
     * Compares as sets: each list must contain every element of the other, so order and repeats
     * are ignored and [a, a, b] equals [b, a].
     */
    private boolean listEquals(List source, List target) {
        if (!source.containsAll(target)) {
            return false;
        }
        return target.containsAll(source);
    }

    @Override
    public String toString() {
        return "SelectedParamsId{" +
                "timeId=" + timeId +
                ", difficultyId='" + difficultyId + '\'' +
                ", stepId=" + stepId +
                '}';
    }
}
