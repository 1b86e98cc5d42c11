/*
 * Decides whether a view counts as hidden: first by its own on-screen area, then by the views that
 * come after it and its ancestors in child order. Areas are computed as long products, so large
 * views cannot overflow int.
 */
package com.calbetor.utils.viewcovered;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Tells whether a view can be seen: a view counts as covered when less than half of it is on screen,
 * or when a visible view drawn above it hides more than half of what is on screen.
 */
public class ViewCoveredUtil {

    /**
     * @param checkShown    a view that is not shown, or has less than half of its area on screen, is covered
     * @param checkTopView  the views drawn above it (later siblings of it and of its parents) are looked at
     */
    public static boolean isViewCovered(View view, boolean checkShown, boolean checkTopView) {
        Rect visible = new Rect();
        boolean onScreen = view.isShown() && view.getGlobalVisibleRect(visible);
        long area = (long) view.getWidth() * view.getHeight();
        long visibleArea = (long) visible.width() * visible.height();
        // For example, a 100x200 view (20000) with 100x90 visible (9000) gives 18000 < 20000, so
        // it is covered.
        if (checkShown && (!onScreen || visibleArea * 2 < area)) {
            return true;
        }
        // Without a visible rect there is nothing to overlap, so an off-screen view is reported as
        // uncovered when checkShown is false.
        if (!checkTopView || !onScreen) {
            return false;
        }
        View child = view;
        ViewParent parent = view.getParent();
        while (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            for (int i = group.indexOfChild(child) + 1; i < group.getChildCount(); i++) {
                View top = group.getChildAt(i);
                Rect topRect = new Rect();
                // intersect shrinks topRect to the overlap. Each later view is judged alone, so
                // two views that each hide 40% do not add up.
                if (top.isShown() && top.getGlobalVisibleRect(topRect) && topRect.intersect(visible)
                        && (long) topRect.width() * topRect.height() * 2 > visibleArea) {
                    return true;
                }
            }
            child = group;
            parent = group.getParent();
        }
        return false;
    }
}
