/*
 * Holds one book's id, name, thumbnail path, main path, audio flag, language and description as
 * plain Strings. Each accessor pair reads or replaces one field alone, and any field not set
 * returns null.
 */
package com.talmetia.books.ModelClass;

@SuppressWarnings("serial")
public class MyBookItem {
	String book_idstr,book_namestr,book_thumbpathstr,book_mainpathstr,has_audiostr,lang_str,book_edscstr;

	public String getLang_str() {
		return lang_str;
	}

	public void setLang_str(String lang_str) {
		this.lang_str = lang_str;
	}
	
	
	public String getBook_idstr() {
		return book_idstr;
	}

	public void setBook_idstr(String book_idstr) {
		this.book_idstr = book_idstr;
	}
	
	

	public String getBook_namestr() {
		return book_namestr;
	}

	public void setBook_namestr(String book_namestr) {
		this.book_namestr = book_namestr;
	}

	public String getBook_thumbpathstr() {
		return book_thumbpathstr;
	}

	public void setBook_thumbpathstr(String book_thumbpathstr) {
		this.book_thumbpathstr = book_thumbpathstr;
	}

	public String getBook_mainpathstr() {
		return book_mainpathstr;
	}

	public void setBook_mainpathstr(String book_mainpathstr) {
		this.book_mainpathstr = book_mainpathstr;
	}

	/**
	 * The audio flag is text, not a boolean, so callers compare the exact stored value.
	 */
	public String getHas_audiostr() {
		return has_audiostr;
	}

	public void setHas_audiostr(String has_audiostr) {
		this.has_audiostr = has_audiostr;
	}

	public String getBook_edscstr() {
		return book_edscstr;
	}

	public void setBook_edscstr(String book_edscstr) {
		this.book_edscstr = book_edscstr;
	}
	
	
	
	
	
}
