/*
 * Shows stored scans as a list in which a date header precedes each run of rows with the same
 * date, optionally limited to favorites. Loading, deleting, select-all, renaming and favorite
 * toggling run on background threads and finish either by rebuilding the shared items list on the
 * UI thread or by sending the handler a code: 81200 redraws the list and title count, 81201 sets
 * the delete progress bar, and 81290 ends a delete. favoriteFlag and deleteFlag, kept in the
 * HISTORYDATA preferences, decide whether favorite and delete actions ask first.
 */
package app.history;

import com.dalvomex.qrcode.barcode.scanner.reader.result.ResultHandler;
import com.dalvomex.qrcode.barcode.scanner.reader.result.ResultHandlerFactory;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.dalvomex.qrcode.barcode.scanner.reader.MainFragmentActivity;
import com.dalvomex.qrcode.barcode.scanner.reader.QrResultFragment;
import com.dalvomex.qrcode.barcode.scanner.reader.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends Fragment {

    private HistoryAdapter adapter;
    private ListView listView;

    /**
     * Backing list shared with the adapter, holding scan rows and date header items in display
     * order. loadItems and the handler change it on the UI thread.
     */
    private ArrayList items;
    /**
     * Created by deleteSelected and dismissed when 81290 arrives.
     */
    private ProgressDialog progressDialog;
    /**
     * Thread currently or most recently used for loading. startLoading replaces it only once it
     * has ended.
     */
    private LoadThread loaderThread;
    FragmentActivity activity;
    /**
     * When true, loading is limited to favorites, and the favorite prompt uses its removal
     * message. onAttach and startLoading set it.
     */
    boolean favoritesOnly = false;
    /**
     * When true, tapping a favorite icon asks for confirmation first. It is loaded from
     * preferences with true as the default, and the dialog's dont_show box clears it for good.
     */
    boolean favoriteFlag;
    private boolean deleteFlag; // prompts a message before deleting when set
    /**
     * Value that setSelectAll writes into every item, headers included.
     */
    private boolean selectAll = false;


    /**
     * Keeps the host as activity, falling back to getActivity() when the context is not a FragmentActivity.
     * A MainFragmentActivity host also decides the mode: any nonzero getFavoritesFilter() value
     * means only favorites are loaded.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
        if (activity == null && getActivity() instanceof FragmentActivity) {
            activity = getActivity();
        }
        if (activity instanceof MainFragmentActivity){
            ((MainFragmentActivity) activity).setBannerVisible(true);
            favoritesOnly=( ((MainFragmentActivity) activity).getFavoritesFilter()!=0);
        }
    }

    // loads the stored rows and groups them under date headers
    private void loadItems() {


        // Queries on the calling thread, and every caller here is a background thread. Only the
        // rebuild below goes to the UI thread, because the adapter reads items there.
        List rows = (new HistoryDatabase(activity)).queryFavorites(favoritesOnly);

        activity.runOnUiThread(new Runnable() {
            public void run() {
                // lastDate starts empty, so the first row with a date always gets a header.
                // Example: rows dated D1, D1, D2 become header D1, row, row, header D2, row. Rows
                // whose formatDate() is null get no header and leave lastDate unchanged.
                String lastDate = "";
                // Clearing and refilling happen in one UI runnable, so the adapter never draws a
                // half-built list.
                HistoryFragment.this.items.clear();
                for (int i = 0; i < rows.size(); i++) {
                    if (rows.get(i) != null) {
                        ScanHistoryItem item = (ScanHistoryItem) rows.get(i);
                        if (lastDate != null && item.formatDate() != null && !lastDate.equals(item.formatDate())) {

                            // adds new section when date changes
                            ScanHistoryItem note = new ScanHistoryItem(item.formatDate());
                            HistoryFragment.this.items.add(note);
                            lastDate = item.formatDate();

                        }
                        // adds the scan item
                        HistoryFragment.this.items.add(item);
                    }
                }

                // updates adapter after loading items

                adapter.notifyDataSetChanged();

            }
        });


    }

    // confirmation prompt for deletion
    public void confirmDelete() {
        if (deleteFlag) {
            // prompts for confirmation
             View dialogView = View.inflate(activity, R.layout.dialog_layout, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(activity.getString(R.string.confirm_delete_entries));
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setView(dialogView);
            // Not cancelable, so the user must press one of the two buttons. Each button also
            // stores a ticked dont_show choice.
            builder.setCancelable(false);
            builder.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();

                    // checks if the prompt should be shown again in future
                    if (((CheckBox) dialogView.findViewById(R.id.dont_show)).isChecked()) {
                        deleteFlag = false;
                        savePreferences();
                    }
                    // Runs only from OK, and after the preference has been saved.
                    deleteSelected();
                }
            });
            builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();

                    // checks if the prompt should be shown again in future
                    if (((CheckBox) dialogView.findViewById(R.id.dont_show)).isChecked()) {
                        // Cancel also keeps a ticked dont_show, so later deletes proceed without
                        // asking.
                        deleteFlag = false;
                        savePreferences();
                    }
                }
            });
            // A finishing activity gets no dialog, and nothing is deleted.
            if (activity.isFinishing()) {
                return;
            }
            builder.show();
        }
        else {
            // Prompt turned off: deletes straight away.
            deleteSelected();
        }
    }

    // deletes previously selected items asynchronously
    public void deleteSelected() {
        // gets a count of selected items
        if (items == null || items.size() == 0) {
            // With no list or an empty list there is nothing to delete.
            return;
        }
        // The count becomes the progress bar maximum. With nothing selected, no dialog or thread
        // is started. The selected rows are copied here, on the UI thread, for the delete thread.
        int size = 0;
        final ArrayList selected = new ArrayList();
        for (int i = 0; i < items.size(); i++) {
            if (((ScanHistoryItem) items.get(i)).isSelected()) {
                size++;
                selected.add(items.get(i));
            }
        }
        if (size <= 0) {
            return;
        }

        // opens a progress dialog
        progressDialog = new ProgressDialog(this.getActivity());
        progressDialog.setMessage("Processing  ...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        progressDialog.setMax(size);
        progressDialog.show();

        // processes deletions in separate thread
        new Thread(new Runnable() {
            public void run() {

                // Stays null if opening fails, so the finally block closes only a database that
                // was actually opened.
                SQLiteDatabase db = null;
                SQLiteOpenHelper helper = new HistoryDbHelper(activity);
                try {
                    // opens database for writing
                    db = helper.getWritableDatabase();
                    // Iterates the copy of the selected rows. They are removed from the shared
                    // list later, on the UI thread, when the handler receives 81290.
                    for (int i = 0; i < selected.size(); i++) {
                        ScanHistoryItem item = (ScanHistoryItem) selected.get(i);
                        // Each row is deleted by its getId(), the key updateAlias and
                        // updateFavorite also receive.
                        if (item.isSelected()) {

                            // deletes selected item
                            db.delete("history", "id=" + String.valueOf(item.getId()), null);
                        }
                    }

                    // notifies the handler that deletion has finished
                    Message msg = new Message();
                    // 81290 is sent after success and failure alike, so the progress dialog is
                    // always dismissed. The handler then drops every selected row from the list;
                    // after a failure the list is then loaded again, so rows still stored return.
                    msg.what = 81290;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    // notifies the handler even when deletion failed
                    Message msg = new Message();
                    msg.what = 81290;
                    handler.sendMessage(msg);
                    loadItems();
                } finally {
                    if (db != null) {
                        db.close();
                    }
                }
            }
        }).start();
    }

    /**
     * Load stored preferences
     */
    public void loadPreferences() {
        // Both flags default to true, so both prompts appear until the user ticks dont_show.
        // activity must already be set by onAttach.
        SharedPreferences prefs = activity.getSharedPreferences(
                "HISTORYDATA", Context.MODE_PRIVATE);
        favoriteFlag = prefs.getBoolean("FAVORITEFLAG", true);
        deleteFlag = prefs.getBoolean("DELETEFLAG", true);
    }

    // starts asynchronous loading of data
    public void startLoading(boolean favoritesOnly) {
        // The filter is stored first, so a newly started thread queries with it.
        setFavoritesOnly(favoritesOnly);
        // A Java thread can run only once. A missing or finished loader is therefore replaced,
        // while a running one is left alone and no second load starts.
        if (loaderThread == null || !loaderThread.isAlive()) {
            loaderThread = new LoadThread();
        }
        // Only a freshly created thread is in state NEW, so a loader that is still running is not
        // started again.
        if (loaderThread.getState() == Thread.State.NEW) {
            loaderThread.start();
        }
    }

    public void savePreferences() {

        // commit() writes before returning, and both flags are written together each time.
        activity.getSharedPreferences("HISTORYDATA",
                Context.MODE_PRIVATE)
                .edit().putBoolean("FAVORITEFLAG", favoriteFlag)
                .putBoolean("DELETEFLAG", deleteFlag)
                .commit();


    }

    public void setFavoritesOnly(boolean favoritesOnly) {
        this.favoritesOnly = favoritesOnly;
    }

    /**
     * Applies sel to every item in the list, header items included, on a background thread. It
     * then sends 81200 so the list and title count are redrawn on the UI thread. Any exception
     * during this is dropped, and the list is then not redrawn.
     */
    public void setSelectAll(boolean sel) {

        selectAll = sel;

        // processes selection in separate thread
        new Thread(new Runnable() {
            public void run() {
                try {
                    for (int i = 0; i < items.size(); i++) {

                        ((ScanHistoryItem) items.get(i)).setSelected(selectAll);

                    }
                    // The handler path also updates the title count, while the fallback only
                    // redraws the list.
                    if (handler != null) {

                        // notifies handler of results
                        Message msg = new Message();
                        msg.what = 81200;
                        handler.sendMessage(msg);
                    } else if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    adapter.notifyDataSetChanged();
                                } catch (Exception e) {

                                }
                            }
                        });
                    }

                } catch (Exception e) {

                }
            }
        }).start();
    }

    /**
     * Writes every scan row (date header rows are skipped) as three quoted columns (date, type, display) to
     * history.csv in the external cache dir. It then offers the file through a share chooser using
     * the "<package>.fileprovider" authority.
     */
    public void exportCsv() {
        // An empty list, with neither headers nor rows, shows a notice instead of exporting.
        if (items.size() == 0) {

            AlertDialog.Builder noentries;

            noentries = new AlertDialog.Builder(activity);
            noentries.setMessage(activity.getString(R.string.export_database_no_entries));
            noentries.setIcon(android.R.drawable.ic_dialog_alert);
            noentries.setCancelable(false);
            noentries.setPositiveButton(activity.getString(R.string.close), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (!activity.isFinishing()) {
                        dialog.dismiss();
                    }
                }
            });

            if (!activity.isFinishing()) {
                noentries.show();
            }
            return;
        }

        // Writing and sharing run on a background thread. The chooser and the error dialog are
        // posted back to the UI thread.
        new Thread(new Runnable() {
            public void run() {
                FileOutputStream fos = null;
                File file;
                android.net.Uri contentUri;
                try {
                    String csv = "";
                    for (int i = 0; i < items.size(); i++) {
                        ScanHistoryItem item = (ScanHistoryItem) items.get(i);
                        // CSV escaping doubles each quote inside the display text, so a"b becomes
                        // a""b before it is wrapped in quotes.
                        String disp = item.getDisplay().replace("\"", "\"\"");
                        // Only items with a result are written, which leaves the header items out.
                        // Each record ends with a newline.
                        if (item.getResult() != null) csv += "\"" + item.formatDate() + "\",\"" + item.getType() + "\",\"" + disp + "\"\n";
                    }
                    final String saveFilePath = getActivity().getExternalCacheDir().getAbsolutePath() + "/history.csv";
                    File f = new File(saveFilePath);
                    // Any earlier export is removed first, so the file holds only this export.
                    f.delete();

                    fos = new FileOutputStream(saveFilePath);
                    // getBytes() without an argument encodes with the platform default charset.
                    fos.write(csv.getBytes());
                    // sends the file as an attachment

                    file = new File(saveFilePath);
                    contentUri = FileProvider.getUriForFile(getContext(), activity.getPackageName() + ".fileprovider", file);
                    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND, Uri.parse("mailto:"));
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "QR Code History");
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                    emailIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                    emailIntent.setType("text/csv");
                    // The read grant lets the app picked in the chooser open the content URI.
                    emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Intent chooser = Intent.createChooser(emailIntent, "Application chooser");
                            activity.startActivity(chooser);
                        }
                    });

                    // Success returns here and skips the error dialog below. The finally block
                    // still closes the stream.
                    return;
                } catch (Exception e) {

                } finally {
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (Exception ignore) {
                    }
                }
                // Reached only after an exception, so any failure in building, writing or sharing
                // ends in the export error dialog.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        AlertDialog.Builder exporterror;

                        exporterror = new AlertDialog.Builder(activity);
                        exporterror.setMessage(activity.getString(R.string.export_database_error));
                        exporterror.setIcon(android.R.drawable.ic_dialog_alert);
                        exporterror.setCancelable(false);
                        exporterror.setPositiveButton(activity.getString(R.string.close), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (!activity.isFinishing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        if (!activity.isFinishing()) {
                            exporterror.show();
                        }
                        return;
                    }
                });
            }
        }).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Select-all state starts cleared for each new fragment instance.
        selectAll=false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // retrieve root view
        View layout = inflater.inflate(R.layout.activity_history_list_fragment, container, false);

        // load stored preferences
        loadPreferences();

        // clears items list before loading anything
        if (items == null) {
            // The same list object is kept across view recreation and reused after clearing.
            items = new ArrayList();
        }
        items.clear();

        // find and store some view references
        listView = (ListView) layout.findViewById(R.id.history_list);
        // The adapter gets the list itself, not a copy, so loadItems and the handler update the
        // view by editing items and calling notifyDataSetChanged.
        adapter = new HistoryAdapter(getActivity(), layout, R.layout.history_entry_list_item, items);
        listView.setAdapter(adapter);
        // load items
        startLoading(favoritesOnly);

        return layout;
    }

    // interrupts a running load
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Interrupts a load that is still running, then blocks this thread for 500 ms. An
        // interrupt during the sleep is only printed.
        if (loaderThread != null && loaderThread.isAlive()) {
            loaderThread.interrupt();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Created without a Looper argument, so it handles messages on the looper of the thread that
     * constructs the fragment. Any exception inside a case is dropped.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                // msg.what defines the action for the message
                switch (msg.what) {
                    // Redraws the list and sets the title to the history title plus the item
                    // count, headers included. For example, three scans on two dates show (5).
                    case 81200:
                        adapter.notifyDataSetChanged();
                        if (activity != null) {
                            if (activity.getActionBar() != null) {
                                activity.getActionBar().setTitle(activity.getResources().getString(R.string.title_activity_history) + "(" + items.size() + ")");
                            }
                        }
                        break;
                    case 81201:
                        if (progressDialog != null) {
                            // Progress moves only when arg2 is nonzero and no larger than the
                            // current maximum. Zero and values above the maximum are ignored.
                            if (msg.arg2 != 0 && msg.arg2 <= progressDialog.getMax()) {
                                progressDialog.setProgress(msg.arg2);
                            }
                        }
                        break;

                    case 81290:
                        // Dismisses the dialog that deleteSelected opened before starting its
                        // thread.
                        progressDialog.dismiss();

                        // removes deleted items from the list
                        int i = 0;
                        // The index advances only when nothing is removed, so neighbours are not
                        // skipped. Example: in [A*, B*, C], removal at 0 leaves [B*, C], B* is
                        // checked at 0 again, and the result is [C].
                        while (i < items.size()) {
                            ScanHistoryItem item = (ScanHistoryItem) items.get(i);
                            if (item.isSelected()) {
                                items.remove(i);
                            } else {
                                i++;
                            }
                        }
                        adapter.notifyDataSetChanged();
                        if (activity != null) {
                            if (activity.getActionBar() != null) {
                                activity.getActionBar().setTitle(activity.getResources().getString(R.string.title_activity_history) + "(" + items.size() + ")");
                            }
                        }

                }
            } catch (Exception e) {
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Binds the fragment's items to list rows, and owns the rename and favorite-toggle actions
     * that those rows trigger.
     */
    public class HistoryAdapter extends ArrayAdapter {
        /**
         * Outer fragment, used by FavoriteClickListener and the confirmation listeners to read its
         * flags and activity and to call savePreferences.
         */
        final HistoryFragment fragment = HistoryFragment.this;
        /**
         * Replaced in the constructor by the fragment's list, so both refer to one object.
         */
        private ArrayList items = new ArrayList();
        private Context context;
        private View rootView;
        private LayoutInflater inflater = null;
        private int layoutResId;

        public HistoryAdapter(Context context, View root, int textViewResourceId, ArrayList objects) {
            super(context, textViewResourceId, objects);
            layoutResId = textViewResourceId;
            this.context = context;
            this.items = objects;
            rootView = root;

            inflater = LayoutInflater.from(context);
        }


        /**
         * Edits the row's alias in a dialog. The new text is stored by getId() on a background
         * thread. The item changes only when the database reports at least one updated row, and
         * 81200 then redraws the list in either case.
         */
        private void showRenameDialog(final ScanHistoryItem item) {

            AlertDialog.Builder alert = new AlertDialog.Builder(
                    activity);

            alert.setTitle(activity.getString(R.string.rename_dialog_title));
            alert.setMessage("");

            // Set an EditText view to get user input
            final EditText input = new EditText(activity);
            input.setText(item.getAlias());
            // Typed input is capped at 20 characters.
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
            input.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            alert.setView(input);

            alert.setIcon(android.R.drawable.ic_dialog_info);
            alert.setPositiveButton(activity.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    new Thread(new Runnable() {
                        public void run() {
                            // stores the new alias
                            try {
                                String update = input.getText().toString();
                                HistoryDatabase hd = new HistoryDatabase(activity);
                                if (hd.updateAlias(item.getId(), update) > 0) {
                                    item.setAlias(update);
                                }

                                Message msg = new Message();
                                msg.what = 81200;
                                handler.sendMessage(msg);

                            } catch (Exception e) {

                            }

                        }
                    }).start();
                }
            });

            alert.setNegativeButton(activity.getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Canceled.
                    dialog.cancel();
                }

            });
            alert.show();

        }


        /**
         * Reads the current state from getFavorite(), where 1 means favorite, and stores the opposite
         * under the getId() key. It then reloads the list, so the row leaves the view it no longer
         * belongs to and the date headers are grouped again.
         */
        final void toggleFavorite(final ScanHistoryItem item, final ImageView v, final int position) {
            new Thread(new Runnable() {
                public void run() {
                    // toggles the favorite flag in the database
                    try {
                        HistoryDatabase hd;
                        int update = 0;
                        if (item.getFavorite() == 1) {
                            update = 0;
                        } else {
                            update = 1;
                        }
                        hd = new HistoryDatabase(getActivity());
                        // item keeps its old state unless the database reports an updated row.
                        if (hd.updateFavorite(item.getId(), update) > 0) {
                            item.setFavorite(update);
                        }
                        // Reloads on this worker thread: the query runs here, and the rebuild is
                        // posted to the UI thread.
                        loadItems();

                        // Queued on the UI thread after the rebuild that loadItems queued, so
                        // 81200 is sent once that rebuild has run and then refreshes the list and
                        // title.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {


                            Message msg = new Message();
                        msg.what = 81200;
                        handler.sendMessage(msg);

                            }

                        });
                    } catch (Exception e) {

                    }
                }
            }).start();

        }

        @Override
        public int getCount() {
            // Header items count too, because each one is a row of the list.
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // getView reads rows from items directly, and this method returns null for every
            // position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change whenever the list is rebuilt.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {


            ViewHolder holder;
            // A new row is inflated once, and its child views are cached in a ViewHolder stored as
            // the tag. Recycled rows reuse that tag.
            if (convertView == null) {


                convertView = inflater.inflate(R.layout.history_entry_list_item, parent, false);
                holder = new ViewHolder();

                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                holder.typeIcon = (ImageView) convertView.findViewById(R.id.type_icon);
                holder.favoriteIcon = (ImageView) convertView.findViewById(R.id.favorite_icon);
                holder.titleView = (TextView) convertView.findViewById(R.id.history_title);
                holder.dateView = (TextView) convertView.findViewById(R.id.date);
                holder.previewView = (TextView) convertView.findViewById(R.id.preview);
                holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.content);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A position beyond the list is returned without binding.
            if (position >= items.size()) {

                return convertView;
            }
            final ScanHistoryItem item = (ScanHistoryItem) items.get(position);
            // Header item: only the date text stays visible. Unchecking the box keeps a recycled
            // row from showing an old selection.
            if (item.getNote() != null && item.getNote().length() >= 8) {
                // displays date separator instead of content

                holder.dateView.setVisibility(View.VISIBLE);
                holder.dateView.setText(item.getNote());
                holder.contentLayout.setVisibility(View.GONE);
                holder.titleView.setVisibility(View.GONE);
                holder.previewView.setVisibility(View.GONE);
                holder.favoriteIcon.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.GONE);
                holder.checkBox.setChecked(false);


            } else {
                // Scan row: every part is made visible again, since the recycled view may last
                // have shown a header.
                holder.dateView.setVisibility(View.GONE);
                holder.contentLayout.setVisibility(View.VISIBLE);

                holder.contentLayout.setVisibility(View.VISIBLE);
                holder.titleView.setVisibility(View.VISIBLE);
                holder.previewView.setVisibility(View.VISIBLE);
                holder.favoriteIcon.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.VISIBLE);

                // The preview and the type icon both open the parsed result in main_view. A
                // result that does not parse does nothing.
                holder.previewView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (activity == null) {
                            return;
                        }
                        ResultHandler result = ResultHandlerFactory.makeResultHandler(activity, item.getResult());
                        if (result == null) { // no content
                            return;
                        }

                        QrResultFragment f = new QrResultFragment();
                        f.setResultData(item.getResult(), result, false, null);
                        // The result screen replaces whatever main_view shows.
                        // commitAllowingStateLoss lets the switch go through even after the
                        // activity's state has been saved.
                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                        ft.replace(R.id.main_view, f, "TAG_FRAGMENT");
                        ft.commitAllowingStateLoss();
                    }
                });

                // lets the user open stored content by touching the icons
                holder.typeIcon.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (activity == null) {
                            return;
                        }
                        ResultHandler result = ResultHandlerFactory.makeResultHandler(activity, item.getResult());
                        if (result == null) { // no content
                            return;
                        }

                        QrResultFragment f = new QrResultFragment();
                        f.setResultData(item.getResult(), result, false, null);
                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                        ft.replace(R.id.main_view, f, "TAG_FRAGMENT");
                        ft.commitAllowingStateLoss();
                    }
                });

                // Selection lives in the item, not in the view, so it survives recycling and is
                // restored below. deleteSelected reads it.
                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        item.setSelected(((CheckBox) v).isChecked());

                    }
                });

                // shows a dialog prompting for alias change
                holder.titleView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        showRenameDialog(item);


                    }
                });

                // lets the user assign/unassign favorite entries
                ImageView favoriteIcon = holder.favoriteIcon;
                // A new listener on each bind captures the current item and position, so a
                // recycled icon never acts on an earlier row.
                favoriteIcon.setOnClickListener(new FavoriteClickListener(this, item, favoriteIcon, position));

                // A non-empty alias replaces the type as the title.
                if (item.getAlias() != null && !item.getAlias().equals("")) {
                    holder.titleView.setText(item.getAlias());
                } else {

                    holder.titleView.setText(item.getType());
                }

                holder.checkBox.setChecked(item.isSelected());


                // Text with a CRLF after its first character is cut at the break and gets "..."
                // when 28 characters or shorter. Anything longer than 28 is cut to 28 plus "..."
                // below.
                String result = item.getDisplay();
                if (result != null) {
                    // Example: "Hello\r\nWorld" has its break at 5 and shows "Hello...". A
                    // 40-character line without a break shows its first 28 characters plus "...".
                    // A break at index 0 is ignored.
                    int index = result.indexOf("\r\n");
                    if (index > 0) {
                        result = result.substring(0, index);
                        if (result.length() <= 28) {
                            result += "...";
                        }
                    }

                }
                if (result != null && result.length() > 28) {
                    holder.previewView.setText(result.substring(0, 28) + "...");
                } else {
                    holder.previewView.setText(result);
                }

                // Reset first, because a recycled icon may still show the star of another row.
                holder.favoriteIcon.setImageResource(R.drawable.ic_not_favorite);
                // getFavorite() of 1 marks a favorite, the same test toggleFavorite uses.
                if (item.getFavorite() == 1) {
                    holder.favoriteIcon.setImageResource(R.drawable.ic_favorite);
                }
                // The type string picks the icon and its circle background. A null type or any
                // other type gets the web icon.
                if (item.getType() != null && item.getType().equals("ADDRESSBOOK")) {
                    holder.typeIcon.setImageResource(R.drawable.ic_people);
                    holder.typeIcon.setBackgroundResource(R.drawable.shape_circle_people);
                } else if (item.getType() != null && item.getType().equals("EMAIL_ADDRESS")) {
                    holder.typeIcon.setImageResource(R.drawable.ic_letter_ico);
                    holder.typeIcon.setBackgroundResource(R.drawable.shape_circle_letter);
                } else if (item.getType() != null && item.getType().equals("ISBN")) {
                    holder.typeIcon.setImageResource(R.drawable.ic_text_ico);
                    holder.typeIcon.setBackgroundResource(R.drawable.shape_circle_text);
                } else if (item.getType() != null && item.getType().equals("VIN")) {
                    holder.typeIcon.setImageResource(R.drawable.ic_vin_ico);
                    holder.typeIcon.setBackgroundResource(R.drawable.shape_circle_vin);
                } else if (item.getType() != null && item.getType().equals("PRODUCT")) {
                    holder.typeIcon.setImageResource(R.drawable.ic_products_ico);
                    holder.typeIcon.setBackgroundResource(R.drawable.shape_circle_products);
                } else if (item.getType() != null && item.getType().equals("URI")) {
                    holder.typeIcon.setImageResource(R.drawable.ic_url_ico);
                    holder.typeIcon.setBackgroundResource(R.drawable.shape_circle_url);
                } else if (item.getType() != null && item.getType().equals("WIFI")) {
                    holder.typeIcon.setImageResource(R.drawable.ic_wifi_ico);
                    holder.typeIcon.setBackgroundResource(R.drawable.shape_circle_wifi);
                } else if (item.getType() != null && item.getType().equals("GEO")) {
                    holder.typeIcon.setImageResource(R.drawable.ic_map_ico);
                    holder.typeIcon.setBackgroundResource(R.drawable.shape_circle_map);
                } else if (item.getType() != null && item.getType().equals("TEL")) {
                    holder.typeIcon.setImageResource(R.drawable.ic_phone_ico);
                    holder.typeIcon.setBackgroundResource(R.drawable.shape_circle_phone);
                } else if (item.getType() != null && item.getType().equals("SMS")) {
                    holder.typeIcon.setImageResource(R.drawable.ic_question_ico);
                    holder.typeIcon.setBackgroundResource(R.drawable.shape_circle_question);
                } else if (item.getType() != null && item.getType().equals("CALENDAR")) {
                    holder.typeIcon.setImageResource(R.drawable.ic_calendar);
                    holder.typeIcon.setBackgroundResource(R.drawable.shape_circle_calendar);
                } else {
                    holder.typeIcon.setImageResource(R.drawable.ic_web_ico);
                    holder.typeIcon.setBackgroundResource(R.drawable.shape_circle_web);
                }


            }


            return convertView;
        }

    }


    // ui components holder
    class ViewHolder {
        LinearLayout contentLayout;
        TextView titleView;
        TextView previewView;
        TextView dateView;
        ImageView favoriteIcon;
        ImageView typeIcon;
        CheckBox checkBox;
    }

    // asynchronously load items
    class LoadThread extends Thread {
        /**
         * Runs loadItems on this thread, which keeps the database query off the UI thread.
         */
        public void run() {
            super.run();
            loadItems();

        }
    }

}
