/*
 * A plain text holder for one history or search-history row; which fields are set depends on the
 * table that was read. book_id can be written but not read back through this class. book_name and
 * count have getters but no setters, so they stay null unless set through package access.
 */
package com.talmetia.books.ModelClass;

/**
 * One row of historymaster or searchhistorymaster. Every field is a String and stays null until
 * set. equals is not overridden: the multi-select lists find and remove rows by identity.
 * book_name and count are only read by the unused SearchBookwiseListLazyAdapterforsearch11.
 */
public class ChapterHistory {
	/**
	 * All values are kept as raw text. vartapos and scrollposition are not parsed here, and
	 * timestamp is not formatted here.
	 */
	String varta,vartapos,filename,scrollposition,timestamp,searchword,book_id;
	String book_name,count;

	public String getVarta() {
		return varta;
	}
	public void setVarta(String varta) {
		this.varta = varta;
	}
	public String getVartapos() {
		return vartapos;
	}
	public void setVartapos(String vartapos) {
		this.vartapos = vartapos;
	}
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public String getScrollposition() {
		return scrollposition;
	}
	public void setScrollposition(String scrollposition) {
		this.scrollposition = scrollposition;
	}
	public String getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
	public String getSearchword() {
		return searchword;
	}
	public void setSearchword(String searchword) {
		this.searchword = searchword;
	}
	public void setBook_id(String book_id) {
		this.book_id = book_id;
	}
	public String getBook_name() {
		return book_name;
	}
	public String getCount() {
		return count;
	}
}
