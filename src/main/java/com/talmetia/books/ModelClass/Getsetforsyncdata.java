/*
 * A mutable holder of String fields in three groups: note fields, bookmark fields and Ann-prefixed
 * fields, plus three book ids and three filenameindex values. Each getter and setter pair reads or
 * replaces one field directly, with no parsing, validation or link between fields. One instance
 * can carry any mix of the groups, and every field not yet set reads as null. The fields are
 * package-private, so code in the same package can also read or write them without the accessors.
 */
package com.talmetia.books.ModelClass;

@SuppressWarnings("serial")
public class Getsetforsyncdata {
	/**
	 * The three book-id fields stand apart from the per-group id fields: setting noteBookId
	 * changes nothing in noteid or noteuserid, and nothing here keeps them consistent.
	 */
	String noteBookId;
	String chapterNoteBookId;
	String bookmarkBoodId;
	
	/**
	 * The filenameindex values are kept as Strings, so any numeric use means the reader parses
	 * them; a null or non-numeric value is not caught here.
	 */
	String notefilenameindex;
	String bookmarkfilenameindex;
	String annfilenameindex;

	/*............getset for note.........*/
	String noteid,noteuserid,notevartaname,noteindexvalue,notecontent,
	notefilepath,noteissync,noteisdeleted;
	
	/*.........getset for bookmark........*/
	String bookmarkid,bookmarkfilename,
	bookmarkvartaname,bookmarkscrollposition,bookmarkvartapos,
	bookmarkuserid,bookmarkissync,bookmarkisdeleted;
	
	/*..............getset for Ann..........*/
	String Annid,Annindexvalue,Annstartpos,Annendpos,Annhashighlight,Annhasnote,
	Annnotedesc,Annvartaname,Annwordname,Annwordoffset,Annuserid,Annissync,Annisdeleted;

	
	
	public String getBookmarkBoodId() {
		return bookmarkBoodId;
	}
	public void setBookmarkBoodId(String bookmarkBoodId) {
		this.bookmarkBoodId = bookmarkBoodId;
	}
	
	public String getChapterNoteBookId() {
		return chapterNoteBookId;
	}
	public void setChapterNoteBookId(String chapterNoteBookId) {
		this.chapterNoteBookId = chapterNoteBookId;
	}
	
	public String getNoteBookId() {
		return noteBookId;
	}
	public void setNoteBookId(String noteBookId) {
		this.noteBookId = noteBookId;
	}
	
	
	public String getNotefilenameindex() {
		return notefilenameindex;
	}
	public void setNotefilenameindex(String notefilenameindex) {
		this.notefilenameindex = notefilenameindex;
	}
	
	public String getBookmarkfilenameindex() {
		return bookmarkfilenameindex;
	}
	public void setBookmarkfilenameindex(String bookmarkfilenameindex) {
		this.bookmarkfilenameindex = bookmarkfilenameindex;
	}
	
	public String getAnnfilenameindex() {
		return annfilenameindex;
	}
	public void setAnnfilenameindex(String annfilenameindex) {
		this.annfilenameindex = annfilenameindex;
	}
	
	public String getNoteid() {
		return noteid;
	}
	public void setNoteid(String noteid) {
		this.noteid = noteid;
	}
	
	public String getNoteuserid() {
		return noteuserid;
	}
	public void setNoteuserid(String noteuserid) {
		this.noteuserid = noteuserid;
	}
	
	public String getNotevartaname() {
		return notevartaname;
	}
	public void setNotevartaname(String notevartaname) {
		this.notevartaname = notevartaname;
	}
	
	public String getNoteindexvalue() {
		return noteindexvalue;
	}
	public void setNoteindexvalue(String noteindexvalue) {
		this.noteindexvalue = noteindexvalue;
	}
	
	public String getNotecontent() {
		return notecontent;
	}
	public void setNotecontent(String notecontent) {
		this.notecontent = notecontent;
	}
	
	public String getNotefilepath() {
		return notefilepath;
	}
	public void setNotefilepath(String notefilepath) {
		this.notefilepath = notefilepath;
	}
	
	/**
	 * The issync and isdeleted flags in every group are Strings, not booleans, so any check on
	 * them depends on the exact text the caller stored, and an unset flag stays null.
	 */
	public String getNoteissync() {
		return noteissync;
	}
	public void setNoteissync(String noteissync) {
		this.noteissync = noteissync;
	}
	
	public String getNoteisdeleted() {
		return noteisdeleted;
	}
	public void setNoteisdeleted(String noteisdeleted) {
		this.noteisdeleted = noteisdeleted;
	}

