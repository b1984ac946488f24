/*
 * Fills a grid of catalogue books, one row per GridItem, with the book's name in a custom font, a
 * thumbnail loaded by Picasso, an audio icon and a download state. The download state comes from
 * whether the book's folder exists on disk. Tapping the download icon or the Download popup entry
 * checks the network and starts DownloadFileFromURL. That task saves the zip in the background and
 * unpacks it into the book folder, then on the main thread copies the bundled asset files into
 * that folder and parses the book's XML. The Delete entry removes the folder and the book's rows
 * in bookdetail and masterTable, and filter and filterLanguage rebuild the shown list from a
 * snapshot taken at construction.
 */
package com.talmetia.books.adapters;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;
import com.talmetia.books.ModelClass.AppDetailItem;
import com.talmetia.books.ModelClass.Common;
import com.talmetia.books.ModelClass.DBHandler;
import com.talmetia.books.ModelClass.GridItem;
import com.talmetia.books.ModelClass.XmlPullParserHandler;
import com.talmetia.books.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Locale;

public class GridItemAdapter extends ArrayAdapter<GridItem> {

    private final Context context;
    private final int layoutResourceId;
    /**
     * Dialog theme for the permission, delete and progress dialogs; every builder and
     * ProgressDialog here is given this wrapper rather than the plain context.
     */
    ContextThemeWrapper themedContext;
    /**
     * Opened once per adapter; the delete handler runs its DELETE statements on it.
     */
    SQLiteDatabase db = null;
    DBHandler dbHandler;
    /**
     * Used in onPostExecute to read a downloaded book's XML file into appDetaildatalist.
     */
    XmlPullParserHandler parser;
    /**
     * Copy of the items present at construction; filter and filterLanguage refill data from it, so
     * it must keep every book even while data is narrowed.
     */
    ArrayList<GridItem> arraylist = new ArrayList<>();
    /**
     * The list the grid shows; clearing and refilling it is how the filters change what appears.
     */
    ArrayList<GridItem> data = new ArrayList<>();
    SharedPreferences mybookpref;

    final GridItem item = null;
    /**
     * Font loaded once from the app assets in the constructor and set on every book name at each
     * bind.
     */
    Typeface tf;

    /**
     * Created in onPreExecute and dismissed in onPostExecute of the download task.
     */
    private ProgressDialog pDialog;
    public static final String TAG = "GridItemAdapter";
    /**
     * Set by doInBackground to the id being downloaded; onPostExecute builds its zip, asset and
     * XML paths from this field, not from its argument.
     */
    String book_id = "";
    /**
     * Receives the entries parsed from a downloaded book's XML file in onPostExecute.
     */
    ArrayList<AppDetailItem> appDetaildatalist = null;

