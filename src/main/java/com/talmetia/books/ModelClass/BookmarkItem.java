/*
 * Carries one bookmark from a database cursor to the list adapter and the tap handler. The tap
 * handler parses vartapos and ScrollPosition itself. fileName has a setter but no getter, so here
 * it is only stored.
 */
package com.talmetia.books.ModelClass;

/**
 * One bookmarkDetail row for the reader's bookmark list. Every field is a String and stays null
 * until set; vartapos is the 1-based chapter number and ScrollPosition may be the text "null".
 */
public class BookmarkItem {
	String Varta,vartapos,ScrollPosition,fileName,book_id;

	public String getVarta() {
		return Varta;
	}
	public void setVarta(String varta) {
		Varta = varta;
	}
	public String getVartapos() {
		return vartapos;
	}
	public void setVartapos(String vartapos) {
		this.vartapos = vartapos;
	}
	public String getScrollPosition() {
		return ScrollPosition;
	}
	public void setScrollPosition(String scrollPosition) {
		ScrollPosition = scrollPosition;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getBook_id() {
		return book_id;
	}
	public void setBook_id(String book_id) {
		this.book_id = book_id;
	}
}
