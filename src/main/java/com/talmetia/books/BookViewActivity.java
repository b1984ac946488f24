/*
 * Shows one chapter of a book as HTML in a WebView and adds chapter navigation, bookmarks, notes,
 * history, font size, night mode, auto-scroll and chapter audio around it. onCreate loads the
 * book's chapter list from masterTable and picks the starting index from "prefforstore". It then
 * calls openChapter, which records the position and lets showChapter load the page. onPageFinished
 * hands control to onChapterLoaded, which applies a pending search highlight or scroll offset.
 * State shared with other screens lives in the static preferences and the static play and pause
 * buttons that SongService drives. onStop saves the reading place, and sendLastPositions pushes
 * changed places to the server on a background thread.
 */
package com.talmetia.books;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.talmetia.books.ModelClass.Common;
import com.talmetia.books.ModelClass.DBHandler;
import com.talmetia.books.ModelClass.MasterTableItem;
import com.talmetia.books.notification_demo.Controls;
import com.talmetia.books.notification_demo.PlayerConstants;
import com.talmetia.books.notification_demo.SongService;
import com.talmetia.books.notification_demo.UtilFunctions;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Reading screen for one chapter of a book in rich mode: the chapter's HTML file from the book
 * folder is shown in a WebView. As in BookSimpleViewActivity, the current chapter is the
 * "insidevarta_pos" entry of "prefforstore", an index into the book's chapters that have HTML.
 * Prev and next load the neighbouring chapter in place. Leaving the screen stores the reading
 * place per book (see sendLastPositions).
 */