    public GridItemAdapter(Context context, int layoutResourceId,
                              ArrayList<GridItem> data) {
        // ArrayAdapter keeps this same list object, so the filters' clear and add calls on data
        // change the grid's contents directly.
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        parser = new XmlPullParserHandler();
        mybookpref = context.getSharedPreferences("mybookpref", Context.MODE_PRIVATE);
        dbHandler = new DBHandler(context);
        db = dbHandler.getReadableDatabase();
        themedContext = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

        tf = Typeface.createFromAsset(getContext().getAssets(),"SHRUTIB.TTF");

        // For Search Button
        this.arraylist.addAll(data);
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        View row = convertView;
        final ViewHolder holder;

        // Child views are looked up only for a newly inflated row; a recycled row brings its
        // ViewHolder back through its tag.
        if (row == null) {
            // The cast needs the adapter to be built with an Activity context; any other context
            // type throws ClassCastException here.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();

            holder.image = row.findViewById(R.id.image);
            holder.txtBookName = row.findViewById(R.id.txtBookName);
            holder.imagedownload = row.findViewById(R.id.imagedownload);
            holder.imagedownloaded = row.findViewById(R.id.imagedownloaded);

            holder.imgBtn_bookopt = row.findViewById(R.id.imgBtn_bookopt);
            holder.imgAudio = row.findViewById(R.id.imgAudio);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // Final so the listeners below act on the book of this bind, not on whatever a recycled
        // row shows later.
        final GridItem item = data.get(position);

        holder.txtBookName.setText(item.getBookName());
        holder.txtBookName.setTypeface(tf);

        // The loading drawable serves both as the placeholder while Picasso fetches the thumbnail
        // and as the image if the load fails.
        Picasso.get()
                .load(data.get(position).getBook_ThumbPath())
                .error(context.getResources().getDrawable(R.drawable.loading))
                .placeholder(context.getResources().getDrawable(R.drawable.loading))
                .into(holder.image);

        // A new popup on each bind, so its entries match the book's current state: Delete and
        // Cancel when downloaded, Download and Cancel otherwise.
        final PopupMenu popup = new PopupMenu(context, holder.imgBtn_bookopt);

        File filePath = new File(Common.strFilePathWithSlash + item.getBook_id());
        Log.e(TAG, "@@@@@@ &&&&&& filePath = " + filePath.getPath());

        // A folder named after the book id under the books path marks a downloaded book; the
        // download task creates it and the delete handler removes it.
        if (filePath.exists()) {

            holder.imagedownload.setVisibility(View.GONE);
            holder.imagedownloaded.setVisibility(View.VISIBLE);

            popup.getMenu().add("Delete");

            // On each bind of a downloaded book these two files are removed, then every file in
            // the Files asset folder is copied into the book folder, overwriting files of the same
            // name.
            String selectionPath = Common.strFilePathWithSlash + item.getBook_id() + "/selection1.jsf";
            File selectionFile = new File(selectionPath);
            selectionFile.delete();
            String strFileCss = Common.strFilePathWithSlash + item.getBook_id() + "/style.css";
            File fileCss = new File(strFileCss);
            fileCss.delete();

            AssetManager assetManager = context.getAssets();
            String[] assetFiles = null;
            try {
                assetFiles = assetManager.list("Files");
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
            assert assetFiles != null;
            for (String filename : assetFiles) {
                try {
                    // Each asset is copied on its own; a failure is logged and the loop goes on
                    // with the next file.
                    InputStream in = assetManager.open("Files/" + filename);
                    OutputStream out = new FileOutputStream(Common.strFilePathWithSlash + item.getBook_id() + "/" + filename);
                    copyFile(in, out);
                    in.close();
                    out.flush();
                    out.close();
                } catch (Exception e) {
                    Log.e("tag", e.getMessage());
                }
            }

        } else {
            //Initially temp load gone and download_img load VISIBLE
            holder.imagedownload.setVisibility(View.VISIBLE);
            holder.imagedownloaded.setVisibility(View.GONE);

            popup.getMenu().add("Download");

        }

        popup.getMenu().add("Cancel");

        // The string "0" hides the audio icon; any other value shows it.
        if (item.getHasAudio().equals("0")) {
            holder.imgAudio.setVisibility(View.GONE);
        } else {
            holder.imgAudio.setVisibility(View.VISIBLE);
        }

        holder.imagedownload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // API 33 and up downloads without a storage check; API 23 to 32 need
                // WRITE_EXTERNAL_STORAGE granted, or a dialog points the user to app settings.
                // Below API 23 neither branch runs, so the tap starts nothing. The last argument
                // is only written to the log.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    sendRequestForDownloadFileFromURL(holder, item, 1);

                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkPermission()) {
                        sendRequestForDownloadFileFromURL(holder, item, 2);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
                        builder.setTitle("permission request!");
                        builder.setMessage("Storage permission allows us to access. Please allow in Settings>>Apps>> for additional functionality.");
                        builder.setCancelable(false);
                        builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {

                                dialog.dismiss();
                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                }
            }
        });


