/*
 * Offers a pop-up menu whose three choices write "男", "女" or "保密" into the given TextView; the
 * fourth item, "取消", has no listener.
 */
package com.vallenia.project.testpersonalcenter;

import android.app.Activity;
import android.widget.TextView;

import com.hmy.popwindow.PopItemAction;
import com.hmy.popwindow.PopWindow;

public class SelectPopDialog {
    /**
     * Builds and shows a new PopWindow on each call. Each choice writes exactly the text it
     * displays, so the TextView ends up holding the tapped label; nothing is returned, and the
     * TextView is left unchanged if no choice is made.
     */
    public static void SelectSex(Activity activity, final TextView tv_sex){
        new PopWindow.Builder(activity).setStyle(PopWindow.PopWindowStyle.PopUp)
                .addItemAction(new PopItemAction("男", PopItemAction.PopItemStyle.Normal, new PopItemAction.OnClickListener() {
                    @Override
                    public void onClick() {
                        tv_sex.setText("男");
                    }
                }))
                .addItemAction(new PopItemAction("女", PopItemAction.PopItemStyle.Normal, new PopItemAction.OnClickListener() {
                    @Override
                    public void onClick() {
                        tv_sex.setText("女");
                    }
                }))
                .addItemAction(new PopItemAction("保密", PopItemAction.PopItemStyle.Normal, new PopItemAction.OnClickListener() {
                    @Override
                    public void onClick() {
                        tv_sex.setText("保密");
                    }
                }))
                .addItemAction(new PopItemAction("取消",PopItemAction.PopItemStyle.Cancel))
                .create().show();
    }
}
