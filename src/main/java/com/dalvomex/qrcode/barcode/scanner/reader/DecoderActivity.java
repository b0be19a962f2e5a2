/*
 * Runs a camera barcode scanner as a fragment. onResume checks the camera permission, creates the
 * camera manager and either starts the camera at once or waits for surfaceCreated. initCamera then
 * opens and configures the driver on a background thread and posts success or failure to
 * uiHandler, whose main-thread code calls initPreview to build the DecodeHandler, size the preview
 * surface and set up the zoom bar. Decoded results come back through handleDecode, which replaces
 * this fragment with a result fragment; cameraInitialFlag, hasSurface and handler are the state
 * these steps share. Scan counts and rating flags are kept in shared preferences through
 * saveAppData and restoreAppData.
 */
package com.dalvomex.qrcode.barcode.scanner.reader;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.history.HistoryDatabase;
import app.history.ScannerHost;
import app.legacy.CameraManager;
import com.dalvomex.qrcode.barcode.scanner.reader.result.ResultHandler;
import com.dalvomex.qrcode.barcode.scanner.reader.result.ResultHandlerFactory;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.result.ParsedResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;

/**
 * This activity opens the camera and does the actual scanning on a background
 * thread. It draws a viewfinder to help the user place the barcode correctly,
 * shows feedback as the image processing is happening, and then switches to
 * the result screen when a scan is successful.
 */
