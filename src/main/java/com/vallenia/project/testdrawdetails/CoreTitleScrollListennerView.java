/*
 * Slides one bound view out of sight when the parent scroll logic reports an upward scroll, brings
 * it back on a downward scroll, and restores it on reset. bindScrollView resets the view and
 * registers the inner listener, whose three callbacks forward to the two animation starters and
 * the reset routine. Four flags shared by these methods track whether a slide-out or slide-in is
 * running and which one last finished. The view starts in the fully shown state.
 */
package com.vallenia.project.testdrawdetails;

import android.animation.Animator;
import android.content.Context;
import android.support.annotation.UiThread;
import android.util.AttributeSet;
import android.view.View;

import com.vallenia.project.testdrawdetails.view.AnimalUtils;

public class CoreTitleScrollListennerView extends CoreScrollListennerView {

    /**
     * The view being animated. It is null until bindScrollView runs, and the listener callbacks
     * pass it on as is, relying on the null checks in the methods they reach.
     */
    private View mBindView;

    // 是否正在推出动画执行中
    private boolean isPushOuting = false, isPullIning = false,
            isJustPushOutEnd = false, isJustPullInEnd = true;

    private final OnScrollUpAndDownListener mCoreOnScrollUpAndDownListener = new OnScrollUpAndDownListener() {
        @Override
        public void onScrollToUp() {
            startAnimationFromTopOut(mBindView);
        }

        @Override
        public void onScrollToDown() {
            startAnimationFromTopIn(mBindView);
        }

        @Override
        public void reset() {
            resetScrollUpAndDownListener(mBindView);
        }
    };

    public CoreTitleScrollListennerView(Context context) {
        super(context);
    }

    public CoreTitleScrollListennerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @UiThread
    public void bindScrollView(View target) {
        // Reset runs before the view is stored, so the new target starts visible, with no leftover
        // animation and with flags saying it is fully shown.
        resetScrollUpAndDownListener(target);

        mBindView = target;
        setOnScrollUpAndDownListener(mCoreOnScrollUpAndDownListener);
    }

    @UiThread
    public void unbindScrollView() {
        // Without a bound view there is no listener registered to remove.
        if (mBindView != null) {
            removeScrollUpAndDownListener();
        }
    }

    /**
     * Puts the view back in its shown state: clears any running animation, makes it visible and
     * sets the flags as if a slide-in had just finished, so the next upward scroll slides it out.
     */
    @UiThread
    private void resetScrollUpAndDownListener(View target) {
        if (target == null) {
            return;
        }
        // 清掉动画
        target.clearAnimation();

        isJustPullInEnd = true;
        isJustPushOutEnd = false;

        isPullIning = false;
        isPushOuting = false;

        target.setVisibility(View.VISIBLE);
    }

    @UiThread
    public void startAnimationFromTopIn(View target) {
        if (target == null) {
            return;
        }

        // This is cleared even when the call returns early, so an earlier completed slide-out no
        // longer blocks a later one.
        isJustPushOutEnd = false;

        // Skips when a slide-in is running or the view is already in. For example, after a
        // finished slide-out, isJustPullInEnd is false and the slide-in starts.
        if (isPullIning || isJustPullInEnd) {
            // 已经全部弹出来
            // 动画执行中， 不处理
            return;
        }

        AnimalUtils.startAnimalFromTopIn(target, new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                isPullIning = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                isPullIning = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isPullIning = false;
                isJustPullInEnd = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled slide-in clears only the running flag and leaves both end flags
                // false, so the next up or down scroll starts a new animation.
                isPullIning = false;
            }
        });
    }

    @UiThread
    public void startAnimationFromTopOut(View target) {
        if (target == null) {
            return;
        }

        // Mirrors the slide-in: the view is marked as no longer fully shown before the skip check.
        isJustPullInEnd = false;

        if (isPushOuting || isJustPushOutEnd) {
            // 收起动画执行中， 不处理
            // 或是 已经收起了
            return;
        }

        AnimalUtils.startAnimalFromTopOut(target, new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                isPushOuting = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                isPushOuting = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isPushOuting = false;
                isJustPushOutEnd = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isPushOuting = false;
            }
        });
    }
}
