/*
 * Plays an intro animation when opened with the fromAbout extra, and otherwise hands straight over
 * to StartActivity. The animation is a chain of ValueAnimators in which each stage starts from the
 * end listener of the stage before: sixteen icons grow one after another, all shrink together, the
 * card gains elevation, and then the text fades in while the enter frame slides up. setAnimation
 * fills the view fields and dp72 before any animator reads them. The enter frame gets its click
 * handler only after the last slide ends.
 */
package com.vallenia.project.ui.start;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.testfind.Home2Activity;
import com.vallenia.project.util.DensityUtil;

public class IntroActivity extends BaseActivity{
    /**
     * Stagger in milliseconds between one icon's grow start and the next; icon i waits i * 60 ms,
     * so the sixteenth starts 900 ms after the first.
     */
    private final int DELAY_INTERVAL = 60;
    /**
     * Full icon side in pixels for the shrink animation; it stays 0 until setAnimation sets it.
     */
    private int dp72;
    /**
     * The loops in setAnimation count to the literal 16, so changing this length means changing
     * them too.
     */
    private View[] views = new View[16];
    private CardView cv_content;
    private View tv1;
    private View tv2;
    private FrameLayout fl_enter;
    private boolean fromAbout;

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initAction() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        // Without the extra, no view is looked up and no animation runs; StartActivity opens and
        // this screen finishes.
        fromAbout = getIntent().getBooleanExtra("fromAbout", false);
        if (fromAbout) {
            setAnimation();
        } else {
            SharedPreferences mtx = getSharedPreferences("mtx", MODE_PRIVATE);
            mtx.getBoolean("isFirstLoad", true);
            startActivity(new Intent(IntroActivity.this, StartActivity.class));
            finish();
        }
    }

    private void setAnimation() {
        dp72 = DensityUtil.dp2px(this, 72);
        cv_content = (CardView) findViewById(R.id.cv_content);
        tv1 = findViewById(R.id.tv1);
        tv2 = findViewById(R.id.tv2);
        fl_enter = (FrameLayout) findViewById(R.id.fl_enter);
        // The ids are taken in the groups 1 | 2,5 | 3,6,9 | 4,7,10,13 | 8,11,14 | 12,15 | 16, and
        // the array index fixes when each icon starts to grow.
        views[0] = findViewById(R.id.iv1);
        views[1] = findViewById(R.id.iv2);
        views[2] = findViewById(R.id.iv5);
        views[3] = findViewById(R.id.iv3);
        views[4] = findViewById(R.id.iv6);
        views[5] = findViewById(R.id.iv9);
        views[6] = findViewById(R.id.iv4);
        views[7] = findViewById(R.id.iv7);
        views[8] = findViewById(R.id.iv10);
        views[9] = findViewById(R.id.iv13);
        views[10] = findViewById(R.id.iv8);
        views[11] = findViewById(R.id.iv11);
        views[12] = findViewById(R.id.iv14);
        views[13] = findViewById(R.id.iv12);
        views[14] = findViewById(R.id.iv15);
        views[15] = findViewById(R.id.iv16);
        // Scale 0 hides every icon until its own grow animation reaches it.
        for (View v : views) {
            v.setScaleX(0);
            v.setScaleY(0);
        }
        // The Handler is tied to the looper of the thread running initUi, and the loop runs 240 ms
        // later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Icon 15 waits 900 ms and grows for 480 ms, so this stage ends about 1380 ms
                // after the loop, or 1620 ms after the post.
                for (int i = 0; i < 16; i++) {
                    ValueAnimator valueAnimator = setItemLargerAnimation(views[i], i * DELAY_INTERVAL);
                    // Only the last icon gets a listener: it starts latest and all share one
                    // duration, so its end means every icon is at full scale.
                    if (i == 15) {
                        valueAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                for (int j = 0; j < 16; j++) {
                                    ValueAnimator valueAnimator = setItemReduceAnimation(views[j]);
                                    if (j == 15) {
                                        valueAnimator.addListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                setCardElevationAnimation();
                                            }
                                        });
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }, 240);
    }

    /**
     * Scales the view from 0 to 1 over 480 ms after the given delay. It returns the animator
     * already started, and a listener added right after still fires at the end, since the
     * animation cannot finish within this call.
     */
    private ValueAnimator setItemLargerAnimation(final View target, int delay) {
        ValueAnimator vaItemLarger = ValueAnimator.ofFloat(0, 1);
        vaItemLarger.setDuration(480);
        vaItemLarger.setStartDelay(delay);
        vaItemLarger.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentValue = (float) animation.getAnimatedValue();
                target.setScaleX(currentValue);
                target.setScaleY(currentValue);
            }
        });
        vaItemLarger.start();
        return vaItemLarger;
    }

    /**
     * Shrinks the laid-out size rather than the scale. The value runs linearly from 1 to 0.5 over
     * 480 ms, and each frame sets width and height to dp72 times it; where 72 dp is 144 px, 0.75
     * gives 108 px and the end gives 72 px.
     */
    private ValueAnimator setItemReduceAnimation(final View target) {
        ValueAnimator vaItemReduce = ValueAnimator.ofFloat(1, 0.5f);
        vaItemReduce.setDuration(480);
        vaItemReduce.setInterpolator(new LinearInterpolator());
        vaItemReduce.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentValue = (float) animation.getAnimatedValue();
                int currentDp = (int) (dp72 * currentValue);
                // The new params hold only width and height and replace the view's previous
                // params; each set requests a new layout.
                LinearLayout.LayoutParams params = new LinearLayout
                        .LayoutParams(currentDp, currentDp);
                target.setLayoutParams(params);
            }
        });
        vaItemReduce.start();
        return vaItemReduce;
    }

    /**
     * Raises the card's elevation from 0 to 4 dp over 480 ms, overshooting past 4 dp before it
     * settles there. Its end starts the text fade and the enter slide together.
     */
    private void setCardElevationAnimation() {
        ValueAnimator vaCardElevation = ValueAnimator.ofFloat(0, DensityUtil.dp2px(this, 4));
        vaCardElevation.setDuration(480);
        vaCardElevation.setInterpolator(new OvershootInterpolator());
        vaCardElevation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float currentValue = (float) animator.getAnimatedValue();
                cv_content.setCardElevation(currentValue);
            }
        });
        vaCardElevation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setTextAlphaAnimation();
                setEnterTranslationYAnimation();
            }
        });
        vaCardElevation.start();
    }

    /**
     * Fades both texts from alpha 0 to 0.8 over 2400 ms. The overshoot briefly passes 0.8, and the
     * text ends short of fully opaque.
     */
    private void setTextAlphaAnimation() {
        ValueAnimator vaTextAlpha = ValueAnimator.ofFloat(0, 0.8f      );
        vaTextAlpha.setDuration(2400);
        vaTextAlpha.setInterpolator(new OvershootInterpolator());
        vaTextAlpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float currentValue = (float) animator.getAnimatedValue();
                tv1.setAlpha(currentValue);
                tv2.setAlpha(currentValue);
            }
        });
        vaTextAlpha.start();
    }

    /**
     * Moves the enter frame from 48 dp below its laid-out place to 56 dp above it, a 104 dp trip
     * over 640 ms that overshoots upward before settling.
     */
    private void setEnterTranslationYAnimation() {
        ValueAnimator vaEnterTranslationY = ValueAnimator.ofFloat(DensityUtil.dp2px(this, 48),
                -DensityUtil.dp2px(this, 56));
        vaEnterTranslationY.setDuration(640);
        vaEnterTranslationY.setInterpolator(new OvershootInterpolator());
        vaEnterTranslationY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float currentValue = (float) animator.getAnimatedValue();
                fl_enter.setTranslationY(currentValue);
            }
        });
        vaEnterTranslationY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // This code gives the frame no click handler until the slide has ended, so taps
                // during the intro do nothing here.
                fl_enter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (fromAbout) {
                            finish();
                        } else {
                            // The first-load flag is stored as false before Home2Activity opens;
                            // apply writes it asynchronously.
                            SharedPreferences.Editor editor = getSharedPreferences("mtx",
                                    MODE_PRIVATE).edit();
                            editor.putBoolean("isFirstLoad", false);
                            editor.apply();
                            startActivity(new Intent(IntroActivity.this, Home2Activity.class));
                            finish();
                        }
                    }
                });
            }
        });
        vaEnterTranslationY.start();
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_intro;
    }

}
