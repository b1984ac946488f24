/*
 * Plain holder that carries one note's text, position and book between the code that reads it and
 * the code that writes it. Setters store the given reference as is and getters return it, with no
 * checks or conversion.
 */
package com.talmetia.books.ModelClass;

/**
 * One note of a chapter: an annotation note or a chapter note. Every field is a String and stays
 * null until set. A chapter note has empty positions, Wordname "Chapter Note" and Wordoffset "0".
 */
public class Getsetfornote {
	/**
	 * The fields are package-private, so other classes in ModelClass can read them directly. That
	 * includes hashighlight, hasnote and annvartaname, which have only setters.
	 */
	String indexvalue,startpos,endpos,hashighlight,hasnote,notedesc,annvartaname,wordname,
	wordoffset,bookId;

	public String getIndexvalue() {
		return indexvalue;
	}
	public void setIndexvalue(String indexvalue) {
		this.indexvalue = indexvalue;
	}
	public String getStartpos() {
		return startpos;
	}
	public void setStartpos(String startpos) {
		this.startpos = startpos;
	}
	public String getEndpos() {
		return endpos;
	}
	public void setEndpos(String endpos) {
		this.endpos = endpos;
	}
	public void setHashighlight(String hashighlight) {
		this.hashighlight = hashighlight;
	}
	public void setHasnote(String hasnote) {
		this.hasnote = hasnote;
	}
	public String getNotedesc() {
		return notedesc;
	}
	public void setNotedesc(String notedesc) {
		this.notedesc = notedesc;
	}
	public void setAnnvartaname(String annvartaname) {
		this.annvartaname = annvartaname;
	}
	public String getWordname() {
		return wordname;
	}
	public void setWordname(String wordname) {
		this.wordname = wordname;
	}
	/**
	 * The offset is returned as the stored String, so a caller that needs a number must parse it
	 * itself.
	 */
	public String getWordoffset() {
		return wordoffset;
	}
	public void setWordoffset(String wordoffset) {
		this.wordoffset = wordoffset;
	}
	public String getBookId() {
		return bookId;
	}
	public void setBookId(String bookId) {
		this.bookId = bookId;
	}
}
