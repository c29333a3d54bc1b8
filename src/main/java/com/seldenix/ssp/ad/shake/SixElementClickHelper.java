/*
 * Builds a TextView of the app name followed by three tappable labels, each tied by link to one
 * listener method, in that order.
 */
package com.seldenix.ssp.ad.shake;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.function.Consumer;

/**
 * Builds the line of six-element links of an app-download ad: the app's name and version line,
 * then "功能", "权限" and "隐私", each a link that reaches its listener with the TextView.
 */
public final class SixElementClickHelper {
    public interface OnSixElementClickListener {
        void onFunctionClick(View view);

        void onPermissionClick(View view);

        void onPrivacyClick(View view);
    }

    private SixElementClickHelper() {
    }

    /**
     * A null listener throws here as its method references are bound; a null appName starts the
     * text empty.
     */
    public static TextView create(Context context, String appName, OnSixElementClickListener listener) {
        SpannableStringBuilder text = new SpannableStringBuilder(appName == null ? "" : appName);
        link(text, " 功能", listener::onFunctionClick);
        link(text, " | 权限", listener::onPermissionClick);
        link(text, " | 隐私", listener::onPrivacyClick);
        TextView view = new TextView(context);
        view.setText(text);
        // Without LinkMovementMethod the spans get no taps.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        return view;
    }

    /**
     * The span covers only the label just appended: with appName "Game", " 功能" spans 4 to 7 and "
     * | 权限" spans 7 to 12. EXCLUSIVE_EXCLUSIVE keeps later appended text out of it.
     */
    private static void link(SpannableStringBuilder text, String label, Consumer<View> click) {
        int start = text.length();
        text.append(label);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                click.accept(widget);
            }
        }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
