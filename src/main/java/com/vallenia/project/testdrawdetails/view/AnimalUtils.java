/*
 * Static helpers that slide a view vertically by its own measured height over 300 ms while its
 * alpha runs from 0.5 to 1 at the same time.
 */
package com.vallenia.project.testdrawdetails.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public class AnimalUtils {

    public static void startAnimalFromTopIn(View v, Animator.AnimatorListener listener){
        v.clearAnimation();
        AnimatorSet animSet = new AnimatorSet();
        ObjectAnimator alpha = ObjectAnimator.ofFloat(v, "alpha", 0.5f, 1f);
        alpha.setDuration(300);
        // Starts one full measured height above its resting place, e.g. a 120 px view goes from
        // -120 to 0. A view measured at 0 does not visibly slide.
        ObjectAnimator animator = ObjectAnimator.ofFloat(v, "translationY", -v.getMeasuredHeight(), 0);
        animator.setDuration(300);
        animSet.playTogether(alpha,animator);

        // The listener is attached to the translation animator, not the set; both animators last
        // 300 ms, so its end matches the set's end.
        if(listener != null)animator.addListener(listener);
        animSet.start();
    }

    public static void startAnimalFromTopOut(View v, Animator.AnimatorListener listener){
        v.clearAnimation();
        AnimatorSet animSet = new AnimatorSet();
        ObjectAnimator alpha = ObjectAnimator.ofFloat(v, "alpha", 0.5f, 1f);
        alpha.setDuration(300);
        // Moves from its resting place up by its height; alpha still runs 0.5 to 1, the same as in
        // the slide-in.
        ObjectAnimator animator = ObjectAnimator.ofFloat(v, "translationY", 0, -v.getMeasuredHeight());
        animator.setDuration(300);
        animSet.playTogether(alpha,animator);

        if(listener != null)animator.addListener(listener);
        animSet.start();
    }
}
