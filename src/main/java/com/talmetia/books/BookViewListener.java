/*
 * Holds the single BookViewActivity that subclasses reach through the shared reader field, which
 * is set once in the constructor.
 */
package com.talmetia.books;

/**
 * Hands the rich reader to its listeners (ScrollChangedListener, RichModeDialogListener and
 * SimpleModeDialogListener), which reach the screen only through reader.
 */
class BookViewListener {

    final BookViewActivity reader;

    BookViewListener(final BookViewActivity reader) {
        this.reader = reader;
    }
}
