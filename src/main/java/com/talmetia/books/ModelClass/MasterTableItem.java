/*
 * Carries one row of chapter data as separate fields: ids, file name and display name, level, sort
 * number, an html flag, chapter text and two html numbers. Each accessor pair reads or replaces
 * its field alone, with no parsing or checks.
 */
package com.talmetia.books.ModelClass;

@SuppressWarnings("serial")
public class MasterTableItem {
	/**
	 * chap_html_no is an int that defaults to 0 when never set, while mti_chap_htmlno is a
	 * separate String that defaults to null. Neither setter updates the other, so the two can
	 * differ.
	 */
	int chap_html_no;
	String mti_master_id,mti_book_id,mti_chapter_id,mti_file_name,mti_file_disp_name,mti_level_,
	mti_sort_no,mti_has_html,mti_chap_htmlno,mti_chapter_text;

	public int getChap_html_no() {
		return chap_html_no;
	}
	public void setChap_html_no(int chap_html_no) {
		this.chap_html_no = chap_html_no;
	}
	public String getMti_book_id() {
		return mti_book_id;
	}
	public void setMti_book_id(String mti_book_id) {
		this.mti_book_id = mti_book_id;
	}
	public String getMti_chapter_id() {
		return mti_chapter_id;
	}
	public void setMti_chapter_id(String mti_chapter_id) {
		this.mti_chapter_id = mti_chapter_id;
	}
	public String getMti_file_name() {
		return mti_file_name;
	}
	public void setMti_file_name(String mti_file_name) {
		this.mti_file_name = mti_file_name;
	}
	public String getMti_file_disp_name() {
		return mti_file_disp_name;
	}
	public void setMti_file_disp_name(String mti_file_disp_name) {
		this.mti_file_disp_name = mti_file_disp_name;
	}
	public String getMti_level_() {
		return mti_level_;
	}
	public void setMti_level_(String mti_level_) {
		this.mti_level_ = mti_level_;
	}
	public String getMti_master_id() {
		return mti_master_id;
	}
	public void setMti_master_id(String mti_master_id) {
		this.mti_master_id = mti_master_id;
	}
	/**
	 * The sort number is a String, so compared as text "10" comes before "9"; numeric ordering
	 * needs each value parsed first.
	 */
	public String getMti_sort_no() {
		return mti_sort_no;
	}
	public void setMti_sort_no(String mti_sort_no) {
		this.mti_sort_no = mti_sort_no;
	}
	public String getMti_has_html() {
		return mti_has_html;
	}
	public void setMti_has_html(String mti_has_html) {
		this.mti_has_html = mti_has_html;
	}
	public String getMti_chap_htmlno() {
		return mti_chap_htmlno;
	}
	public void setMti_chap_htmlno(String mti_chap_htmlno) {
		this.mti_chap_htmlno = mti_chap_htmlno;
	}
	public String getMti_chapter_text() {
		return mti_chapter_text;
	}
	public void setMti_chapter_text(String mti_chapter_text) {
		this.mti_chapter_text = mti_chapter_text;
	}
	
	

}
