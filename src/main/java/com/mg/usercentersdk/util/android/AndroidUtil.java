/*
 * Helpers that read strings from the platform's context and that find, remove or resize views in a
 * view tree.
 */
package com.mg.usercentersdk.util.android;

import android.view.View;
import android.view.ViewGroup;

import com.mg.usercentersdk.MGSdkPlatform;

import java.util.ArrayList;

/**
 * Resource and view-tree helpers.
 */
public class AndroidUtil {

    /**
     * Formats the string resource with the given args, as Context.getString does.
     */
    public static String getString(int id, Object... args) {
        return MGSdkPlatform.getInstance().getContext().getString(id, args);
    }

    /**
     * The children that pass the test, in layout order; with deep, their descendants too.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> ArrayList<T> findChildren(ViewGroup parent, IPredicate<View> predicate, boolean deep) {
        // Walks depth-first: a matching child is added before its own descendants, so the order is
        // pre-order.
        ArrayList<T> result = new ArrayList<T>();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The cast to T is unchecked, so the predicate must accept only views of type T, or
            // the caller fails when it reads the list.
            if (predicate.test(child))
                result.add((T) child);
            if (deep && child instanceof ViewGroup)
                result.addAll(AndroidUtil.<T>findChildren((ViewGroup) child, predicate, true));
        }
        return result;
    }

    public static void removeChildren(ViewGroup parent, IPredicate<View> predicate, boolean deep) {
        // Collects the whole list first, then removes, so no child list changes while it is being
        // walked. Each view is removed from its own parent, which with deep may be a nested group.
        for (View child : findChildren(parent, predicate, deep)) {
            ((ViewGroup) child.getParent()).removeView(child);
        }
    }

    /**
     * Reuses the existing params to keep their subclass, such as margin params, and creates plain
     * ViewGroup.LayoutParams only when the view has none.
     */
    public static void setLayoutParams(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        } else {
            params.width = width;
            params.height = height;
            view.setLayoutParams(params);
        }
    }
}
