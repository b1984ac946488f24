/*
 * Groups a book's name and id with a note count and an index value, all as Strings stored without
 * checks.
 */
package com.talmetia.books.ModelClass;

@SuppressWarnings("serial")
public class NoteDataItem {

	String Note_bookname, Note_bookId, Note_count, indexValue;

	public String getNote_bookname() {
		return Note_bookname;
	}

	public void setNote_bookname(String noteBookname) {
		Note_bookname = noteBookname;
	}

	public String getNote_bookId() {
		return Note_bookId;
	}

	public void setNote_bookId(String noteBookId) {
		Note_bookId = noteBookId;
	}

	public String getNote_count() {
		return Note_count;
	}

	/**
	 * The count is kept as text, so arithmetic on it needs parsing first, and it reads as null
	 * until set.
	 */
	public void setNote_count(String noteCount) {
		Note_count = noteCount;
	}

	public String getIndexValue() {
		return indexValue;
	}

	public void setIndexValue(String indexValue) {
		this.indexValue = indexValue;
	}

	
}
