/*
 * Shows one decoded barcode result and offers the action that fits its parsed type, such as
 * opening a link, dialing, mailing, mapping, joining Wi-Fi or searching. The host passes in the
 * result with setResultData before the fragment resumes. onResume then runs displayResult once,
 * which fills the text, stores a history entry and stamps each action view with an Integer tag. A
 * single click listener reads that tag to pick what to do, so displayResult and the listener must
 * agree on every tag value. Sharing re-encodes the raw text as a barcode image in the external
 * cache directory and hands it to other apps through a FileProvider URI, while optional ad rows
 * stay hidden until a load callback reveals them and two result launchers hide them again.
 */
package com.dalvomex.qrcode.barcode.scanner.reader;

import com.google.zxing.client.result.GeoParsedResult;
import com.google.zxing.client.result.ISBNParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.SMSParsedResult;
import com.google.zxing.client.result.VINParsedResult;
import com.google.zxing.client.result.WifiParsedResult;

import app.history.HistoryDatabase;
import app.history.HistoryFragment;
import app.history.LocaleHelper;

import com.dalvomex.qrcode.barcode.scanner.reader.result.ResultHandler;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdError;

import androidx.activity.result.contract.ActivityResultContracts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Result;
import com.google.zxing.WriterException;

public class QrResultFragment extends Fragment
{

   /**
    * Host activity, taken in onAttach. onCreate, the dialogs and the action helpers all read it,
    * so they rely on onAttach having run first, which the fragment lifecycle guarantees before
    * onCreate.
    */
   protected FragmentActivity activity;
   private View rootView;
   /**
    * Created afresh in displayResult and used only from the background thread that stores the
    * history entry.
    */
   private HistoryDatabase historyManager;
   /**
    * Raw decoded result set by setResultData. Its text is what history stores and what the share
    * image encodes, and its format steers both the action choice and the image format.
    */
   private Result barcodeResult;
   /**
    * Parsed form of barcodeResult, computed in displayResult with ResultParser. The contact, mail,
    * SMS, Wi-Fi, geo, ISBN and VIN actions cast it to the subtype they expect, so each of those
    * tags must only be set for the matching result type.
    */
   private ParsedResult parsedData;
   private ResultHandler resultHandler;
   /**
    * Type name from resultHandler, such as "URI" or "SMS". displayResult compares it against fixed
    * strings to pick the action, and sharing uses it as the image file name prefix.
    */
   private String resultType;
   /**
    * Guards the one-time setup in onResume, so a later resume does not rebuild the view or store
    * history again.
    */
   private boolean initialized;
   /**
    * Chooses where back goes: home when true, the history screen when false. It also decides
    * whether displayResult stores a history entry at all.
    */
   private boolean returnToMain = true;
   /**
    * Image shown in qrPicLayout. When it is null, onResume hides that layout.
    */
   private Bitmap qrBitmap;
   /**
    * Both ad helpers are created in onCreate only when the application has ads enabled and stay
    * null otherwise. Every ad path checks for null before use.
    */
   private InterstitialAdHelper interstitialManager = null;
   private NativeAdManager nativeAdManager = null;
   private Handler handler = new Handler()
   {
      public void handleMessage(Message msg)
      {
         switch (msg.what)
         {

         }
      }
   };

