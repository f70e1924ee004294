package com.vallenia.project.test.location;

/**
 * Holds the confirm-button listener type that WarningDialog and its users share. Only this
 * listener is used; no SelfDialog is ever shown.
 */
public class SelfDialog {

    public interface onYesOnclickListener {
        void onYesClick();
    }
}
