/*
 * Wraps one String, idlist, stored and returned as given; it is null until set.
 */
package com.talmetia.books.ModelClass;

@SuppressWarnings("serial")
public class Indisdelistdataitems {

	String idlist;

	public String getIdlist() {
		return idlist;
	}

	public void setIdlist(String idlist) {
		this.idlist = idlist;
	}
	
}
