/*
 * Shows the stored scan history as a checkable list and lets the user select all, delete checked
 * rows, or share the list as a CSV file. Every long step runs on a worker thread: HistoryThread
 * loads rows, and delete, select-all and share each start their own thread. Workers never touch
 * the list view directly; they post runnables or "what" messages to uiHandler, which changes
 * itemList and refreshes the adapter on the handler's thread. itemList is created in onCreateView
 * and is the same list the adapter reads, so onCreateView must run before the public actions.
 */
package com.dalvomex.qrcode.barcode.scanner.reader;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.content.FileProvider;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvomex.qrcode.barcode.scanner.reader.result.ResultHandler;
import com.dalvomex.qrcode.barcode.scanner.reader.result.ResultHandlerFactory;
import com.dalvomex.qrcode.barcode.scanner.reader.result.WifiResultHandler;

import app.history.HistoryDatabase;
import app.history.HistoryDbHelper;
import app.history.ScanHistoryItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class HistoryView extends Fragment {
	private ListView listView;

	private ArrayList<ScanHistoryItem> itemList;
	private ListViewAdapter customListAdapter;

	/**
	 * Message codes for uiHandler: UPDATE_HISTORY refreshes rows and title, DELETE_HISTORY drops
	 * one item and advances progress, CLOSE_PROGRESSBAR ends a delete run.
	 */
	private static final int UPDATE_HISTORY = 100;
	private static final int DELETE_HISTORY = 101;
	private static final int CLOSE_PROGRESSBAR = 102;
	/**
	 * Created anew by each deleteItem call that has checked items; uiHandler advances and
	 * dismisses it.
	 */
	private ProgressDialog barProgressDialog;

	/**
	 * Loader thread; onCreateView makes a new one only when none exists or the old one has
	 * finished.
	 */
	HistoryThread historyThread;

	/**
	 * Host captured in onAttach; used for dialogs, the action bar title and posting back to the UI
	 * thread.
	 */
	FragmentActivity activity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * A Handler built without a Looper delivers on the looper of the thread that constructs this
	 * fragment, so list changes and notifyDataSetChanged run in posting order on that one thread.
	 */
	Handler uiHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_HISTORY:
				customListAdapter.notifyDataSetChanged();
				if(activity != null) {
					if(activity.getActionBar() != null)
						activity.getActionBar().setTitle(activity.getResources().getString(R.string.menu_history)+"("+itemList.size()+")");
				}
				break;
			case DELETE_HISTORY:
				// msg.obj is typed Object, so this picks ArrayList.remove(Object), which removes
				// the first equal item rather than an index.
				itemList.remove(msg.obj);
				customListAdapter.notifyDataSetChanged();
				if (barProgressDialog != null) {
					// arg2 is the running count of deleted rows; 0 or a value above the max is
					// ignored. With 3 checked rows the max is 3 and progress goes 1, 2, 3.
					if (msg.arg2 != 0 && msg.arg2 <= barProgressDialog.getMax())
						barProgressDialog.setProgress(msg.arg2);
				}
				break;
			case CLOSE_PROGRESSBAR:
				// Only deleteItem's thread sends this code, after it has created and shown the
				// dialog.
				barProgressDialog.dismiss();
				customListAdapter.notifyDataSetChanged();
				if(activity != null) {
					if(activity.getActionBar() != null)
						activity.getActionBar().setTitle(activity.getResources().getString(R.string.menu_history)+"("+itemList.size()+")");
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The context is used when it is a FragmentActivity; otherwise the code falls back to
		// getActivity().
		if (context instanceof FragmentActivity) {
			activity = (FragmentActivity) context;
		}
		if(activity == null) {
			if (getActivity() instanceof FragmentActivity) {
				activity = getActivity();
			}
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		int actionBarHeight = 0;
		View xView = inflater.inflate(R.layout.history_list, container, false);

		TypedValue tv = new TypedValue();
		// From Honeycomb on, the theme's actionBarSize is resolved into pixels.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
			{
				actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
			}
		}
		else {
			// Here tv is still empty, so its data is 0, which converts to 0 px and leaves the menu
			// layout unchanged.
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
		}
		
		if(actionBarHeight != 0) {
			LinearLayout menuLayout = (LinearLayout) xView.findViewById(R.id.menuLayout);
			if(menuLayout != null) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) menuLayout.getLayoutParams();  
				// The menu row becomes the bar height plus 8 px, e.g. a 168 px bar gives 176 px.
				params.height = actionBarHeight + 8;
				params.width = LinearLayout.LayoutParams.MATCH_PARENT;
			}
		}

		// The adapter receives this same list, so every change made through uiHandler appears
		// after notifyDataSetChanged.
		itemList = new ArrayList<ScanHistoryItem>();
		listView = (ListView) xView.findViewById(R.id.listView);
		customListAdapter = new ListViewAdapter(getActivity(), xView,R.layout.history_content, itemList);
		listView.setAdapter(customListAdapter);
		showHistory();

		// A live loader is left running and not restarted; one that has finished is replaced, and
		// only a NEW thread is started.
		if ((historyThread == null)|| (!historyThread.isAlive())) {
			historyThread = new HistoryThread();
		}
		if (historyThread.getState() == Thread.State.NEW)
			historyThread.start();
		return xView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// The loader is interrupted and the calling thread then sleeps 500 ms.
		if (historyThread.isAlive()) {
			historyThread.interrupt();
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Deletes checked items from the store on a background thread, and from itemList through
	 * uiHandler, while a progress dialog is shown. If the list is empty or nothing is checked, it
	 * returns without showing a dialog.
	 */
	public void deleteItem() {
		if (itemList == null || itemList.size() == 0)
			return;
		// The number of checked items becomes the progress maximum; with none checked there is
		// nothing to do.
		int checkCount = 0;

		for (int i = 0; i < itemList.size(); i++) {
			ScanHistoryItem item = itemList.get(i);
			if (item.isSelected())
				checkCount++;
		}
		if (checkCount <= 0)
			return;

		barProgressDialog = new ProgressDialog(activity);

		barProgressDialog.setMessage("Processing ...");
		barProgressDialog.setProgressStyle(barProgressDialog.STYLE_HORIZONTAL);
		barProgressDialog.setProgress(0);
		barProgressDialog.setMax(checkCount);
		barProgressDialog.show();
		// The delete thread works on this copy; uiHandler removes each deleted item from itemList.
		final List<ScanHistoryItem> items = new ArrayList<ScanHistoryItem>(itemList);

		Thread background = new Thread(new Runnable() {
			public void run() {

				try {
					int i = 0;
					int checkProcess = 0;
					// i advances only past unchecked items, because removing at i shifts the next
					// item into i. For [A✓, B, C✓]: A is deleted and i stays 0, B moves i to 1,
					// then C is deleted, so checkProcess ends at 2.
					while (i < items.size()) {
						ScanHistoryItem item = items.get(i);
						if (item.isSelected()) {
							// A writable database is opened and closed for each deleted row.
							SQLiteDatabase hm = new HistoryDbHelper(
								HistoryView.this.getActivity()).getWritableDatabase();
							Log.v("DalvoMex", "deleteHistoryItem:"+item.getId());
							// Deletes the history row whose id matches this item.
							hm.delete("history", "id=?", new String[] {String.valueOf(item.getId())});
							hm.close();
							checkProcess++;
							items.remove(i);
							Message msg = new Message();
							msg.what = DELETE_HISTORY;
							msg.obj = item;
							msg.arg1 = i;
							msg.arg2 = checkProcess;
							uiHandler.sendMessage(msg);
						} else
							i++;
					}
					// This final message closes the dialog and refreshes the title count once
					// every checked row is handled.
					Message msg = new Message();
					msg.what = CLOSE_PROGRESSBAR;
					uiHandler.sendMessage(msg);
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = CLOSE_PROGRESSBAR;
					uiHandler.sendMessage(msg);
				}
			}
		});
		background.start();
	}

	/**
	 * Makes the list visible and shows the action bar when the host has one.
	 */
	protected void showHistory() {
		listView.setVisibility(View.VISIBLE);
		if (getActivity().getActionBar() != null) {
			getActivity().getActionBar().show();
		}
	}

	/**
	 * Returns 0 until onCreateView has created the list.
	 */
	public int getItemCount() {
		if (itemList == null)
			return (0);
		return (itemList.size());
	}

	/**
	 * Runs on HistoryThread, and posts each change of itemList to uiHandler, where the adapter
	 * reads it. Null entries are skipped. A refresh is posted every 5 source positions, so the
	 * list fills in stages. With 12 items, refreshes follow i = 5 and i = 10, plus the final one.
	 */
	private void processHistoryData() {
		List<ScanHistoryItem> tempList;
		HistoryDatabase hm = new HistoryDatabase(HistoryView.this.getActivity());
		tempList = hm.queryFavorites(false);
		if (itemList == null)
			itemList = new ArrayList<ScanHistoryItem>();
		// The clear is queued before any add, and the handler runs posts in order, so old rows are
		// gone before new ones arrive.
		uiHandler.post(new Runnable() {
			public void run() {
				itemList.clear();
			}
		});
		for (int i = 0; i < tempList.size(); i++) {
			if (tempList.get(i) == null) {
				continue;
			}
			final ScanHistoryItem row = tempList.get(i);
			uiHandler.post(new Runnable() {
				public void run() {
					itemList.add(row);
				}
			});
			if(uiHandler != null && i != 0 && (i % 5 == 0)) {
				Message msg = new Message();
				msg.what = UPDATE_HISTORY;
				uiHandler.sendMessage(msg);
			}
		}
		// This closing refresh covers rows after the last multiple of 5; with no rows it shows the
		// empty list and "(0)".
		if(uiHandler != null) {
			Message msg = new Message();
			msg.what = UPDATE_HISTORY;
			uiHandler.sendMessage(msg);
		}
	}

	/**
	 * Sets the selected flag of every item to allFlag on a worker thread, then refreshes the rows;
	 * exceptions are ignored.
	 */
	public void setHistoryAllFlag(final boolean allFlag) {
		Thread background = new Thread(new Runnable() {
			public void run() {

				try {
					int i = 0;
					while (i < itemList.size()) {
						ScanHistoryItem item = itemList.get(i);
						item.setSelected(allFlag);
						i++;
					}
					if(uiHandler != null) {
						Message msg = new Message();
						msg.what = UPDATE_HISTORY;
						uiHandler.sendMessage(msg);
					}
					else {
						// Fallback to the activity's UI thread when no handler exists.
						if(activity != null) {
							activity.runOnUiThread(new Runnable() {
					            public void run() {
					            	customListAdapter.notifyDataSetChanged();
					            }
				            });
						}
					}
				} catch (Exception e) {
				}
			}
		});
		background.start();

	}

	public void shareHistory() {
		// With no rows, an alert is shown instead of writing a file.
		if(itemList.size() == 0) {
			AlertDialog.Builder alert_box = new AlertDialog.Builder(activity);
			alert_box.setMessage(activity.getString(R.string.msg_history_no_data));
			alert_box.setIcon(android.R.drawable.ic_dialog_alert);
			alert_box.setCancelable(false);
	        alert_box.setPositiveButton(activity.getString(R.string.btn_close),
	                new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			            	if(!activity.isFinishing())
			            		dialog.dismiss();
			            }
	                });
	        if(!activity.isFinishing())
	        	alert_box.show();

			return;
		}
		
		Thread background = new Thread(new Runnable() {
			public void run() {
				FileOutputStream  fos = null;
				try {
					String exportData = "";
			        // Each row is "date","type","contents", with quotes in the contents doubled
			        // for CSV, e.g. a"b is written as "a""b".
			        for(int i=0;i<itemList.size();i++) {
			                ScanHistoryItem item = (ScanHistoryItem) itemList.get(i);
			                String contents = item.getDisplay().replace("\"","\"\"");
			                exportData += "\""+item.formatDate()+"\",\""+item.getType()+"\",\""+contents+"\"\n";
			        }

					// Any old file is deleted, then history.csv is written in the app's external
					// cache folder.
					String cachePath = getActivity().getExternalCacheDir().getAbsolutePath() + "/history.csv";
					File deleteFile = new File(cachePath);
					deleteFile.delete();
					fos = new FileOutputStream(cachePath);
					fos.write(exportData.getBytes());
					fos.close();
					File export_file = new File(cachePath);

					// The authority is the package name plus ".fileprovider" and must match a
					// provider declared by the app, or getUriForFile throws and the error alert
					// appears.
					Uri csvUri = FileProvider.getUriForFile(getContext(), activity.getPackageName() + ".fileprovider", export_file);
					
			      final Intent emailIntent = new Intent(
			              android.content.Intent.ACTION_SEND, Uri.parse("mailto:"));
			      emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
			              "QR Code History");
			      emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
					emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, csvUri);
			      emailIntent.setType("text/csv");

					// The share chooser is started on the UI thread.
					activity.runOnUiThread(new Runnable() {
			            public void run() {
					      Intent chooser = Intent.createChooser(emailIntent,
                                "Application chooser");
			             activity.startActivity(chooser);
			            }
		            });
				} catch (Exception e) {
					// On any failure the stream is closed if open and a write-error alert is shown
					// on the UI thread.
					try {
						if(fos != null)
							fos.close();
					}catch (Exception closeE) {
					}
					activity.runOnUiThread(new Runnable() {
			            public void run() {
							AlertDialog.Builder alert_box = new AlertDialog.Builder(activity);
							alert_box.setMessage(activity.getString(R.string.msg_history_write_exception));
							alert_box.setIcon(android.R.drawable.ic_dialog_alert);
							alert_box.setCancelable(false);
					        alert_box.setPositiveButton(activity.getString(R.string.btn_close),
				                    new DialogInterface.OnClickListener() {
							            public void onClick(DialogInterface dialog, int which) {
							            	if(!activity.isFinishing())
							            		dialog.dismiss();
							            }
				                    });
					        if(!activity.isFinishing())
					        	alert_box.show();
			            }
		            });
				}
			}
		});
		background.start();
	}

	/**
	 * Binds each history item to a row with a checkbox, scan date and display text, reading the
	 * backing list directly.
	 */
	public class ListViewAdapter extends ArrayAdapter {
		private ArrayList data = new ArrayList();
		private LayoutInflater inflater = null;
		private View xView;
		private int layoutResourceId;

		private Context context;

		public ListViewAdapter(Context context, View xView,int layoutResourceId, ArrayList data) {
			super(context, layoutResourceId, data);
			this.layoutResourceId = layoutResourceId;
			this.context = context;
			this.data = data;
			this.xView = xView;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for each position; getView reads data itself.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			final ScanHistoryItem item;
			ViewHolder holder = null;
			// New rows cache their subviews in a ViewHolder tag; recycled rows reuse it.
			if (v == null) {
				v = inflater.inflate(R.layout.history_content, parent, false);
				holder = new ViewHolder();
				holder.itemCheck = (CheckBox) v.findViewById(R.id.itemCheckBox);
				holder.scanDate = (TextView) v.findViewById(R.id.scanDate);
				holder.displayValue = (TextView) v.findViewById(R.id.displayValue);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			// A position past the list end returns the row without binding data.
			if (position >= data.size())
				return (v);

			item = (ScanHistoryItem) data.get(position);

			// Tapping the text builds a result handler for the stored result and replaces
			// main_view with a QrResultFragment; it stops if there is no host or no handler.
			holder.displayValue.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
						if(activity == null)
							return;
						ResultHandler resultHandler = ResultHandlerFactory.makeResultHandler (activity, item.getResult());
						if(resultHandler == null)
							return;
						QrResultFragment decoderResultActivity = new QrResultFragment();
						decoderResultActivity.setResultData(item.getResult(), resultHandler, false, null);
						FragmentTransaction fragmentTransaction = 
							getActivity().getSupportFragmentManager().beginTransaction();
						fragmentTransaction.replace(R.id.main_view, decoderResultActivity,"TAG_FRAGMENT");
						fragmentTransaction.commitAllowingStateLoss();
				}
			});
			
			// The checkbox writes its state back into the item, which deleteItem and
			// setHistoryAllFlag read.
			holder.itemCheck.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					item.setSelected(((CheckBox) v).isChecked());
				}
			});

			// Setting the state here does not fire the click listener, so recycled rows show the
			// item's own flag.
			holder.itemCheck.setChecked(item.isSelected());

			// WIFI entries show their contents with the password hidden, when the handler is a
			// WifiResultHandler.
			if (item.getType() != null && item.getType().equals("WIFI")) {
				ResultHandler resultHandler = ResultHandlerFactory.makeResultHandler (activity, item.getResult());
				if(resultHandler instanceof WifiResultHandler) {
					WifiResultHandler wifiResultHandler = (WifiResultHandler)resultHandler;
					holder.displayValue.setText(wifiResultHandler.getDisplayContentsHidePassword());
				}
			}
			else
				holder.displayValue.setText(item.getDisplay());
			
			holder.scanDate.setText(item.formatDate());
			return (v);
		}
	}

	class ViewHolder {
		CheckBox itemCheck;
		TextView scanDate;
		TextView displayValue;
		ImageView image;
	}


	/**
	 * Runs processHistoryData once on its own thread.
	 */
	class HistoryThread extends Thread {

		public void run() {
			super.run();
			processHistoryData();
		}
	}
}
