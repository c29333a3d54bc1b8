package com.fl.saas.common.util;

import android.view.View;
import android.view.ViewGroup;

import com.fl.saas.common.util.feature.Consumer;

public class LayoutUtil {

    /**
     * Applies the change to the view's layout params and sets them back, so the view lays out
     * again. A view without params gets new wrap-content params first.
     */
    public static void resizeLayoutParams(View view, Consumer<ViewGroup.LayoutParams> change) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            // Wrap-content in both directions is the starting size that the change then adjusts.
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        change.accept(params);
        // Setting the params back is what makes the view lay out again. Changing the object alone
        // would not apply it.
        view.setLayoutParams(params);
    }
}
