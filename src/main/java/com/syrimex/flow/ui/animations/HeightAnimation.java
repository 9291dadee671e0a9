/*
 * Animates a view's layout height between two pixel values over 500 ms and tells an optional
 * callback when it ends. The constructor builds the ValueAnimator once, and its update listener
 * writes each frame's value into the view. start() runs the animator and attaches a fresh end
 * listener each time, so one instance can be replayed.
 */
package com.syrimex.flow.ui.animations;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

public class HeightAnimation {
    private View view;
    private int from;
    private int to;
    private ValueAnimator heightAnimator;
    private OnAnimationListener onAnimationListener;

    public HeightAnimation(View view, int from, int to, OnAnimationListener onAnimationListener) {
        this.view = view;
        this.from = from;
        this.to = to;
        this.onAnimationListener = onAnimationListener;
        makeAnimation();
    }

    private void makeAnimation() {
        heightAnimator = ValueAnimator.ofInt(from, to);
        heightAnimator.setDuration(500);
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                // The view must already have layout params, because they are read and changed in
                // place on every frame. With the default accelerate-decelerate interpolator, an
                // animation from 0 to 200 writes 100 at the halfway point.
                layoutParams.height = (int) animation.getAnimatedValue();
                view.setLayoutParams(layoutParams);
            }
        });
    }

    public void start(){
        heightAnimator.start();
        // Drops the end listener of an earlier start, so OnFinish is told once per run.
        heightAnimator.removeAllListeners();
        // removeAllListeners leaves the update listener from makeAnimation in place, since
        // ValueAnimator keeps update listeners apart from lifecycle listeners.
        heightAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Android also calls onAnimationEnd after a cancel, so OnFinish runs in that case
                // too.
                if ( onAnimationListener != null ){
                    onAnimationListener.OnFinish();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    public interface OnAnimationListener{
        void OnFinish();
    }

}
