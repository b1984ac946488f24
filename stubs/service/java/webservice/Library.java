/*
 * Stand-in for the app's web service (library-service.example), which cannot be had here.
 * This part reads the small book library under stubs/service/library: books.json (catalogue order,
 * BookGujaratiName, Language) plus one folder per book holding <BookId>.xml, chapter HTML, cover and
 * thumbnail, and audio/<chapter>.mp3 for a book with audio. From it come the book list, list_version,
 * the book zips and the audio lookups. Everything is read from disk on each call.
 */
package webservice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

final class Library {
    private static final Pattern RECORD = Pattern.compile("<HeaderLines>(.*?)</HeaderLines>", Pattern.DOTALL);
    private static final Pattern FIELD = Pattern.compile("<(\\w+)>([^<]*)</\\1>");
    private static final Pattern NAME = Pattern.compile("[\\w.-]+");

    private final Path dir;

    Library(Path dir) {
        this.dir = dir;
    }

    /** The catalogue entries in grid order: {"BookId","BookGujaratiName","Language"}. */
    JSONArray catalogue() throws Exception {
        return new JSONObject(Files.readString(dir.resolve("books.json"))).getJSONArray("books");
    }

    /** The HeaderLines records of a book's XML in document order: the book header first, then the chapters. */
    List<Map<String, String>> records(String bookId) throws IOException {
        String xml = Files.readString(bookDir(bookId).resolve(bookId + ".xml"));
        List<Map<String, String>> records = new ArrayList<>();
        Matcher r = RECORD.matcher(xml);
        while (r.find()) {
            Map<String, String> fields = new LinkedHashMap<>();
            Matcher f = FIELD.matcher(r.group(1));
            while (f.find()) {
                fields.put(f.group(1), unescape(f.group(2)));
            }
            records.add(fields);
        }
        return records;
    }

    /** A number that changes with the catalogue or any file of a listed book; never "0". */
    String listVersion() throws Exception {
        CRC32 crc = new CRC32();
        crc.update(Files.readAllBytes(dir.resolve("books.json")));
        JSONArray books = catalogue();
        for (int i = 0; i < books.length(); i++) {
            Path book = bookDir(books.getJSONObject(i).getString("BookId"));
            try (Stream<Path> files = Files.walk(book)) {
                for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                    crc.update(book.relativize(p).toString().getBytes(StandardCharsets.UTF_8));
                    crc.update(Files.readAllBytes(p));
                }
            }
        }
        return Long.toString(crc.getValue() == 0 ? 1 : crc.getValue());
    }

    /** The get_books list: all nine keys, as strings, with URLs under base (e.g. "http://127.0.0.1:8765"). */
    JSONArray books(String base) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray books = catalogue();
        for (int i = 0; i < books.length(); i++) {
            JSONObject entry = books.getJSONObject(i);
            String id = entry.getString("BookId");
            Map<String, String> head = records(id).get(0);
            JSONObject book = new JSONObject();
            book.put("BookId", id);
            book.put("BookName", head.get("BookName"));
            book.put("BookGujaratiName", entry.getString("BookGujaratiName"));
            book.put("BookThumbPath", base + "/files/thumbs/" + id + extension(head.get("BookThumbIcon")));
            book.put("FolderDownloadPath", base + "/files/books/" + id + ".zip");
            book.put("HasAudio", "1".equals(head.get("IsAudioAvailable")) ? "1" : "0");
            book.put("BookMainPath", base + "/files/covers/" + id + extension(head.get("BookMainIcon")));
            book.put("BookDesc", head.get("BookDesc"));
            book.put("Language", entry.getString("Language"));
            out.put(book);
        }
        return out;
    }

    /** The mp3 of the chapter whose ChapterHtmlNo is htmlNo, or null when that chapter has none. */
    Path audio(String bookId, String htmlNo) throws IOException {
        if (!exists(bookId)) {
            return null;
        }
        for (Map<String, String> chapter : records(bookId)) {
            String file = chapter.get("ChapterHtmlFile");
            if ("TRUE".equals(chapter.get("HasHtml")) && htmlNo.trim().equals(chapter.get("ChapterHtmlNo"))
                    && file != null && file.endsWith(".html")) {
                Path mp3 = bookDir(bookId).resolve("audio").resolve(file.replaceAll("\\.html$", ".mp3"));
                return Files.isRegularFile(mp3) ? mp3 : null;
            }
        }
        return null;
    }

    /**
     * The bytes behind a /files/ route ("books/<id>.zip", "thumbs/<id>.<ext>", "covers/<id>.<ext>",
     * "audio/<id>/<name>.mp3"), or null when there is no such file.
     */
    byte[] file(String route) throws IOException {
        String[] part = route.split("/");
        if (part.length < 2 || !NAME.matcher(part[1]).matches()) {
            return null;
        }
        String id = part[1].contains(".") ? part[1].substring(0, part[1].indexOf('.')) : part[1];
        if (!exists(id)) {
            return null;
        }
        if (part.length == 2 && part[0].equals("books") && part[1].equals(id + ".zip")) {
            return zip(id);
        }
        if (part.length == 2 && (part[0].equals("thumbs") || part[0].equals("covers"))) {
            String icon = records(id).get(0).get(part[0].equals("thumbs") ? "BookThumbIcon" : "BookMainIcon");
            Path p = bookDir(id).resolve(icon);
            return Files.isRegularFile(p) ? Files.readAllBytes(p) : null;
        }
        if (part.length == 3 && part[0].equals("audio") && NAME.matcher(part[2]).matches() && part[2].endsWith(".mp3")) {
            Path p = bookDir(id).resolve("audio").resolve(part[2]);
            return Files.isRegularFile(p) ? Files.readAllBytes(p) : null;
        }
        return null;
    }

    /** The book zip: the files at the top of the book folder as root entries, DEFLATED (audio/ stays out). */
    byte[] zip(String bookId) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.list(bookDir(bookId))) {
            zip.setMethod(ZipOutputStream.DEFLATED);
            for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                ZipEntry entry = new ZipEntry(p.getFileName().toString());
                entry.setTime(Files.getLastModifiedTime(p).toMillis());
                zip.putNextEntry(entry);
                zip.write(Files.readAllBytes(p));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    boolean exists(String bookId) {
        return bookId != null && bookId.matches("\\w+") && Files.isRegularFile(bookDir(bookId).resolve(bookId + ".xml"));
    }

    private Path bookDir(String bookId) {
        return dir.resolve(bookId);
    }

    private static String extension(String file) {
        return file != null && file.contains(".") ? file.substring(file.lastIndexOf('.')) : "";
    }

    private static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
                .replace("&amp;", "&");
    }
}
