/*
 * Slides views along one axis and fades groups of views in, using NineOldAndroids' ViewHelper to
 * read and write translation and alpha. Every show and hide method comes down to moveViewVertical
 * or moveViewHorizontal with a target offset. An offset of zero returns a view to its laid-out
 * place, and the view's own height or width pushes it fully past an edge. Each move runs a
 * ValueAnimator whose update callback writes the current value to the view, and it starts only if
 * the view is not already at the target.
 */
package com.calvalor.mapmyfriends.helpers;

import android.animation.ValueAnimator;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;

import java.util.List;

public class AnimationHelper {

    public static void showViewFromTopBottom(final View view,
                                             int duration) {
        moveViewVertical(view, 0, duration);
    }

    public static void hideViewOnBottom(final View view,
                                        int duration) {
        // view.getHeight() is 0 before the view has been laid out, so an unmeasured view sitting
        // at translation 0 does not move.
        moveViewVertical(view, view.getHeight(), duration);
    }

    /**
     * Takes an explicit distance, for views whose height is not known yet or which must travel
     * further than their own height.
     */
    public static void hideViewOnBottom(final View view,
                                        int height,
                                        int duration) {
        moveViewVertical(view, height, duration);
    }

    public static void hideViewOnTop(final View view,
                                     int duration) {
        // A negative offset moves the view up; a view 120 px tall ends at -120.
        moveViewVertical(view, -view.getHeight(), duration);
    }

    public static void showViewFromLeftRight(final View view,
                                             int duration) {
        moveViewHorizontal(view, 0, duration);
    }

    public static void hideViewOnRight(final View view,
                                       int width,
                                       int duration) {
        moveViewHorizontal(view, width, duration);
    }

    public static void hideViewOnRight(final View view,
                                       int duration) {
        moveViewHorizontal(view, view.getWidth(), duration);
    }

    /**
     * Animates from the current translation, so a move that interrupts an earlier one carries on
     * from where the view is instead of jumping. Each call starts its own animator and keeps no
     * reference to it.
     */
    public static void moveViewVertical(final View view,
                                 float toTranslationY,
                                 int duration) {
        // Exact float comparison; when the view is already in place no animator is created.
        if (ViewHelper.getTranslationY(view) != toTranslationY) {
            ValueAnimator animator = ValueAnimator
                    .ofFloat(ViewHelper.getTranslationY(view), toTranslationY)
                    .setDuration(duration);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // ofFloat produces Float values, which are unboxed here.
                    float translationY = (float) animation.getAnimatedValue();
                    ViewHelper.setTranslationY(view, translationY);
                }
            });
            animator.start();
        }
    }

    public static void moveViewHorizontal(final View view,
                                 float toTranslationX,
                                 int duration) {
        if (ViewHelper.getTranslationX(view) != toTranslationX) {
            ValueAnimator animator = ValueAnimator
                    .ofFloat(ViewHelper.getTranslationX(view), toTranslationX)
                    .setDuration(duration);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float translationX = (float) animation.getAnimatedValue();
                    ViewHelper.setTranslationX(view, translationX);
                }
            });
            animator.start();
        }
    }

    /**
     * Fades every view in the list together from alpha 0 up to toAlpha. Only the first view's
     * alpha is checked, so the list is treated as one group. A null or empty list does nothing.
     */
    public static void appearViews(final List<View> views,
                                   float toAlpha,
                                   int duration) {
        if (views != null
                && views.size() != 0
                && ViewHelper.getAlpha(views.get(0)) != toAlpha) {
            // Starts at 0 rather than at the current alpha, so a view already at 0.5 snaps to 0
            // before rising.
            ValueAnimator animator = ValueAnimator
                    .ofFloat(0, toAlpha)
                    .setDuration(duration);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = (float) animation.getAnimatedValue();
                    for (View view : views) {
                        ViewHelper.setAlpha(view, alpha);
                    }
                }
            });
            animator.start();
        }
    }

}
