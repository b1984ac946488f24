/*
 * Tracks scrolling in the reader's web view. It stops the scroll animation once the bottom is
 * reached and saves a position under "bhagonescroll" in two preference files on every scroll.
 */
package com.talmetia.books;

import android.content.SharedPreferences;

class ScrollChangedListener implements ObservableWebView.OnScrollChangedCallback {

    final BookViewListener outer;
    ScrollChangedListener(final BookViewListener ref) {
        outer = ref;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {

        int contentHeightpix = (int) Math
                .floor(outer.reader.webView_detail.getContentHeight()
                        * outer.reader.webView_detail.getScale());
        int WebViewHeightpix = outer.reader.webView_detail
                .getMeasuredHeight();

        int calcHeight = outer.reader.webView_detail.getScrollY()
                + WebViewHeightpix;
        // Content height is in CSS pixels, so it is scaled first: 1000 at scale 2 gives 2000,
        // which is reached when scrollY 1500 plus a view height of 500 equals 2000.
        if (calcHeight >= contentHeightpix) {
            outer.reader.WebviewAnimationCancel();
        }
        //////////// for update book position ///////
        float ch = (outer.reader.webView_detail.getContentHeight() - outer.reader.webView_detail.getTop());
        float webViewProgression = outer.reader.calculateProgression(outer.reader.webView_detail);
        float internalProgression = ch * webViewProgression;
        // The position is the top offset plus the remaining height times the progression: top 0,
        // height 1000 and progression 0.25 give 250.
        int cProg = Math.round(outer.reader.webView_detail.getTop() + internalProgression);
        SharedPreferences.Editor scrollpef = BookViewActivity.scrollpef.edit();
        scrollpef.putInt("bhagonescroll", cProg);
        scrollpef.commit();

        //  insert into SharedPreference

        SharedPreferences.Editor seekedit = BookViewActivity.seekpref.edit();
        seekedit.putInt("bhagonescroll", cProg);
        seekedit.commit();
    }
}
