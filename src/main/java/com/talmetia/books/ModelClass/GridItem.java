/*
 * Holds one book's strings, namely ids, names, paths, language, description and an audio flag,
 * plus an optional decoded Bitmap. Each value is read or replaced through its own accessor with no
 * checks, and any field never set returns null.
 */
package com.talmetia.books.ModelClass;

import android.graphics.Bitmap;

@SuppressWarnings("serial")
public class GridItem {

	/**
	 * hasAudio is a String rather than a boolean, so its meaning rests on the text the caller
	 * stores.
	 */
	String book_id,book_url,bookName,bookMainPath,bookGujaratiName,
	folderDownloadPath,book_thumb,book_ThumbPath,language,bookDesc,hasAudio;
	/**
	 * bookThumbBitmap holds a decoded Bitmap. The String path is book_ThumbPath, and
	 * book_thumb is a third, separate field. The item keeps the bitmap's memory reachable for as
	 * long as the item is referenced.
	 */
	Bitmap bookThumbBitmap;
	
	public String getBook_id() {
		return book_id;
	}
	public void setBook_id(String book_id) {
		this.book_id = book_id;
	}
	
	/**
	 * Setting book_ThumbPath neither loads nor clears bookThumbBitmap; the two change only through
	 * their own setters.
	 */
	public String getBook_ThumbPath() {
		return book_ThumbPath;
	}
	public void setBook_ThumbPath(String book_ThumbPath) {
		this.book_ThumbPath = book_ThumbPath;
	}
	
	public String getLanguage() {
		return language;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	
	public String getBookName() {
		return bookName;
	}
	public void setBookName(String bookName) {
		this.bookName = bookName;
	}
	
	public String getBookGujaratiName() {
		return bookGujaratiName;
	}
	public void setBookGujaratiName(String bookGujaratiName) {
		this.bookGujaratiName = bookGujaratiName;
	}
	
	public String getFolderDownloadPath() {
		return folderDownloadPath;
	}
	public void setFolderDownloadPath(String folderDownloadPath) {
		this.folderDownloadPath = folderDownloadPath;
	}
	
	
	
	
	
	
	public String getBook_url() {
		return book_url;
	}
	public void setBook_url(String book_url) {
		this.book_url = book_url;
	}
	
	public Bitmap getBookThumbBitmap() {
		return bookThumbBitmap;
	}
	/**
	 * The setter keeps the very reference it receives, so a Bitmap changed or recycled elsewhere
	 * after being set is still what the getter returns.
	 */
	public void setBookThumbBitmap(Bitmap bookThumbBitmap) {
		this.bookThumbBitmap = bookThumbBitmap;
	}
	
	
	public String getHasAudio() {
		return hasAudio;
	}
	public void setHasAudio(String hasAudio) {
		this.hasAudio = hasAudio;
	}
	
	public String getBookMainPath() {
		return bookMainPath;
	}
	public void setBookMainPath(String bookMainPath) {
		this.bookMainPath = bookMainPath;
	}
	
	
	public String getBookDesc() {
		return bookDesc;
	}
	public void setBookDesc(String bookDesc) {
		this.bookDesc = bookDesc;
	}
	public String getBook_thumb() {
		return book_thumb;
	}
	public void setBook_thumb(String book_thumb) {
		this.book_thumb = book_thumb;
	}


	
	
	
}
