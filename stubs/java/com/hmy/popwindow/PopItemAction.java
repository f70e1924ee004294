// Stand-in for the PopWindow library (com.hmy.popwindow), which no registry serves: one text row of
// a PopWindow; a click runs its OnClickListener, if any, and closes the window. Cancel rows are
// shown last, in bold.
package com.hmy.popwindow;

public class PopItemAction {
    public enum PopItemStyle {
        Normal, Cancel
    }

    public interface OnClickListener {
        void onClick();
    }

    final String text;
    final PopItemStyle style;
    final OnClickListener listener;

    public PopItemAction(String text) {
        this(text, PopItemStyle.Normal, null);
    }

    public PopItemAction(String text, PopItemStyle style) {
        this(text, style, null);
    }

    public PopItemAction(String text, PopItemStyle style, OnClickListener listener) {
        this.text = text;
        this.style = style;
        this.listener = listener;
    }
}
