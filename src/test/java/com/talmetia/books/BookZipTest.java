/*
 * Checks what unpacking and parsing a book zip leave in the database: masterTable rows in XML
 * order with level, parent and HTML columns, one bookdetail row per book, and nothing at all when
 * the XML is cut short. installBook does the unpack and parse. rows() reads the results by column
 * position, the way the screens do.
 */
package com.talmetia.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.talmetia.books.ModelClass.XmlPullParserHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The book zip and its XML: what the unpack and the parse leave for the chapter lists and readers. */
@RunWith(RobolectricTestRunner.class)
public class BookZipTest extends AppTestBase {

    /** Rows of a query, each as its columns 1..last joined by '|', read by position as the screens read them. */
    private List<String> rows(int last, String sql, String... args) {
        // Column 0 is skipped, and the bound stops at the table's final column: rows(9, ...) on
        // masterTable gives columns 1 to 9.
        List<String> out = new ArrayList<>();
        try (Cursor c = db().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= Math.min(last, c.getColumnCount() - 1); i++) row.append(i > 1 ? "|" : "").append(c.getString(i));
                out.add(row.toString());
            }
        }
        return out;
    }

    @Test
    public void chaptersKeepXmlOrderWithLevelsParentsAndHtmlFlags() throws Exception {
        installBook("101");

        assertTrue(new File(books, "101/4.html").exists());
        assertTrue(new File(books, "101/101.xml").exists());
        List<String> chapters = rows(9, "SELECT * FROM masterTable WHERE book_id=?", "101");
        // Parts have file "none", flag FALSE, number 0 and parent 0; chapters number their HTML
        // files 1 to 4 in file order, and their parent column names their part (1000 or 1003), or
        // 0 for the top-level Epilogue.
        assertEquals(List.of(
                "101|1000|none|Part One: The Coast|1|0|1|FALSE|0",
                "101|1001|1.html|The Lighthouse|2|1000|2|TRUE|1",
                "101|1002|2.html|The Storm|2|1000|3|TRUE|2",
                "101|1003|none|Part Two: The Harbour|1|0|4|FALSE|0",
                "101|1004|3.html|The Fishing Boats|2|1003|5|TRUE|3",
                "101|1005|4.html|Epilogue|1|0|6|TRUE|4"), chapters);
        // The chapter list's and sub-chapter list's own queries (level 1; children of a part).
        assertEquals(3, rows(1, "SELECT * FROM masterTable WHERE book_id=? AND level=1", "101").size());
        // Part 1000's two children, The Lighthouse and The Storm.
        assertEquals(2, rows(1, "SELECT * FROM masterTable WHERE book_id=? AND master_id=?", "101", "1000").size());
        // Column 10 of a chapter row holds its text, so the row ends with the chapter's last
        // sentences.
        assertTrue(rows(10, "SELECT * FROM masterTable WHERE book_id=? AND file_disp_name='The Storm'", "101").get(0)
                .endsWith("In the night a storm came in from the sea. Waves broke over the rocks, but the lantern kept burning."));
    }

    @Test
    public void bookdetailHoldsOneRowPerBookEvenWhenABookIsParsedAgain() throws Exception {
        installBook("101");
        installBook("103");
        // Parsing 101 a second time keeps a single bookdetail row for it, and the Hindi
        // description comes back as stored.
        installBook("101");

        assertEquals(List.of(
                "101|The Lantern Keeper|null|thumb.png|cover.png|0|"
                        + "A short story of a lighthouse keeper on a stormy coast, told in two parts and an epilogue.|English",
                "103|Nadi Kinare|null|thumb.png|cover.png|0|नदी के किनारे बसे एक गाँव की छोटी कहानी।|Hindi"),
                rows(8, "SELECT * FROM bookdetail ORDER BY book_id"));
    }

    @Test
    public void aCutOffXmlLeavesNoRowsAndReportsTheFailure() throws Exception {
        installBook("101");
        // Both tables are emptied so that only the parse below can add rows.
        db().execSQL("DELETE FROM bookdetail");
        db().execSQL("DELETE FROM masterTable");
        byte[] xml = Files.readAllBytes(new File(books, "101/101.xml").toPath());

        // Half the bytes cut the XML mid-document; parse returns null and leaves both tables
        // empty, with no rows from the part read before the cut.
        assertNull(new XmlPullParserHandler().parse(new ByteArrayInputStream(xml, 0, xml.length / 2), app));
        assertEquals(List.of(), rows(1, "SELECT * FROM bookdetail"));
        assertEquals(List.of(), rows(1, "SELECT * FROM masterTable"));
    }
}
