/*
 * Turns user input into QR or 1D barcode images and shares them as PNG files. Free text, a URL,
 * Wi-Fi credentials, a picked app's package name or a barcode string goes through a generate
 * method. That method encodes it with ZXing's MultiFormatWriter, paints the bit matrix into a
 * bitmap and writes a PNG into the external cache directory. Four buttons open an input dialog,
 * while the app button first launches a picker whose result opens the app dialog. A result dialog
 * then hands the file to other apps through a FileProvider URI. The host activity captured in
 * onAttach is shared state that every dialog, generator and share step relies on.
 */
package app.history;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dalvomex.qrcode.barcode.scanner.reader.AppPickerActivity;
import com.dalvomex.qrcode.barcode.scanner.reader.MainFragmentActivity;
import com.dalvomex.qrcode.barcode.scanner.reader.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EnumMap;

/**
 * Besides the click listener fields and the result launcher, state is limited to the four fields
 * below. Dialogs and bitmaps are created per click and live only as long as that click's dialogs.
 */
public class QrGeneratorFragment extends Fragment {
    /**
     * Set in onCreateView to the inflated generator layout, which is returned as the fragment's
     * view.
     */
    private View rootView;
    /**
     * Display height and width in pixels, filled in onCreate from the default display's size.
     */
    private int screenHeight;
    private int screenWidth;
    /**
     * Host activity captured in onAttach. Every generator, dialog, resource lookup and share call
     * goes through it, so none of them may run before the fragment is attached.
     */
    private FragmentActivity activity;

