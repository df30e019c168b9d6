/*
 * Shows a long-duration Snackbar on JieActivity.currentActivity, coloured and restyled after
 * creation. When no activity is current, it only prints the message. find walks the content and
 * bar view trees to reach a CoordinatorLayout and the bar's inner TextView.
 */
package com.evsafen.ui.util;

import android.graphics.Color;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsafen.ui.activity.JieActivity;
import com.evsafen.ui.handler.JieCallback;

/**
 * A short message (Snackbar) on the screen in front, optionally with an action button.
 */
public class JieTips {

    public static void show(String message) {
        show(message, JieColor.grayDark);
    }

    public static void show(String message, int color) {
        show(message, null, color, null);
    }

    /**
     * Shows message on color; a non-null actionTitle adds a button that runs
     * onAction.callComplete(null).
     */
    public static void show(String message, String actionTitle, int color, JieCallback onAction) {
        JieActivity activity = JieActivity.currentActivity;
        if (activity == null) {
            JiePrint.print(message);
            return;
        }
        View content = activity.findViewById(android.R.id.content);
        // A CoordinatorLayout anchor lets the bar use its behaviour, such as swipe to dismiss;
        // without one the content view is used.
        CoordinatorLayout coordinator = find(content, CoordinatorLayout.class);
        Snackbar snackbar = Snackbar.make(coordinator != null ? coordinator : content, message, Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(color);
        // The message is the first TextView of the bar (the action button comes after it).
        TextView textView = find(snackbar.getView(), TextView.class);
        if (textView != null) {
            // The text is white whatever colour is given, and up to five lines are shown instead
            // of the bar's default limit.
            textView.setTextColor(Color.WHITE);
            textView.setMaxLines(5);
        }
        if (actionTitle != null) {
            snackbar.setAction(actionTitle, v -> {
                // With a null onAction the button still shows, and a tap only dismisses the bar.
                if (onAction != null) {
                    onAction.callComplete(null);
                }
            });
            snackbar.setActionTextColor(Color.WHITE);
        }
        snackbar.show();
    }

    /**
     * The first view of type cls in the tree under view, depth first.
     */
    private static <T extends View> T find(View view, Class<T> cls) {
        // The root view is tested first, so a root of type cls is returned itself.
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
