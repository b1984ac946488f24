/*
 * A plain mutable holder that keeps one parsed record as text, with book-level and chapter-level
 * fields side by side in one object. Values enter only through the setters, and the class has no
 * getters, so anything that reads the values must use package access from the same package. No
 * setter checks or converts its input.
 */
package com.talmetia.books.ModelClass;

/**
 * One HeaderLines record of a book's XML, filled field by field by XmlPullParserHandler. Every
 * field is a String and stays null until its setter runs.
 */
public class AppDetailItem {
	/**
	 * Book-level fields. Each setter overwrites the field, so if a tag is set twice, only the last
	 * value is kept.
	 */
	String bookName,book_id,book_thumbicon,book_mainicon,book_desc,isAudioAvailable,book_version,
	chapter_index,language;

	/**
	 * Chapter-level fields. Numeric-looking ones such as sortNo, level and chapterHtmlNo stay as
	 * text, so code that orders or compares them must parse them first.
	 */
	String chapterTitle,chapterId,level,masterId,sortNo,hasHtml,chapterHtmlFile,chapterHtmlNo,
	chapterText;

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}
	public void setBook_id(String book_id) {
		this.book_id = book_id;
	}
	public void setBook_thumbicon(String book_thumbicon) {
		this.book_thumbicon = book_thumbicon;
	}
	public void setBook_mainicon(String book_mainicon) {
		this.book_mainicon = book_mainicon;
	}
	public void setBook_desc(String book_desc) {
		this.book_desc = book_desc;
	}
	public void setIsAudioAvailable(String isAudioAvailable) {
		this.isAudioAvailable = isAudioAvailable;
	}
	public void setBook_version(String book_version) {
		this.book_version = book_version;
	}
	public void setChapter_index(String chapter_index) {
		this.chapter_index = chapter_index;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	public void setChapterTitle(String chapterTitle) {
		this.chapterTitle = chapterTitle;
	}
	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public void setMasterId(String masterId) {
		this.masterId = masterId;
	}
	public void setSortNo(String sortNo) {
		this.sortNo = sortNo;
	}
	public void setHasHtml(String hasHtml) {
		this.hasHtml = hasHtml;
	}
	public void setChapterHtmlFile(String chapterHtmlFile) {
		this.chapterHtmlFile = chapterHtmlFile;
	}
	public void setChapterHtmlNo(String chapterHtmlNo) {
		this.chapterHtmlNo = chapterHtmlNo;
	}
	public void setChapterText(String chapterText) {
		this.chapterText = chapterText;
	}
}
