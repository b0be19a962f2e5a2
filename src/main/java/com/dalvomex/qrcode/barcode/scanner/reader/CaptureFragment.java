/*
 * Runs the camera scanner screen. On resume it checks the camera permission, then opens and
 * configures the camera on a worker thread once the preview surface exists. messageHandler brings
 * the outcome back to the main thread, where initPreview sizes the preview, sets up zoom and
 * creates a DecodeHandler that starts decoding. Decoded results come back through showResult,
 * which counts scans in shared preferences and swaps in a result fragment. onPause stops decoding
 * and closes the camera on another thread, and initCamera joins that thread before opening again,
 * so a close and the next open never overlap.
 */
package com.dalvomex.qrcode.barcode.scanner.reader;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import java.util.Collection;

import app.history.HistoryDatabase;
import app.history.ScannerHost;
import app.legacy.CameraManager;
import com.dalvomex.qrcode.barcode.scanner.reader.result.ResultHandler;
import com.dalvomex.qrcode.barcode.scanner.reader.result.ResultHandlerFactory;
import com.google.zxing.Result;

/**
 * Serves as the ScannerHost that DecodeHandler and DecodeThread call back into, and as the preview
 * surface's callback that triggers the camera open.
 */
public class CaptureFragment
extends Fragment
implements
	ScannerHost,
	// Callback of SurfaceView
	SurfaceHolder.Callback
{
	/**
	 * Decode handler associated with this activity.
	 */
	protected DecodeHandler decodeHandler = null;
	/**
	 * Viewfinder view which shows the scanner UI.
	 */
	protected ViewfinderView viewfinderView = null;
	/**
	 * Reference to the camera management class.
	 */
	protected CameraManager cameraManager = null;
	/**
	 * True if the surface of surface view has been created.
	 */
	protected boolean surfaceReady = false;
	/**
	 * A set of formats which should be used for decoding.
	 */
	protected Collection decodeFormats = null;
	/**
	 * A character set which the format should use.
	 */
	protected String characterSet = null;
	/**
	 * True if the camera is being initialized.
	 */
	protected boolean cameraInitializing;
	/**
	 * True if camera is currently in Preview...
	 */
	private boolean previewing = false;
	/**
	 * Scan history interface object...
	 */
	private HistoryDatabase historyManager;
	/**
	 * Seekbar for zooming the camera preview stream
	 */
	private SeekBar zoomSeekBar = null;
	/**
	 * Inflated Root View
	 */
	private View rootView = null;
	/**
	 * When true, the next onResume skips all camera and view setup and only clears the flag. It
	 * starts false in onCreate.
	 */
	private boolean restartPending;
	/**
	 * The worker thread that closes the camera driver in onPause.
	 */
	private Thread closeThread;
	/**
	 * Handler for the results of the camera initialization ;
	 * <br> Camera Initialized
	 * <br> Camera Initialize Error
	 */
	private Handler messageHandler = new Handler() {
		// MESSAGE_DECODER_CAMERA_OPEN_SUCCESS carries the surface holder after the camera was opened
		// and configured; MESSAGE_DECODER_CAMERA_OPEN_FAIL reports that this failed.
		public void handleMessage(Message message) {
			// Runs on the thread that created the fragment, so the view and dialog work below
			// happens there, not on the worker in initCamera.
			switch(message.what) {
				case QRParam.MESSAGE_DECODER_CAMERA_OPEN_SUCCESS : {
					LinearLayout waiting = (LinearLayout) rootView.findViewById(R.id.progressLayout);
					if (waiting != null) {
						waiting.setVisibility(LinearLayout.GONE);
					}
					// Paused while the camera was opening: release it; the next resume opens it
					// again.
					if (!isResumed()) {
						cameraInitializing = false;
						cameraManager.closeDriver();
						break;
					}
					// The holder comes from initCamera. If it is null, the preview view's own
					// holder is looked up instead.
					SurfaceHolder holder = (SurfaceHolder) message.obj;
					if (holder == null) {
						holder = ((SurfaceView) rootView.findViewById(R.id.preview_view)).getHolder();
					}
					initPreview(holder);
				}
				break;
				case QRParam.MESSAGE_DECODER_CAMERA_OPEN_FAIL : {
					LinearLayout waiting = (LinearLayout) rootView.findViewById(R.id.progressLayout);
					if (waiting != null) {
						waiting.setVisibility(LinearLayout.GONE);
					}
					cameraInitializing = false;
					// With no attached FragmentActivity there is nothing to show a dialog on, so
					// the failure is only recorded by clearing cameraInitializing.
					Context context = activity;
					if (context == null) {
						return;
					}
					String message_text = context.getString(R.string.msg_nocamera);
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setMessage(message_text);
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					// The dialog cannot be cancelled, so leaving it means pressing Close, which
					// finishes the activity.
					builder.setCancelable(false);
					builder.setPositiveButton(
						activity.getString(R.string.btn_close), 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (activity == null) {
									return;
								}
								if (activity.isFinishing()) {
									return;
								}
								activity.finish();
							}
						}
					);
					// No dialog is shown for an activity that is already finishing.
					if (!activity.isFinishing()) {
						builder.show();
					}
				}
				break;
				default : {
				}
				break;
			}
		}
	};
	/**
	 * Fragment Activity
	 */
	protected FragmentActivity activity;
	/**
	 * Only read and written back along with the other preferences; nothing else in this class uses
	 * it.
	 */
	private long bannerRemoveTimestamp;
	/**
	 * Scan count
	 */
	private int scanCount;
	/**
	 * App count
	 */
	private int appCount;
	/**
	 * Rate flag
	 */
	private boolean rateFlag;
	/**
	 * Rate dialog flag
	 */
	private boolean showFlag;
	/**
	 * Tutorial flag
	 */
	private boolean showTutorial;
	/**
	 * Zoom change listener for seekbar
	 */
	private SeekBar.OnSeekBarChangeListener zoomListener = new SeekBar.OnSeekBarChangeListener() {
		@SuppressWarnings("deprecation")
		public void onProgressChanged(final SeekBar s, final int progress, boolean fromUser) {
			if (cameraManager != null && cameraManager.getCamera() != null) {
				final android.hardware.Camera camera = cameraManager.getCamera();
				// The camera zoom is progress plus zoomOffset, and it must not pass maxZoom. For
				// example, with maxZoom 30 and zoomOffset 3, the bar runs 0 to 27, and 27 maps to
				// zoom 30.
				if (progress >= 0 && (zoomOffset + progress) <= maxZoom) {
					// Parameters are applied on a worker thread, and currentZoom changes only when
					// this succeeds. The workers take turns and each applies the bar's latest
					// position, so the last one leaves the zoom where the bar is.
					new Thread(new Runnable() {
						public void run() {
							try {
								synchronized (camera) {
									int latest = s.getProgress();
									android.hardware.Camera.Parameters parameters = camera.getParameters();
									parameters.setZoom(latest + zoomOffset);
									camera.setParameters(parameters);
									currentZoom = latest;
								}
							}
							catch (Exception ex) {
							}
						}
					}).start();
				}
			}
		}
		@Override
		public void onStartTrackingTouch(android.widget.SeekBar arg0) {
		}
		@Override
		public void onStopTrackingTouch(android.widget.SeekBar arg0) {
		}
	};
	/**
	 * maxZoom is read from the camera parameters in initPreview. zoomOffset is the lowest zoom the
	 * bar can reach and is set once to a tenth of maxZoom. currentZoom is the bar position last
	 * applied, so the camera zoom equals currentZoom plus zoomOffset.
	 */
	private int maxZoom;
	private int currentZoom;
	private int zoomOffset;
	/**
	 * Resumed, paused and destroyed in step with this fragment.
	 */
	private LifecycleHelper lifecycleHelper;

    /**
     * Works out the preview view's size from the camera preview size (width, height) and the
     * target surface size, keeping the camera's shape. It then applies that size to the view and
     * passes it to the camera manager. The target arrives in the same orientation as the camera
     * size (see initPreview).
     */
    private void setPreviewSize(int width, int height, int targetx, int targety) {
		SurfaceView preview = (SurfaceView) rootView.findViewById(R.id.preview_view);
		if (preview == null) {
			return;
		}
		int actualx = 0;
		int actualy = 0;
		// If one side equals the target and the other is no larger, the view takes the target size
		// exactly.
		if ((width == targetx && height == targety)
				|| (width == targetx && height < targety)
				|| (width < targetx && height == targety)) {
			actualx = targetx;
			actualy = targety;
		}
		else if (targetx == targety) {
			// For a square target, both sides take the camera's longer side. For example, 640x480
			// becomes 640x640.
			actualx = width;
			actualy = height;
			if (width > height) {
				actualy = actualx;
			}
			else if (height > width) {
				actualx = actualy;
			}
		}
		else if ((width == targetx && height < targety)
				|| (width < targetx && height == targety)) {
			actualx = targetx;
			actualy = targety;
		}
		else if (width == targetx && height > targety) {
			// The target ratio is rounded to two decimals first. For example, camera 1280x960 and
			// target 1280x720 give 720/1280 = 0.5625, rounded to 0.56, so the width becomes 960 /
			// 0.56 = 1714 and the height stays 960.
			int dx = (int) Math.round(((double) targety) / targetx * 100);
			double deltax = ((double) dx) / ((double) 100);
			actualx = (int) (height / deltax);
			actualy = height;
		}
		else if (width > targetx && height == targety) {
			int dy = (int) Math.round(((double) targety) / targetx * 100);
			double deltay = ((double) dy) / ((double) 100);
			actualy = (int) (width * deltay);
			actualx = width;
		}
		else if (width > height) {
			// The unrounded target ratio is compared with the camera ratio, but the size is scaled
			// by the rounded one. For example, camera 1280x720 and target 1080x1920 give ratio
			// 0.5625 < 1.78, so the width stays 1280 and the height becomes 1280 / 0.56 = 2285.
			double ratio = ((double) targetx) / targety;
			double deltax = (double) (int) Math.round(ratio * 100);
			deltax = deltax / 100;
			double deltay = (double) width / (double) height;
			if (ratio >= deltay) {
				actualy = height;
				actualx = (int) (actualy * deltax);
			}
			else {
				actualx = width;
				actualy = (int) (actualx / deltax);
			}
		}
		else {
			// Same as the branch above, with the camera in portrait, so height and width swap
			// roles and the ratio is target height over target width.
			double ratio = ((double) targety) / targetx;
			double deltax = (double) (int) Math.round(ratio * 100);
			deltax = deltax / 100;
			double deltay = (double) height / (double) width;
			if (ratio >= deltay) {
				actualx = width;
				actualy = (int) (actualx * deltax);
			}
			else {
				actualy = height;
				actualx = (int) (actualy / deltax);
			}
		}
		// The cast requires the preview's parent to be a FrameLayout.
		FrameLayout.LayoutParams relativeParams = (FrameLayout.LayoutParams) preview.getLayoutParams();
		relativeParams.height = actualy;
		relativeParams.width  = actualx;
		preview.setLayoutParams(relativeParams);
		cameraManager.setManualResolution(actualx, actualy);
	}

	// Lifecycle methods

	@Override
	public void onResume() {
		super.onResume();
		// Without the camera permission, this fragment is replaced in main_view by
		// PermissionFragment, and no camera work starts.
		if (activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			PermissionFragment fragment = new PermissionFragment();
			FragmentTransaction fragmentTransaction = activity
					.getSupportFragmentManager()
					.beginTransaction();
			fragmentTransaction.replace(R.id.main_view, fragment, "TAG_FRAGMENT");
			fragmentTransaction.commit();
			return;
		}

		lifecycleHelper.resume();

		previewing = false;
		if (!restartPending) {
			// Camera Management
			if (historyManager == null) {
				// The history database and camera manager are created once and kept across pause
				// and resume.
				historyManager = new HistoryDatabase(activity);
			}
			if (cameraManager == null) {
				cameraManager = new CameraManager(activity.getApplication());
			}
			SurfaceView preview = (SurfaceView) rootView.findViewById(R.id.preview_view);
			preview.setVisibility(SurfaceView.VISIBLE);
			SurfaceHolder surfaceHolder = preview.getHolder();
			if (surfaceReady) {
				// The activity was paused but not stopped, so the surface still exists.
				// Therefore surfaceCreated() won't be called, so init the camera here.
				initCamera(surfaceHolder);
			} 
			else {
				// Install the callback and wait for surfaceCreated() to init the camera.
				surfaceHolder.addCallback(this);
				surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			}

			// The viewfinder is looked up once and given the camera manager it draws against.
			if (viewfinderView == null) {
				viewfinderView = (ViewfinderView) rootView.findViewById(R.id.viewfinder_view);
				viewfinderView.setCameraManager(cameraManager);
			}

			if (zoomSeekBar == null) {
				zoomSeekBar = (SeekBar) rootView.findViewById(R.id.zoomBar);
			}
			if (zoomSeekBar != null) {
				zoomSeekBar.setOnSeekBarChangeListener(zoomListener);
			}
			showViewfinder();

			// Preferences must be loaded before rateFlag and showFlag are read below.
			loadPreferences();

			// showFlag is set by the first counted scan in showResult and cleared here before the
			// dialog shows. So the rate prompt appears on the resume after that scan and not
			// again, and never once rateFlag is set.
			if (!rateFlag && showFlag) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage( this.getString(R.string.r_desc) );
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setCancelable(false);
				// "Never" and "now" both set rateFlag and save it, which stops scan counting and
				// the prompt. "Later" only dismisses.
				builder.setPositiveButton(
						this.getString(R.string.rate_never), 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								rateFlag = true;
								savePreferences();
								dialog.dismiss();
							}
						}
						);
				builder.setNegativeButton(
						this.getString(R.string.rate_later), 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();    
							}
						}
						);
				builder.setNeutralButton(
						this.getString(R.string.rate_now), 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								rateFlag = true;
								savePreferences();
								dialog.dismiss();
								Context context = activity;
								if (context == null) {
									return;
								}
								String appPackageName = context.getPackageName();
								Uri uri = Uri.parse("market://details?id=" + appPackageName);
								Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
								// Opens the store app through the market scheme first, and falls
								// back to the store's web page when no app can handle that scheme.
								try {
									activity.startActivity(goToMarket);
								} 
								catch (android.content.ActivityNotFoundException anfe) {
									activity.startActivity(
											new Intent(
												Intent.ACTION_VIEW,
												Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)
												)
											);
								}
							}
						}
						);
		        // Cleared and saved before showing, so a later resume does not show the prompt
		        // again.
		        showFlag = false;
		        savePreferences();
				builder.show();
			}
		} 
		else {
			// The pending restart is consumed, so the resume after this one sets up normally.
			restartPending = false;
		}
	}

	@Override
    public void onPause() {
		super.onPause();
		// The decode handler quits first, which stops the preview and the decode thread. The
		// camera driver is then closed on a worker thread, which the next open waits for.
		lifecycleHelper.pause();
		if(decodeHandler != null) {
			decodeHandler.quitSynchronously();
			// Cleared so that initPreview creates a fresh handler, with a new decode thread, after
			// the next camera open.
			decodeHandler = null;
		}
		if (cameraManager != null) {
			// Kept in closeThread so that initCamera can wait for this close before opening the
			// camera again.
			closeThread = new Thread(new Runnable() {
				public void run() {
					try {
						cameraManager.closeDriver();
					}
					catch (Exception ex) {
					}
				}
			});
			closeThread.start();
		}
	}

	protected void initCamera(final SurfaceHolder holder) {
		// A second call while an open is still running is ignored. The flag is cleared in
		// initPreview, in the paused branch of messageHandler, or when the open fails.
		if (cameraInitializing) {
			return;
		}
		cameraInitializing = true;
		// Captured now, so the worker waits for the close that was pending at this call.
		final Thread pendingClose = closeThread;
		new Thread(new Runnable() {
			public void run() {
				try {
					// A close started by onPause finishes first, so it cannot release this camera.
					if (pendingClose != null) {
						pendingClose.join();
					}
					// Opening and configuring run off the main thread. Any exception is reported
					// as MESSAGE_DECODER_CAMERA_OPEN_FAIL.
					cameraManager.openDriver(holder);
					cameraManager.configure(holder);
					android.os.Message.obtain(messageHandler, QRParam.MESSAGE_DECODER_CAMERA_OPEN_SUCCESS, holder).sendToTarget();
				} 
				catch (Exception ex) {
					Log.v("DalvoMex", "DecoderActivity initCamera exception:" + ex.getMessage());
					android.os.Message.obtain(messageHandler, QRParam.MESSAGE_DECODER_CAMERA_OPEN_FAIL, null).sendToTarget();
				}
			}
		}).start();
    }

	protected void initPreview(SurfaceHolder holder) {
		try {
			cameraInitializing = false;
			// An existing handler is reused. Building a new one starts its decode thread and the
			// preview.
			if (decodeHandler == null) {
				decodeHandler = new DecodeHandler(this, decodeFormats, characterSet, cameraManager);
			}
			
			if (cameraManager != null && cameraManager.getConfigManager() != null
					&& cameraManager.getConfigManager().getPreviewSize() != null
					&& cameraManager.getConfigManager().getSurfaceSize() != null) {
				Point camres = cameraManager.getConfigManager().getPreviewSize();
				Point scrres = cameraManager.getConfigManager().getSurfaceSize();

				int camw = camres.x;
				int camh = camres.y;
				int scrw = scrres.x;
				int scrh = scrres.y;

				// Screen sides are passed in the camera's orientation: landscape camera sizes
				// (camw >= camh) get width then height, and portrait ones get them swapped.
				if (camw >= camh) {
					setPreviewSize(camw, camh, scrw, scrh);
				}
				else {
					setPreviewSize(camw, camh, scrh, scrw);
				}
			}
			// Asks the host activity to hide its flash button when the camera manager reports the
			// torch as not enabled.
			if (cameraManager != null && !cameraManager.isTorchEnabled()) {
				if (activity instanceof MainFragmentActivity) {
					((MainFragmentActivity)activity).hideFlashButton();
				}
			}
            if (zoomSeekBar == null) {
				zoomSeekBar = (SeekBar) rootView.findViewById(R.id.zoomBar);
			}
			if (cameraManager != null && cameraManager.getCamera() != null) {
				try {
					final android.hardware.Camera camera = cameraManager.getCamera();
					final android.hardware.Camera.Parameters parameters = camera.getParameters();
					if (parameters != null && parameters.isZoomSupported()) {
						maxZoom = parameters.getMaxZoom();
						// The offset is set once per fragment, since onCreate is the only place
						// that resets it. Integer division gives 0 for maxZoom below 10, which
						// then leaves the bar's full range.
						if (zoomOffset == 0) {
							zoomOffset = (maxZoom / 10);
						}
						if (zoomSeekBar != null) {
							zoomSeekBar.setMax(maxZoom - zoomOffset);
						}
						// Changing the bar's position fires zoomListener, which applies the zoom.
						// If the position already matches, no change event fires, so the saved
						// zoom is applied directly on a worker thread.
						if (zoomSeekBar != null && currentZoom != zoomSeekBar.getProgress()) {
							zoomSeekBar.setProgress(currentZoom);
						}
						else {
						new Thread(new Runnable() {
							public void run() {
								try {
									parameters.setZoom(currentZoom + zoomOffset);
									camera.setParameters(parameters);
								}
								catch (Exception ex) {
								}
							}
						}).start();
						}
					}
					else {
						zoomSeekBar.setEnabled(false);
					}
				}
				catch (Exception zoomex) {
					if (zoomSeekBar != null) {
						zoomSeekBar.setEnabled(false);
					}
				}
			}
			else {
				if (zoomSeekBar != null) {
					zoomSeekBar.setEnabled(false);
				}
			}
		}
        catch (Exception ex) {
        	ex.printStackTrace();
        	String message = activity.getString(R.string.msg_nocamera);
        	if (cameraManager.getCamera() == null) {
        		message = activity.getString(R.string.msg_nocamera);
        	}
			message += "\nException : " + ex.getMessage();
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(message);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setCancelable(false);
			builder.setPositiveButton(
				activity.getString(R.string.btn_close),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (activity.isFinishing()) {
							return;
						}
						activity.finish();
					}
				}
			);
			if (!activity.isFinishing()) {
				builder.show();
			}
        }
	}

	public void loadPreferences() {
        Context context = activity;
        if (context == null) {
            return;
        }
        // Reads the private "APPDATA" preferences, with 0 or false for any key not yet stored.
        SharedPreferences settings = context.getSharedPreferences("APPDATA", Context.MODE_PRIVATE);
        // App Data Load
        scanCount                  = settings.getInt("COUNT", 0);
        appCount                   = settings.getInt("APPCOUNT", 0);
        rateFlag                   = settings.getBoolean("RATEFLAG", false);
        showFlag 				   = settings.getBoolean("SHOWFLAG", false);
        showTutorial               = settings.getBoolean("SHOWTUTOR", false);
        bannerRemoveTimestamp      = settings.getLong("REMOVEBANNERTIMESTAMPSTOP", 0);
	}

	public void savePreferences() {
        Context context = activity;
        if (context == null) {
            return;
        }
		SharedPreferences settings = context.getSharedPreferences("APPDATA", Context.MODE_PRIVATE);
        // App Data Save
        settings
		    .edit()
		    .putInt("COUNT", scanCount)
            .putInt("APPCOUNT", appCount)
            .putBoolean("RATEFLAG", rateFlag)
            .putBoolean("SHOWFLAG", showFlag)
            .putBoolean("SHOWTUTOR", showTutorial)
            .putLong("REMOVEBANNERTIMESTAMPSTOP", bannerRemoveTimestamp)
		    .commit();
	}



	protected void showViewfinder() {
		// Marks the preview as active and shows the scanner overlay.
		previewing = true;
        viewfinderView.setVisibility(ViewfinderView.VISIBLE);
	}

	//Interface methods from ScannerHost...

	@Override
    public CameraManager getCameraManager() {
		return cameraManager;
	}

	@Override
	public ViewfinderView getViewfinder() {
		return viewfinderView;
	}

	@Override
	public void showResult(Result rawResult, Bitmap barcode) {

		// If there is no activity or no handler for this result, restart_preview resumes scanning
		// instead of leaving the decoder idle.
		if (activity == null) {
			android.os.Message.obtain(decodeHandler, R.id.restart_preview).sendToTarget();
			return;
		}

		ResultHandler result = ResultHandlerFactory.makeResultHandler(activity, rawResult);
		if (result == null) {
			android.os.Message.obtain(decodeHandler, R.id.restart_preview).sendToTarget();
			return;
		}

		loadPreferences();

		// Scans are counted only until the user chooses to rate or never to rate. The first
		// counted scan arms the prompt that onResume shows.
		if (!rateFlag) {
			scanCount++;
			if (scanCount == 1) {
				showFlag = true;
			}
			this.savePreferences();
		}

        // The result screen replaces this fragment in main_view. Removing it pauses it, which
        // stops decoding and closes the camera.
        QrResultFragment fragment = new QrResultFragment();
        fragment.setResultData(rawResult, result, true, barcode);

		FragmentTransaction trans = activity.getSupportFragmentManager().beginTransaction();
		trans.replace(R.id.main_view, fragment, "TAG_FRAGMENT");
		trans.commit();
	}

	@Override
	public android.os.Handler getHandler() {
		return decodeHandler;
	}




	// Interface from Fragment

	@Override
	public void onAttach(android.content.Context context) {
		super.onAttach(context);
		// The activity comes from the context, or from getActivity() when the context is not a
		// FragmentActivity.
		if (context instanceof FragmentActivity) {
			activity = (FragmentActivity) context;
		}
        if (this.activity == null) {
            if (getActivity() instanceof FragmentActivity) {
				activity = getActivity();
			}
        }
		// Tells the main activity to show its banner and reset its select-all state while the
		// scanner is attached.
		if (activity instanceof MainFragmentActivity) {
			((MainFragmentActivity)activity).setBannerVisible(true);
			((MainFragmentActivity)activity).resetSelectAll();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
        // The camera is opened only on the first creation. surfaceDestroyed clears the flag, so
        // the next new surface opens it again.
        if (!surfaceReady) {
            surfaceReady = true;
            initCamera(holder);
        }
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
	}


	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on while this fragment's activity is shown.
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		decodeHandler = null;
		cameraInitializing = false;
		surfaceReady = false;
		previewing = false;
		restartPending = false;
		// Zoom is reset only here, so the chosen zoom survives pause and resume.
		currentZoom = 0;
		zoomOffset = 0;
		// onAttach has already run, so activity is set here.
		lifecycleHelper = new LifecycleHelper(activity);
    }

	@Override
	public android.view.View onCreateView(android.view.LayoutInflater inflater,
			android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        // rootView is used for every view lookup in this class, so those lookups require
        // onCreateView to have run.
        rootView = inflater.inflate(R.layout.decoder, container, false);
		return rootView;
	}

	@Override
	public void onDestroy() {
		// Destroys the helper before the fragment itself finishes destroying.
		lifecycleHelper.destroy();
		super.onDestroy();
	}
}