public class DecoderActivity extends Fragment implements IDecoderActivity, ScannerHost,
        SurfaceHolder.Callback {

    private static final String TAG = DecoderActivity.class.getSimpleName();

    /**
     * Set in onAttach; most callbacks below return early or skip dialogs when it is still null.
     */
    protected FragmentActivity activity;
    /**
     * Root of the inflated layout; the preview surface, progress layout and zoom bar are all
     * looked up from it.
     */
    private View xView;
    /**
     * Non-null only from initPreview until onPause; restart_preview messages and getHandler both
     * go to this instance.
     */
    protected DecodeHandler handler = null;
    protected ViewfinderView viewfinderView = null;
    protected CameraManager cameraManager = null;
    /**
     * True between surfaceCreated and surfaceDestroyed; onResume uses it to choose between
     * starting the camera at once and waiting for the surface callback.
     */
    protected boolean hasSurface = false;
    /**
     * Passed unchanged, together with characterSet, to the DecodeHandler constructor in
     * initPreview.
     */
    protected Collection<BarcodeFormat> decodeFormats = null;
    protected String characterSet = null;

    private HistoryDatabase historyManager;
    /**
     * Set true by showScanner and false by onResume, showResults and showShareAppDialog.
     */
    private boolean inScanMode = false;
    /**
     * True while a camera open is in flight, so a second initCamera call returns without starting
     * another thread.
     */
    private boolean cameraInitialFlag;
    private SeekBar zoomBar = null;
    /**
     * The zoom range is zoomMinValue..zoomMaxValue and bar progress is an offset from
     * zoomMinValue, which initPreview always sets to 0.
     */
    private int zoomMinValue;
    private int zoomMaxValue;
    /**
     * Last zoom level applied by the seek bar; it survives onPause so initPreview can restore it
     * on the next resume.
     */
    private int zoomCurrValue;
    private ParsedResult pResult;
    private String qrCodeType;

    /**
     * Mirrors of the shared preference entries COUNT, APPCOUNT, RATEFLAG and SHOWFLAG;
     * restoreAppData reloads them before they are read.
     */
    private int scanCount;
    private int appCount;
    private boolean rateFlag;
    private boolean showFlag;

    /**
     * Paused, resumed and destroyed in step with this fragment's own lifecycle callbacks.
     */
    private LifecycleHelper autoTerminationTimer;

    // MESSAGE_DECODER_CAMERA_OPEN_SUCCESS: camera opened in background, finish init on main thread
    // MESSAGE_DECODER_CAMERA_OPEN_FAIL: camera could not be opened
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {

            // Only the two camera-open codes are handled; any other message code falls through and
            // is ignored.
            switch (message.what) {
                case QRParam.MESSAGE_DECODER_CAMERA_OPEN_SUCCESS:

                    // The progress layout is hidden on both outcomes, so the loading indicator
                    // never stays up once the open attempt ends.
                    LinearLayout ProgressLayout = (LinearLayout) xView.findViewById(R.id.progressLayout);

                    if (ProgressLayout != null) {
                        ProgressLayout.setVisibility(View.GONE);
                    }

                    // Paused while the camera was opening: release it; the next resume opens it
                    // again.
                    if (!isResumed()) {
                        cameraInitialFlag = false;
                        cameraManager.closeDriver();
                        break;
                    }

                    // The holder passed to initCamera travels in message.obj; if it is null the
                    // preview view's current holder is used instead.
                    SurfaceHolder sHolder = (SurfaceHolder) message.obj;

                    if (sHolder == null) {
                        sHolder = ((SurfaceView) xView.findViewById(R.id.preview_view)).getHolder();
                    }

                    // The rest of the setup, including creating the decode handler and touching
                    // views, happens here on the UI side.
                    initPreview(sHolder);
                    break;
                case QRParam.MESSAGE_DECODER_CAMERA_OPEN_FAIL:

                    LinearLayout CameraErrLayout = (LinearLayout) xView.findViewById(R.id.progressLayout);

                    if (CameraErrLayout != null) {
                        CameraErrLayout.setVisibility(View.GONE);
                    }

                    cameraInitialFlag = false; //allow try again

                    // With no host activity no dialog can be built, so the failure only resets the
                    // flag.
                    if (activity == null) return;

                    String AlertMsg = activity.getString(R.string.msg_nocamera);

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                    alertDialog.setMessage(AlertMsg);
                    alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                    // Not cancelable, so the only way out is the Close button, which finishes the
                    // host activity.
                    alertDialog.setCancelable(false);
                    alertDialog.setPositiveButton(activity.getString(R.string.btn_close),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    if (activity == null) return;
                                    if (activity.isFinishing()) return;

                                    activity.finish();
                                }
                            });

                    // Showing a dialog on a finishing activity is skipped, leaving the user with
                    // the hidden progress layout only.
                    if (!activity.isFinishing()) {
                        alertDialog.show();
                    }

                    break;
            }

        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The attach context is used when it is a FragmentActivity; otherwise getActivity() is the
        // fallback.
        if (context instanceof FragmentActivity) {
            this.activity = (FragmentActivity) context;
        }

        if (this.activity == null && this.getActivity() instanceof FragmentActivity) {
            this.activity = this.getActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display on while the scanner is shown so the preview does not stop on screen
        // timeout.
        activity.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Resets the camera state so a fresh instance starts with no decode handler, no open in
        // flight and no known surface.
        handler = null;
        cameraInitialFlag = false;
        hasSurface = false;
        inScanMode = false;
        zoomCurrValue = 0;
        zoomMinValue = 0;

        // Monitor the application live time
        autoTerminationTimer = new LifecycleHelper(this.activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        xView = inflater.inflate(R.layout.decoder, container, false);

        return xView;
    }

    @Override
    public void onDestroy() {

        //Stop Auto Termination Timer
        autoTerminationTimer.destroy();

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runtime permission checks apply from API 23; on older releases the camera permission is
        // granted at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int cameraPermission = activity.checkSelfPermission(Manifest.permission.CAMERA);

            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                // Replaces this fragment with PermissionFragment and returns before the timer
                // resumes or any camera work starts, so the camera is never opened without the
                // permission.
                Fragment fragment = new PermissionFragment();

                FragmentManager fragmentManager = activity.getSupportFragmentManager();

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.main_view, fragment, "TAG_FRAGMENT");
                transaction.commit();
                return;
            }

        }

        // Resume Auto Termination Timer
        autoTerminationTimer.resume();

        // Scan mode is cleared here and set again by showScanner further down.
        inScanMode = false;

        // Both managers are created once and kept across pause and resume.
        if (historyManager == null) {
            historyManager = new HistoryDatabase(activity);
        }

        if (cameraManager == null) {
            cameraManager = new CameraManager(activity);
        }

        SurfaceHolder surfaceHolder = ((SurfaceView) xView.findViewById(R.id.preview_view)).getHolder();

        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still
            // exists. Therefore surfaceCreated() won't be called, so init the
            // camera here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the
            // camera.
            surfaceHolder.addCallback(this);
        }

        // The viewfinder is looked up and wired to the camera manager only once.
        if (viewfinderView == null) {
            viewfinderView = (ViewfinderView) xView.findViewById(R.id.viewfinder_view);
            viewfinderView.setCameraManager(cameraManager);
        }

        showScanner();

        // The zoom listener is attached on every resume; the bar itself is looked up only once.
        if (zoomBar == null) {
            zoomBar = (SeekBar) xView.findViewById(R.id.zoomBar);
        }


        if (zoomBar != null) {
            zoomBar.setOnSeekBarChangeListener(zoomBarOnSeekBarChangeListener);
        }

        // Loads the stored flags so the check below sees what handleDecode saved.
        restoreAppData();

        // The dialog appears only when the app is not yet rated and a decode has set showFlag.
        // Example: the first successful decode stores scanCount 1 and showFlag true; the next
        // resume shows the dialog and clears showFlag, and later decodes push scanCount to 2 and
        // up, so it is not requested again.
        if (!rateFlag && showFlag) {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            alertDialog.setMessage(activity.getString(R.string.r_desc));
            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
            alertDialog.setCancelable(false);
            // The negative button only closes the dialog; showFlag is already cleared below, so
            // the dialog does not return.
            alertDialog.setNegativeButton(activity.getString(R.string.r_btn2),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();

                            return;
                        }
                    });

            alertDialog.setNeutralButton(activity.getString(R.string.r_btn3),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // Marks the app as rated, which stops handleDecode from counting
                            // scans, and stores it at once.
                            rateFlag = true;
                            saveAppData();

                            // Opens the store entry for this package; if no app handles that URI,
                            // the web page for the same package is opened instead.
                            Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());

                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                            try {
                                activity.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                            }

                        }
                    });

            alertDialog.show();

            // Cleared and stored right after showing, whichever button is pressed later.
            showFlag = false;

            saveAppData();

        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // Stop Auto Termination Timer
        autoTerminationTimer.pause();

        // The decode handler is dropped so initPreview builds a new one on the next resume. The
        // camera is released only after the handler has stopped.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }

        if (cameraManager != null) {
            cameraManager.closeDriver();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against a repeated surfaceCreated starting a second camera open.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Cleared so the next onResume registers the callback instead of using a surface that no
        // longer exists.
        hasSurface = false;
    }


    @Override
    public ViewfinderView getViewfinder() {
        return viewfinderView;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    public Handler getUIHandler() {
        return uiHandler;
    }

    @Override
    public CameraManager getCameraManager() {
        return cameraManager;
    }

    /**
     * Surface sizing is done in initPreview after the camera reports its preview size, so changes
     * here need no handling.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    /**
     * A valid barcode has been found, so give an indication of success and show
     * the results.
     */
    @Override
    public void showResult(Result rawResult, Bitmap barcode) {
        // Results shown through the host interface take the same path as camera decodes.
        handleDecode(rawResult, barcode);
    }

    @Override
    public void handleDecode(Result rawResult, Bitmap barcode) {

        // Without a host activity no result screen can be shown, so the decode handler is asked to
        // restart the preview.
        if (activity == null) {
            Message message = Message.obtain(handler,
                    R.id.restart_preview);
            message.sendToTarget();
            return;
        }

        // The factory picks a handler for the decoded content; null means the result cannot be
        // shown and scanning resumes instead.
        ResultHandler resultHandler = ResultHandlerFactory.makeResultHandler(
                activity, rawResult);

        if (resultHandler == null) {
            //restart preview
            Message message = Message.obtain(handler,
                    R.id.restart_preview);
            message.sendToTarget();
            return;
        }

        // Reload the stored counters before updating them
        restoreAppData();

        // Scans are counted only until the user has chosen to rate the app.
        if (!rateFlag) {
            // The rating dialog is requested after the first successful decode
            scanCount++;

            if (scanCount == 1) {
                showFlag = true;
                saveAppData();
            }

        }

        // The result fragment replaces this one in main_view; the true argument and the captured
        // bitmap go with the result.
        QrResultFragment fragment = new QrResultFragment();
        fragment.setResultData(rawResult, resultHandler, true, barcode);

        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.main_view, fragment, "TAG_FRAGMENT");
        // commitAllowingStateLoss lets the swap proceed even after the host has saved its state,
        // at the cost of the change not being restored if the host is recreated.
        transaction.commitAllowingStateLoss();
    }

    /**
     * A barcode has been decoded from an image, show the results without a
     * captured bitmap.
     */
    public void handleDecodeImage(Result rawResult) {

        // Same flow as handleDecode, but with no captured bitmap and no scan counting.
        if (activity == null) {
            Message message = Message.obtain(handler,
                    R.id.restart_preview);
            message.sendToTarget();
            return;
        }

        ResultHandler resultHandler = ResultHandlerFactory.makeResultHandler(
                activity, rawResult);

        if (resultHandler == null) {
            //restart preview
            Message message = Message.obtain(handler,
                    R.id.restart_preview);
            message.sendToTarget();
            return;
        }

        QrResultFragment fragment = new QrResultFragment();
        // A null bitmap is passed since the result came from an image, not from a camera frame.
        fragment.setResultData(rawResult, resultHandler, true, null);

        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.main_view, fragment, "TAG_FRAGMENT");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Superimpose a line for 1D or dots for 2D to highlight the key-points in
     * the barcode.
     *
     * @param barcode   A bitmap of the captured image.
     * @param rawResult The result of decoding the barcode.
     */
    protected void drawResultPoints(Bitmap barcode, Result rawResult) {
        // Draws only when the result has points; otherwise the bitmap is left untouched.
        ResultPoint[] points = rawResult.getResultPoints();
        if (points != null && points.length > 0) {
            Canvas canvas = new Canvas(barcode);
            Paint paint = new Paint();
            paint.setColor(getResources().getColor(R.color.result_image_border));
            paint.setStrokeWidth(3.0f);
            paint.setStyle(Style.STROKE);
            // The border is inset 2 pixels on each side so the 3-pixel stroke stays inside the
            // bitmap.
            Rect border = new Rect(2, 2, barcode.getWidth() - 2, barcode
                    .getHeight() - 2);
            canvas.drawRect(border, paint);

            paint.setColor(getResources().getColor(R.color.result_points));
            // Two points are drawn as one line; four points of a UPC-A or EAN-13 result as two
            // lines; any other set as 10-pixel dots, skipping null points.
            if (points.length == 2) {
                paint.setStrokeWidth(4.0f);
                drawLine(canvas, paint, points[0], points[1]);
            } else if (points.length == 4
                    && (rawResult.getBarcodeFormat() == BarcodeFormat.UPC_A || rawResult
                    .getBarcodeFormat() == BarcodeFormat.EAN_13)) {
                // Hacky special case -- draw two lines, for the barcode and
                // metadata
                drawLine(canvas, paint, points[0], points[1]);
                drawLine(canvas, paint, points[2], points[3]);
            } else {
                paint.setStrokeWidth(10.0f);
                for (ResultPoint point : points) {
                    if (point != null)
                        canvas.drawPoint(point.getX(), point.getY(), paint);
                }
            }
        }
    }

    /**
     * Shows the given bitmap and text in a dialog with Share and Close buttons, and stops scanning
     * while it is open.
     */
    public void showShareAppDialog(String AppDesc, Bitmap barcode) {

        if (activity == null) return;


        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.appimage);

        dialog.setTitle(activity.getString(R.string.menu_appshare));

        //set up image view
        ImageView imageView = (ImageView) dialog.findViewById(R.id.imageQRcode);
        TextView textView = (TextView) dialog.findViewById(R.id.appName);
        // The bitmap shown here is also the one compressed to a PNG when Share is pressed.
        imageView.setImageBitmap(barcode);
        textView.setText(AppDesc);

        Button dialogShareButton = (Button) dialog.findViewById(R.id.shareBtn);
        Button dialogCloseButton = (Button) dialog.findViewById(R.id.closeBtn);

        dialogShareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // save image into external cache directory
                String sharePath = activity.getExternalCacheDir().getAbsolutePath() + "/appqrcode.png";

                // delete previous same name png
                File shareFile = new File(sharePath);
                // The earlier file of the same name is removed first; the result of delete is not
                // checked, and a missing file is fine.
                shareFile.delete();

                // Any failure while writing the PNG logs the error and returns before the share
                // intent is built, leaving the dialog open.
                FileOutputStream os = null;
                try {
                    os = new FileOutputStream(sharePath);
                    barcode.compress(Bitmap.CompressFormat.PNG, 100, os);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                } finally {
                    try {
                        if (os != null)
                            os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // The intent carries the text as subject and body and the PNG file as its stream,
                // typed image/png.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND,
                        Uri.parse("mailto:"));
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
                        "App Share : " + AppDesc);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, AppDesc);
                Uri bmpUri = Uri.parse("file://" + sharePath);
                sharingIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);

                sharingIntent.setType("image/png");

                Intent intent = Intent.createChooser(sharingIntent, "Application chooser");
                activity.startActivity(intent);

                // Sharing closes the dialog and shows the viewfinder again, but unlike Close it
                // does not call onResume.
                dialog.dismiss();

                viewfinderView.setVisibility(View.VISIBLE);

            }
        });

        dialogCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Close undoes the teardown done when the dialog opened: it shows the viewfinder
                // and calls onResume to start the camera again.
                dialog.dismiss();

                viewfinderView.setVisibility(View.VISIBLE);

                onResume();
            }
        });

        dialog.show();

        // onPause is called directly so the decode handler stops and the camera is released while
        // the dialog covers the scanner.
        onPause();

        inScanMode = false;

        viewfinderView.setVisibility(View.GONE);
    }

    /**
     * Draw a line between two result points.
     *
     * @param canvas
     * @param paint
     * @param a
     * @param b
     */
    protected static void drawLine(Canvas canvas, Paint paint, ResultPoint a,
                                   ResultPoint b) {
        canvas.drawLine(a.getX(), a.getY(), b.getX(), b.getY(), paint);
    }

    /**
     * Initialize camera on background thread (if not initialized)
     *
     * @param holder
     */
    protected void initCamera(final SurfaceHolder holder) {
        // Prevents a second background open while one is in flight. The flag is cleared only after
        // openDriver returns in initPreview, or by MESSAGE_DECODER_CAMERA_OPEN_FAIL when the
        // background open fails.
        if (cameraInitialFlag) return;

        // Set before the thread starts, so a call made while the thread is still running sees it
        // and returns.
        cameraInitialFlag = true;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Opening and configuring the driver run off the main thread so the UI keeps
                    // responding while the camera starts.
                    cameraManager.openDriver(holder);
                    cameraManager.configure(holder);

                    //message handler for call initPreview() on main thread
                    Message message = Message.obtain(uiHandler, QRParam.MESSAGE_DECODER_CAMERA_OPEN_SUCCESS, holder);
                    message.sendToTarget();
                } catch (Exception e) {
                    // Any failure while opening, not just IOException, is reported as
                    // MESSAGE_DECODER_CAMERA_OPEN_FAIL.
                    Message alertMessage = Message.obtain(uiHandler, QRParam.MESSAGE_DECODER_CAMERA_OPEN_FAIL, null);
                    alertMessage.sendToTarget();
                }

            }

        });

        // The thread is not kept; its result arrives only as a message to uiHandler.
        thread.start();
    }

    /**
     * Computes the layout size of the preview surface from the screen size and the preview size,
     * which the caller passes in the same orientation, then sets it on the view and the camera
     * manager.
     */
    private void reConfigureSurfaceViewSize(int screenWidth, int screenHeight, int previewWidthCamera, int prevHeightCamera) {

        SurfaceView sview = (SurfaceView) xView.findViewById(R.id.preview_view);

        if (sview == null) return;

        //configure surface view
        int confWidth = previewWidthCamera;
        int confHeight = prevHeightCamera;

        // When the preview matches the screen, or matches one side and is larger on the other, the
        // preview size is used as it is.
        if (screenWidth == previewWidthCamera && screenHeight == prevHeightCamera) {
            //send
            confWidth = previewWidthCamera;
            confHeight = prevHeightCamera;

        } else if (screenWidth == previewWidthCamera && screenHeight < prevHeightCamera) {
            //send
            confWidth = previewWidthCamera;
            confHeight = prevHeightCamera;

        } else if (screenWidth < previewWidthCamera && screenHeight == prevHeightCamera) {
            //send
            confWidth = previewWidthCamera;
            confHeight = prevHeightCamera;

        } else {

            // A square preview becomes a square the length of the longer screen side, so it covers
            // the whole screen.
            if (previewWidthCamera == prevHeightCamera) {
                if (screenWidth > screenHeight) {
                    confWidth = screenWidth;
                    confHeight = screenWidth;
                } else {
                    confWidth = screenHeight;
                    confHeight = screenHeight;
                }

            } else if (screenWidth == previewWidthCamera && screenHeight > prevHeightCamera) {

                // The surface takes the screen height and the preview's aspect, so it covers the
                // screen: its width is the screen height times the preview's width over height.
                if (previewWidthCamera > prevHeightCamera) {
                    // Example: preview 1280x720 gives 1.777 times 100, rounded to 178; with a
                    // 1280x800 screen the width is 800 times 1.78, or 1424, and the height 800.
                    double percent = (int) Math.round(previewWidthCamera / (double) prevHeightCamera * 100);
                    double dblScreenHeight = screenHeight;

                    dblScreenHeight = dblScreenHeight * (percent / 100.0);
                    confWidth = (int) dblScreenHeight;
                    confHeight = screenHeight;

                } else {
                    // Example: preview 720x1280 gives 178; with a 720x1400 screen the width is
                    // 1400 divided by 1.78, or 786 after truncation, and the height 1400.
                    double percent = (int) Math.round(prevHeightCamera / (double) previewWidthCamera * 100);
                    double dblScreenWidth = screenHeight;

                    dblScreenWidth = dblScreenWidth / (percent / 100.0);
                    confWidth = (int) dblScreenWidth;
                    confHeight = screenHeight;

                }

            } else if (screenWidth > previewWidthCamera && screenHeight == prevHeightCamera) {

                if (previewWidthCamera > prevHeightCamera) {
                    // Example: preview 1280x720 and screen 1400x720 give height 720 times 1.78, or
                    // 1281, and width 1400.
                    double percent = (int) Math.round(previewWidthCamera / (double) prevHeightCamera * 100);
                    double dblScreenHeight = screenHeight;

                    dblScreenHeight = dblScreenHeight * (percent / 100.0);
                    confHeight = (int) dblScreenHeight;
                    confWidth = screenWidth;

                } else {
                    // For a preview taller than it is wide, the width is the screen width times
                    // the rounded height-to-width ratio and the height stays the screen height.
                    double percent = (int) Math.round(prevHeightCamera / (double) previewWidthCamera * 100);
                    double dblScreenWidth = screenWidth;

                    dblScreenWidth = dblScreenWidth * (percent / 100.0);
                    confWidth = (int) dblScreenWidth;
                    confHeight = screenHeight;

                }

            } else if (screenWidth > screenHeight) {

                double ratio = previewWidthCamera / (double) prevHeightCamera;
                double screenMagnification = screenWidth / (double) screenHeight;
                double percent = (int) Math.round(ratio * 100.0);

                // Example: preview 1920x1080 (1.777, rounded 1.78) on a 2400x1080 screen (2.22):
                // the preview is narrower, so the width is 2400 and the height 2400 divided by
                // 1.78, or 1348.
                if (ratio >= screenMagnification) {
                    confWidth = (int) (screenHeight * (percent / 100.0));
                    confHeight = screenHeight;
                } else {
                    confWidth = screenWidth;
                    confHeight = (int) (screenWidth / (percent / 100.0));
                }

            } else {
                // General portrait case, the same rule with heights over widths. Example: preview
                // 1080x1920 on a 1000x2000 screen gives 1.777 against 2.0, so the height is 2000
                // and the width 2000 divided by 1.78, or 1123.
                double ratio = prevHeightCamera / (double) previewWidthCamera;
                double screenMagnification = screenHeight / (double) screenWidth;
                double percent = (int) Math.round(ratio * 100.0);

                if (ratio >= screenMagnification) {
                    confWidth = screenWidth;
                    confHeight = (int) (screenWidth * (percent / 100.0));
                } else {
                    confWidth = (int) (screenHeight / (percent / 100.0));
                    confHeight = screenHeight;
                }
            }

        }

        // The cast requires the preview SurfaceView to sit directly in a FrameLayout. Any other
        // parent makes it throw ClassCastException, which initPreview catches as a
        // RuntimeException and shows as an initialization error.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) sview.getLayoutParams();

        //change height and width
        params.height = confHeight;
        params.width = confWidth;

        sview.setLayoutParams(params);

        // change preview camera resolution
        cameraManager.setManualResolution(confWidth, confHeight);

    }

    /**
     * Initialize camera on main thread
     *
     * @param holder
     */
    protected void initPreview(SurfaceHolder holder) {
        try {
            // cameraInitialFlag is cleared only after this call returns; if it throws, the flag
            // stays set and a later initCamera call returns early.
            cameraManager.openDriver(holder);
            cameraInitialFlag = false;

            // Creating the handler starts the preview, which can also throw a
            // RuntimeException.
            if (handler == null) {
                // Built once per resume; onPause sets it back to null so the next initPreview
                // creates a new one.
                handler = new DecodeHandler(this, decodeFormats, characterSet, cameraManager);
            }

            // Camera manager configure,
            // screen resolution and camera resolution should be same ratio
            if (cameraManager != null && cameraManager.getConfigManager() != null) {
                if (cameraManager.getConfigManager().getSurfaceSize() != null
                        && cameraManager.getConfigManager().getPreviewSize() != null) {

                    Point scrP = cameraManager.getConfigManager().getSurfaceSize();
                    Point prevP = cameraManager.getConfigManager().getPreviewSize();

                    // In a landscape surface the preview size is passed as it is; in a portrait
                    // one its x and y are swapped. Example: surface 1080x2160 and preview
                    // 1920x1080 are passed as 1080 by 1920.
                    if (scrP.x >= scrP.y) {
                        reConfigureSurfaceViewSize(scrP.x, scrP.y, prevP.x, prevP.y);
                    } else {
                        reConfigureSurfaceViewSize(scrP.x, scrP.y, prevP.y, prevP.x);
                    }

                }
            }

            // The flash button is hidden when the torch is not enabled, and only when the host is
            // MainFragmentActivity.
            if (!cameraManager.isTorchEnabled()) {
                if (activity instanceof MainFragmentActivity) {
                    ((MainFragmentActivity) activity).hideFlashButton();
                }
            }

            if (zoomBar == null) {
                zoomBar = (SeekBar) xView.findViewById(R.id.zoomBar);
            }

            // With no camera the bar is disabled; the zoom setup below then fails inside its own
            // try.
            if ((cameraManager == null) || (cameraManager.getCamera() == null)) {

                if (zoomBar != null) {
                    zoomBar.setEnabled(false);
                }

            }

            // Any zoom setup failure is swallowed here so the preview, already running, is not
            // affected.
            try {

                Camera camera = cameraManager.getCamera();
                Camera.Parameters params = camera.getParameters();

                //set up zoom bar
                if (params != null && params.isZoomSupported()) {

                    // The bar runs from 0 to the camera's maximum zoom level.
                    zoomMaxValue = params.getMaxZoom();
                    zoomMinValue = 0;

                    if (zoomBar != null) {
                        zoomBar.setMax(zoomMaxValue - zoomMinValue);
                    }

                    // If the bar is off the saved level, setProgress fires the listener, which
                    // applies the zoom. Otherwise the listener would not fire, so a nonzero saved
                    // level is applied directly. Example: after a pause the bar still shows 5
                    // while the reopened camera starts unzoomed, so zoom 5 is set here.
                    if ((zoomBar != null) && (zoomCurrValue != zoomBar.getProgress())) {
                        zoomBar.setProgress(zoomCurrValue);
                    } else if (zoomCurrValue != 0) {
                        params.setZoom(zoomCurrValue + zoomMinValue);
                        camera.setParameters(params);
                    }

                } else {
                    zoomBar.setEnabled(false);
                }

            } catch (Exception e) {

            }


        } catch (IOException ioe) {
            // A camera open or preview failure is shown in a dialog. The text is the no-camera
            // message when no camera is held, otherwise the general initialization error.
            ioe.printStackTrace();
            if (activity == null) return;

            String alertMsg = activity.getString(R.string.msg_qr_initial_error);

            if (cameraManager.getCamera() == null) {
                alertMsg = activity.getString(R.string.msg_nocamera);
            }

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                    activity);
            alertDialog.setMessage(alertMsg);
            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
            alertDialog.setCancelable(false);
            alertDialog.setPositiveButton(activity.getString(R.string.btn_close),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            if (activity == null) return;

                            if (activity.isFinishing()) return;

                            activity.finish();
                        }
                    });

            if (!activity.isFinishing()) {
                alertDialog.show();
            }
        } catch (RuntimeException re) {
            // Handled in the same way as the IOException case, including any ClassCastException
            // from the surface resizing.
            re.printStackTrace();

            if (activity == null) return;

            String alertMsg = activity.getString(R.string.msg_qr_initial_error);

            if (cameraManager.getCamera() == null) {
                alertMsg = activity.getResources().getString(R.string.msg_nocamera);
            }

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                    activity);
            alertDialog.setMessage(alertMsg);
            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
            alertDialog.setCancelable(false);
            alertDialog.setPositiveButton(activity.getString(R.string.btn_close),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            if (activity == null) return;

                            if (activity.isFinishing()) return;

                            activity.finish();
                        }
                    });

            if (!activity.isFinishing()) {
                alertDialog.show();
            }

        }
    }

    protected void showScanner() {
        // Marks scan mode on and shows the host's action bar when it has one.
        inScanMode = true;

        if (activity != null && activity.getActionBar() != null) {
            activity.getActionBar().show();
        }
    }

    protected void showResults() {
        inScanMode = false;
    }

    SeekBar.OnSeekBarChangeListener zoomBarOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        // Logic for seekbar, set the zoom value
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {

            // Changes are ignored until a camera is open, so moving the bar before that applies
            // nothing.
            if (cameraManager == null || cameraManager.getCamera() == null)
                return;

            Camera camera = cameraManager.getCamera();

            if (progress < 0)
                return;

            // Progress below 0 or past the maximum zoom is rejected before touching the camera.
            if ((zoomMinValue + progress) > zoomMaxValue)
                return;

            // Apply the zoom value, camera errors are ignored
            try {
                Camera.Parameters params = camera.getParameters();
                params.setZoom(zoomMinValue + progress);
                camera.setParameters(params);
                // The value is recorded only after setParameters succeeds. initPreview then
                // restores the last applied zoom after a pause, since zoomCurrValue is reset only
                // in onCreate.
                zoomCurrValue = progress;
            } catch (Exception e) {
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };


    /**
     * Checks if the given hex string is a valid key string
     *
     * @param key
     * @return true if the key String is made with valid hexadecimal chars,
     * false otherwise
     */
    private static boolean isWepHexKey(String key) {

        // Null is rejected first, and the length check also rejects an empty string.
        if (key == null) {
            return false;
        }

        // A WEP key can be either 40bit, 104bit, or 232bit long
        int len = key.length();
        // Each hex character carries 4 bits: 10, 26 and 58 characters give 40, 104 and 232 bits.
        if (len != 10 && len != 26 && len != 58) {
            return false;
        }

        // It must only contain a valid hex char ( 0-9 a-f A-F )
        for (int i = 0; i < len; ++i) {
            char c = key.charAt(i);
            if (!((c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F'))) {
                return false;
            }
        }

        return true;
    }

    public void saveAppData() {

        if (activity == null) return;

        // commit() writes synchronously, so the values are stored before this returns.
        SharedPreferences pref = activity.getSharedPreferences("APPDATA", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt("COUNT", scanCount);
        editor.putInt("APPCOUNT", appCount);
        editor.putBoolean("RATEFLAG", rateFlag);
        editor.putBoolean("SHOWFLAG", showFlag);
        editor.commit(); // commit changes
    }

    public void restoreAppData() {

        if (activity == null) return;

        // Missing entries read as 0 or false, so on a first run no rating dialog is due and scan
        // counting starts from zero.
        SharedPreferences pref = activity.getSharedPreferences("APPDATA", Context.MODE_PRIVATE);

        scanCount = pref.getInt("COUNT", 0);
        appCount = pref.getInt("APPCOUNT", 0);
        rateFlag = pref.getBoolean("RATEFLAG", false);
        showFlag = pref.getBoolean("SHOWFLAG", false);
    }

}
