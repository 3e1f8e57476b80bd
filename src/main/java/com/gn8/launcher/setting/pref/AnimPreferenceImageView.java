/*
 * Plays a short squash-and-stretch pulse on a preference image once it is attached to a window. On
 * the first attach it builds the animator set and posts its start 2000 ms later. On a later
 * re-attach it cancels any running pulse and posts a fresh start 400 ms later. Detaching cancels
 * the animation and removes any pending start, so the shared Handler never starts animation on a
 * detached view.
 */
package com.gn8.launcher.setting.pref;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.kk.preferencelib.preferences.PreferenceImageView;

public class AnimPreferenceImageView extends PreferenceImageView {
    public AnimPreferenceImageView(Context context) {
        this(context, null);
    }

    public AnimPreferenceImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimPreferenceImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The main looper makes animRunnable run on the UI thread, which is where the animators
        // must start.
        mHandler = new Handler(context.getMainLooper());
    }

    Handler mHandler;
    AnimatorSet mAnimatorSet;
    Runnable animRunnable = new Runnable() {
        @Override
        public void run() {
            if (mAnimatorSet != null) {
                mAnimatorSet.start();
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mHandler.removeCallbacks(animRunnable);
            mHandler.postDelayed(animRunnable, 400);
        } else {
            mAnimatorSet = new AnimatorSet();
            AnimatorSet set0 = new AnimatorSet();
            // set0 squashes the view to half its height while widening it to 1.5 times, then
            // returns both scales to 1.
            ObjectAnimator animator0 = ObjectAnimator.ofFloat(this, View.SCALE_Y, 1f, 0.5f, 1f);
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(this, View.SCALE_X, 1f, 1.5f, 1f);
            animator0.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                }
            });
            set0.playTogether(animator0, animator1);
            set0.setDuration(100);

            AnimatorSet set1 = new AnimatorSet();
            // set1 is the mirror image: half width and 1.5 times height, then back to 1.
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(this, View.SCALE_X, 1f, 0.5f, 1f);
            ObjectAnimator animator3 = ObjectAnimator.ofFloat(this, View.SCALE_Y, 1f, 1.5f, 1f);
            set1.playTogether(animator2, animator3);
            set1.setDuration(100);

            // The pulse plays set1 and then set0. The outer setDuration is applied to each child
            // set, replacing the 100 ms set on them.
            mAnimatorSet.playSequentially(set1, set0);
            mAnimatorSet.setDuration(200);
            mAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }
            });

            mHandler.postDelayed(animRunnable, 2000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAnimatorSet != null)
            mAnimatorSet.cancel();
        // Removing the posted runnable stops a delayed start from firing after the view has left
        // the window.
        mHandler.removeCallbacks(animRunnable);
    }
}
