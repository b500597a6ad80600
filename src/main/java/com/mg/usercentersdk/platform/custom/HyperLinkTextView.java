/*
 * Renders an HTML string in legacy mode and sets LinkMovementMethod so that links in it respond to
 * taps. Links become active only after setHtmlText.
 */
package com.mg.usercentersdk.platform.custom;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view that shows HTML with clickable links.
 */
public class HyperLinkTextView extends TextView {

    /**
     * Only the attribute-set constructor exists, so this view is built by inflating a layout.
     */
    public HyperLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHtmlText(String html) {
        setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
