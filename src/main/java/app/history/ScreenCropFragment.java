/*
 * Lets the user frame part of a chosen image and decode a barcode from that area. setImageSource
 * loads the image, downsampled if very large. onCreate fixes a centred crop rectangle from the
 * display size, and onCreateView shows the image, a mask over that rectangle and the buttons. The
 * capture button screenshots the root view, cuts out the rectangle and decodes it on a worker
 * thread, which reports back through handler with DECODE_SUCCESS or DECODE_FAILED. On success the
 * main_view container is replaced by a QrResultFragment; on failure an alert is shown.
 * decodeBitmap tries a rotated, then an upright, then an inverted luminance frame.
 */
package app.history;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;


import com.dalvomex.qrcode.barcode.scanner.reader.ImageMask;
import com.dalvomex.qrcode.barcode.scanner.reader.ImageScale;
import com.dalvomex.qrcode.barcode.scanner.reader.MainActivity;
import com.dalvomex.qrcode.barcode.scanner.reader.MainFragmentActivity;
import com.dalvomex.qrcode.barcode.scanner.reader.QrResultFragment;
import com.dalvomex.qrcode.barcode.scanner.reader.R;
import com.dalvomex.qrcode.barcode.scanner.reader.ScanFragment;
import com.dalvomex.qrcode.barcode.scanner.reader.result.ResultHandler;
import com.dalvomex.qrcode.barcode.scanner.reader.result.ResultHandlerFactory;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.datamatrix.DataMatrixReader;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Shows an image under a fixed crop frame. The capture button screenshots this screen, crops it to
 * that frame and decodes a barcode on a separate thread.
 */
public class ScreenCropFragment extends Fragment {

    /**
     * Message codes that handleMessage switches on; captureAndCrop and its decode thread post
     * them.
     */
    private final int DECODE_SUCCESS = 90000;
    private final int DECODE_FAILED = 90001;

    private FragmentActivity activity;
    private Context context;
    /**
     * Image loaded by setImageSource and shown by onCreateView; it stays null if loading failed or
     * setImageSource was never called.
     */
    private Bitmap bitmap;

    private Uri imageUri;

    private View rootView;
    /**
     * onCreate clears this flag, and onCreateView sets up the mask, image and capture button only
     * while it is false.
     */
    private boolean viewSetupDone;
    private boolean showFallback;

    public ScreenCropFragment() {
    }

    /**
     * Call this before the view is created, since onCreateView shows the bitmap loaded here. The
     * context also supplies the activity that loadScaledBitmap opens the uri through. Returns
     * false for a null uri or when loadScaledBitmap gives null, for example for an image still too
     * large at an eighth of its size.
     */
    public boolean setImageSource(Context context, Uri uri) {
        this.context = context;
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
        this.imageUri = uri;
        if (imageUri == null) {
            return false;
        }

        bitmap = loadScaledBitmap();
        if (bitmap == null) {
            Log.v("DalvoMex", "myBitmap:" + bitmap);
            return false;
        }
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if(context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
        // If the context is not a FragmentActivity, the host from getActivity is used instead.
        if (activity == null && getActivity() != null) {
            if (getActivity() instanceof FragmentActivity) {
                activity = getActivity();
            }
        }
        if (activity instanceof MainFragmentActivity) {
            ((MainFragmentActivity) activity).setBannerVisible(false);
        }
    }

    /**
     * Crop rectangle in pixels of this screen's view (the mask's own coordinates), set in onCreate
     * and shared by the mask view and captureAndCrop, so the highlighted area is what gets decoded.
     */
    int cropLeft, cropRight, cropTop, cropBottom;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The frame is 90% of the display's short side along the long axis and 80% of it across,
        // centred. Portrait 1080x1920 example: width 864 and height 972, so left 108, right 972,
        // top 474, bottom 1446. A square display uses the whole screen. activity must already be
        // set by onAttach or setImageSource.
        Point size = new Point();
        WindowManager w = (WindowManager) activity.getSystemService(
                Context.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();
        d.getSize(size);
        int screenWidth = size.x;
        int screenHeight = size.y;

        int width = 0;
        int height = 0;
        if (screenWidth > screenHeight) {
            width = (screenHeight * 90) / 100;
            height = (screenHeight * 80) / 100;
        } else if (screenHeight > screenWidth) {
            width = (screenWidth * 80) / 100;
            height = (screenWidth * 90) / 100;
        } else {
            width = screenWidth;
            height = screenHeight;
        }
        int diffWidth = (screenWidth - width);
        int diffHeight = (screenHeight - height);
        cropLeft = diffWidth / 2;
        cropTop = diffHeight / 2;
        cropRight = cropLeft + width;
        cropBottom = cropTop + height;
        // Lets the next onCreateView set up the mask, image and capture button again.
        viewSetupDone = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Swaps in a ScanFragment only when showFallback is set; onCreateView clears it.
        if (showFallback) {
            ScanFragment fragment = new ScanFragment();
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_view, fragment, "TAG_FRAGMENT");
            transaction.commitAllowingStateLoss();
        }
    }