        // Download / Delete options in popup
        holder.imgBtn_bookopt.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                // The menu listener is set again on each tap, replacing the previous one, and
                // works on this bind's item and holder.
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem menuItem) {

                        // Entries added by title alone carry item id 0, so this check holds for
                        // each of them and the title picks the action; Cancel matches neither
                        // title, so nothing runs for it.
                        if (menuItem.getItemId() == 0) {

                            //code for download the book
                            if (menuItem.getTitle() == "Download") {
                                // Same version and permission split as the download icon above.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                    sendRequestForDownloadFileFromURL(holder, item, 1);

                                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (checkPermission()) {
                                        sendRequestForDownloadFileFromURL(holder, item, 2);
                                    } else {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
                                        builder.setTitle("permission request!");
                                        builder.setMessage("Storage permission allows us to access. Please allow in Settings>>Apps>> for additional functionality.");
                                        builder.setCancelable(false);
                                        builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int i) {

                                                dialog.dismiss();
                                            }
                                        });
                                        AlertDialog alertDialog = builder.create();
                                        alertDialog.show();
                                    }
                                }
                            }

                            //if book is downloaded show delete option
                            if (menuItem.getTitle() == "Delete") {

                                AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
                                builder.setTitle("Delete Book!");
                                builder.setMessage("All data of book '" + item.getBookName() + "' is deleted from your device, Are you sure to delete ?");
                                builder.setCancelable(false);
                                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int i) {
                                        // On Yes: remove the book folder, delete the book's rows
                                        // from bookdetail and masterTable, try the folder delete
                                        // again, then rebind so the row, finding no folder, shows
                                        // the Download icon and menu.
                                        String path = Common.strFilePathWithSlash + item.getBook_id();
                                        Log.d(TAG, "@@@@@ @@@@@ dialog, path = [" + path + "]");
                                        File fileLocation = new File(path);
                                        DeleteRecursive(fileLocation);
                                        Log.d("Files Path:", " " + path);

                                        String deleteBook = "DELETE FROM bookdetail where book_id=?";
                                        db.execSQL(deleteBook, new Object[]{item.getBook_id()});
                                        Log.d("deletebook", " " + deleteBook);

                                        String deleteChapters = "DELETE FROM masterTable where book_id=?";
                                        db.execSQL(deleteChapters, new Object[]{item.getBook_id()});
                                        Log.d("deleteBookDetail:", " " + deleteChapters);

                                        String pathDelete = Common.strFilePathWithSlash + item.getBook_id();
                                        Log.d("pathDelete:", " " + pathDelete);
                                        File ObjdeleteLocation = new File(pathDelete);
                                        DeleteRecursive(ObjdeleteLocation);
                                        notifyDataSetChanged();

                                    }
                                });
                                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface Dialog, int i) {
                                        Dialog.cancel();
                                    }
                                });
                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();

                            }
                        }
                        // Returns true for every entry, marking the click as handled.
                        return true;

                    }
                });
                popup.show();
            }
        });
        return row;
    }

    // Search Option
    public void filter(String charText) {
        data.clear();
        // Empty text restores every book from the snapshot.
        if (charText.length() == 0) {
            data.addAll(arraylist);
            notifyDataSetChanged();
        } else {
            for (GridItem book : arraylist) {
                // The name is lowercased with the default locale but charText is not, so callers
                // must pass lowercase text: "gi" finds "Gita", while "Gi" finds nothing.
                if (book.getBookName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    data.add(book);
                }
            }
        }
        notifyDataSetChanged();
    }

    // Selection by Dropdown Language
    public void filterLanguage(String charText) {
        data.clear();
        // Only the exact string "All" restores every book; any other text keeps books whose
        // language equals it exactly, case included.
        if ("All".equals(charText)) {
            data.addAll(arraylist);
            notifyDataSetChanged();
        } else {
            for (GridItem book : arraylist) {
                if (book.getLanguage().equals(charText)) {
                    data.add(book);
                    notifyDataSetChanged();
                }
            }
        }
        notifyDataSetChanged();
    }

    private boolean checkPermission() {
        // Checked only on API 23 to 32, where the download path needs write access to external
        // storage.
        int result = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    // Delete recursive function
    private void DeleteRecursive(File fileOrDirectory) {

        // Children go first because File.delete cannot remove a directory that still holds
        // entries; subfolders are emptied by the recursive call.
        if (fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            for (int i = 0; i < children.length; i++) {
                File newfile = new File(fileOrDirectory, children[i]);

                if (newfile.isDirectory()) {
                    Log.d("DeleteRecursive", "Recursive Call" + newfile.getPath());
                    DeleteRecursive(newfile);

                } else {
                    newfile.delete();

                }
            }
        }

        // Deletes the plain file, or the directory once emptied; the boolean result is ignored.
        fileOrDirectory.delete();

    }

    /**
     * Holds a row's child views so a recycled row skips findViewById.
     */
    class ViewHolder {
        public TextView txtBookName;
        ImageView image, imagedownload, imagedownloaded, imgBtn_bookopt, imgAudio;
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; neither stream is closed here, so the
     * caller closes both.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * If the folder already exists, only the icons switch to downloaded. Otherwise, with an active
     * connected network, the task starts and the icons switch at once, before the download ends;
     * onPostExecute rebinds afterwards, so a failed download turns the row back once no folder is
     * left. With no network only a toast appears.
     */
    private void sendRequestForDownloadFileFromURL(ViewHolder holder, GridItem item, int iMethodIdentifier) {
        Log.d(TAG, "@@@@@ sendRequestForDownloadFileFromURL called with: holder = [" + holder + "], iMethodIdentifier = [" + iMethodIdentifier + "]");

        // Only Download if not already downloaded
        File filePath = new File(Common.strFilePathWithSlash + item.getBook_id());
        if (filePath.exists()) {
            holder.imagedownload.setVisibility(View.GONE);
            holder.imagedownloaded.setVisibility(View.VISIBLE);
        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected()) {

                new DownloadFileFromURL().execute(item.getFolderDownloadPath(), item.getBook_id());
                holder.imagedownload.setVisibility(View.GONE);
                holder.imagedownloaded.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(context, "No Internet Connection..!!", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void sendRequestForDownloadFileFromURL(int iMethodIdentifier) {
        Log.d(TAG, "@@@@@ sendRequestForDownloadFileFromURL called with: iMethodIdentifier = [" + iMethodIdentifier + "]");

        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected()) {
            new DownloadFileFromURL().execute(item.getFolderDownloadPath(), item.getBook_id());
        } else {
            Toast.makeText(context, "No Internet Connection..!!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Takes two strings, the zip URL and the book id, and hands the book id to onPostExecute on
     * success or null on failure.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the main thread before doInBackground starts; not cancelable, so the back
            // key does not dismiss it while the book downloads.
            pDialog = new ProgressDialog(themedContext);
            pDialog.setMessage("Downloading Book Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * Returns the book id when the zip was downloaded and unpacked, null when either failed.
         */
        @Override
        protected String doInBackground(String... f_url) {
            InputStream inputStream = null;
            OutputStream zipOut = null;
            try {
                // f_url[0] is the zip URL and f_url[1] the book id, matching the execute call.
                URL url = new URL(f_url[0]);
                // create a url connection
                URLConnection urlConnection = url.openConnection();
                // connect to the server
                urlConnection.connect();
                // length of the file which is going to download
                int lenghtOfFile = urlConnection.getContentLength();
                // download the file
                inputStream = new BufferedInputStream(url.openStream(), 8192);
                // Stored in the field here so onPostExecute can build its paths from it.
                book_id = f_url[1];

                //---------make of folder------------

                File booksFolder = new File(Common.strFilePathWithoutSlash);
                // Creates the books folder and any missing parents; the zip is written there as
                // the book id plus ".zip".
                booksFolder.mkdirs();

                File ofile = new File(booksFolder, f_url[1] + ".zip");

                zipOut = new FileOutputStream(ofile);

                // create a buffer
                byte data[] = new byte[1024];
                // The length comes from the first connection and the bytes from the second stream
                // opened by openStream. total is a long, so total * 100 stays in range on large
                // files: 512000 of 1024000 bytes gives 51200000 / 1024000 = 50 percent.
                long total = 0;
                int count;
                while ((count = inputStream.read(data)) != -1) {
                    total += count;
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    zipOut.write(data, 0, count); // writing each data to zip folder
                }
                zipOut.flush();
                zipOut.close();
                inputStream.close();

                String unzipDestination = Common.strFilePathWithSlash + f_url[1];
                Log.d(TAG, "@@@@@ doInBackground, unzipDestination = [" + unzipDestination + "]");

                // The book folder is made before unpacking so the unpack has a target; a true
                // result returns the id, and false falls through to the cleanup below.
                new File(Common.strFilePathWithSlash + f_url[1] + "/").mkdirs();
                if (Common.mUnpackZipFile(Common.strFilePathWithSlash + f_url[1] + ".zip",
                        Common.strFilePathWithSlash + f_url[1] + "/")) {
                    return f_url[1];
                }
                // A failed unpack takes its folder away again, so the broken book does not count
                // as downloaded.
                DeleteRecursive(new File(Common.strFilePathWithSlash + f_url[1]));

            } catch (Exception e) {
                // Any failure while connecting, reading, writing or unpacking ends up here and
                // leads to the null result below.
                Log.e("Error: ", e.getMessage());
                e.printStackTrace();

            } finally {
                // A failed read or write leaves the streams open above; closing them twice is harmless.
                try {
                    if (inputStream != null) inputStream.close();
                    if (zipOut != null) zipOut.close();
                } catch (IOException ignored) {
                }
            }
            // The partial zip of a failed download goes too.
            new File(Common.strFilePathWithSlash + f_url[1] + ".zip").delete();
            // Reached only after a failed download or unpack; onPostExecute treats null as
            // failure.
            return null;
        }

        @SuppressLint("WrongThread")
        @Override
        protected void onPostExecute(String downloadedId) {
            super.onPostExecute(downloadedId);
            if (downloadedId == null) {
                // The rebind finds no book folder and turns the row back to the Download icon.
                notifyDataSetChanged();
                pDialog.dismiss();
                Toast.makeText(context, "Book download failed. Please try again.", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                // On success the zip is deleted, the same two files are removed and the Files
                // assets copied in as in getView, then the book's XML, named after its id, is
                // parsed.
                String bookZipPath = Common.strFilePathWithSlash + book_id + ".zip";
                File bookZipFile = new File(bookZipPath);
                bookZipFile.delete();

                String selectionPath = Common.strFilePathWithSlash + book_id + "/selection1.jsf";
                File selectionFile = new File(selectionPath);
                selectionFile.delete();
                String strFileCss = Common.strFilePathWithSlash + book_id + "/style.css";
                File fileCss = new File(strFileCss);
                fileCss.delete();

                AssetManager assetManager = context.getAssets();
                String[] assetFiles = null;
                try {
                    assetFiles = assetManager.list("Files");
                } catch (IOException e) {
                    Log.e("tag", e.getMessage());
                }
                assert assetFiles != null;
                for (String filename : assetFiles) {
                    try {
                        InputStream in = assetManager.open("Files/" + filename);
                        OutputStream out = new FileOutputStream(Common.strFilePathWithSlash + book_id + "/" + filename);
                        copyFile(in, out);
                        in.close();
                        out.flush();
                        out.close();
                    } catch (Exception e) {
                        Log.e("tag", e.getMessage());
                    }
                }

                File xmlFile = new File(Common.strFilePathWithSlash + book_id + "/" + book_id + ".xml");
                FileInputStream fis = new FileInputStream(xmlFile);
                // The parsed entries replace any earlier list; only the last downloaded book's
                // details are kept.
                appDetaildatalist = parser.parse(fis, context);
                fis.close();
                // Rebinds so the row shows as downloaded with Delete in its popup.
                notifyDataSetChanged();
            } catch (Exception e) {
                Log.e(TAG, "@@@@@ book details not parsed: " + e);
            }
            // Runs after the try block, whether it finished or its exception was caught and
            // logged.
            pDialog.dismiss();
        }
    }

}
