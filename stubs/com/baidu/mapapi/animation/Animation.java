// Stand-in for com.baidu.mapapi.animation.Animation of the Baidu map SDK (map renderer; outside code
// the tree lacks): a marker animation, run here with an android.animation.ValueAnimator that applies
// each frame to the marker's kept state.
package com.baidu.mapapi.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.Interpolator;

import com.baidu.mapapi.map.Marker;

public abstract class Animation {
    public enum RepeatMode {
        RESTART, REVERSE
    }

    public interface AnimationListener {
        void onAnimationStart();

        void onAnimationEnd();

        void onAnimationCancel();

        void onAnimationRepeat();
    }

    private long mDuration = 500;
    private Interpolator mInterpolator;
    private AnimationListener mListener;
    private int mRepeatCount;
    private RepeatMode mRepeatMode = RepeatMode.RESTART;
    private ValueAnimator mAnimator;

    public void setDuration(long duration) {
        mDuration = Math.max(0, duration);
    }

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    public void setAnimationListener(AnimationListener listener) {
        mListener = listener;
    }

    public void setRepeatCount(int count) {
        mRepeatCount = count;
    }

    public void setRepeatMode(RepeatMode mode) {
        mRepeatMode = mode;
    }

    /** Applies the state at {@code fraction} (0..1) to the marker. */
    abstract void apply(Marker marker, float fraction);

    public void start(final Marker marker) {
        cancel();
        final ValueAnimator a = ValueAnimator.ofFloat(0f, 1f);
        a.setDuration(mDuration);
        if (mInterpolator != null) {
            a.setInterpolator(mInterpolator);
        }
        a.setRepeatCount(mRepeatCount);
        a.setRepeatMode(mRepeatMode == RepeatMode.REVERSE ? ValueAnimator.REVERSE : ValueAnimator.RESTART);
        a.addUpdateListener(anim -> apply(marker, (Float) anim.getAnimatedValue()));
        a.addListener(new AnimatorListenerAdapter() {
            private boolean mCancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                if (mListener != null) {
                    mListener.onAnimationStart();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
                if (mListener != null) {
                    mListener.onAnimationCancel();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                if (mListener != null) {
                    mListener.onAnimationRepeat();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mCancelled && mListener != null) {
                    mListener.onAnimationEnd();
                }
            }
        });
        mAnimator = a;
        // The SDK takes marker animations from any thread; an animator runs on a looper's thread.
        if (android.os.Looper.myLooper() == null) {
            new android.os.Handler(android.os.Looper.getMainLooper()).post(a::start);
        } else {
            a.start();
        }
    }

    public void cancel() {
        ValueAnimator a = mAnimator;
        mAnimator = null;
        if (a != null) {
            a.cancel();
        }
    }
}
