/*
 * A mutable row holder filled in one of two shapes, so the code that reads it must know which
 * shape it was given. Fields that belong to the other shape stay null, or 0 for vartapos. The
 * getters return the stored values as they are and never parse count or scrollPosiStr.
 */
package com.talmetia.books.ModelClass;

/**
 * Bookmark row for the Home lists. A per-book row uses booknameStr, strBook_IdBookmark and count;
 * a single bookmark uses booknameStr (the chapter title), book_idBookmark, vartapos and
 * scrollPosiStr. vartapos is the 1-based chapter number, and scrollPosiStr may hold the text
 * "null".
 */
public class BookmarkDataItem {
	String booknameStr,strBook_IdBookmark,count,book_idBookmark,scrollPosiStr;
	/**
	 * vartapos is the only int field. An item whose setter never ran reads 0, which is not a valid
	 * 1-based chapter number.
	 */
	int vartapos;

	public String getBooknameStr() {
		return booknameStr;
	}
	public void setBooknameStr(String booknameStr) {
		this.booknameStr = booknameStr;
	}
	public String getStrBook_IdBookmark() {
		return strBook_IdBookmark;
	}
	public void setStrBook_IdBookmark(String strBook_IdBookmark) {
		this.strBook_IdBookmark = strBook_IdBookmark;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public String getBook_idBookmark() {
		return book_idBookmark;
	}
	public void setBook_idBookmark(String book_idBookmark) {
		this.book_idBookmark = book_idBookmark;
	}
	public int getVartapos() {
		return vartapos;
	}
	public void setVartapos(int vartapos) {
		this.vartapos = vartapos;
	}
	public String getScrollPosiStr() {
		return scrollPosiStr;
	}
	public void setScrollPosiStr(String scrollPosiStr) {
		this.scrollPosiStr = scrollPosiStr;
	}
}