	public String getBookmarkid() {
		return bookmarkid;
	}
	public void setBookmarkid(String bookmarkid) {
		this.bookmarkid = bookmarkid;
	}
	
	public String getBookmarkfilename() {
		return bookmarkfilename;
	}
	public void setBookmarkfilename(String bookmarkfilename) {
		this.bookmarkfilename = bookmarkfilename;
	}
	
	public String getBookmarkvartaname() {
		return bookmarkvartaname;
	}
	public void setBookmarkvartaname(String bookmarkvartaname) {
		this.bookmarkvartaname = bookmarkvartaname;
	}
	
	public String getBookmarkscrollposition() {
		return bookmarkscrollposition;
	}
	/**
	 * Scroll position and vartapos are stored as the caller's text; restoring a position means
	 * parsing them, and nothing checks that they are numbers.
	 */
	public void setBookmarkscrollposition(String bookmarkscrollposition) {
		this.bookmarkscrollposition = bookmarkscrollposition;
	}
	
	public String getBookmarkvartapos() {
		return bookmarkvartapos;
	}
	public void setBookmarkvartapos(String bookmarkvartapos) {
		this.bookmarkvartapos = bookmarkvartapos;
	}
	
	public String getBookmarkuserid() {
		return bookmarkuserid;
	}
	public void setBookmarkuserid(String bookmarkuserid) {
		this.bookmarkuserid = bookmarkuserid;
	}
	
	public String getBookmarkissync() {
		return bookmarkissync;
	}
	public void setBookmarkissync(String bookmarkissync) {
		this.bookmarkissync = bookmarkissync;
	}
	
	public String getBookmarkisdeleted() {
		return bookmarkisdeleted;
	}
	public void setBookmarkisdeleted(String bookmarkisdeleted) {
		this.bookmarkisdeleted = bookmarkisdeleted;
	}

	public String getAnnid() {
		return Annid;
	}
	/**
	 * The parameter is lower-case and the field upper-case, and Java names are case-sensitive, so
	 * this writes the field. Renaming the parameter to Annid would make this a self-assignment
	 * that leaves the field unchanged; the same holds for every Ann setter below.
	 */
	public void setAnnid(String annid) {
		Annid = annid;
	}
	
	public String getAnnindexvalue() {
		return Annindexvalue;
	}
	public void setAnnindexvalue(String annindexvalue) {
		Annindexvalue = annindexvalue;
	}
	
	/**
	 * Start and end positions are Strings, so nothing checks that either parses as a number or
	 * that the start comes before the end.
	 */
	public String getAnnstartpos() {
		return Annstartpos;
	}
	public void setAnnstartpos(String annstartpos) {
		Annstartpos = annstartpos;
	}
	
	public String getAnnendpos() {
		return Annendpos;
	}
	public void setAnnendpos(String annendpos) {
		Annendpos = annendpos;
	}
	
	/**
	 * Annhashighlight and Annhasnote are String flags as well; Annnotedesc is stored whatever
	 * Annhasnote holds, so the two can disagree.
	 */
	public String getAnnhashighlight() {
		return Annhashighlight;
	}
	public void setAnnhashighlight(String annhashighlight) {
		Annhashighlight = annhashighlight;
	}
	
	public String getAnnhasnote() {
		return Annhasnote;
	}
	public void setAnnhasnote(String annhasnote) {
		Annhasnote = annhasnote;
	}
	
	public String getAnnnotedesc() {
		return Annnotedesc;
	}
	public void setAnnnotedesc(String annnotedesc) {
		Annnotedesc = annnotedesc;
	}
	
	public String getAnnvartaname() {
		return Annvartaname;
	}
	public void setAnnvartaname(String annvartaname) {
		Annvartaname = annvartaname;
	}
	
	public String getAnnwordname() {
		return Annwordname;
	}
	public void setAnnwordname(String annwordname) {
		Annwordname = annwordname;
	}
	
	/**
	 * The word offset is text like the positions above; a caller using it as an index must parse
	 * it and handle null.
	 */
	public String getAnnwordoffset() {
		return Annwordoffset;
	}
	public void setAnnwordoffset(String annwordoffset) {
		Annwordoffset = annwordoffset;
	}
	
	public String getAnnuserid() {
		return Annuserid;
	}
	public void setAnnuserid(String annuserid) {
		Annuserid = annuserid;
	}
	
	public String getAnnissync() {
		return Annissync;
	}
	public void setAnnissync(String annissync) {
		Annissync = annissync;
	}
	
	public String getAnnisdeleted() {
		return Annisdeleted;
	}
	public void setAnnisdeleted(String annisdeleted) {
		Annisdeleted = annisdeleted;
	}
	
	
	
}