    public void captureAndCrop() {
        // An empty or inverted rectangle is reported as a failed decode without taking a
        // screenshot.
        if(!(cropLeft < cropRight && cropTop < cropBottom)) {
            Message.obtain(handler, DECODE_FAILED, null).sendToTarget();
            return;
        }
        // create bitmap screen capture
        View v = rootView;
        // The drawing cache holds the view as currently drawn; createBitmap copies it so the cache
        // can be switched off straight after.
        v.setDrawingCacheEnabled(true);
        Bitmap screenshotBitmap = null;
        try {
            screenshotBitmap = Bitmap.createBitmap(v.getDrawingCache());
        } catch (Exception e) {
            screenshotBitmap = null;
        }
        v.setDrawingCacheEnabled(false);

        if (screenshotBitmap == null) {
            Message.obtain(handler, DECODE_FAILED, null).sendToTarget();
            return;
        }

        int sWidth = screenshotBitmap.getWidth();
        int sHeight = screenshotBitmap.getHeight();
        // The rectangle is in display pixels while the screenshot has the view's own size, so a
        // view smaller than the rectangle is reported as a failure instead of cutting outside the
        // bitmap.
        if (cropRight > sWidth || cropBottom > sHeight) {
            Message.obtain(handler, DECODE_FAILED, null).sendToTarget();
            return;
        }
        final Bitmap croppedBitmap = Bitmap.createBitmap(screenshotBitmap, cropLeft, cropTop, cropRight - cropLeft, cropBottom - cropTop);
        // Decoding runs off the main thread, and its outcome goes back through handler as a
        // message carrying the Result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Result rawResult = decodeBitmap(croppedBitmap);
                    if (rawResult != null) {
                        Log.v("DalvoMex", "Image Decode success");
                        if (handler != null) {
                            Message.obtain(handler, DECODE_SUCCESS, rawResult).sendToTarget();
                        }
                    } else {
                        Message.obtain(handler, DECODE_FAILED, null).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Handler() without a looper argument binds to the looper of the thread that constructs the
     * fragment, so handleMessage runs there and can change views and fragments.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DECODE_SUCCESS:
                    if(activity != null && msg.obj != null) {
                        ResultHandler result = ResultHandlerFactory.makeResultHandler(activity, (Result) msg.obj);
                        // When the factory returns null, nothing further happens: no result screen
                        // and no error dialog.
                        if (result == null) {
                            return;
                        }
                        // The mask is hidden before the result fragment replaces this screen.
                        ImageMask mask = (ImageMask) rootView.findViewById(R.id.ImageMask_handycaptureFragment);
                        if (mask != null) {
                            mask.setVisibility(View.INVISIBLE);
                        }
                        QrResultFragment resultfragment = new QrResultFragment();
                        resultfragment.setResultData((Result) msg.obj, result, true, null);
                        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.main_view, resultfragment, "TAG_FRAGMENT");
                        transaction.commitAllowingStateLoss();
                    }
                    break;

                case DECODE_FAILED:
                    // The alert is built against the activity and shown only while that activity
                    // is not finishing.
                    AlertDialog.Builder alertbuilder = new AlertDialog.Builder(activity);
                    alertbuilder.setMessage(activity.getResources().getString(R.string.error_decoding_image));
                    alertbuilder.setIcon(android.R.drawable.ic_dialog_alert);
                    alertbuilder.setCancelable(false);
                    alertbuilder.setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    if (!activity.isFinishing())
                        alertbuilder.show();
                    break;
            }
        }
    };

    private Button.OnClickListener captureListener = new Button.OnClickListener() {
        public void onClick(View v) {
            captureAndCrop();
        }
    };

    private Button.OnClickListener homeListener = new Button.OnClickListener() {
        public void onClick(View v) {
            // Inside a MainFragmentActivity the home screen is shown in place; otherwise
            // MainActivity is started and this activity is finished.
            if(activity instanceof MainFragmentActivity) {
                ((MainFragmentActivity) activity).showHome();
                return;
            }
            Intent intent = new Intent(activity, MainActivity.class);
            activity.startActivity(intent);
            activity.finish();
        }
    };

    /**
     * Decodes imageUri in two passes: the first reads only the image size, and the second decodes
     * pixels with a sample size of 2, 4 or 8 chosen so the pixel count drops below 8,800,000.
     * Example: 4000x3000 has 12,000,000 pixels and halving gives 2000x1500 = 3,000,000, so the
     * sample size is 2. At 24000x24000 even an eighth per side leaves 9,000,000 pixels, so null is
     * returned.
     */
    private Bitmap loadScaledBitmap() {
        try {
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inJustDecodeBounds = true;
            InputStream inputstream = activity.getContentResolver().openInputStream(imageUri);
            BitmapFactory.decodeStream(inputstream, null, bmOptions);

            int sampleSize = 1;
            int photoWidth = bmOptions.outWidth;
            int photoHeight = bmOptions.outHeight;
            int targetResolution = 8800000;
            if ((photoWidth * photoHeight) >= targetResolution) {
                if ((((photoWidth / 2) * (photoHeight / 2))) < targetResolution) {
                    sampleSize = 2;
                } else if ((((photoWidth / 4) * (photoHeight / 4))) < targetResolution) {
                    sampleSize = 4;
                } else if ((((photoWidth / 8) * (photoHeight / 8))) < targetResolution) {
                    sampleSize = 8;
                } else if (photoWidth == 0 || photoHeight == 0) {
                    sampleSize = 1;
                } else {
                    return null;
                }
            } else {
                sampleSize = 1;
            }

            bmOptions.inJustDecodeBounds = false;
            bmOptions.inSampleSize = sampleSize;
            // The size pass consumed the stream, so it is closed and the uri reopened for the
            // pixel pass.
            inputstream.close();
            inputstream = activity.getContentResolver().openInputStream(imageUri);
            Bitmap b = null;
            if (sampleSize == 1) {
                b = BitmapFactory.decodeStream(inputstream);
            } else {
                b = BitmapFactory.decodeStream(inputstream, null, bmOptions);
            }
            inputstream.close();
            return b;
        } catch (Exception e) {
            Log.v("DalvoMex", e.getMessage());
            return null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.screencapturefragment, container, false);
        if (!viewSetupDone) {
            // Update MaskView
            ImageMask m = (ImageMask) rootView.findViewById(R.id.ImageMask_handycaptureFragment);
            if (m != null) {
                m.setMaskBounds(cropLeft, cropTop, cropRight, cropBottom);
            }
            // Display Bitmap
            ImageScale v = (ImageScale) rootView.findViewById(R.id.imageScale_capturefragment);
            // Without a loaded bitmap the image view stays empty, but the mask and capture button
            // are still set up.
            if (v != null && bitmap != null) {
                v.setImageBitmap(bitmap);
                v.attachActivity(activity);
            }
            // Display Capture button
            Button captureBtn = (Button) rootView.findViewById(R.id.Button_capture);
            if (captureBtn != null) {
                captureBtn.setOnClickListener(captureListener);
            }
            showFallback = false;
        }
        // The home button is wired on every view creation, outside the viewSetupDone check.
        Button homeBtn = (Button) rootView.findViewById(R.id.Button_home);
        if (homeBtn != null) {
            homeBtn.setOnClickListener(homeListener);
        }
        return rootView;
    }

    /**
     * Writes the top-left width by height pixels of bitmap into yuv420sp as a YUV 4:2:0 frame, so
     * the array needs width*height*3/2 bytes. The bitmap is recycled at the end and cannot be
     * drawn or read afterwards.
     */
    public static void bitmapToYuv(byte[] yuv420sp, int width, int height, Bitmap bitmap) {
        int frameSize = width * height;
        int[] argb = new int[frameSize];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        convertArgbToYuv(yuv420sp, argb, width, height);
        bitmap.recycle();
    }

    /**
     * Fills the first width*height bytes with luma, row by row, and after them interleaves V then
     * U, one pair per 2x2 block taken from its top-left pixel (NV21 order). Example with width 4
     * and height 2: luma fills bytes 0 to 7, and pixels (0,0) and (0,2) add V,U at bytes 8-9 and
     * 10-11, 12 bytes in all.
     */
    private static void convertArgbToYuv(byte[] yuv420sp, int[] argb, int width, int height) {
        int R, G, B, Y, U, V;
        int index = 0;
        int uvIndex = width * height;

        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                R = (argb[index] & 0xff0000) >> 16;
                G = (argb[index] & 0xff00) >> 8;
                B = argb[index] & 0xff;
                index++;

                // Fixed-point BT.601 coefficients scaled by 256, with +128 rounding before the
                // shift. White (255,255,255) gives Y = (56228 >> 8) + 16 = 235, and black gives
                // 16.
                Y = ((66 * R + 129 * G + 25 * B + 128) >> 8) + 16;
                U = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
                V = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;

                Y = Math.max(0, Math.min(Y, 255));
                U = Math.max(0, Math.min(U, 255));
                V = Math.max(0, Math.min(V, 255));

                if ((j % 2 == 0) && (i % 2 == 0)) {
                    yuv420sp[uvIndex++] = (byte) V; // V
                    yuv420sp[uvIndex++] = (byte) U; // U
                }         
                // index was already advanced for this pixel, so index - 1 is its luma slot.
                yuv420sp[index - 1] = (byte) Y;
            }
        }
    }

    /**
     * Tries a QR-only read with utf-8 and TRY_HARDER hints on a HybridBinarizer image. If that
     * throws for any reason, a DataMatrixReader without hints tries the same binary image. Returns
     * null when both fail or the source is null.
     */
    private Result decodeQrHybrid(PlanarYUVLuminanceSource source) {
        Result rawResult = null;
        if (source != null) {
            BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(source));
            try {
                QRCodeReader reader = new QRCodeReader();
                Map<DecodeHintType, Object> hintMap = new EnumMap<DecodeHintType, Object>(
                        DecodeHintType.class);
                hintMap.put(DecodeHintType.CHARACTER_SET, "utf-8");
                hintMap.put(DecodeHintType.TRY_HARDER, Boolean.valueOf(true));
                hintMap.put(DecodeHintType.POSSIBLE_FORMATS, Arrays.asList(BarcodeFormat.QR_CODE));
                rawResult = reader.decode(binary, hintMap);
            } catch (Exception e1) {
                try {
                    rawResult = new DataMatrixReader().decode(binary);
                } catch (Exception e2) {
                    rawResult = null;
                }
            }
        }
        return rawResult;
    }

    /**
     * Same as decodeQrHybrid, but with the GlobalHistogramBinarizer.
     */
    private Result decodeQrHistogram(PlanarYUVLuminanceSource source) {
        Result rawResult = null;
        if (source != null) {
            BinaryBitmap binary = new BinaryBitmap(
                    new GlobalHistogramBinarizer(source));
            try {
                QRCodeReader reader = new QRCodeReader();
                Map<DecodeHintType, Object> hintMap = new EnumMap<DecodeHintType, Object>(
                        DecodeHintType.class);
                hintMap.put(DecodeHintType.CHARACTER_SET, "utf-8");
                hintMap.put(DecodeHintType.TRY_HARDER, Boolean.valueOf(true));
                hintMap.put(DecodeHintType.POSSIBLE_FORMATS, Arrays.asList(BarcodeFormat.QR_CODE));
                rawResult = reader.decode(binary, hintMap);
            } catch (Exception e1) {
                try {
                    rawResult = new DataMatrixReader().decode(binary);
                } catch (Exception e2) {
                    rawResult = null;
                }
            }
        }
        return rawResult;
    }

    /**
     * Tries every format in the listed BarcodeFormats sets in one MultiFormatReader pass on a
     * HybridBinarizer image. Only NotFoundException is caught here; it yields null and resets the
     * reader.
     */
    private Result decodeAllFormatsHybrid(PlanarYUVLuminanceSource source) {
        Result rawResult = null;
        if (source != null) {
            Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(
                    DecodeHintType.class);
            Collection<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
            formats.addAll(BarcodeFormats.qrCodeFormats);
            formats.addAll(BarcodeFormats.dataMatrixFormats);
            formats.addAll(BarcodeFormats.otherOneDFormats);
            formats.addAll(BarcodeFormats.upcEanFormats);
            formats.addAll(BarcodeFormats.maxiCodeFormats);
            formats.addAll(BarcodeFormats.aztecFormats);
            formats.addAll(BarcodeFormats.pdf417Formats);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
            hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
            hints.put(DecodeHintType.TRY_HARDER, Boolean.valueOf(true));
            BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(
                    source));
            MultiFormatReader reader = new MultiFormatReader();
            reader.setHints(hints);
            try {
                rawResult = reader.decodeWithState(binary);
            } catch (NotFoundException e) {
                rawResult = null;
                reader.reset();
            }
        }
        return rawResult;
    }

    /**
     * Same as decodeAllFormatsHybrid, but with the GlobalHistogramBinarizer.
     */
    private Result decodeAllFormatsHistogram(PlanarYUVLuminanceSource source) {
        Result rawResult = null;
        if (source != null) {
            Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(
                    DecodeHintType.class);
            Collection<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
            formats.addAll(BarcodeFormats.qrCodeFormats);
            formats.addAll(BarcodeFormats.dataMatrixFormats);
            formats.addAll(BarcodeFormats.otherOneDFormats);
            formats.addAll(BarcodeFormats.upcEanFormats);
            formats.addAll(BarcodeFormats.maxiCodeFormats);
            formats.addAll(BarcodeFormats.aztecFormats);
            formats.addAll(BarcodeFormats.pdf417Formats);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
            hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
            hints.put(DecodeHintType.TRY_HARDER, Boolean.valueOf(true));
            BinaryBitmap binary = new BinaryBitmap(
                    new GlobalHistogramBinarizer(source));
            MultiFormatReader reader = new MultiFormatReader();
            reader.setHints(hints);
            try {
                rawResult = reader.decodeWithState(binary);
            } catch (NotFoundException e) {
                rawResult = null;
                reader.reset();
            }
        }
        return rawResult;

    }

    /**
     * Stops at the first hit of up to five decodes. First it tries QR or Data Matrix on the luma
     * rotated a quarter turn clockwise, with the histogram then the hybrid binarizer. Next come
     * all formats on the upright luma, histogram then hybrid. Last, all formats on the inverted
     * luma with the histogram binarizer only. bitmapToYuv recycles bm, so it is unusable after
     * this call.
     */
    private Result decodeBitmap(Bitmap bm) {
        Result rawResult = null;
        if (bm == null) {
            return rawResult;
        }
        int sourceWidth = bm.getWidth();
        int sourceHeight = bm.getHeight();
        // Even target width and height: an odd last column or row is left out, so the frame is
        // written and read with the same stride.
        int Width = sourceWidth % 2 == 0 ? sourceWidth : sourceWidth - 1;
        int Height = sourceHeight % 2 == 0 ? sourceHeight : sourceHeight - 1;
        int framesize = Width * Height;
        // Each buffer has room for a full 4:2:0 frame, but only the luma part of rotatedYuv and
        // invertedYuv is ever filled.
        byte[] uprightYuv = new byte[((framesize * 3) / 2)];
        byte[] rotatedYuv = new byte[((framesize * 3) / 2)];
        byte[] invertedYuv = new byte[((framesize * 3) / 2)];

        bitmapToYuv(uprightYuv, Width, Height, bm);

        for (int i = 0; i < Height; i++) {
            for (int j = 0; j < Width; j++) {
                // The pixel at row i, column j moves to row j, column Height-1-i of a frame that
                // is Height wide. Example with Width 4 and Height 2: (0,0) lands at index 1, and
                // (1,3) at index 3*2+0 = 6.
                rotatedYuv[j * Height + Height - i - 1] = uprightYuv[i * Width + j];
            }
        }
        //  Invert image
        for (int i = 0; i < framesize; i++) {
            invertedYuv[i] = uprightYuv[i];
            // The XOR mask's low eight bits are all ones and the compound assignment keeps only
            // the low byte, so each unsigned luma value v becomes 255 - v.
            invertedYuv[i] ^= 0xffffff;
        }

        // The rotated frame is Height wide and Width tall, so width and height swap here.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotatedYuv, Height, Width,
                0, 0, Height, Width, false);
        rawResult = decodeQrHistogram(source);
        if (rawResult == null) {
            rawResult = decodeQrHybrid(source);
        }
        if (rawResult == null) {

            source = new PlanarYUVLuminanceSource(uprightYuv, Width, Height, 0, 0, Width,
                    Height, false);
            rawResult = decodeAllFormatsHistogram(source);
            if (rawResult == null) {
                rawResult = decodeAllFormatsHybrid(source);
            }
        }
        if (rawResult == null) {
            source = new PlanarYUVLuminanceSource(invertedYuv, Width, Height, 0, 0, Width,
                    Height, false);
            rawResult = decodeAllFormatsHistogram(source);
        }
        return rawResult;
    }
}
