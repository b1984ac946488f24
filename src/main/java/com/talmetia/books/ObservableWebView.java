/*
 * Subclass of WebView that forwards each scroll change to a single optional listener after the
 * base class has handled it. The three constructors only pass through to WebView, so the view can
 * be built in code or inflated from XML, with or without a style.
 */
package com.talmetia.books;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView of the rich reader (R.id.webView_detail in R.layout.bookview) that reports every scroll
 * to one callback, so the reader can save the reading place as the user scrolls.
 */
public class ObservableWebView extends WebView {

    private OnScrollChangedCallback mOnScrollChangedCallback;

    public ObservableWebView(final Context context) {
        super(context);
    }

    public ObservableWebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableWebView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        // Calling the base first keeps WebView's own scroll handling ahead of the listener.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangedCallback != null) {
            mOnScrollChangedCallback.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public void setOnScrollChangedCallback(final OnScrollChangedCallback onScrollChangedCallback) {
        // Holds one callback only: a new one replaces the old, and null turns reporting off.
        mOnScrollChangedCallback = onScrollChangedCallback;
    }

    /**
     * Called with the new and old scroll offsets after each scroll of the view.
     */
    public interface OnScrollChangedCallback {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