    /**
     * Public no-argument constructor lets the framework recreate the fragment. The field
     * initializers, including the pickAppLauncher registration, run as part of this construction.
     */
    public QrGeneratorFragment() {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Joins the external cache directory with a plain file name, so "TEXTQR.png" becomes
     * "<external cache>/TEXTQR.png". The generators write to this path and shareFile later reads
     * the same path, so both sides must build it from the same name.
     */
    public String getCachePath(String file) {
        File f = this.activity.getExternalCacheDir();
        String path = f.getAbsolutePath();
        path += "/" + file;
        return path;
    }

    /**
     * Maps a one-letter name to a ZXing error correction level. Matching is case-sensitive, so
     * "m", "" or "X" all give M. Every caller in this class passes "M", so all codes are made at
     * level M.
     */
    private ErrorCorrectionLevel parseErrorLevel(String level) {
        ErrorCorrectionLevel errLev;
        if (level.equals("L")) {
            errLev = ErrorCorrectionLevel.L;
        } else if (level.equals("M")) {
            errLev = ErrorCorrectionLevel.M;
        } else if (level.equals("Q")) {
            errLev = ErrorCorrectionLevel.Q;
        } else if (level.equals("H")) {
            errLev = ErrorCorrectionLevel.H;
        } else {
            errLev = ErrorCorrectionLevel.M;
        }
        return errLev;
    }

    // Returns "UTF-8" when the content has characters outside Latin-1, otherwise null
    private static String getCharsetHint(CharSequence contentBytes) {
        // Stops at the first char above 255. "café" (é is 233) yields null and keeps the library's
        // default charset, while "10€" reaches € (8364) and yields "UTF-8". An empty sequence also
        // returns null.
        for (int i = 0; i < contentBytes.length(); i++) {
            char c = contentBytes.charAt(i);
            if (c > 255) {
                return "UTF-8";
            }
        }
        return null;
    }

    // Unknown sizes fall back to 256x256
    private int[] getSizeDimensions(String size) {
        // Each branch sets width then height, and non-square entries such as "512x64" describe a
        // wide strip. Trace: "200x200", which the three QR generators pass, matches no branch, so
        // they ask for 256x256.
        int[] imageSize = {256, 256};
        if (size.equals("28x28")) {
            imageSize[0] = 28;
            imageSize[1] = 28;
        } else if (size.equals("32x32")) {
            imageSize[0] = 32;
            imageSize[1] = 32;
        } else if (size.equals("36x36")) {
            imageSize[0] = 36;
            imageSize[1] = 36;
        } else if (size.equals("48x48")) {
            imageSize[0] = 48;
            imageSize[1] = 48;
        } else if (size.equals("64x64")) {
            imageSize[0] = 64;
            imageSize[1] = 64;
        } else if (size.equals("72x72")) {
            imageSize[0] = 72;
            imageSize[1] = 72;
        } else if (size.equals("96x96")) {
            imageSize[0] = 96;
            imageSize[1] = 96;
        } else if (size.equals("128x128")) {
            imageSize[0] = 128;
            imageSize[1] = 128;
        } else if (size.equals("144x144")) {
            imageSize[0] = 144;
            imageSize[1] = 144;
        } else if (size.equals("256x256")) {
            imageSize[0] = 256;
            imageSize[1] = 256;
        } else if (size.equals("512x512")) {
            imageSize[0] = 512;
            imageSize[1] = 512;
        } else if (size.equals("768x768")) {
            imageSize[0] = 768;
            imageSize[1] = 768;
        } else if (size.equals("512x64")) {
            imageSize[0] = 512;
            imageSize[1] = 64;
        } else if (size.equals("512x128")) {
            imageSize[0] = 512;
            imageSize[1] = 128;
        } else if (size.equals("256x64")) {
            imageSize[0] = 256;
            imageSize[1] = 64;
        } else if (size.equals("768x128")) {
            imageSize[0] = 768;
            imageSize[1] = 128;
        } else if (size.equals("768x256")) {
            imageSize[0] = 768;
            imageSize[1] = 256;
        }
        return imageSize;
    }

    /**
     * Encodes qrText as a QR code, saves it as a PNG at tempFile and returns the bitmap. Empty
     * input, an encoding failure or a write failure shows a dialog and returns null, so callers
     * must test for null before opening a result. The URL dialog uses it too.
     */
    private Bitmap generateTextQr(String qrText, String tempFile) {
        // The equals("") and length() tests cover the same case. Either way, empty text stops here
        // before any encoding or file work.
        if (qrText == null || qrText.equals("") || qrText.length() == 0) {
            showErrorMessage(this.activity.getResources().getString(R.string.error_empty_qr));
            return null;
        }
        Bitmap bmpQr;
        String failMsg = this.activity.getString(R.string.qr_gen_failed);
        try {
            EnumMap<EncodeHintType, Object> enumMap = new EnumMap<>(EncodeHintType.class);
            // Level M is always set. The charset hint is added only when getCharsetHint finds a
            // char above 255.
            enumMap.put(EncodeHintType.ERROR_CORRECTION, parseErrorLevel("M"));
            String encoding = getCharsetHint(qrText);
            if (encoding != null) {
                enumMap.put(EncodeHintType.CHARACTER_SET, encoding);
            }
            // Because no "200x200" entry exists, this requests 256x256. Width and height are read
            // back from the returned matrix rather than from imageSize, so the bitmap always
            // matches what the writer produced.
            int[] imageSize = getSizeDimensions("200x200");
            BitMatrix result = new com.google.zxing.MultiFormatWriter().encode(qrText, BarcodeFormat.QR_CODE, imageSize[0], imageSize[1], enumMap);
            int width = result.getWidth();
            int height = result.getHeight();
            // Row-major ARGB buffer: pixel (x, y) sits at y*width + x, so in a 256-wide matrix (3,
            // 2) is index 515. Set modules become opaque black and the rest opaque white.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            // setPixels copies the buffer with a stride of width, one matrix row per bitmap row.
            bmpQr = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bmpQr.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (Exception e) {
            showErrorWithEmail(failMsg, "support@qrstudio.example", "TEXT QRCODE", qrText);
            return null;
        }
        // The old file is removed first and the boolean result is ignored. FileOutputStream
        // creates or truncates the file in any case.
        File file = new File(tempFile);
        file.delete();
        FileOutputStream fileOutputStream = null;
        try {
            try {
                fileOutputStream = new FileOutputStream(tempFile);
                // This PNG at quality 100 is the file that the result dialog's share button later
                // sends.
                bmpQr.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                try {
                    fileOutputStream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            } catch (Exception e3) {
                e3.printStackTrace();
                showErrorWithEmail(this.activity.getString(R.string.qr_save_failed), "support@qrstudio.example", "TEXT QRCODE", qrText);
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e4) {
                        e4.printStackTrace();
                    }
                }
                return null;
            }
            return bmpQr;
        } catch (Throwable th) {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e5) {
                    e5.printStackTrace();
                }
            }
            throw th;
        }
    }

    /**
     * Validates the Wi-Fi fields, builds the WIFI: payload and encodes it the same way as
     * generateTextQr. Checks run in order: empty SSID, then missing encryption (reported at the
     * very end), then a missing password for any type other than "No".
     */
    private Bitmap generateWifiQr(String ssid, String encryption, String password, String tempFile) {
        if (ssid == null || ssid.equals("") || ssid.length() == 0) {
            showErrorMessage(this.activity.getResources().getString(R.string.error_wifi_empty_ssid));
            return null;
        }
        // A null or empty encryption skips this whole block and falls through to the
        // empty-encryption error after it.
        if (encryption != null && !encryption.equals("") && encryption.length() != 0) {
            // With type "No" an empty or null password is accepted, because no P: field is
            // written.
            if (!encryption.equals("No") && (password == null || password.equals("") || password.length() == 0)) {
                showErrorMessage(this.activity.getResources().getString(R.string.error_wifi_empty_password));
                return null;
            }
            // Only the spinner label "WPA/WPA2" is rewritten, to T:WPA2. Any other label, such as
            // "WEP", goes into the payload unchanged.
            if (encryption.equals("WPA/WPA2")) {
                encryption = "WPA2";
            }
            // Example: SSID "Home", WEP, password "abc" gives "WIFI:S:Home;T:WEP;P:abc;". With
            // "No", only "WIFI:S:Home;" is encoded. A backslash, ';', ',', ':' or '"' in the SSID
            // or password is escaped with a backslash, so "a;b" is written "a\;b".
            String qrText = "WIFI:S:" + ssid.replaceAll("([\\\\;,:\"])", "\\\\$1") + ";";
            if (!encryption.equals("No")) {
                // password is non-empty here, because the check above already returned for any
                // type other than "No" without one.
                qrText = qrText + "T:" + encryption + ";P:" + password.replaceAll("([\\\\;,:\"])", "\\\\$1") + ";";
            }
            Bitmap bmpQr = null;
            String failMsg = this.activity.getString(R.string.qr_gen_failed);
            try {
                EnumMap<EncodeHintType, Object> enumMap = new EnumMap<>(EncodeHintType.class);
                enumMap.put(EncodeHintType.ERROR_CORRECTION, parseErrorLevel("M"));
                String encoding = getCharsetHint(qrText);
                if (encoding != null) {
                    enumMap.put(EncodeHintType.CHARACTER_SET, encoding);
                }
                int[] imageSize = getSizeDimensions("200x200");
                BitMatrix result = new com.google.zxing.MultiFormatWriter().encode(qrText, BarcodeFormat.QR_CODE, imageSize[0], imageSize[1], enumMap);
                int width = result.getWidth();
                int height = result.getHeight();
                int[] pixels = new int[width * height];
                for (int y = 0; y < height; y++) {
                    int offset = y * width;
                    for (int x = 0; x < width; x++) {
                        pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
                    }
                }
                bmpQr = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bmpQr.setPixels(pixels, 0, width, 0, 0, width, height);
            } catch (Exception e) {
                // Uses the email subject "WIFI QRCODE". The body is the payload, which for secured
                // networks contains the escaped password.
                showErrorWithEmail(failMsg, "support@qrstudio.example", "WIFI QRCODE", qrText);
                return null;
            }
            // Same delete-then-write sequence as generateTextQr, aimed at the WIFIQR.png path that
            // the Wi-Fi dialog passes in.
            File f = new File(tempFile);
            f.delete();
            FileOutputStream out = null;
            try {
                try {
                    out = new FileOutputStream(tempFile);
                    bmpQr.compress(Bitmap.CompressFormat.PNG, 100, out);
                    try {
                        out.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                    return bmpQr;
                } catch (Exception e3) {
                    e3.printStackTrace();
                    showErrorWithEmail(this.activity.getString(R.string.qr_save_failed), "support@qrstudio.example", "WIFI QRCODE", qrText);
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e4) {
                            e4.printStackTrace();
                        }
                    }
                    return null;
                }
            } catch (Throwable th) {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e5) {
                        e5.printStackTrace();
                    }
                }
                throw th;
            }
        }
        // Reached only when encryption is null or empty.
        showErrorMessage(this.activity.getResources().getString(R.string.error_wifi_empty_encryption));
        return null;
    }

    /**
     * Shows the bitmap in a dialog. Share dismisses it and passes filePath, title and content to
     * shareFile, while close only dismisses. filePath must be the file the generator just wrote,
     * because sharing reads the file, not the bitmap.
     */
    private void showQrResult(String filePath, Bitmap qrBitmap, final String title, final String content) {
        // Height is the screen height minus 201 dp in pixels. At 1920 px and density 3.0 that
        // gives 1920 - 603 = 1317. At density 2.625 the product 527.625 truncates to 527, giving
        // 1393.
        int dialogHeight = getResources().getDisplayMetrics().heightPixels - ((int) (getResources().getDisplayMetrics().density * 201.0f));
        final Dialog dialog = new Dialog(this.activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.qr_image_dialog);
        // setLayout after setContentView sizes the window to full width and the computed height.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, dialogHeight);
        // Neither back nor an outside tap closes this dialog, so its two buttons are the only
        // exits.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        FrameLayout frameLayout = (FrameLayout) dialog.findViewById(R.id.ad_qr_image_container);
        Button shareButton = (Button) dialog.findViewById(R.id.share);
        Button closeButton = (Button) dialog.findViewById(R.id.close);
        // If the layout lacks the container, the method returns before show, so nothing appears
        // and no error is reported.
        if (frameLayout == null) {
            return;
        }
        // The content was inflated by setContentView, so looking up qrImage and setting listeners
        // after show still finds the views.
        dialog.show();
        ImageView imageView = (ImageView) dialog.findViewById(R.id.qrImage);
        if (imageView != null) {
            imageView.setImageBitmap(qrBitmap);
        }
        if (shareButton != null) {
            shareButton.setVisibility(View.VISIBLE);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismiss runs first, so the result dialog is gone before the share chooser
                    // starts.
                    dialog.dismiss();
                    QrGeneratorFragment.this.shareFile(filePath, title, content);
                }
            });
        }
        if (closeButton != null) {
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Starts a send activity addressed to emailTo. It returns true once the activity is started,
     * or false after showing an alert when nothing can take the intent. Its only caller, the
     * contact button in showErrorWithEmail, ignores the result.
     */
    boolean sendEmail(String emailTo, String subject, String text) {
        Intent i = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{emailTo});
        i.putExtra(Intent.EXTRA_SUBJECT, subject);
        i.putExtra(Intent.EXTRA_TEXT, text);
        // setType also clears the mailto data passed to the constructor, so activities are matched
        // on text/plain alone.
        i.setType("text/plain");
        try {
            // Marks the launched activity to be cleared from this task when the task is reset.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            this.activity.startActivity(i);
            return true;
        } catch (ActivityNotFoundException e) {
            // Reached when no installed activity handles the intent. The alert shows the resource
            // message with the address on a second line.
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            String msg = this.activity.getString(R.string.need_gmail);
            builder.setMessage(msg + "\n" + emailTo);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setCancelable(false);
            builder.setPositiveButton(this.activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
            return false;
        }
    }

    /**
     * Registered in a field initializer, during construction, which meets the AndroidX rule that
     * registerForActivityResult runs before the fragment is created. The callback acts only on
     * RESULT_OK with data: it reads the PACKAGENAME and DISPLAYNAME extras and opens
     * showAppDialog. A cancelled pick does nothing.
     */
    androidx.activity.result.ActivityResultLauncher<Intent> pickAppLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if(result.getResultCode() == Activity.RESULT_OK &&  result.getData() != null) {
                        Intent intent = result.getData();
                        // Logs the picked package name at verbose level before the extras are read
                        // for use.
                        Log.v("QrStudio", intent.getStringExtra("PACKAGENAME"));
                        String pkgName = intent.getStringExtra("PACKAGENAME");
                        String appName = intent.getStringExtra("DISPLAYNAME");
                        showAppDialog(pkgName, appName);
                    }
                }
            });

    /**
     * Wired to the app button. It starts AppPickerActivity explicitly by class name through
     * pickAppLauncher, so the pick returns to the callback above. The ACTION_PICK action is set,
     * but the component is fixed.
     */
    View.OnClickListener appPickClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

            intent.setClassName(QrGeneratorFragment.this.activity, AppPickerActivity.class.getName());

            pickAppLauncher.launch(intent);

        }
    };

    /**
     * packageName is what gets encoded; appLabel is only displayed. If the package name is empty,
     * the dialog still opens, but without a code.
     */
    public void showAppDialog(String packageName, String appLabel) {
        // The cancel listener only dismisses, so back simply closes this dialog.
        final Dialog dialog = new Dialog(this.activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.qr_app_dialog);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialog.dismiss();
            }
        });
        Button pickApp = (Button) dialog.findViewById(R.id.pickApp);
        final Button shareButton = (Button) dialog.findViewById(R.id.share);
        // Pick-app launches the picker and closes this dialog. A new pick opens a fresh dialog
        // through the launcher callback rather than updating this one.
        pickApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                intent.setClassName(QrGeneratorFragment.this.activity, AppPickerActivity.class.getName());
                pickAppLauncher.launch(intent);
                dialog.dismiss();
            }
        });
        Button close = (Button) dialog.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // The code is generated immediately for display. A null bitmap, whose error generateAppQr
        // has already shown, leaves the image and name views as the layout defines them.
        if (packageName != null && packageName.length() > 0) {
            String tempFile = getCachePath("APPQR.png");
            Bitmap qrBitmap = generateAppQr(packageName, tempFile);
            if (qrBitmap != null) {
                ImageView imageView = (ImageView) dialog.findViewById(R.id.qrImage);
                if (imageView != null) {
                    imageView.setImageBitmap(qrBitmap);
                }
                TextView appNameView = (TextView) dialog.findViewById(R.id.appName);
                if (appNameView != null) {
                    appNameView.setText("App Name : " + appLabel);
                }
            }
        }
        // Share regenerates the code into the same APPQR.png instead of reusing the shown bitmap,
        // then opens the result dialog. With an empty packageName, generateAppQr shows its error
        // and nothing opens. content is empty, so only the subject and image are shared.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = "Share APP : " + packageName;
                String sharePath = QrGeneratorFragment.this.getCachePath("APPQR.png");
                String content = "";
                Bitmap result = QrGeneratorFragment.this.generateAppQr(packageName, sharePath);
                if (result != null) {
                    QrGeneratorFragment.this.showQrResult(sharePath, result, title, content);
                }
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        // The window attributes are edited in place and written back before show: full width,
        // height wrapped to content, and the fullscreen flag added to the existing flags.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;


        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

    /**
     * Encodes a store-details URI made of a fixed scheme prefix followed by packageName, so
     * package "pkg.demo" gives that prefix plus "pkg.demo". The level, size, pixel loop and file
     * handling match generateTextQr, and errors use the email subject "APP QRCODE".
     */
    private Bitmap generateAppQr(String packageName, String tempFile) {
        Bitmap bmpQr;
        // showAppDialog filters out an empty name before displaying, but its share button can
        // still reach this error.
        if (packageName == null || packageName.equals("")) {
            showErrorMessage(this.activity.getResources().getString(R.string.error_empty_app));
            return null;
        }
        String failMsg = this.activity.getString(R.string.qr_gen_failed);
        String qrText = "market://details?id=" + packageName;
        try {
            EnumMap<EncodeHintType, Object> enumMap = new EnumMap<>(EncodeHintType.class);
            enumMap.put(EncodeHintType.ERROR_CORRECTION, parseErrorLevel("M"));
            String encoding = getCharsetHint(qrText);
            if (encoding != null) {
                enumMap.put(EncodeHintType.CHARACTER_SET, encoding);
            }
            int[] imageSize = getSizeDimensions("200x200");
            BitMatrix result = new com.google.zxing.MultiFormatWriter().encode(qrText, BarcodeFormat.QR_CODE, imageSize[0], imageSize[1], enumMap);
            int width = result.getWidth();
            int height = result.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            bmpQr = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bmpQr.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (Exception e) {
            showErrorWithEmail(failMsg, "support@qrstudio.example", "APP QRCODE", qrText);
            return null;
        }
        File f = new File(tempFile);
        f.delete();
        FileOutputStream out = null;
        try {
            try {
                out = new FileOutputStream(tempFile);
                bmpQr.compress(Bitmap.CompressFormat.PNG, 100, out);
                try {
                    out.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            } catch (Exception e3) {
                e3.printStackTrace();
                showErrorWithEmail(this.activity.getString(R.string.qr_save_failed), "support@qrstudio.example", "APP QRCODE", qrText);
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e4) {
                        e4.printStackTrace();
                    }
                }
                return null;
            }
            return bmpQr;
        } catch (Throwable th) {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e5) {
                    e5.printStackTrace();
                }
            }
            throw th;
        }
    }

    /**
     * Sends the PNG at filePath through a chooser. A missing file gets a qr_gen_failed alert
     * instead. Otherwise the file is wrapped in a content URI whose authority is the package name
     * plus ".fileprovider", which must match the app's declared provider or getUriForFile throws.
     */
    public void shareFile(String filePath, String title, String content) {
        File f = new File(filePath);
        if (!f.exists()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setMessage(this.activity.getResources().getString(R.string.qr_gen_failed));
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setCancelable(false);
            builder.setPositiveButton(this.activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
            return;
        }
        File file = new File(filePath);
        Uri uri = FileProvider.getUriForFile(getContext(), QrGeneratorFragment.this.activity.getPackageName() + ".fileprovider", file);

        // setType below clears the mailto data, so the intent is resolved by image/png, with the
        // URI as EXTRA_STREAM and the subject and text as extras.
        Intent i = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
        i.putExtra(Intent.EXTRA_SUBJECT, "" + title);
        i.putExtra(Intent.EXTRA_TEXT, content);
        i.putExtra(Intent.EXTRA_STREAM, uri);
        i.setType("image/png");
        // The chooser offers every app that can take this intent, under a fixed title.
        Intent chooser = Intent.createChooser(i, "Application chooser");
        this.activity.startActivity(chooser);
    }

    /**
     * Opens the text input dialog. Its share button reads the EditText (empty if the view is
     * missing), writes TEXTQR.png through generateTextQr and opens showQrResult with the text as
     * share body. The input dialog stays open behind the result.
     */
    View.OnClickListener textQrClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final Dialog dialog = new Dialog(QrGeneratorFragment.this.activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.qr_text_dialog);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    dialog.dismiss();
                }
            });
            Button share = (Button) dialog.findViewById(R.id.share);
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    EditText etQRText = (EditText) dialog.findViewById(R.id.qrText);
                    String qrText = "";
                    if (etQRText != null) {
                        qrText = etQRText.getText().toString();
                    }
                    String subject = "Share QR code";
                    String tempFile = QrGeneratorFragment.this.getCachePath("TEXTQR.png");
                    Bitmap result = QrGeneratorFragment.this.generateTextQr(qrText, tempFile);
                    if (result != null) {
                        QrGeneratorFragment.this.showQrResult(tempFile, result, subject, qrText);
                    }
                }
            });
            Button close = (Button) dialog.findViewById(R.id.close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    dialog.dismiss();
                }
            });
            // Outside taps don't close it, but back still cancels, which runs the dismiss in the
            // cancel listener.
            dialog.setCanceledOnTouchOutside(false);
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(lp);
            dialog.show();
        }
    };

    /**
     * Opens the Wi-Fi dialog with an encryption spinner filled from wifi_encryption_array through
     * an application-context adapter. Share collects the SSID, the password and the selected
     * label, then calls generateWifiQr. Missing views leave the defaults "", "" and "WPA/WPA2".
     */
    View.OnClickListener wifiQrClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final Dialog dialog = new Dialog(QrGeneratorFragment.this.activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.qr_wifi_dialog);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    dialog.dismiss();
                }
            });
            String[] items = QrGeneratorFragment.this.activity.getResources().getStringArray(R.array.wifi_encryption_array);
            Spinner encryption = (Spinner) dialog.findViewById(R.id.encryption);
            if (encryption != null) {
                ArrayAdapter<String> adapter = new ArrayAdapter<>(QrGeneratorFragment.this.activity.getApplicationContext(), R.layout.spinner_layout, items);
                encryption.setAdapter(adapter);
            }
            Button share = (Button) dialog.findViewById(R.id.share);
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    EditText etSSID = (EditText) dialog.findViewById(R.id.ssid);
                    EditText etPassword = (EditText) dialog.findViewById(R.id.password);
                    Spinner spEncryption = (Spinner) dialog.findViewById(R.id.encryption);
                    // This default applies only when the spinner view is absent, and it is the
                    // label that generateWifiQr rewrites to WPA2.
                    String encryptionType = "WPA/WPA2";
                    if (spEncryption != null) {
                        encryptionType = spEncryption.getSelectedItem().toString();
                    }
                    String ssid = "";
                    if (etSSID != null) {
                        ssid = etSSID.getText().toString();
                    }
                    String password = "";
                    if (etPassword != null) {
                        password = etPassword.getText().toString();
                    }
                    String subject = "Share WIFI : " + ssid;
                    // Share text mirrors the form: SSID "Home" with "WEP" and password "abc" gives
                    // the lines SSID:Home, Encryption:WEP and Password:abc. With "No" the password
                    // line is left out.
                    String content = "SSID:" + ssid + "\nEncryption:" + encryptionType;
                    if (!encryptionType.equals("No")) {
                        content = content + "\nPassword:" + password;
                    }
                    String filePath = QrGeneratorFragment.this.getCachePath("WIFIQR.png");
                    Bitmap result = QrGeneratorFragment.this.generateWifiQr(ssid, encryptionType, password, filePath);
                    if (result != null) {
                        QrGeneratorFragment.this.showQrResult(filePath, result, subject, content);
                    }
                }
            });
            Button close = (Button) dialog.findViewById(R.id.close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    dialog.dismiss();
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(lp);
            dialog.show();
        }
    };

    /**
     * Same flow as the text dialog but uses qr_url_dialog and URLQR.png. The entered URL is
     * encoded by generateTextQr as plain text, with no format check or prefix added.
     */
    View.OnClickListener urlQrClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final Dialog dialog = new Dialog(QrGeneratorFragment.this.activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.qr_url_dialog);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    dialog.dismiss();
                }
            });
            Button share = (Button) dialog.findViewById(R.id.share);
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    EditText etQRText = (EditText) dialog.findViewById(R.id.qrText);
                    String qrText = "";
                    if (etQRText != null) {
                        qrText = etQRText.getText().toString();
                    }
                    String subject = "Share QR code";
                    String tempFile = QrGeneratorFragment.this.getCachePath("URLQR.png");
                    Bitmap result = QrGeneratorFragment.this.generateTextQr(qrText, tempFile);
                    if (result != null) {
                        QrGeneratorFragment.this.showQrResult(tempFile, result, subject, qrText);
                    }
                }
            });
            Button close = (Button) dialog.findViewById(R.id.close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    dialog.dismiss();
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(lp);
            dialog.show();
        }
    };

    /**
     * Encodes barcodeText as a 1D barcode at 768x256 and returns it, or null after a dialog.
     * Formats are tried in a fixed order: the first one that accepts the string wins.
     */
    private Bitmap generateImageQr(String barcodeText, String tempFile) {
        Bitmap bmpQr;
        // Same empty check as generateTextQr. Whitespace-only input passes and goes on to the
        // encoders.
        if (barcodeText == null || barcodeText.equals("") || barcodeText.length() == 0) {
            showErrorMessage(this.activity.getResources().getString(R.string.error_empty_qr));
            return null;
        }
        try {
            // The QR generators' hint map, error correction included, is built here too and passed
            // unchanged to each 1D format.
            EnumMap<EncodeHintType, Object> enumMap = new EnumMap<>(EncodeHintType.class);
            enumMap.put(EncodeHintType.ERROR_CORRECTION, parseErrorLevel("M"));
            String encoding = getCharsetHint(barcodeText);
            if (encoding != null) {
                enumMap.put(EncodeHintType.CHARACTER_SET, encoding);
            }
            // 768x256 is a table entry, so each format is asked for a 3:1 strip.
            int[] imageSize = getSizeDimensions("768x256");

            // Try EAN-8 first, then EAN-13, then fall back to CODE 128
            BitMatrix result = null;
            com.google.zxing.MultiFormatWriter multiFormatWriter = new com.google.zxing.MultiFormatWriter();
            // A rejected attempt is swallowed and leaves result null, which lets the next format
            // try. Trace: "Hello" is rejected by EAN-8 and EAN-13, which take digits only, and is
            // written as CODE 128.
            try {
                result = multiFormatWriter.encode(barcodeText, BarcodeFormat.EAN_8, imageSize[0], imageSize[1], enumMap);
            } catch (Exception e) {
            }
            if (result == null) {
                try {
                    result = multiFormatWriter.encode(barcodeText, BarcodeFormat.EAN_13, imageSize[0], imageSize[1], enumMap);
                } catch (Exception e) {
                }
            }
            if (result == null) {
                try {
                    result = multiFormatWriter.encode(barcodeText, BarcodeFormat.CODE_128, imageSize[0], imageSize[1], enumMap);
                } catch (Exception e) {
                }
            }
            // If all three formats rejected the text, result is still null here. This call then
            // throws NullPointerException, and the outer catch shows error_wrong_barcode_string.
            int width = result.getWidth();
            int height = result.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            bmpQr = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bmpQr.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (Exception e2) {
            showErrorMessage(this.activity.getResources().getString(R.string.error_wrong_barcode_string));
            return null;
        }
        // The image dialog passes the URL dialog's URLQR.png, so each flow overwrites the other's
        // last output.
        File f = new File(tempFile);
        f.delete();
        FileOutputStream out = null;
        try {
            try {
                out = new FileOutputStream(tempFile);
                bmpQr.compress(Bitmap.CompressFormat.PNG, 100, out);
                try {
                    out.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
                return bmpQr;
            } catch (Exception e5) {
                e5.printStackTrace();
                showErrorMessage(this.activity.getResources().getString(R.string.qr_gen_failed));
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e6) {
                        e6.printStackTrace();
                    }
                }
                return null;
            }
        } catch (Throwable th) {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
            }
            throw th;
        }
    }

    /**
     * Opens the barcode dialog at full width with wrapped height via setLayout. It then shares
     * through generateImageQr and showQrResult like the other dialogs, but unlike them it adds no
     * fullscreen flag.
     */
    View.OnClickListener imageQrClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final Dialog dialog = new Dialog(QrGeneratorFragment.this.activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.qr_image_code_dialog);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    dialog.dismiss();
                }
            });
            Button share = (Button) dialog.findViewById(R.id.share);
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    EditText etQRText = (EditText) dialog.findViewById(R.id.qrText);
                    String qrText = "";
                    if (etQRText != null) {
                        qrText = etQRText.getText().toString();
                    }
                    String subject = "Share imageQRcode code";
                    String tempFile = QrGeneratorFragment.this.getCachePath("URLQR.png");
                    Bitmap result = QrGeneratorFragment.this.generateImageQr(qrText, tempFile);
                    if (result != null) {
                        QrGeneratorFragment.this.showQrResult(tempFile, result, subject, qrText);
                    }
                }
            });
            Button close = (Button) dialog.findViewById(R.id.close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    dialog.dismiss();
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    };

    /**
     * Shows msg in an alert with one OK button that back cannot cancel. show does not block, so
     * callers return null while the alert is still on screen.
     */
    public void showErrorMessage(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setMessage(msg);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setCancelable(false);
        builder.setPositiveButton(this.activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * The alert text comes from qr_image_bug. OK dismisses, while the contact button calls
     * sendEmail with subject (such as "TEXT QRCODE") and text (the content that failed) as the
     * body, then dismisses.
     */
    public void showErrorWithEmail(String msg, final String emailTo, final String subject, final String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setMessage(this.activity.getResources().getString(R.string.qr_image_bug));
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setCancelable(false);
        builder.setPositiveButton(this.activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(this.activity.getResources().getString(R.string.contact_us), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                QrGeneratorFragment.this.sendEmail("support@qrstudio.example", subject, text);
                dialog.dismiss();
            }
        });
        // The builder is prepared first but shown only while the activity is not finishing,
        // because a dialog cannot attach to a window being torn down.
        if (this.activity.isFinishing()) {
            return;
        }
        builder.show();
    }

    /**
     * Captures the host as activity before onCreate, which reads it. A context that is not a
     * FragmentActivity falls back to getActivity(). When the host is a MainFragmentActivity, its
     * banner is switched on.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            this.activity = (FragmentActivity) context;
        }
        if (this.activity == null && (getActivity() instanceof FragmentActivity)) {
            this.activity = getActivity();
        }

        if (this.activity instanceof MainFragmentActivity) {
            ((MainFragmentActivity) this.activity).setBannerVisible(true);
        }
    }

    /**
     * Relies on activity from onAttach to query the default display through WindowManager and
     * stores its pixel size.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager wm = (WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        this.screenHeight = size.y;
        this.screenWidth = size.x;
    }

    /**
     * Inflates without attaching to container, then wires each of the five generator buttons to
     * its listener field, skipping any button missing from the layout. The listener fields are set
     * during construction, so they are non-null by now.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.qr_generator, container, false);

        Button textBtn = (Button) this.rootView.findViewById(R.id.textbarcode);
        if (textBtn != null) {
            textBtn.setOnClickListener(this.textQrClickListener);
        }
        Button wifiBtn = (Button) this.rootView.findViewById(R.id.wifibarcode);
        if (wifiBtn != null) {
            wifiBtn.setOnClickListener(this.wifiQrClickListener);
        }
        Button appBtn = (Button) this.rootView.findViewById(R.id.appbarcode);
        if (appBtn != null) {
            appBtn.setOnClickListener(this.appPickClickListener);
        }
        Button urlBtn = (Button) this.rootView.findViewById(R.id.urlbarcode);
        if (urlBtn != null) {
            urlBtn.setOnClickListener(this.urlQrClickListener);
        }
        Button imageBtn = (Button) this.rootView.findViewById(R.id.imagebarcode);
        if (imageBtn != null) {
            imageBtn.setOnClickListener(this.imageQrClickListener);
        }
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
