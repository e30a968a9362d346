// Stand-in for the CircularReveal library's animator, which no registry serves: a circular
// reveal of Android's own, which reverse() plays backwards.
package io.codetail.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.animation.Interpolator;

public class SupportAnimator {

    public interface AnimatorListener {
        void onAnimationStart();

        void onAnimationEnd();

        void onAnimationCancel();

        void onAnimationRepeat();
    }

    private final View mView;
    private final int mCenterX, mCenterY;
    private final float mStartRadius, mEndRadius;
    private final Animator mAnimator;

    SupportAnimator(View view, int centerX, int centerY, float startRadius, float endRadius) {
        mView = view;
        mCenterX = centerX;
        mCenterY = centerY;
        mStartRadius = startRadius;
        mEndRadius = endRadius;
        mAnimator = android.view.ViewAnimationUtils.createCircularReveal(view, centerX, centerY, startRadius, endRadius);
    }

    public SupportAnimator reverse() {
        return new SupportAnimator(mView, mCenterX, mCenterY, mEndRadius, mStartRadius);
    }

    public void setDuration(int duration) {
        mAnimator.setDuration(duration);
    }

    public void setInterpolator(Interpolator interpolator) {
        mAnimator.setInterpolator(interpolator);
    }

    public void start() {
        mAnimator.start();
    }

    public void addListener(final AnimatorListener listener) {
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.onAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onAnimationEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.onAnimationCancel();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                listener.onAnimationRepeat();
            }
        });
    }
}