public class BookViewActivity extends Activity {
    /**
     * Tag for every Log call in this class.
     */
    public static final String TAG = BookViewActivity.class.getSimpleName();
    /**
     * "prefforstore" and "prefforscroll". Static because ScrollChangedListener, the mode dialog
     * listeners and sendLastPositions use them. They stay null until the first onCreate.
     */
    public static SharedPreferences seekpref, scrollpef;
    /**
     * "apploginpref", static so that sendLastPositions can read the login flag, user_id and
     * accesstoken without an instance; null until the first onCreate.
     */
    static SharedPreferences apploginpref;
    /**
     * Static as in BookSimpleViewActivity: SongService calls changeButton on an instance made by
     * new BookViewActivity(), not on the one on screen.
     */
    static ImageButton imgBtn_MediaPlayer_play, imgBtn_MediaPlayer_pause;
    ObservableWebView webView_detail;
    TextView tvheader;
    ImageButton imagbtnhome, imgbtnsettingss, imgBtn_font, imgBtn_MediaPlayer_download;
    Button btnpre, btnnext;
    LinearLayout ll_seekBarMediaPlayer;
    /**
     * Container whose background follows night mode together with the WebView.
     */
    RelativeLayout rlswipe;
    SeekBar seekbar_mediaPlayer;
    /**
     * Always this screen, used as the Context inside listeners and dialogs.
     */
    Activity activity;
    /** Opened in onCreate (readable handles are writable) and closed in onDestroy. */
    SQLiteDatabase db;
    DBHandler dbHandler;
    /**
     * One editor shared by every write here; it is taken fresh before each batch and each batch
     * ends with commit, which writes synchronously.
     */
    SharedPreferences.Editor editor;
    /**
     * Holo light dialog theme used for the alert dialogs and the note dialogs.
     */
    ContextThemeWrapper themedContext;
    /**
     * Font from the app assets, applied to the header and the note texts.
     */
    Typeface tf;
    /**
     * Rebuilt by popmenuadd and popmenuadd_font; show is wrapped in try/catch by the buttons that
     * open them.
     */
    private PopupMenu popupMenu, popupMenu_Font;
    /**
     * Filled once by getBookDetail; ps and every chapter lookup index into it.
     */
    ArrayList<MasterTableItem> ChapterDetailArrayList;
    /** ps is the index of the chapter on screen and mirrors "insidevarta_pos"; Total is the chapter count. */
    int ps = 0, Total = 0;
    /**
     * bookId comes from "book_id"; FOLDER_NAME is the audio folder below external storage;
     * audioPath is the chapter's audio URL, "" while unknown; responseresultaudio is the raw
     * get_audio reply.
     */
    String bookId = "", FOLDER_NAME = "", audioPath = "", responseresultaudio = "";
    /** Scroll offset to restore once the page has loaded, or -1 when none is pending. */
    int pendingScroll = -1;
    /** Search text to highlight once the page has loaded, or null. */
    String pendingHighlight;
    /**
     * Created on the UI thread in onCreate, so the scroll retries it posts run there; onDestroy
     * removes them.
     */
    Handler scrollHandler;
    /**
     * The running auto-scroll, or null; menu item 5 uses null versus non-null as its on/off
     * toggle.
     */
    ObjectAnimator autoScrollAnimator;
    /**
     * Set once the font dialog's bar has moved, so the zoom is only reapplied after a real change;
     * nothing here clears it again.
     */
    boolean checkfontflag = false;
    private DownloadManager dm;
    /**
     * Id of the last enqueued download; downloadReceiver checks only this one.
     */
    private long downloadReference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookview);
        activity = this;
        // Keeps the screen on while this reader is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The static preferences are assigned here first, before any other code reads them.
        seekpref = activity.getSharedPreferences("prefforstore", Context.MODE_PRIVATE);
        scrollpef = activity.getSharedPreferences("prefforscroll", Context.MODE_PRIVATE);
        apploginpref = activity.getSharedPreferences("apploginpref", Context.MODE_PRIVATE);
        themedContext = new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        scrollHandler = new Handler();
        webView_detail = (ObservableWebView) findViewById(R.id.webView_detail);
        rlswipe = (RelativeLayout) findViewById(R.id.llswipe);
        tvheader = (TextView) findViewById(R.id.textViewheadercount);
        imagbtnhome = (ImageButton) findViewById(R.id.imagbtnhome);
        imgBtn_font = (ImageButton) findViewById(R.id.imgBtn_font);
        imgbtnsettingss = (ImageButton) findViewById(R.id.imgbtnsettingss);
        btnpre = (Button) findViewById(R.id.btnpre);
        btnnext = (Button) findViewById(R.id.btnnext);
        ll_seekBarMediaPlayer = (LinearLayout) findViewById(R.id.ll_seekBarMediaPlayer);
        seekbar_mediaPlayer = (SeekBar) findViewById(R.id.seekbar_mediaPlayer);
        imgBtn_MediaPlayer_play = (ImageButton) findViewById(R.id.imgBtn_MediaPlayer);
        imgBtn_MediaPlayer_pause = (ImageButton) findViewById(R.id.imgBtn_MediaPlayer_pause);
        imgBtn_MediaPlayer_download = (ImageButton) findViewById(R.id.imgBtn_MediaPlayer_download);
        tf = Typeface.createFromAsset(activity.getAssets(), "SHRUTIB.TTF");
        tvheader.setTypeface(tf);
        // Set by the screen that opened the reader; every path and query below is keyed by it.
        bookId = seekpref.getString("book_id", "");
        // Same audio folder as the simple reader, so both find the same downloads.
        FOLDER_NAME = Common.strFilePathWithSlash + bookId + "/audio/";
        dbHandler = new DBHandler(activity);
        // Also used for writes (history, bookmarks, notes).
        db = dbHandler.getReadableDatabase();
        getBookDetail();
        Total = ChapterDetailArrayList.size();
        // Finishing early leaves Total at 0, which onStop and onDestroy check to skip their state
        // writes.
        if (Total == 0) {
            Toast.makeText(activity, "No chapter found.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // Only "0" or "False" hide the audio bar; any other value, including a missing one (""),
        // shows it.
        if (seekpref.getString("hasAudio", "").equals("0") || seekpref.getString("hasAudio", "").equals("False")) {
            ll_seekBarMediaPlayer.setVisibility(View.GONE);
        } else {
            ll_seekBarMediaPlayer.setVisibility(View.VISIBLE);
        }
        // "firsttimepref" false: the chapter is found by its title, as in the simple reader (the
        // chapter lists pass chap_html_no, not an index). The last match wins.
        if (!seekpref.getBoolean("firsttimepref", false)) {
            // The stored scroll in "prefforscroll" is reset because a chapter picked by title
            // opens at its top.
            editor = scrollpef.edit();
            editor.putInt("bhagonescroll", 0);
            editor.commit();
            String titleName = seekpref.getString("chapterTitle", "");
            // Example: titles "A", "B", "A" with chapterTitle "A" store index 2. With no match,
            // "insidevarta_pos" keeps whatever it held before.
            for (int i = 0; i <= ChapterDetailArrayList.size() - 1; i++) {
                if (ChapterDetailArrayList.get(i).getMti_file_disp_name().equals(titleName)) {
                    editor = seekpref.edit();
                    editor.putInt("insidevarta_pos", i);
                    editor.commit();
                }
            }
        }
        // Clamps a stale stored index into range: 7 with Total 5 becomes 4, and -1 becomes 0.
        ps = Math.max(0, Math.min(seekpref.getInt("insidevarta_pos", 0), Total - 1));
        // Where the page opens: at a search hit, at a bookmark, history or note jump, or at the
        // saved place (0 when opened from a chapter list, the stored one from the resume prompt).
        int scroll;
        // A search hit wins over the other cases and opens at the top; its flag is cleared in
        // onChapterLoaded once the highlight has run, not here.
        if (seekpref.getBoolean("searchtexthighlightflag", false)) {
            pendingHighlight = seekpref.getString("searchtexthighlight", "");
            scroll = 0;
        } else if (seekpref.getBoolean("bookmarkscrollpositionflag", false)) {
            scroll = seekpref.getInt("bookmarkscrollposition", 0);
            editor = seekpref.edit();
            editor.putBoolean("bookmarkscrollpositionflag", false);
            editor.commit();
        } else {
            // Read from "prefforstore", which the chapter-list case above does not reset; only the
            // "prefforscroll" copy was zeroed there.
            scroll = seekpref.getInt("bhagonescroll", 0);
        }

        WebSettings settings = webView_detail.getSettings();
        // Required for highlightScript, which runs through evaluateJavascript.
        settings.setJavaScriptEnabled(true);
        // Needed for the chapter's style.css in the book folder (off by default from API 30).
        settings.setAllowFileAccess(true);
        // Zoom is the font size times 5 percent: size 20 gives 100%, size 30 gives 150%.
        settings.setTextZoom(getFontSize() * 5);
        // onPageFinished fires for every loadDataWithBaseURL, including the night-mode reload, so
        // each load reapplies the pending highlight or scroll.
        webView_detail.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                onChapterLoaded();
            }
        });
        // The scroll callback receives this activity through BookViewListener, which is how
        // calculateProgression and WebviewAnimationCancel get called.
        webView_detail.setOnScrollChangedCallback(new ScrollChangedListener(new BookViewListener(this)));
        imagbtnhome.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home runs the same logic as the back key.
                onBackPressed();
            }
        });
        imgBtn_font.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Any exception from showing the menu is ignored.
                    popupMenu_Font.show();
                } catch (Exception ignored) {
                }
            }
        });
        imgbtnsettingss.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    popupMenu.show();
                } catch (Exception ignored) {
                }
            }
        });
        btnpre.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // goToChapter rejects out-of-range indexes, so prev on the first chapter only
                // stops auto-scroll and pauses audio.
                goToChapter(ps - 1);
            }
        });
        btnnext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goToChapter(ps + 1);
            }
        });
        // Listeners and the font menu are set up before openChapter, which builds the settings
        // menu and starts the page load.
        setAudioListeners();
        popmenuadd_font();
        openChapter(scroll);
    }

    /**
     * Shows chapter ps: header, history row, audio state, menus and the page itself. The
     * position is written back so that both lookups ("insidevarta_pos" when "firsttimepref" is
     * true, "chapterTitle" otherwise) find this chapter again.
     */
    private void openChapter(int scroll) {
        MasterTableItem chapter = ChapterDetailArrayList.get(ps);
        // Written first, so everything that follows and any later screen see the chapter now
        // shown.
        editor = seekpref.edit();
        editor.putInt("insidevarta_pos", ps);
        editor.putString("chapterTitle", chapter.getMti_file_disp_name());
        editor.commit();
        tvheader.setText(chapter.getMti_file_disp_name());
        // Cleared so the previous chapter's URL is never played or downloaded; only a successful
        // getAudioDetail for this chapter fills it again.
        audioPath = "";
        // Hides the download button when this chapter's mp3 is already on storage.
        show_AudioFile_isDownloaded();
        if (Common.isNetworkAvailable(activity)) {
            getAudioDetail();
        }
        // The history row records the offset the chapter opens at.
        addHistory(scroll);
        showChapter(scroll);
        // The settings menu is rebuilt because its bookmark and note labels depend on the chapter.
        popmenuadd();
    }

    /**
     * Loads the chapter file Common.strFilePathWithSlash + book_id + "/" + file name into the
     * WebView, with the book folder as base URL so that its style.css applies. Night mode adds a
     * style of its own. The scroll offset is applied when the page has loaded.
     */
    private void showChapter(int scroll) {
        // Set before the load starts, so onChapterLoaded finds the offset when the page finishes.
        pendingScroll = scroll;
        // If the file cannot be read, html stays "" and an empty page (with the night style, if
        // on) is loaded.
        String html = "";
        File path = new File(Common.strFilePathWithSlash + bookId + "/"
                + ChapterDetailArrayList.get(ps).getMti_file_name());
        // try-with-resources closes the stream on both success and failure.
        try (FileInputStream in = new FileInputStream(path)) {
            html = IOUtils.toString(in, "UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "Chapter file not readable: " + path, e);
        }
        boolean night = seekpref.getString("nightmode", "").equals("true");
        int background = getResources().getColor(night ? R.color.nightmode_on : R.color.whitecolor);
        rlswipe.setBackgroundColor(background);
        webView_detail.setBackgroundColor(background);
        // The style goes before the first "</head>" so that it follows the book's own CSS, and
        // !important makes it override that CSS; a page without a head gets the style prepended.
        if (night) {
            String style = "<style>body{background-color:" + cssColor(R.color.nightmode_on)
                    + " !important;color:" + cssColor(R.color.whitecolor) + " !important;}</style>";
            int head = html.toLowerCase().indexOf("</head>");
            html = head >= 0 ? html.substring(0, head) + style + html.substring(head) : style + html;
        }
        // The base URL is the book folder with a trailing slash, so relative references such as
        // style.css resolve inside it.
        webView_detail.loadDataWithBaseURL("file://" + Common.strFilePathWithSlash + bookId + "/",
                html, "text/html", "UTF-8", null);
    }

    /**
     * Drops the alpha byte and prints six hex digits: 0xFF102030 becomes "#102030".
     */
    private String cssColor(int colorRes) {
        return String.format("#%06X", 0xFFFFFF & getResources().getColor(colorRes));
    }

    /**
     * Runs when the page has loaded: highlights a pending search text (and clears
     * "searchtexthighlightflag"), otherwise restores the pending scroll offset.
     */
    private void onChapterLoaded() {
        // A highlight cancels any pending scroll, because the script scrolls to the first match
        // itself.
        if (pendingHighlight != null) {
            String text = pendingHighlight;
            // Cleared before use, so a later load of the same page (such as the night-mode reload)
            // does not highlight again.
            pendingHighlight = null;
            pendingScroll = -1;
            // An empty search text is skipped, but the flag is still cleared below.
            if (text.length() > 0) {
                webView_detail.evaluateJavascript(highlightScript(text), null);
            }
            editor = seekpref.edit();
            editor.putBoolean("searchtexthighlightflag", false);
            editor.commit();
        } else if (pendingScroll > 0) {
            // scrollTo needs the content laid out, so it is retried every 100 ms until the
            // content has a height, for at most two seconds.
            scrollHandler.postDelayed(new Runnable() {
                // Counter belongs to this one retry chain; each page load starts a new one.
                int tries = 0;

                public void run() {
                    // A negative value means the offset was already applied or dropped, so a
                    // leftover retry stops here.
                    if (pendingScroll < 0) {
                        return;
                    }
                    // tries only grows while the height is still 0, because || short-circuits; on
                    // the 20th empty check (about two seconds) it scrolls anyway.
                    if (webView_detail.getContentHeight() > 0 || ++tries >= 20) {
                        webView_detail.scrollTo(0, pendingScroll);
                        pendingScroll = -1;
                    } else {
                        scrollHandler.postDelayed(this, 100);
                    }
                }
            }, 100);
        } else {
            // Resets 0 to -1, the "nothing pending" value.
            pendingScroll = -1;
        }
    }

    /**
     * JavaScript that wraps every occurrence of text (case-sensitive, as the search matched it)
     * in a yellow span and scrolls to the first one.
     */
    private static String highlightScript(String text) {
        // JSONObject.quote turns the text into a quoted and escaped JavaScript string, so quotes
        // in the search text cannot break the script. Text nodes are collected before any of them
        // is replaced, so the replacement does not disturb the tree walk. Example: node "aXbXc"
        // with q "X" becomes "a", span "X", "b", span "X", "c". The next search starts at k +
        // q.length, so matches never overlap.
        return "(function(q){var w=document.createTreeWalker(document.body,NodeFilter.SHOW_TEXT,null,false);"
                + "var nodes=[],first=null;while(w.nextNode()){nodes.push(w.currentNode);}"
                + "for(var i=0;i<nodes.length;i++){var n=nodes[i],t=n.nodeValue,k=t.indexOf(q),s=0;"
                + "if(k<0){continue;}var f=document.createDocumentFragment();"
                + "while(k>=0){f.appendChild(document.createTextNode(t.substring(s,k)));"
                + "var m=document.createElement('span');m.className='searchhighlight';"
                + "m.style.backgroundColor='yellow';m.appendChild(document.createTextNode(q));"
                + "f.appendChild(m);if(!first){first=m;}s=k+q.length;k=t.indexOf(q,s);}"
                + "f.appendChild(document.createTextNode(t.substring(s)));n.parentNode.replaceChild(f,n);}"
                + "if(first){first.scrollIntoView();}})(" + JSONObject.quote(text) + ");";
    }

    /**
     * Prev and next: opens chapter index at the top. Out of range does nothing.
     */
    private void goToChapter(int index) {
        // Auto-scroll and audio are stopped before the range check, so they stop even when the
        // move is rejected.
        WebviewAnimationCancel();
        Controls.pauseControl(getApplicationContext());
        if (index < 0 || index > Total - 1) {
            return;
        }
        ps = index;
        // Drops a search highlight that has not run yet, so it is not applied to the new chapter.
        pendingHighlight = null;
        editor = seekpref.edit();
        // "onstoppref" false marks that the reader is still active; "rateapp_pref" counts one more
        // chapter change.
        editor.putBoolean("onstoppref", false);
        editor.putBoolean("searchtexthighlightflag", false);
        editor.putInt("rateapp_pref", seekpref.getInt("rateapp_pref", 0) + 1);
        // The stored scroll is zeroed in both preference files, because the new chapter opens at
        // its top.
        editor.putInt("bhagonescroll", 0);
        editor.commit();
        editor = scrollpef.edit();
        editor.putInt("bhagonescroll", 0);
        editor.commit();
        openChapter(0);
    }

    /**
     * Called by ScrollChangedListener, which stores round(top + (contentHeight - top) * result)
     * as "bhagonescroll". This fraction makes that value the WebView's scrollY.
     */
    public float calculateProgression(WebView content) {
        // Example: content height 2000, top 0, scrollY 500 gives 0.25, and the listener then
        // stores 0 + 2000 * 0.25 = 500.
        float range = content.getContentHeight() - content.getTop();
        // Before layout the range is 0 or less; returning 0 avoids a division by zero.
        if (range <= 0) {
            return 0;
        }
        return (content.getScrollY() - content.getTop()) / range;
    }

    /**
     * Auto-scroll: scrolls the page down to its end at about 33 pixels a second.
     */
    private void startAutoScroll() {
        // Animates from wherever the reader is now.
        int from = webView_detail.getScrollY();
        // The bottom is the scaled content height minus the visible height. Example: content 1000
        // at scale 2.0 is 2000, and a view of 800 gives a bottom of 1200.
        int bottom = (int) Math.floor(webView_detail.getContentHeight() * webView_detail.getScale())
                - webView_detail.getMeasuredHeight();
        // Does nothing when the page is already at its end or fits in the view, and leaves
        // autoScrollAnimator null so the menu toggle stays "off".
        if (bottom <= from) {
            return;
        }
        // Drives the WebView's scrollY property through setScrollY.
        autoScrollAnimator = ObjectAnimator.ofInt(webView_detail, "scrollY", from, bottom);
        autoScrollAnimator.setInterpolator(new LinearInterpolator());
        // 30 ms per pixel: from 200 to 1200 is 1000 pixels, which takes 30 seconds.
        autoScrollAnimator.setDuration((bottom - from) * 30L);
        autoScrollAnimator.start();
    }

    /**
     * Stops auto-scroll. ScrollChangedListener calls it on every scroll at the bottom of the
     * page, so it does nothing when no animation runs.
     */
    public void WebviewAnimationCancel() {
        if (autoScrollAnimator != null) {
            // The field is cleared before cancel, so a call made while cancel runs finds null and
            // returns.
            ObjectAnimator animator = autoScrollAnimator;
            autoScrollAnimator = null;
            animator.cancel();
        }
    }

    /**
     * Writes the chapter to historymaster while "historypref" is on. (fileName, book_id) is
     * unique, so a chapter keeps one row with the latest time (seconds since the epoch).
     */
    private void addHistory(int scroll) {
        // With history off, no row is written and nothing else changes.
        if (!seekpref.getBoolean("historypref", false)) {
            return;
        }
        MasterTableItem chapter = ChapterDetailArrayList.get(ps);
        try {
            // The offset is stored as float text, so 500 becomes "500.0"; the timestamp is current
            // milliseconds divided by 1000.
            db.execSQL("INSERT OR REPLACE INTO historymaster(Varta,vartapos,fileName,ScrollPosition,timestamp,book_id)"
                            + " VALUES (?,?,?,?,?,?)",
                    new Object[]{chapter.getMti_file_disp_name(), chapter.getMti_chap_htmlno(),
                            chapter.getMti_file_name(), Float.toString(scroll),
                            Long.toString(System.currentTimeMillis() / 1000), bookId});
        } catch (Exception e) {
            // A failed write is only logged; reading goes on.
            Log.e(TAG, "History not written", e);
        }
    }

    /**
     * Stores the place in this book under its book id, in the shape SplashScreenActivity
     * restores and ChapterListviewActivity's resume prompt reads. An unchanged place keeps its
     * stored entry, so it is not sent again.
     */
    private void saveLastPosition(int scroll) {
        // chapter_index is 1-based: ps 0 is stored as "1".
        String chapterIndex = String.valueOf(ps + 1);
        // "scroll_percentage" holds the offset passed in, as text.
        String scrollText = String.valueOf(scroll);
        try {
            // With no stored entry, getString returns "", JSONObject("") throws, and the catch
            // falls through to writing a new entry.
            JSONObject stored = new JSONObject(seekpref.getString(bookId, ""));
            if (chapterIndex.equals(stored.optString("chapter_index"))
                    && scrollText.equals(stored.optString("scroll_percentage"))) {
                return;
            }
        } catch (JSONException ignored) {
        }
        JSONObject place = new JSONObject();
        Common.jsonPut(place, "book_id", bookId);
        Common.jsonPut(place, "chapter_index", chapterIndex);
        Common.jsonPut(place, "scroll_percentage", scrollText);
        Common.jsonPut(place, "vartaname", ChapterDetailArrayList.get(ps).getMti_file_disp_name());
        // "1" is the marker sendLastPositions looks for; it turns it to "0" after a successful
        // send.
        Common.jsonPut(place, "isAffectedChapter", "1");
        editor = seekpref.edit();
        // The key is the book id itself, one entry per book; sendLastPositions only accepts
        // entries whose key equals their book_id.
        editor.putString(bookId, place.toString());
        editor.commit();
    }

    /**
     * Sends the reading places marked isAffectedChapter "1" in "prefforstore" to the web service
     * (msg set_last_position) and marks them "0" once the reply is a success. Called from onStop
     * here and on the other screens, on the UI thread, so the request runs on a thread of its own.
     * Does nothing when the reader has not run in this process or nobody is logged in.
     */
    public static void sendLastPositions() {
        // Local copies give the thread fixed references, whatever later happens to the static
        // fields.
        final SharedPreferences store = seekpref;
        final SharedPreferences login = apploginpref;
        if (store == null || login == null || !login.getBoolean("ssdmbookapploginpref", false)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONArray details = new JSONArray();
                Map<String, String> sent = new HashMap<>();
                for (Map.Entry<String, ?> entry : store.getAll().entrySet()) {
                    // Only string values that look like JSON objects are parsed; every other
                    // preference is skipped without parsing.
                    if (!(entry.getValue() instanceof String) || !((String) entry.getValue()).startsWith("{")) {
                        continue;
                    }
                    String text = (String) entry.getValue();
                    try {
                        JSONObject place = new JSONObject(text);
                        // Requiring key == book_id keeps only entries in the shape
                        // saveLastPosition writes; invalid JSON is skipped by the catch.
                        if (!"1".equals(place.optString("isAffectedChapter"))
                                || !entry.getKey().equals(place.optString("book_id"))) {
                            continue;
                        }
                        JSONObject detail = new JSONObject();
                        Common.jsonPut(detail, "book_id", place.getString("book_id"));
                        Common.jsonPut(detail, "chapter_index", place.getString("chapter_index"));
                        Common.jsonPut(detail, "scroll_percentage", place.getString("scroll_percentage"));
                        Common.jsonPut(detail, "varta_name", place.optString("vartaname"));
                        details.put(detail);
                        // The exact text sent is kept, so that after the reply only unchanged
                        // entries are marked sent.
                        sent.put(entry.getKey(), text);
                    } catch (JSONException ignored) {
                    }
                }
                // With nothing marked "1", no request is made.
                if (details.length() == 0) {
                    return;
                }
                JSONObject params = new JSONObject();
                Common.jsonPut(params, "msg", "set_last_position");
                Common.jsonPut(params, "user_id", login.getString("user_id", ""));
                Common.jsonPut(params, "accesstoken", login.getString("accesstoken", ""));
                String reply;
                try {
                    // put can throw JSONException, which ends the attempt the same way as a failed
                    // reply.
                    params.put("book_last_read_details", details);
                    reply = Common.excutePost(params.toString());
                    // A null reply or any msg other than "success" leaves every entry at "1", so
                    // all of them are sent again next time.
                    if (reply == null || !new JSONObject(reply).optString("msg").equals("success")) {
                        return;
                    }
                } catch (JSONException e) {
                    return;
                }
                // An entry rewritten meanwhile keeps its "1", so its new place is sent next time.
                SharedPreferences.Editor edit = store.edit();
                for (Map.Entry<String, String> entry : sent.entrySet()) {
                    // Compares the stored text with the text that was sent.
                    if (!entry.getValue().equals(store.getString(entry.getKey(), ""))) {
                        continue;
                    }
                    try {
                        JSONObject place = new JSONObject(entry.getValue());
                        place.put("isAffectedChapter", "0");
                        edit.putString(entry.getKey(), place.toString());
                    } catch (JSONException ignored) {
                    }
                }
                // One commit writes all the "0" markers together.
                edit.commit();
            }
        }).start();
    }

    /**
     * Font/view menu: 2 font size, 3 reading mode dialog, 4 night mode. Rebuilt after night mode
     * changes so item 4 offers the opposite.
     */
    private void popmenuadd_font() {
        // Anchored to the font button; the menu is rebuilt from scratch, so the item-4 label
        // always matches the current mode.
        popupMenu_Font = new PopupMenu(BookViewActivity.this, findViewById(R.id.imgBtn_font));
        popupMenu_Font.getMenu().add(0, 2, 0, R.string.action_fontsize);
        popupMenu_Font.getMenu().add(0, 3, 0, R.string.action_simpleview);
        if (seekpref.getString("nightmode", "").equals("true")) {
            popupMenu_Font.getMenu().add(0, 4, 0, R.string.action_nightmodeoff);
        } else {
            popupMenu_Font.getMenu().add(0, 4, 0, R.string.action_nightmodeon);
        }
        popupMenu_Font.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case 2:
                        settingdialogfont();
                        break;
                    case 3:
                        viewModeDialog();
                        break;
                    case 4:
                        editor = seekpref.edit();
                        // Any value other than "true", including a missing one, counts as off and
                        // becomes "true".
                        editor.putString("nightmode", seekpref.getString("nightmode", "").equals("true") ? "false" : "true");
                        editor.commit();
                        // Reloaded at the current place with the new colours.
                        showChapter(webView_detail.getScrollY());
                        popmenuadd_font();
                        break;
                }
                // Returning false reports the click as not consumed.
                return false;
            }
        });
    }

    /**
     * Reading mode dialog. "Rich" stays (RichModeDialogListener); "Simple" opens
     * BookSimpleViewActivity on the same chapter and closes this screen (SimpleModeDialogListener).
     */
    private void viewModeDialog() {
        // Both dialog buttons act through one BookViewListener wrapping this screen.
        BookViewListener listener = new BookViewListener(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
        builder.setTitle("Reading mode");
        builder.setPositiveButton(R.string.action_richview, new RichModeDialogListener(listener));
        builder.setNegativeButton(R.string.action_simpleview, new SimpleModeDialogListener(listener));
        builder.show();
    }

    /**
     * Settings menu: 1 add or delete bookmark, 2 add or view the chapter note, 3 bookmark list,
     * 4 note list, 5 auto-scroll, 6 history, 7 history on/off. Rebuilt whenever a label may
     * change.
     */
    private void popmenuadd() {
        popupMenu = new PopupMenu(BookViewActivity.this, findViewById(R.id.imgbtnsettingss));
        // The labels come from database queries made now, which is why every change to a bookmark
        // or note rebuilds the menu.
        popupMenu.getMenu().add(0, 1, 0, isBookmarked() ? R.string.action_deletebook : R.string.action_addbook);
        popupMenu.getMenu().add(0, 2, 0, getChapterNote() == null ? R.string.action_addnotes : R.string.action_viewnotes);
        popupMenu.getMenu().add(0, 3, 0, R.string.action_bookmarklist);
        popupMenu.getMenu().add(0, 4, 0, R.string.action_notelist);
        popupMenu.getMenu().add(0, 5, 0, R.string.action_autoscroll);
        popupMenu.getMenu().add(0, 6, 0, R.string.action_history);
        popupMenu.getMenu().add(0, 7, 0, seekpref.getBoolean("historypref", false)
                ? R.string.action_history_off : R.string.action_history_on);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case 1:
                        toggleBookmark();
                        break;
                    case 2:
                        // The note is read again at click time rather than taken from when the
                        // menu was built.
                        String note = getChapterNote();
                        if (note == null) {
                            noteDialog(null);
                        } else {
                            viewNoteDialog(note);
                        }
                        break;
                    case 3:
                        Common.BookmarkListDialog(activity, apploginpref, seekpref);
                        break;
                    case 4:
                        Common.NoteListDialog(activity, apploginpref, seekpref);
                        break;
                    case 5:
                        // Tapped while running, auto-scroll stops; otherwise it starts, which does
                        // nothing at the page end.
                        if (autoScrollAnimator != null) {
                            WebviewAnimationCancel();
                        } else {
                            startAutoScroll();
                        }
                        break;
                    case 6:
                        startActivity(new Intent(activity, HistoryActivity.class));
                        break;
                    case 7:
                        editor = seekpref.edit();
                        editor.putBoolean("historypref", !seekpref.getBoolean("historypref", false));
                        editor.commit();
                        // Rebuilt so that item 7 shows the opposite action.
                        popmenuadd();
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Order is user id, chapter number, book id, matching the placeholders of the bookmark and
     * note queries and of the note update.
     */
    private String[] chapterKey() {
        return new String[]{apploginpref.getString("user_id", ""),
                ChapterDetailArrayList.get(ps).getMti_chap_htmlno(), bookId};
    }

    private boolean isBookmarked() {
        // Rows flagged bookmarkisdeleted='1' wait to be synced and do not count as bookmarks.
        Cursor cursor = db.rawQuery("select * from bookmarkDetail where Useridbookmark=? and vartapos=? and book_id=?"
                + " and bookmarkisdeleted='0'", chapterKey());
        boolean found = cursor.moveToFirst();
        cursor.close();
        return found;
    }

    /**
     * Adds a bookmark for the chapter with the page's scroll offset, or deletes it: a row the
     * server never saw is removed, otherwise it is kept as bookmarkisdeleted='1' to be synced.
     */
    private void toggleBookmark() {
        MasterTableItem chapter = ChapterDetailArrayList.get(ps);
        if (!isBookmarked()) {
            // New rows start with bookmarkissync "0", so the next sync sends them.
            ContentValues values = new ContentValues();
            values.put("fileName", chapter.getMti_file_name());
            values.put("Varta", chapter.getMti_file_disp_name());
            values.put("vartapos", chapter.getMti_chap_htmlno());
            values.put("Useridbookmark", apploginpref.getString("user_id", ""));
            values.put("bookmarkissync", "0");
            values.put("bookmarkisdeleted", "0");
            values.put("book_id", bookId);
            // Stores the current offset as float text, as addHistory does.
            values.put("ScrollPosition", Float.toString(webView_detail.getScrollY()));
            db.insert("bookmarkDetail", null, values);
            Toast.makeText(activity, "Bookmark added successfully.", Toast.LENGTH_LONG).show();
        } else {
            // The chapter key without the deleted flag; Common.deleteBySyncRule decides between
            // removing and flagging.
            Common.deleteBySyncRule(db, "bookmarkDetail", "bookmark", "Useridbookmark=? and vartapos=? and book_id=?",
                    chapterKey());
            Toast.makeText(activity, "Bookmark delete successfully.", Toast.LENGTH_LONG).show();
        }
        // Pushes the change at once when a connection is available.
        Common.syncIfOnline(activity, apploginpref, seekpref);
        popmenuadd();
    }

    /**
     * The chapter's note text (the last one if there are several), or null.
     */
    private String getChapterNote() {
        Cursor cursor = db.rawQuery("select notecontent from tablenotemaster where user_id_note=?"
                + " and index_value_note=? and book_id=? and noteisdeleted='0'", chapterKey());
        String note = null;
        // Every matching row is read and the last one is kept.
        while (cursor.moveToNext()) {
            note = cursor.getString(0);
        }
        cursor.close();
        return note;
    }

    /**
     * Note dialog (layout note_dialog): adds the chapter note when oldText is null, otherwise
     * edits it. Empty text keeps the dialog open.
     */
    private void noteDialog(final String oldText) {
        // Translucent full-screen dialog on the Holo-themed context.
        final Dialog dialog = new Dialog(themedContext, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.note_dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        final EditText note = (EditText) dialog.findViewById(R.id.edtNote);
        Button okNoteBtn = (Button) dialog.findViewById(R.id.buttonOkNote);
        Button cancelBtn = (Button) dialog.findViewById(R.id.buttonCancelNote);
        note.setTypeface(tf);
        if (oldText != null) {
            note.setText(oldText);
            // Puts the cursor after the existing text.
            note.setSelection(note.getText().length());
        }
        okNoteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = note.getText().toString();
                if (text.equals("")) {
                    Toast.makeText(activity, "Enter note", Toast.LENGTH_LONG).show();
                    return;
                }
                MasterTableItem chapter = ChapterDetailArrayList.get(ps);
                // The add path inserts only when no live note exists at save time, so a second
                // save never creates a second row.
                if (oldText == null) {
                    if (getChapterNote() == null) {
                        ContentValues values = new ContentValues();
                        values.put("user_id_note", apploginpref.getString("user_id", ""));
                        values.put("varta_name_note", chapter.getMti_file_disp_name());
                        values.put("index_value_note", chapter.getMti_chap_htmlno());
                        values.put("notecontent", text);
                        values.put("notefilepath", chapter.getMti_file_name());
                        values.put("noteissync", "0");
                        values.put("noteisdeleted", "0");
                        values.put("book_id", bookId);
                        db.insert("tablenotemaster", null, values);
                    }
                } else {
                    // Updates every live note for this chapter and sets noteissync '0' so that the
                    // edit is synced again.
                    String[] key = chapterKey();
                    db.execSQL("UPDATE tablenotemaster set notecontent=?, noteissync='0' where user_id_note=?"
                            + " and index_value_note=? and book_id=? and noteisdeleted='0'",
                            new Object[]{text, key[0], key[1], key[2]});
                }
                // The keyboard is hidden before the dialog closes.
                Common.hideKeyboard(activity, note);
                dialog.dismiss();
                Common.syncIfOnline(activity, apploginpref, seekpref);
                // Rebuilt so that item 2 reads "view" after the first note.
                popmenuadd();
            }
        });
        cancelBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows the chapter note (layout view_note_dialog) with edit and delete. Delete follows the
     * bookmark rule: an unsynced row is removed, otherwise it is flagged noteisdeleted='1'.
     */
    private void viewNoteDialog(String text) {
        final Dialog dialog = new Dialog(themedContext, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.view_note_dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        final TextView note = (TextView) dialog.findViewById(R.id.txtfornotdisplay);
        note.setTypeface(tf);
        note.setText(text);
        Button editbutton = (Button) dialog.findViewById(R.id.viewEditNote);
        Button cancelbutton = (Button) dialog.findViewById(R.id.BtnViewCancelNote);
        Button deletebutton = (Button) dialog.findViewById(R.id.BtnViewDeleteNote);
        editbutton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Passing the shown text as oldText puts noteDialog into edit mode.
                noteDialog(note.getText().toString());
            }
        });
        cancelbutton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        deletebutton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chapter key without the deleted flag; Common.deleteBySyncRule decides
                // between removing and flagging.
                Common.deleteBySyncRule(db, "tablenotemaster", "note", "user_id_note=? and index_value_note=? and book_id=?",
                        chapterKey());
                dialog.dismiss();
                Common.syncIfOnline(activity, apploginpref, seekpref);
                // Rebuilt so that item 2 reads "add" again.
                popmenuadd();
            }
        });
        dialog.show();
    }

    /**
     * "font_size" (20 to 30, 0 meaning not chosen, i.e. 20) as the simple reader stores it.
     */
    private int getFontSize() {
        // A missing value reads as 0, which maps to 20.
        int size = seekpref.getInt("font_size", 0);
        return size == 0 ? 20 : size;
    }

    /**
     * Font size dialog (layout custom_dialog). Same steps as the simple reader: progress 0 gives
     * 20, every further 10 adds one, up to 30. The page zoom follows the size (20 = 100%).
     */
    private void settingdialogfont() {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.custom_dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        final TextView txtfontsize = (TextView) dialog.findViewById(R.id.textView1);
        // The label shows the bar's progress, not the font size it maps to.
        txtfontsize.setText("Fontsize : " + seekpref.getInt("pref_progress", 0));
        SeekBar fontSizeBar = (SeekBar) dialog.findViewById(R.id.backlightcontrol);
        Button btnok = (Button) dialog.findViewById(R.id.buttonOk);
        fontSizeBar.setProgress(seekpref.getInt("pref_progress", 0));
        fontSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (checkfontflag) {
                    // Applies the size that onProgressChanged has already stored.
                    webView_detail.getSettings().setTextZoom(getFontSize() * 5);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // (progress + 9) / 10 rounds up: progress 1 to 10 gives 21, 11 gives 22, and 100
                // gives 20 + 10 = 30; the min caps it at 30. A size of 22 then zooms to 110%.
                int fontsize = progress == 0 ? 20 : Math.min(30, 20 + (progress + 9) / 10);
                // Each move is committed at once, so the size is kept even if the dialog is
                // dismissed without OK.
                editor = seekpref.edit();
                editor.putInt("font_size", fontsize);
                editor.putInt("pref_progress", progress);
                editor.commit();
                txtfontsize.setText("Fontsize : " + progress);
                checkfontflag = true;
            }
        });
        btnok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkfontflag) {
                    webView_detail.getSettings().setTextZoom(getFontSize() * 5);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Audio bar, with the simple reader's rules: play streams the chapter's audio or plays its
     * download (not from API 26), pause pauses, download saves the mp3, the bar seeks.
     */
    private void setAudioListeners() {
        imgBtn_MediaPlayer_play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // getAudioDetail is asynchronous; the live path used below is whatever an
                    // earlier request left in audioPath.
                    boolean online = Common.isNetworkAvailable(activity);
                    if (online) {
                        getAudioDetail();
                    }
                    // From API 26 the player is not started at all, even for a downloaded file.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Toast.makeText(activity, "Audio not available", Toast.LENGTH_LONG).show();
                    } else if (getDownloadedAudioFile().exists()) {
                        start_MediaPlayerServices(getDownloadedAudioFile().getPath(), "notLive");
                    } else if (online) {
                        start_MediaPlayerServices(audioPath, "isLive");
                    } else {
                        Toast.makeText(getApplicationContext(), "You don't have Internet Connection.", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // Any failure while starting playback is only logged.
                    Log.e(TAG, "Play failed", e);
                }
            }
        });
        imgBtn_MediaPlayer_pause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Controls.pauseControl(getApplicationContext());
            }
        });
        imgBtn_MediaPlayer_download.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // From API 33 no storage permission is needed; from 23 to 32 it must be granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        || ContextCompat.checkSelfPermission(activity, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // The storage check guards the write to external storage that downloadAudio
                    // makes.
                    downloadAudio();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
                    builder.setTitle("permission request!");
                    builder.setMessage("Storage permission allows us to access. Please allow in Settings>>Apps>> for additional functionality.");
                    builder.setCancelable(false);
                    builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        });
        seekbar_mediaPlayer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The player takes a manual seek (percent) through this handler once it runs.
                if (PlayerConstants.MANUALLY_PROGRESS_SEEKBARHANDLER != null) {
                    // The message carries the bar's 0-100 progress and a seek flag in its Bundle.
                    Message msg = PlayerConstants.MANUALLY_PROGRESS_SEEKBARHANDLER.obtainMessage();
                    Bundle b = new Bundle();
                    b.putInt("msg_Manually_Progress", seekBar.getProgress());
                    b.putBoolean("flag_isSeek", true);
                    msg.setData(b);
                    PlayerConstants.MANUALLY_PROGRESS_SEEKBARHANDLER.sendMessage(msg);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
    }

    /**
     * Where a downloaded chapter audio lives: external storage + FOLDER_NAME + the chapter file
     * name with ".html" replaced by ".mp3" (the simple reader's rule).
     */
    private File getDownloadedAudioFile() {
        // Example: "ch1.html" becomes FOLDER_NAME + "ch1.mp3" under external storage.
        return new File(Environment.getExternalStorageDirectory() + "/" + FOLDER_NAME
                + ChapterDetailArrayList.get(ps).getMti_file_name().replace(".html", ".mp3"));
    }

    private void show_AudioFile_isDownloaded() {
        // Only a missing file shows the download button.
        imgBtn_MediaPlayer_download.setVisibility(getDownloadedAudioFile().exists() ? View.GONE : View.VISIBLE);
    }

    /**
     * Starts SongService for this chapter (tagged "isVachnamrut", so the service updates this
     * reader's buttons), or sends play when it already runs.
     */
    private void start_MediaPlayerServices(String path, String streamingMode) {
        // Cleared before changeButton, so the pause button is the one shown.
        PlayerConstants.SONG_PAUSED = false;
        // A fresh service gets the path and title; a running one is only told to play, keeping
        // what it already holds.
        if (!UtilFunctions.isServiceRunning(SongService.class.getName(), getApplicationContext())) {
            Intent intent = new Intent(getApplicationContext(), SongService.class);
            intent.putExtra("filePath", path);
            intent.putExtra("SongName", ChapterDetailArrayList.get(ps).getMti_file_disp_name());
            intent.putExtra("isLive", streamingMode);
            intent.putExtra("vachnamrut_class", "isVachnamrut");
            startService(intent);
            if (streamingMode.equals("isLive")) {
                Toast.makeText(activity, "Playing Now, Please wait a few seconds...", Toast.LENGTH_LONG).show();
            }
        } else {
            Controls.playControl(getApplicationContext());
        }
        changeButton();
        // Replacing the shared handler sends progress to this screen's bar; msg.obj must be an
        // Integer for the cast.
        PlayerConstants.PROGRESSBAR_HANDLER = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                seekbar_mediaPlayer.setProgress((int) msg.obj);
            }
        };
    }

    /**
     * Shows exactly one of play and pause, driven by PlayerConstants.SONG_PAUSED. Does nothing
     * before a reader has set up its buttons.
     */
    public void changeButton() {
        // The static buttons can be null after onDestroy, or on an instance that never ran
        // onCreate.
        if (imgBtn_MediaPlayer_play == null || imgBtn_MediaPlayer_pause == null) {
            return;
        }
        if (PlayerConstants.SONG_PAUSED) {
            imgBtn_MediaPlayer_pause.setVisibility(View.GONE);
            imgBtn_MediaPlayer_play.setVisibility(View.VISIBLE);
        } else {
            imgBtn_MediaPlayer_pause.setVisibility(View.VISIBLE);
            imgBtn_MediaPlayer_play.setVisibility(View.GONE);
        }
    }

    /**
     * Download button: needs a connection and the audio URL of a finished getAudioDetail.
     */
    private void downloadAudio() {
        if (!Common.isNetworkAvailable(activity)) {
            Toast.makeText(getApplicationContext(), "You don't have Internet Connection.", Toast.LENGTH_LONG).show();
            return;
        }
        // Starts a fresh request; the check below reads audioPath as an earlier request left it.
        getAudioDetail();
        if (audioPath.length() < 1) {
            Toast.makeText(activity, "Audio not available", Toast.LENGTH_LONG).show();
            return;
        }
        MasterTableItem chapter = ChapterDetailArrayList.get(ps);
        Toast.makeText(activity, chapter.getMti_file_disp_name() + " Audio Track Downloading...", Toast.LENGTH_LONG).show();
        try {
            // The folder must exist before DownloadManager writes into it.
            new File(Environment.getExternalStorageDirectory() + "/" + FOLDER_NAME).mkdirs();
            dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(audioPath));
            // Wi-Fi or mobile data, never while roaming.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setAllowedOverRoaming(false);
            request.setTitle(chapter.getMti_file_disp_name());
            request.setDescription(chapter.getMti_file_disp_name() + " Audio Track Downloading...");
            // Same path as getDownloadedAudioFile, so the next check finds the file.
            request.setDestinationUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/" + FOLDER_NAME,
                    chapter.getMti_file_name().replace(".html", ".mp3"))));
            // Kept so that downloadReceiver can query this download.
            downloadReference = dm.enqueue(request);
        } catch (Exception e) {
            Log.e(TAG, "Download not started", e);
        }
    }

    /**
     * Asks the server for the audio URL of the current chapter
     * ({"request":"get_audio","book_id":...,"chapter_index":chap_html_no}). audioPath changes
     * only on success.
     */
    private void getAudioDetail() {
        // Captured before the request, so a reply for a chapter the reader has since left can be
        // recognised.
        final String chapterIndex = ChapterDetailArrayList.get(ps).getMti_chap_htmlno();
        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... nothing) {
                JSONObject params = new JSONObject();
                Common.jsonPut(params, "request", "get_audio");
                Common.jsonPut(params, "book_id", bookId);
                Common.jsonPut(params, "chapter_index", chapterIndex);
                // Runs off the UI thread; onPostExecute reads the field back on the UI thread.
                responseresultaudio = Common.excutePost(params.toString());
                return null;
            }

            protected void onPostExecute(Void nothing) {
                try {
                    // A null or malformed reply throws here and is only logged, leaving audioPath
                    // unchanged.
                    JSONObject jObject = new JSONObject(responseresultaudio);
                    if (jObject.getString(getString(R.string.service_response_type)).equals("success")
                            && chapterIndex.equals(ChapterDetailArrayList.get(ps).getMti_chap_htmlno())) {
                        audioPath = jObject.getString("audio");
                    }
                } catch (Exception e) {
                    Log.i(TAG, "No audio: " + e);
                }
            }
        }.execute();
    }

    /**
     * Chapters of the book that have HTML, in table order (column 3 file name, 4 title, 9
     * chapter number), as in the simple reader.
     */
    private void getBookDetail() {
        ChapterDetailArrayList = new ArrayList<MasterTableItem>();
        // No ORDER BY, so the chapter order is the order the table returns.
        Cursor cursorChapter = db.rawQuery("select * from masterTable where book_id=? and has_html='TRUE'",
                new String[]{bookId});
        while (cursorChapter.moveToNext()) {
            MasterTableItem masterTableItem = new MasterTableItem();
            // Columns are read by position, so the layout of masterTable must keep 3, 4 and 9 as
            // file name, title and chapter number.
            masterTableItem.setMti_file_name(cursorChapter.getString(3));
            masterTableItem.setMti_file_disp_name(cursorChapter.getString(4));
            masterTableItem.setMti_chap_htmlno(cursorChapter.getString(9));
            ChapterDetailArrayList.add(masterTableItem);
        }
        cursorChapter.close();
    }

    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                DownloadManager.Query query = new DownloadManager.Query();
                // Every completion broadcast is answered by a query for this screen's last
                // download only.
                query.setFilterById(downloadReference);
                Cursor c = dm.query(query);
                // Only a successful finish reports; a failed or still-running one stays silent.
                if (c.moveToFirst() && c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                    Toast.makeText(activity, ChapterDetailArrayList.get(ps).getMti_file_disp_name()
                            + " Audio Varta Download Successfully.", Toast.LENGTH_LONG).show();
                    // Hides the download button now that the file exists.
                    show_AudioFile_isDownloaded();
                }
                c.close();
            } catch (Exception ignored) {
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Registered while visible and paired with the unregister in onPause, so completions
            // are only handled on screen.
            registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        } catch (Exception e) {
            Log.e(TAG, "Download receiver not registered", e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // If the registration in onResume failed, unregistering throws, and that is ignored.
            unregisterReceiver(downloadReceiver);
        } catch (Exception ignored) {
        }
    }

    /**
     * Saves the reading state as the simple reader does ("insidevarta_pos", "firsttimepref"
     * false, "onstoppref" true, "bhagonescroll"), plus the per-book place for the resume prompt
     * and the server, and the chapter's history row, then sends the place while logged in. A place not yet restored (page still
     * loading, nothing scrolled) is kept as it was.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Stops auto-scroll so the saved offset does not keep moving.
        WebviewAnimationCancel();
        if (Total == 0) {
            return;
        }
        int scroll = webView_detail.getScrollY();
        // Example: the page is still loading with pendingScroll 800 and scrollY 0, so 800 is saved
        // instead of 0.
        if (scroll == 0 && pendingScroll > 0) {
            scroll = pendingScroll;
        }
        editor = seekpref.edit();
        editor.putString("book_id", bookId);
        editor.putInt("insidevarta_pos", ps);
        editor.putString("chapterTitle", ChapterDetailArrayList.get(ps).getMti_file_disp_name());
        // Rating bookkeeping: the "not now" choice is reset and the counter goes up by one.
        editor.putBoolean("ratenotnow", false);
        editor.putInt("rateapp_pref", seekpref.getInt("rateapp_pref", 0) + 1);
        // False makes the next onCreate find the chapter by "chapterTitle".
        editor.putBoolean("firsttimepref", false);
        editor.putBoolean("onstoppref", true);
        editor.putInt("bhagonescroll", scroll);
        editor.commit();
        editor = scrollpef.edit();
        editor.putInt("bhagonescroll", scroll);
        editor.commit();
        saveLastPosition(scroll);
        addHistory(scroll);
        // sendLastPositions checks the login itself as well.
        if (apploginpref.getBoolean("ssdmbookapploginpref", false)) {
            sendLastPositions();
        }
    }

    /**
     * Stops the audio service so playback does not outlive the screen, and leaves
     * "firsttimepref" true as the simple reader does.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        WebviewAnimationCancel();
        if (scrollHandler != null) {
            // Drops pending scroll retries so none runs after the screen is gone.
            scrollHandler.removeCallbacksAndMessages(null);
        }
        // Stopped even while another screen could still show the player.
        stopService(new Intent(getApplicationContext(), SongService.class));
        if (dbHandler != null) {
            dbHandler.close();
        }
        // The static buttons are cleared only if they belong to this screen, since another reader
        // may have replaced them.
        if (imgBtn_MediaPlayer_play != null && imgBtn_MediaPlayer_play.getContext() == this) {
            imgBtn_MediaPlayer_play = null;
            imgBtn_MediaPlayer_pause = null;
        }
        // A screen that finished for lack of chapters leaves the flags untouched.
        if (Total == 0) {
            return;
        }
        editor = seekpref.edit();
        editor.putBoolean("firsttimepref", true);
        editor.putBoolean("onstoppref", true);
        editor.commit();
    }

    /**
     * Opened from a bookmark or history list ("maipagescrollpositionflag"): back returns there.
     * Otherwise, as in the simple reader, back goes to the chapter list with "backpresspre".
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        editor = seekpref.edit();
        // The flag is consumed, so later back presses follow the normal path.
        if (seekpref.getBoolean("maipagescrollpositionflag", false)) {
            editor.putBoolean("maipagescrollpositionflag", false);
            editor.commit();
        } else {
            editor.putBoolean("backpresspre", true);
            editor.commit();
            // Opens the chapter list and then finishes this screen.
            startActivity(new Intent(activity, ChapterListviewActivity.class));
        }
        finish();
    }
}