   /**
    * Routes every action view through one place by reading its Integer tag, so tags must be
    * Integer objects. Tags come from displayResult, showNativeAd and showInterstitialViews. A view
    * with no tag is ignored, and a tag that matches no branch, such as 9999 on a blocked SMS
    * action, does nothing.
    */
   View.OnClickListener clickListener = new View.OnClickListener()
   {

      @Override
      public void onClick(View view)
      {

         if (view == null || view.getTag() == null)
         {
            return;
         }

         // 1400 acts as back and follows returnToMain like the back button. The share button takes
         // this tag when there is no external cache directory.
         if (((Integer) view.getTag()).intValue() == 1400)
         {
            if (returnToMain)
            {
               goBackToMain();
            } else
            {
               showHistory();
            }
         } else if (((Integer) view.getTag()).intValue() == 1700)
         {
            // Hands the loaded native ad to the application object so the launched activity can
            // pick it up. Nothing happens unless the ad has finished loading.
            QRApplication appState = (QRApplication) activity.getApplication();
            if (appState == null || nativeAdManager == null || !nativeAdManager.isLoaded())
               return;
            appState.setNativeAdManager(nativeAdManager);
            Intent intent = new Intent(activity, FANativeActivity.class);
            intent.putExtra("DESTORY_AD_TAG", true);
            nativeAdLauncher.launch(intent);
         } else if (((Integer) view.getTag()).intValue() == 1780)
         {
            // The tutorial entry prefers the interstitial ad and falls back to the native ad. Both
            // screens get the tutorial address, and if neither ad is loaded the tap does nothing.
            QRApplication appState = (QRApplication) activity.getApplication();
            if (appState != null && interstitialManager != null && interstitialManager.isLoaded())
            {
               appState.setInterstitialManager(interstitialManager);
               Intent intent = new Intent(activity, FALoadingInterstitialsActivity.class);
               intent.putExtra("WEB_LINK", getTutorialUrl());
               interstitialLauncher.launch(intent);
            } else if (appState != null && nativeAdManager != null && nativeAdManager.isLoaded())
            {
               appState.setNativeAdManager(nativeAdManager);
               Intent intent = new Intent(activity, FALoadingNativeActivity.class);
               intent.putExtra("WEB_LINK", getTutorialUrl());
               intent.putExtra("DESTORY_AD_TAG", true);
               nativeAdLauncher.launch(intent);
            }
         } else if (((Integer) view.getTag()).intValue() == 200)
         {

            ResultActionHandler ah = new ResultActionHandler(activity);
            ah.addContact(parsedData);

         } else if (((Integer) view.getTag()).intValue() == 100)
         {

            ResultActionHandler ah = new ResultActionHandler(activity);
            ah.composeEmailResult(parsedData);

         } else if (((Integer) view.getTag()).intValue() == 900)
         {

            // Searches for the displayed text, URI-encoded, on a domain whose suffix comes from
            // LocaleHelper. Tags 900 and 1800 build the same address.
            String queryString = ((TextView) rootView.findViewById(R.id.txtContent)).getText().toString();

            String urlStr = "http://www.google." + LocaleHelper.getProductSearchDomain(getActivity()) +"/m/products?q=" + Uri.encode(queryString);

            ResultActionHandler ah = new ResultActionHandler(activity);
            ah.openUrl(urlStr);

         } else if (((Integer) view.getTag()).intValue() == 1800)
         {

            String queryString = ((TextView) rootView.findViewById(R.id.txtContent)).getText().toString();

            String urlStr = "http://www.google." + LocaleHelper.getProductSearchDomain(getActivity()) + "/m/products?q=" + Uri.encode(queryString);

            ResultActionHandler ah = new ResultActionHandler(activity);
            ah.openUrl(urlStr);

         } else if (((Integer) view.getTag()).intValue() == 500)
         {

            // 500 opens the displayed text exactly as shown, for results parsed as URI.
            String urlStr = ((TextView) rootView.findViewById(R.id.txtContent)).getText().toString();

            ResultActionHandler ah = new ResultActionHandler(activity);
            ah.openUrl(urlStr);

         } else if (((Integer) view.getTag()).intValue() == 501)
         {

            // Rebuild a link from the scheme letters before "://" and the URL characters after it
            String content = ((TextView) rootView.findViewById(R.id.txtContent)).getText().toString();
            int pos = content.indexOf("://");
            String urlStr = "";
            for (int i = pos - 1; i >= 0; i--)
            {
               if (!(content.charAt(i) >= 'a' && content.charAt(i) <= 'z') && !(content.charAt(i) >= 'A' && content.charAt(i) <= 'Z') && !(content.charAt(i) >= '0' && content.charAt(i) <= '9'))
               {
                  break;
               }
               urlStr = content.charAt(i) + urlStr;
            }

            // When "://" is missing (pos -1), at index 3 or less, or has no letter or digit before
            // it, the whole text is opened unchanged.
            if (pos <= 3 || urlStr.equals(""))
            {
               ResultActionHandler ah = new ResultActionHandler(activity);
               ah.openUrl(content);
               return;
            }

            // Only the scheme is lower-cased. The host and path keep their case and end at the
            // first character outside the listed set, such as a space or a quote.
            urlStr = urlStr.toLowerCase() + "://";
            for (int i = pos + 3;
                 i < content.length() && ((content.charAt(i) >= 'a' && content.charAt(i) <= 'z') || (content.charAt(i) >= 'A' && content.charAt(i) <= 'Z') || (content.charAt(i) >= '0' && content.charAt(i) <= '9') ||
                         content.charAt(i) == '%' || content.charAt(i) == '$' || content.charAt(i) == '-' || content.charAt(i) == '_' || content.charAt(i) == '/' || content.charAt(i) == '\\' || content.charAt(i) == '.' || content.charAt(i) == ',' ||
                         content.charAt(i) == '+' || content.charAt(i) == '!' || content.charAt(i) == '*' || content.charAt(i) == '&' || content.charAt(i) == '(' || content.charAt(i) == ')' || content.charAt(i) == '?' || content.charAt(i) == '='); i++)
            {
               urlStr = urlStr + content.charAt(i);
            }

            ResultActionHandler ah = new ResultActionHandler(activity);
            ah.openUrl(urlStr);

         } else if (((Integer) view.getTag()).intValue() == 600)
         {
            // From Android 10 on, the password is copied to the clipboard and the system Wi-Fi
            // settings open, where it can be pasted. The copy runs only when parsedData really is
            // a WifiParsedResult. Earlier versions pass the parsed network to connectWifi instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            {
               if (parsedData != null && parsedData instanceof WifiParsedResult)
               {
                  WifiParsedResult wifiData = (WifiParsedResult) parsedData;

                  String pswd = wifiData.getPassword();
                  ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                  clipboard.setText(pswd);
                  Toast.makeText(getActivity(), R.string.wifi_password_copied, Toast.LENGTH_LONG).show();
               }

               startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            } else
            {
               ResultActionHandler ah = new ResultActionHandler(activity);
               ah.connectWifi(parsedData, "Connect to WIFI...");
            }
         } else if (((Integer) view.getTag()).intValue() == 1000)
         {

            // Example: latitude 25.03 and longitude 121.56 give "geo:25.03,121.56?q=25.03,121.56",
            // which both centres on the point and marks it.
            GeoParsedResult geoData = (GeoParsedResult) parsedData;
            String queryString = "geo:" + geoData.getLatitude() + "," + geoData.getLongitude() + "?q=" + geoData.getLatitude() + "," + geoData.getLongitude();

            ResultActionHandler ah = new ResultActionHandler(activity);
            ah.openAddress(queryString);
         } else if (((Integer) view.getTag()).intValue() == 1100)
         {
            // Spaces become '+', so "1 Main St" gives "geo:0,0?q=1+Main+St". A null or empty
            // address opens nothing.
            ResultActionHandler ah = new ResultActionHandler(activity);
            String address = ah.getContactAddress(parsedData);
            if (address != null && !address.equals(""))
            {
               String queryString = "geo:0,0?q=" + address.replace(' ', '+');
               ah.openUrl(queryString);
            }
         } else if (((Integer) view.getTag()).intValue() == 300)
         {

            ResultActionHandler ah = new ResultActionHandler(activity);
            ah.sendSmsResult(parsedData);

         } else if (((Integer) view.getTag()).intValue() == 400)
         {

            // For contacts, the number comes from the parsed card and is dialed only if non-empty.
            // Otherwise the displayed text itself is dialed.
            if (resultType.equals("ADDRESSBOOK"))
            {
               ResultActionHandler ah = new ResultActionHandler(activity);
               String number = ah.getContactPhone(parsedData);
               if (number != null && !number.equals(""))
               {
                  ah.dialNumber(number);
               }
            } else
            {
               String content = ((TextView) rootView.findViewById(R.id.txtContent)).getText().toString();

               ResultActionHandler ah = new ResultActionHandler(activity);
               ah.dialNumber(content);
            }
         } else if (((Integer) view.getTag()).intValue() == 800)
         {

            // The ISBN follows "isbn" in a book search address whose domain suffix comes from
            // LocaleHelper.
            ISBNParsedResult isbnData = (ISBNParsedResult) parsedData;

            String urlStr = "http://books.google." + LocaleHelper.getBookSearchDomain(getActivity()) + "/books?vid=isbn" + isbnData.getISBN();
            ResultActionHandler ah = new ResultActionHandler(activity);
            ah.openUrl(urlStr);
         } else if (((Integer) view.getTag()).intValue() == 1900)
         {

            // Opens an external VIN lookup page with the VIN as a query parameter.
            VINParsedResult vinData = (VINParsedResult) parsedData;
            String urlStr = "https://www.vincheckpro.com//aff-results?&owner=true&vin=" + vinData.getVIN();
            ResultActionHandler ah = new ResultActionHandler(activity);
            ah.openUrl(urlStr);
         } else if (((Integer) view.getTag()).intValue() == 700)
         {
            // Copies the text as displayed, which for contacts is the summary set in
            // displayResult.
            TextView textView = (TextView) rootView.findViewById(R.id.txtContent);
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(textView.getText().toString());
            Toast.makeText(getActivity(), R.string.text_copied, Toast.LENGTH_LONG).show();
         } else if (((Integer) view.getTag()).intValue() == 1600)
         {
            // 1600 starts an SMS to the displayed text as the number, with an empty body.
            String number = ((TextView) rootView.findViewById(R.id.txtContent)).getText().toString();
            ResultActionHandler ah = new ResultActionHandler(activity);
            ah.sendSms(number, "");
         } else if (((Integer) view.getTag()).intValue() == 1500)
         {
            // Pick out an e-mail address surrounding the first '@'
            String data = ((TextView) rootView.findViewById(R.id.txtContent)).getText().toString();
            int pos = data.indexOf("@");
            String email = "";
            if (pos > 0)
            {
               String prevStr = "";
               for (int i = pos - 1; i >= 0; i--)
               {
                  if (data.charAt(i) == '\n' || data.charAt(i) == ' ' || data.charAt(i) == '"' || data.charAt(i) == '\'' || data.charAt(i) == '{' || data.charAt(i) == '[')
                  {
                     break;
                  } else
                  {
                     prevStr = data.charAt(i) + prevStr;
                  }
               }

               String nextStr = "";
               for (int i = pos; i < data.length(); i++)
               {
                  if (data.charAt(i) == '\n' || data.charAt(i) == ' ' || data.charAt(i) == '"' || data.charAt(i) == '\'' || data.charAt(i) == '}' || data.charAt(i) == ']')
                  {
                     break;
                  } else
                  {
                     nextStr = nextStr + data.charAt(i);
                  }
               }

               if (!prevStr.equals("") && !nextStr.equals(""))
               {
                  email = prevStr + nextStr;
               }
            }

            ResultActionHandler ah = new ResultActionHandler(activity);
            ah.composeEmail(email, "", data);
         } else if (((Integer) view.getTag()).intValue() == 1300)
         {

            if (resultType != null && resultType.equals("TEXT"))
            {

            }

            // Sharing encodes barcodeResult's raw text, not the displayed text, which goes along
            // as the message. The file is named from the type, such as "URIQR.png", so a later
            // share of the same type overwrites it.
            String messageStr = ((TextView) rootView.findViewById(R.id.txtContent)).getText().toString();

            String path = getCacheFilePath(resultType + "QR.png");
            Bitmap bitmap = generateBarcodeImage(path);
            if (bitmap != null)
            {
               showShareDialog(path, bitmap, "Share", messageStr);
            }
         }
      }
   };

   /**
    * Returns "UTF-8" as soon as a character above 255 appears, since ISO-8859-1 covers only 0 to
    * 255. Otherwise it returns null, and the caller adds no CHARACTER_SET hint, so the writer's
    * default applies. Example: "Café" gives null because 'é' is 233, while "東京" gives "UTF-8".
    */
   private static String getCharsetFor(CharSequence content)
   {
      for (int i = 0; i < content.length(); i++)
      {
         if (content.charAt(i) > 255)
         {
            // we found a non ISO-8859-1 character
            return "UTF-8";
         }
      }
      return null;
   }

   /**
    * Re-encodes the raw text in the scanned format, draws it into a bitmap and writes it as a PNG
    * to path. Returns the bitmap only when the file was written. Every failure shows an error
    * dialog and returns null, so callers must check for null.
    */
   private Bitmap generateBarcodeImage(String path)
   {
      String url = barcodeResult.getText();
      MultiFormatWriter writer = new MultiFormatWriter();
      Bitmap resultBitmap = null;
      try
      {
         Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
         BitMatrix result;
         // Each format takes its own kind of error-correction hint value, so the hint is picked
         // per format. All other formats get QR level M.
         if (barcodeResult.getBarcodeFormat().equals(BarcodeFormat.AZTEC))
         {
            hints.put(EncodeHintType.ERROR_CORRECTION, 33);
         } else if (barcodeResult.getBarcodeFormat().equals(BarcodeFormat.PDF_417))
         {
            hints.put(EncodeHintType.ERROR_CORRECTION, 2);
         } else
         {
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
         }

         String encoding = getCharsetFor(url);
         if (encoding != null)
         {
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
         }

         BarcodeFormat format = barcodeResult.getBarcodeFormat();
         // Example: "AB-42" stays CODE_93, while "AB#5" switches to CODE_128 because '#' is not in
         // the list. Lower-case letters other than a to d also force the switch.
         if (format.equals(BarcodeFormat.CODE_93))
         {

            // The characters kept in CODE_93. Any character outside them switches the format to
            // CODE_128 before encoding.
            String allowed = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%abcd*";

            for (int i = 0; i < url.length(); i++)
            {
               if (allowed.indexOf(url.charAt(i)) == -1)
               {
                  format = BarcodeFormat.CODE_128;
               }
            }
         }

         // The requested size is 200 by 200 for the square 2D formats and 200 by 50 for linear
         // ones. The writer may return a matrix of another size, so the loop below uses the
         // matrix's own width and height.
         int width = 200;
         int height = 200;

         if (!(format.equals(BarcodeFormat.QR_CODE) || format.equals(BarcodeFormat.DATA_MATRIX) || format.equals(BarcodeFormat.AZTEC) || format.equals(BarcodeFormat.MAXICODE)))
         {
            height = 50;
         }

         result = writer.encode(url, format, width, height, hints);

         int w = result.getWidth();
         int h = result.getHeight();
         // Pixels are row-major: entry y*w + x holds module (x, y), black when set and white
         // otherwise.
         int[] pixels = new int[w * h];
         for (int y = 0; y < h; y++)
         {
            int offset = y * w;
            for (int x = 0; x < w; x++)
            {
               pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
            }
         }
         resultBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
         resultBitmap.setPixels(pixels, 0, w, 0, 0, w, h);

      } catch (IllegalArgumentException iae)
      {
         // Unsupported format
         showErrorDialog(activity.getString(R.string.barcodeformat_not_compatible));
         return null;
      } catch (WriterException e)
      {
         showErrorDialog(activity.getString(R.string.zxing_exception_write));
         return null;
      } catch (Exception e)
      {
         showErrorDialog(activity.getString(R.string.barcodeformat_not_compatible));
         return null;
      }


      // Any earlier file at path is deleted first, so the new PNG replaces it.
      File file = new File(path);
      file.delete();
      FileOutputStream fOut = null;
      try
      {
         fOut = new FileOutputStream(path);
         // The bitmap is returned from inside try once compress has run, and finally still closes
         // the stream.
         resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
         return resultBitmap;
      } catch (Exception e)
      {
         e.printStackTrace();
         showErrorDialog(activity.getString(R.string.barcodeformat_not_compatible));
      } finally
      {
         if (fOut != null)
         {
            try
            {
               fOut.close();
            } catch (IOException e)
            {
               e.printStackTrace();
            }
         }
      }
      return null;
   }

   /**
    * Picks a tutorial video address by the locale's country. TW and JP each have their own, while
    * KR and every other country share one.
    */
   private String getTutorialUrl()
   {

      String countryCode = getResources().getConfiguration().locale.getCountry();

      if (countryCode != null &&
            (countryCode.equalsIgnoreCase("TW")))
      {
         return "https://youtu.be/2uOm6JnTKbg";
      } else if (countryCode != null &&
            (countryCode.equalsIgnoreCase("JP")))
      {
         return "https://youtu.be/f3xw_0zE0TM";
      } else if (countryCode != null &&
            (countryCode.equalsIgnoreCase("KR")))
      {
         return "https://youtu.be/6Wyb5ACanOI";
      } else
      {
         return "https://youtu.be/6Wyb5ACanOI";
      }
   }

   /**
    * Load callbacks may arrive off the UI thread, so view changes are posted with runOnUiThread. A
    * failed load leaves the tutorial row hidden.
    */
   private InterstitialAdHelper.LoadListener interstitialCallback = new InterstitialAdHelper.LoadListener()
   {
      @Override
      public void onLoadFailed(String adUnitId, AdError errCode)
      {


      }

      @Override
      public void onLoaded(String adUnitId)
      {
         activity.runOnUiThread(new Runnable()
         {
            @Override
            public void run()
            {
               showInterstitialViews();
            }
         });
      }
   };

   /**
    * A native ad load reveals both rows: the tutorial row and the sponsored icon row.
    */
   private NativeAdManager.LoadListener nativeCallback = new NativeAdManager.LoadListener()
   {
      @Override
      public void onLoadFailed(String adUnitId, AdError errCode)
      {

      }

      @Override
      public void onAdLoaded(String adUnitId)
      {
         activity.runOnUiThread(new Runnable()
         {
            public void run()
            {
               showInterstitialViews();
               Drawable icon = null;
               if (nativeAdManager != null && nativeAdManager.getNativeAd() != null &&
                     nativeAdManager.getNativeAd().getIcon() != null &&
                     nativeAdManager.getNativeAd().getIcon().getDrawable() != null)
               {
                  // The ad's icon is copied through its constant state and mutated, so the button
                  // holds its own drawable instance and changes to it do not touch the ad's icon.
                  icon = nativeAdManager.getNativeAd().getIcon().getDrawable().getConstantState().newDrawable().mutate();
               }

               showNativeAd(icon);

            }
         });
      }
   };

   /**
    * After the native ad screen returns, the sponsored row is always hidden. The tutorial row
    * stays only while an interstitial is still loaded.
    */
   ActivityResultLauncher nativeAdLauncher = registerForActivityResult(
         new ActivityResultContracts.StartActivityForResult(),
         new ActivityResultCallback<ActivityResult>()
         {
            @Override
            public void onActivityResult(ActivityResult result)
            {
               result.getResultCode();
               if (!isInterstitialReady())
               {
                  hideSecondAdViews();
               }
               hideFirstAdViews();
            }
         });

   /**
    * After the interstitial screen returns, the tutorial row stays only while the native ad is
    * still loaded. The sponsored row is left as it is.
    */
   ActivityResultLauncher interstitialLauncher = registerForActivityResult(
         new ActivityResultContracts.StartActivityForResult(),
         new ActivityResultCallback<ActivityResult>()
         {
            @Override
            public void onActivityResult(ActivityResult result)
            {
               result.getResultCode();
               if (!isNativeAdReady())
               {
                  hideSecondAdViews();
               }
            }
         });

   private boolean isInterstitialReady()
   {
      return interstitialManager != null && interstitialManager.isLoaded();
   }

   private boolean isNativeAdReady()
   {
      return nativeAdManager != null && nativeAdManager.isLoaded();
   }

   /**
    * Hides the sponsored icon row. Icon and label turn invisible but keep their space, while the
    * wrapping layout is removed with GONE. Each view is skipped if the layout lacks it.
    */
   private void hideFirstAdViews()
   {
      View icon = rootView.findViewById(R.id.btnIcon);
      TextView label = (TextView) rootView.findViewById(R.id.lblIcon);
      View layout = rootView.findViewById(R.id.iconLayout);

      if (icon != null)
      {
         icon.setVisibility(View.INVISIBLE);
         icon.setEnabled(false);
      }

      if (label != null)
      {
         label.setVisibility(View.INVISIBLE);
         label.setEnabled(false);
      }

      if (layout != null)
      {
         layout.setVisibility(View.GONE);
         layout.setEnabled(false);
      }
   }

   /**
    * Shows the sponsored row with the given icon, which may be null. All three views are tagged
    * 1700, so any of them opens the native ad.
    */
   private void showNativeAd(Drawable icon)
   {
      ImageButton iconButton = rootView.findViewById(R.id.btnIcon);
      TextView label = (TextView) rootView.findViewById(R.id.lblIcon);
      View layout = rootView.findViewById(R.id.iconLayout);

      if (iconButton != null)
      {
         iconButton.setVisibility(View.VISIBLE);
         iconButton.setEnabled(true);
         iconButton.setImageDrawable(icon);
         iconButton.setOnClickListener(clickListener);
         iconButton.setTag(Integer.valueOf(1700));
      }

      if (label != null)
      {
         label.setVisibility(View.VISIBLE);
         label.setEnabled(true);
         label.setText("(" + activity.getString(R.string.sponsored) + ")");
         label.setOnClickListener(clickListener);
         label.setTag(Integer.valueOf(1700));
      }

      if (layout != null)
      {
         layout.setVisibility(View.VISIBLE);
         layout.setEnabled(true);
         layout.setOnClickListener(clickListener);
         layout.setTag(Integer.valueOf(1700));
      }
   }

   /**
    * Same as hideFirstAdViews, applied to the tutorial row.
    */
   private void hideSecondAdViews()
   {
      View icon = rootView.findViewById(R.id.btnIcon2);
      TextView label = (TextView) rootView.findViewById(R.id.lblIcon2);
      View layout = rootView.findViewById(R.id.iconLayout2);

      if (icon != null)
      {
         icon.setVisibility(View.INVISIBLE);
         icon.setEnabled(false);
      }

      if (label != null)
      {
         label.setVisibility(View.INVISIBLE);
         label.setEnabled(false);
      }

      if (layout != null)
      {
         layout.setVisibility(View.GONE);
         layout.setEnabled(false);
      }
   }

   /**
    * Shows the tutorial row and tags its three views 1780.
    */
   private void showInterstitialViews()
   {
      View icon = rootView.findViewById(R.id.btnIcon2);
      TextView label = (TextView) rootView.findViewById(R.id.lblIcon2);
      View layout = rootView.findViewById(R.id.iconLayout2);

      if (icon != null)
      {
         icon.setVisibility(View.VISIBLE);
         icon.setEnabled(true);
         icon.setOnClickListener(clickListener);
         icon.setTag(Integer.valueOf(1780));
      }

      if (label != null)
      {
         label.setVisibility(View.VISIBLE);
         label.setEnabled(true);
         label.setText(activity.getString(R.string.tutorial));
         label.setOnClickListener(clickListener);
         label.setTag(Integer.valueOf(1780));
      }

      if (layout != null)
      {
         layout.setVisibility(View.VISIBLE);
         layout.setEnabled(true);
         layout.setOnClickListener(clickListener);
         layout.setTag(Integer.valueOf(1780));
      }
   }

   /**
    * Fills the result view and picks the main action from resultType, tested in a fixed order
    * where the first match wins. The copy, search and share buttons get fixed tags, and the action
    * icon, its label and its layout always share one tag. It is called once from onResume, after
    * rootView exists and setResultData has run.
    */
   private void displayResult(boolean isThereCacheDir)
   {
      ((TextView) rootView.findViewById(R.id.txtType)).setText(resultHandler.getType().toString());

      resultType = resultHandler.getType().toString();

      // parsedData is parsed again from the raw result rather than taken from the handler.
      parsedData = ResultParser.parseResult(barcodeResult);

      TextView tv = (TextView) rootView.findViewById(R.id.txtContent);
      CharSequence content = resultHandler.getDisplayContents();
      tv.setText(content.toString().trim());

      historyManager = new HistoryDatabase(activity);

      // History is written only when returnToMain is set. The write runs on a new thread, and only
      // if no entry already has the same raw text. The display text is the one set just above,
      // read here on the UI thread.
      if (returnToMain)
      {
         // The text is captured before the ADDRESSBOOK branch below replaces it, so history stores
         // the handler's display text.
         final String display = tv.getText().toString();
         new Thread(new Runnable()
         {
            @Override
            public void run()
            {
               if (historyManager.existsText(barcodeResult.getText()) == false)
               {
                  historyManager.insert(barcodeResult, resultType, display);
               }
            }
         }).start();
      }

      View searchIcon = rootView.findViewById(R.id.btnSearch);
      ImageButton actionIcon = (ImageButton) rootView.findViewById(R.id.btnAction);
      View copyIcon = rootView.findViewById(R.id.btnCopy);
      View shareIcon = rootView.findViewById(R.id.btnShare);

      searchIcon.setOnClickListener(clickListener);
      actionIcon.setOnClickListener(clickListener);
      copyIcon.setOnClickListener(clickListener);
      shareIcon.setOnClickListener(clickListener);

      View warningLayout = rootView.findViewById(R.id.layoutWarning);
      if (warningLayout != null)
      {
         warningLayout.setVisibility(View.GONE);
      }

      TextView lblAction = (TextView) rootView.findViewById(R.id.lblAction);
      View actionLayout = rootView.findViewById(R.id.layoutAction);
      ImageView actionImg = (ImageView) rootView.findViewById(R.id.actionImg);

      // Share starts enabled with tag 1300. Without an external cache directory it is hidden and
      // retagged 1400, so sharing never reaches getCacheFilePath without a cache directory.
      shareIcon.setVisibility(View.VISIBLE);
      shareIcon.setTag(Integer.valueOf(1300));

      // hide the share icon when there is no external cache directory
      if (!isThereCacheDir)
      {
         shareIcon.setVisibility(View.GONE);
         shareIcon.setTag(Integer.valueOf(1400));

         TextView lblShare = (TextView) rootView.findViewById(R.id.lblShare);
         if (lblShare != null)
         {
            lblShare.setVisibility(View.GONE);
         }
      }

      copyIcon.setVisibility(View.VISIBLE);
      copyIcon.setTag(Integer.valueOf(700));
      searchIcon.setVisibility(View.VISIBLE);
      searchIcon.setTag(Integer.valueOf(1800));

      if (lblAction != null)
      {
         lblAction.setText(activity.getString(R.string.action));
      }

      // ADDRESSBOOK replaces the shown text with the contact summary built from parsedData.
      if (resultType.equals("ADDRESSBOOK"))
      {
         ResultActionHandler ah = new ResultActionHandler(getActivity());
         tv.setText(ah.getContactSummary(parsedData).toString());

         actionIcon.setVisibility(View.VISIBLE);
         actionIcon.setTag(Integer.valueOf(200));

         if (lblAction != null)
         {
            lblAction.setTag(Integer.valueOf(200));
         }

         if (actionLayout != null)
         {
            actionLayout.setTag(Integer.valueOf(200));
         }

         actionIcon.setImageResource(R.drawable.addressbook_icon);

         if (actionImg != null)
         {
            actionImg.setImageResource(R.drawable.addressbook);
            actionImg.setBackgroundResource(R.drawable.addressbook_bg);
         }

         if (lblAction != null)
         {
            lblAction.setText(activity.getString(R.string.add_contact));
         }
      } else if (resultType.equals("EMAIL_ADDRESS"))
      {

         actionIcon.setVisibility(View.VISIBLE);
         actionIcon.setTag(Integer.valueOf(100));

         if (lblAction != null)
         {
            lblAction.setTag(Integer.valueOf(100));
         }

         if (actionLayout != null)
         {
            actionLayout.setTag(Integer.valueOf(100));
         }

         actionIcon.setImageResource(R.drawable.email_icon);

         if (actionImg != null)
         {
            actionImg.setImageResource(R.drawable.mail);
            actionImg.setBackgroundResource(R.drawable.email_bg);
         }

         if (lblAction != null)
         {
            lblAction.setText(activity.getString(R.string.send_email));
         }
      } else if (resultType.equals("ISBN"))
      {
         actionIcon.setVisibility(View.VISIBLE);
         actionIcon.setTag(Integer.valueOf(800));

         if (lblAction != null)
         {
            lblAction.setTag(Integer.valueOf(800));
         }

         if (actionLayout != null)
         {
            actionLayout.setTag(Integer.valueOf(800));
         }

         actionIcon.setImageResource(R.drawable.isbn_icon);

         if (actionImg != null)
         {
            actionImg.setImageResource(R.drawable.book);
            actionImg.setBackgroundResource(R.drawable.isbn_bg);
         }

         if (lblAction != null)
         {
            lblAction.setText(activity.getString(R.string.product_search));
         }
      } else if (resultType.equals("VIN"))
      {
         actionIcon.setVisibility(View.VISIBLE);
         actionIcon.setTag(Integer.valueOf(1900));

         if (lblAction != null)
         {
            lblAction.setTag(Integer.valueOf(1900));
         }

         if (actionLayout != null)
         {
            actionLayout.setTag(Integer.valueOf(1900));
         }

         actionIcon.setImageResource(R.drawable.vin);

         if (actionImg != null)
         {
            actionImg.setImageResource(R.drawable.car);
            actionImg.setBackgroundResource(R.drawable.vin_bg);
         }

         if (lblAction != null)
         {
            lblAction.setText(activity.getString(R.string.vin_action));
         }
      } else if (resultType.equals("PRODUCT") ||
                 barcodeResult.getBarcodeFormat() == BarcodeFormat.CODE_128 ||
                 barcodeResult.getBarcodeFormat() == BarcodeFormat.CODE_39 ||
                 barcodeResult.getBarcodeFormat() == BarcodeFormat.CODE_93 ||
                 barcodeResult.getBarcodeFormat() == BarcodeFormat.EAN_8 ||
                 barcodeResult.getBarcodeFormat() == BarcodeFormat.EAN_13 ||
                 barcodeResult.getBarcodeFormat() == BarcodeFormat.RSS_14 ||
                 barcodeResult.getBarcodeFormat() == BarcodeFormat.RSS_EXPANDED ||
                 barcodeResult.getBarcodeFormat() == BarcodeFormat.UPC_A ||
                 barcodeResult.getBarcodeFormat() == BarcodeFormat.UPC_E ||
                 barcodeResult.getBarcodeFormat() == BarcodeFormat.UPC_EAN_EXTENSION ||
                 barcodeResult.getBarcodeFormat() == BarcodeFormat.ITF ||
                 barcodeResult.getBarcodeFormat() == BarcodeFormat.CODABAR)
      {
         // This branch also takes any linear barcode format, whatever its parsed type. Because it
         // is tested before URI, a CODE_128 code carrying a web address gets the search action,
         // not open link.
         actionIcon.setVisibility(View.VISIBLE);
         actionIcon.setTag(Integer.valueOf(900));

         if (lblAction != null)
         {
            lblAction.setTag(Integer.valueOf(900));
         }

         if (actionLayout != null)
         {
            actionLayout.setTag(Integer.valueOf(900));
         }

         actionIcon.setImageResource(R.drawable.search);
         if (lblAction != null)
         {
            lblAction.setText(activity.getString(R.string.google_search));
         }

         if (actionImg != null)
         {
            actionImg.setImageResource(R.drawable.price);
            actionImg.setBackgroundResource(R.drawable.product_bg);
         }
      } else if (resultType.equals("URI"))
      {
         actionIcon.setVisibility(View.VISIBLE);
         actionIcon.setTag(Integer.valueOf(500));

         if (lblAction != null)
         {
            lblAction.setTag(Integer.valueOf(500));
         }

         if (actionLayout != null)
         {
            actionLayout.setTag(Integer.valueOf(500));
         }

         actionIcon.setImageResource(R.drawable.link);

         if (lblAction != null)
         {
            lblAction.setText(activity.getString(R.string.open_link));
         }

         if (actionImg != null)
         {
            actionImg.setImageResource(R.drawable.link_small);
            actionImg.setBackgroundResource(R.drawable.uri_bg);
         }
      } else if (resultType.equals("WIFI"))
      {
         actionIcon.setVisibility(View.VISIBLE);
         actionIcon.setTag(Integer.valueOf(600));

         if (lblAction != null)
         {
            lblAction.setTag(Integer.valueOf(600));
         }

         if (actionLayout != null)
         {
            actionLayout.setTag(Integer.valueOf(600));
         }

         actionIcon.setImageResource(R.drawable.wifi_icon);

         if (actionImg != null)
         {
            actionImg.setImageResource(R.drawable.wifi_small);
            actionImg.setBackgroundResource(R.drawable.wifi_bg);
         }

         if (lblAction != null)
         {
            lblAction.setText(activity.getString(R.string.connect_to_wifi));
         }
      } else if (resultType.equals("GEO"))
      {
         actionIcon.setVisibility(View.VISIBLE);
         actionIcon.setTag(Integer.valueOf(1000));

         if (lblAction != null)
         {
            lblAction.setTag(Integer.valueOf(1000));
         }

         if (actionLayout != null)
         {
            actionLayout.setTag(Integer.valueOf(1000));
         }

         actionIcon.setImageResource(R.drawable.location_icon);

         if (actionImg != null)
         {
            actionImg.setBackgroundResource(R.drawable.geo_bg);
            actionImg.setImageResource(R.drawable.location_small);
         }

         if (lblAction != null)
         {
            lblAction.setText(activity.getString(R.string.map_location));
         }
      } else if (resultType.equals("TEL"))
      {
         actionIcon.setVisibility(View.VISIBLE);
         actionIcon.setTag(Integer.valueOf(400));

         if (lblAction != null)
         {
            lblAction.setTag(Integer.valueOf(400));
         }

         if (actionLayout != null)
         {
            actionLayout.setTag(Integer.valueOf(400));
         }

         actionIcon.setImageResource(R.drawable.contact_smalll);

         if (actionImg != null)
         {
            actionImg.setImageResource(R.drawable.contact_small);
            actionImg.setBackgroundResource(R.drawable.tel_bg);
         }

         if (lblAction != null)
         {
            lblAction.setText(activity.getString(R.string.call_contact));
         }
      } else if (resultType.equals("SMS"))
      {
         actionIcon.setVisibility(View.VISIBLE);
         actionIcon.setTag(Integer.valueOf(300));

         if (lblAction != null)
         {
            lblAction.setTag(Integer.valueOf(300));
         }

         if (actionLayout != null)
         {
            actionLayout.setTag(Integer.valueOf(300));
         }

         actionLayout.setBackgroundResource(R.drawable.action_btn_bg);

         actionIcon.setImageResource(R.drawable.sms_icon);

         if (actionImg != null)
         {
            actionImg.setImageResource(R.drawable.sms);
            actionImg.setBackgroundResource(R.drawable.sms_bg);
         }

         if (lblAction != null)
         {
            lblAction.setText(activity.getString(R.string.send_sms));
         }

         String countryCode = activity.getResources().getConfiguration().locale.getCountry();
         if (countryCode != null)
         {
            countryCode = countryCode.toUpperCase();
         }

         if (countryCode != null && countryCode.equals("TW"))
         {
            String message = content.toString();
            if (message.toLowerCase().contains("http://") || message.toLowerCase().contains("https://"))
            {
               actionIcon.setTag(Integer.valueOf(9999));
               lblAction.setTag(Integer.valueOf(9999));
               actionLayout.setTag(Integer.valueOf(9999));
               actionLayout.setBackgroundResource(R.drawable.disabled_action_btn_bg);

               if (warningLayout != null)
               {
                  TextView warning = (TextView) rootView.findViewById(R.id.lblWarnning);
                  if (warning != null)
                  {
                     warning.setText(R.string.contains_http);
                     warningLayout.setVisibility(View.VISIBLE);
                  }
               }
            } else
            {
               String phoneNum = "";
               SMSParsedResult smsResult = (SMSParsedResult) parsedData;
               if (smsResult != null && smsResult.getNumbers().length >= 1)
               {
                  // Only the first parsed number is checked, after PhoneNumberUtils formats it.
                  phoneNum = PhoneNumberUtils.formatNumber(smsResult.getNumbers()[0]);
               }

               if (phoneNum != null && phoneNum.equals("1922"))
               {
                  ResultActionHandler ah = new ResultActionHandler(getActivity());
                  ah.sendSmsResult(parsedData);
               } else
               {
                  actionIcon.setTag(Integer.valueOf(9999));
                  lblAction.setTag(Integer.valueOf(9999));
                  actionLayout.setTag(Integer.valueOf(9999));
                  actionLayout.setBackgroundResource(R.drawable.disabled_action_btn_bg);

                  if (warningLayout != null)
                  {
                     TextView warning = (TextView) rootView.findViewById(R.id.lblWarnning);
                     if (warning != null)
                     {
                        warning.setText(R.string.contains_non1922);
                        warningLayout.setVisibility(View.VISIBLE);
                     }
                  }
               }
            }

            return;
         }

      } else if (resultType.equals("CALENDAR"))
      {
         actionIcon.setVisibility(View.VISIBLE);
         actionIcon.setTag(Integer.valueOf(1500));

         if (lblAction != null)
         {
            lblAction.setTag(Integer.valueOf(1500));
         }

         if (actionLayout != null)
         {
            actionLayout.setTag(Integer.valueOf(1500));
         }

         actionIcon.setImageResource(R.drawable.email_icon);

         if (actionImg != null)
         {
            actionImg.setImageResource(R.drawable.add_to_calender);
            actionImg.setBackgroundResource(R.drawable.calendar_bg);
         }

         if (lblAction != null)
         {
            lblAction.setText(activity.getString(R.string.send_email));
         }
      } else
      {
         int posError = content.toString().indexOf("://");
         if (posError > 3)
         {

            actionIcon.setVisibility(View.VISIBLE);
            actionIcon.setTag(Integer.valueOf(501));

            if (lblAction != null)
            {
               lblAction.setTag(Integer.valueOf(501));
            }

            if (actionLayout != null)
            {
               actionLayout.setTag(Integer.valueOf(501));
            }

            actionIcon.setImageResource(R.drawable.link);
            if (actionImg != null)
            {
               actionImg.setImageResource(R.drawable.link_small);
               actionImg.setBackgroundResource(R.drawable.uri_bg);
            }

            if (lblAction != null)
            {
               lblAction.setText(activity.getString(R.string.open_link));
            }
         } else
         {
            actionIcon.setVisibility(View.VISIBLE);
            actionIcon.setTag(Integer.valueOf(900));

            if (lblAction != null)
            {
               lblAction.setTag(Integer.valueOf(900));
            }

            if (actionLayout != null)
            {
               actionLayout.setTag(Integer.valueOf(900));
            }

            actionIcon.setImageResource(R.drawable.search);

            if (actionImg != null)
            {
               actionImg.setImageResource(R.drawable.search_small);
               actionImg.setBackgroundResource(R.drawable.text_bg);
            }

            if (lblAction != null)
            {
               lblAction.setText(activity.getString(R.string.google_search));
            }
         }
      }
   }

   /**
    * Shows the generated image in a dialog that neither back nor an outside touch can cancel, so
    * only the share or cancel button closes it. Share dismisses first and then calls shareImage
    * with the same path. The height is the screen height less 201 dp: at 1920 px and density 3.0,
    * that is 1920 - 603 = 1317 px.
    */
   private void showShareDialog(final String path, Bitmap bitmap, final String title, final String message)
   {

      int width = LinearLayout.LayoutParams.FILL_PARENT;
      int height = 0;
      DisplayMetrics metrics = getResources().getDisplayMetrics();
      height = metrics.heightPixels - (int) (metrics.density * 201.0F);

      final Dialog dialog = new Dialog(activity);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setContentView(R.layout.share_scan_result_dialog);
      dialog.getWindow().setLayout(width, height);
      dialog.setCancelable(false);
      dialog.setCanceledOnTouchOutside(false);
      dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
      {
         public void onDismiss(DialogInterface dialog)
         {
            if (activity.isFinishing())
            {
               return;
            }
         }
      });

      FrameLayout titlebar = (FrameLayout) dialog.findViewById(R.id.relTop);

      Button btnShare = (Button) dialog.findViewById(R.id.btnShareQR);
      Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);

      dialog.show();

      ImageView img = (ImageView) dialog.findViewById(R.id.imgQRCode);
      if (img != null)
      {
         img.setImageBitmap(bitmap);
      }

      if (btnShare != null)
      {
         btnShare.setVisibility(View.VISIBLE);
         btnShare.setOnClickListener(new View.OnClickListener()
         {

            @Override
            public void onClick(View arg0)
            {
               dialog.dismiss();
               shareImage(path, title, message);
            }
         });
      }

      if (btnCancel != null)
      {
         btnCancel.setVisibility(View.VISIBLE);
         btnCancel.setOnClickListener(new View.OnClickListener()
         {

            @Override
            public void onClick(View arg0)
            {
               dialog.dismiss();
            }
         });
      }
   }

   @Override
   public void onPause()
   {
      super.onPause();
   }

   @Override
   public void onResume()
   {
      super.onResume();

      // Without the data from setResultData, or before the view exists, the fragment leaves at
      // once for home or history, the same as pressing back.
      if (barcodeResult == null || resultHandler == null ||
            resultHandler.getType() == null || rootView == null ||
            activity == null)
      {
         if (returnToMain)
         {
            goBackToMain();
         } else
         {
            showHistory();
         }
         return;
      }

      DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
      // In portrait only, the action label and its layout also take clicks. In landscape only the
      // action icon responds.
      if (metrics.heightPixels > metrics.widthPixels)
      {
         View viewTypeTextView = rootView.findViewById(R.id.lblAction);
         if (viewTypeTextView != null)
         {
            viewTypeTextView.setOnClickListener(clickListener);
         }
         View viewLayout = rootView.findViewById(R.id.layoutAction);
         if (viewLayout != null)
         {
            viewLayout.setOnClickListener(clickListener);
         }
      }

      // The one-time setup is guarded by initialized, which is reset in onCreate. It runs once per
      // fragment instance.
      if (!initialized)
      {
         initialized = true;
         // Both ad rows start hidden, and the load callbacks reveal them later.
         hideSecondAdViews();
         hideFirstAdViews();

         // A missing external cache directory turns sharing off inside displayResult.
         if (activity.getExternalCacheDir() == null)
         {
            displayResult(false);
         } else
         {
            displayResult(true);
         }

         ImageView view = (ImageView) rootView.findViewById(R.id.imgQRCode);
         if (view != null && qrBitmap != null)
         {
            view.setImageBitmap(qrBitmap);
         } else
         {
            View viewLayout = rootView.findViewById(R.id.qrPicLayout);
            if (viewLayout != null)
            {
               viewLayout.setVisibility(View.GONE);
            }
         }

         View viewBack = rootView.findViewById(R.id.btnBack);
         if (viewBack != null)
         {
            viewBack.setOnClickListener(new View.OnClickListener()
            {

               @Override
               public void onClick(View view)
               {
                  if (returnToMain)
                  {
                     goBackToMain();
                  } else
                  {
                     showHistory();
                  }
               }
            });
         }

         // Reads the scan count stored under "COUNT". While it is below 6 and the host is the main
         // activity, the host is asked for a review prompt.
         SharedPreferences prefs = activity.getSharedPreferences("APPDATA", Context.MODE_PRIVATE);
         int scanCnt = prefs.getInt("COUNT", 0);
         prefs.getInt("APPCOUNT", 0);

         if (scanCnt < 6 && activity instanceof MainFragmentActivity)
         {
            ((MainFragmentActivity) activity).maybeRequestReview();
         }
      }
   }

   /**
    * Leaves for the home screen. Inside MainFragmentActivity it switches screens, and any other
    * host starts MainActivity and finishes itself. Before attach it does nothing.
    */
   public void goBackToMain()
   {
      if (activity == null)
      {
         return;
      }

      if (activity instanceof MainFragmentActivity)
      {
         ((MainFragmentActivity) activity).showHome();
         return;
      }

      Intent intent = new Intent(activity, MainActivity.class);
      startActivity(intent);
      activity.finish();
   }

   public void showHistory()
   {

      if (activity == null)
      {
         return;
      }

      // Falls back to putting a HistoryFragment into main_view when the host is not
      // MainFragmentActivity.
      if (activity instanceof MainFragmentActivity)
      {
         ((MainFragmentActivity) activity).showHistoryScreen();
         return;
      }

      FragmentManager fragmentManager = activity.getSupportFragmentManager();
      HistoryFragment newFragment = new HistoryFragment();
      FragmentTransaction transaction = fragmentManager.beginTransaction();

      // commitAllowingStateLoss does not throw when the activity has already saved its state, but
      // the swap can be lost if the activity is later restored.
      transaction.replace(R.id.main_view, newFragment, "TAG_FRAGMENT");
      transaction.commitAllowingStateLoss();
   }

   /**
    * Builds a path in the external cache directory. Callers must ensure that directory exists,
    * because a null directory throws here.
    */
   public String getCacheFilePath(String fileName)
   {
      String filePath = getActivity().getExternalCacheDir().getAbsolutePath() + "/" + fileName;
      return filePath;
   }

   /**
    * Must be called before onResume runs. Otherwise the null checks there send the user back.
    */
   public void setResultData(Result result, ResultHandler resultHandler, boolean returnToMain, Bitmap qrBitmap)
   {
      // qrBitmap may be null, in which case onResume hides qrPicLayout.
      this.barcodeResult = result;
      this.resultHandler = resultHandler;
      this.returnToMain = returnToMain;
      this.qrBitmap = qrBitmap;
   }

   @Override
   public void onAttach(Context context)
   {
      super.onAttach(context);

      // The attached context is preferred. getActivity() is used only when the context is not a
      // FragmentActivity.
      if (context instanceof FragmentActivity)
      {
         activity = (FragmentActivity) context;
      }

      if (activity == null && getActivity() instanceof FragmentActivity)
      {
         activity = getActivity();
      }

      // The main host hides its banner while a result is shown.
      if (activity instanceof MainFragmentActivity)
      {
         ((MainFragmentActivity) activity).setBannerVisible(false);
      }
   }

   public void shareImage(String path, String title, String message)
   {
      if (activity == null)
      {
         return;
      }

      // A missing PNG shows an alert instead of sharing. The file is exposed through a
      // FileProvider with authority packageName + ".fileprovider", which must match the provider
      // declared for the app, and the read grant lets the receiving app open it.
      File file = new File(path);
      if (!file.exists())
      {
         AlertDialog.Builder builder = new AlertDialog.Builder(activity);
         builder.setMessage(activity.getString(R.string.zxing_exception_write));
         builder.setIcon(android.R.drawable.ic_dialog_alert);
         builder.setCancelable(false);
         builder.setPositiveButton(activity.getString(R.string.btn_OK), new DialogInterface.OnClickListener()
         {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
               dialog.dismiss();
            }
         });
         builder.show();
         return;
      }

      Uri myUri = FileProvider.getUriForFile(getContext(), activity.getPackageName() + ".fileprovider", file);

      Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
      intent.putExtra(Intent.EXTRA_SUBJECT, "" + title);
      intent.putExtra(Intent.EXTRA_TEXT, message);
      intent.putExtra(Intent.EXTRA_STREAM, myUri);
      intent.setType("image/*");
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      // The share goes through a chooser, and a failure to start it shows an error dialog instead
      // of throwing.
      Intent chooser = Intent.createChooser(intent, "Application chooser");

      try
      {
         activity.startActivity(chooser);
      } catch (Exception e)
      {
         showErrorDialog(activity.getString(R.string.share_app_not_found));
      }

   }

   /**
    * Shows a single-button alert that only OK closes. Before attach it does nothing.
    */
   public void showErrorDialog(String msg)
   {
      if (activity == null)
      {
         return;
      }

      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setMessage(msg);
      builder.setIcon(android.R.drawable.ic_dialog_alert);
      builder.setCancelable(false);
      builder.setPositiveButton(activity.getString(R.string.btn_OK), new DialogInterface.OnClickListener()
      {

         @Override
         public void onClick(DialogInterface dialog, int which)
         {
            dialog.dismiss();
         }
      });
      builder.show();
   }

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      // initialized is cleared on each creation, so a recreated fragment runs the setup in
      // onResume again. activity here is the one set by onAttach, which the lifecycle runs before
      // onCreate.
      initialized = false;
      QRApplication appState = (QRApplication) activity.getApplication();
      if (appState != null && appState.isAdEnabled())
      {
         // Both helpers are built with the callbacks above, which reveal the ad rows when loading
         // completes.
         interstitialManager = new InterstitialAdHelper(activity, QRParam.DALVOMEX_BUTTON, interstitialCallback);
         nativeAdManager = new NativeAdManager(activity, QRParam.DALVOMEX_MENU, nativeCallback);
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      // rootView is kept for all later view lookups, which run only from onResume onward or from
      // clicks.
      rootView = inflater.inflate(R.layout.fragment_result_layout, container, false);
      return rootView;
   }

   @Override
   public void onDestroy()
   {
      // The native ad is destroyed before super.onDestroy() while the reference is still held.
      if (nativeAdManager != null)
      {
         nativeAdManager.destroy();
      }
      super.onDestroy();
   }
}
