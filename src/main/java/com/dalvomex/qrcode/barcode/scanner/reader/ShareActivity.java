/*
 * A fragment that turns typed text, a URL, a WiFi network or a picked installed app into a QR
 * code, saves it as a PNG and hands it to another app through a send chooser. Each button wired in
 * onCreateView opens a dialog. Its share button calls a gen*QRcode method, which checks the input,
 * encodes with ZXing at error correction M, draws the BitMatrix into a bitmap and writes it to the
 * path from getSaveFileName. showShareQRFlow then previews that bitmap beside an ad and passes the
 * same path on to shareQRcode. The app path detours through AppPickerActivity and comes back via
 * onActivityResult to shareAppsBtnOnClick. All dialogs share activity, set in onAttach, and the
 * screen size read in onCreate.
 */
package com.dalvomex.qrcode.barcode.scanner.reader;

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
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.core.content.FileProvider;
import android.util.Log;
import android.util.TypedValue;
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
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

public class ShareActivity   extends Fragment {

	/**
	 * Host activity captured in onAttach. Every dialog, ad view, intent and file path below uses
	 * it, so nothing here may run before onAttach.
	 */
	private FragmentActivity activity;
	private View view;
	/**
	 * Default display size in pixels, read once in onCreate. The wifi and apps dialogs take 90% of
	 * the width and 80% of the height, so a 1080x1920 screen gives a 972x1536 dialog.
	 */
	private int screenHeight;
	private int screenWidth;

	/**
	 * Set by showGoogleShareFunBanner. Cleared when its load fails or in onDestroy.
	 */
	private AdView shareFunAdView;
	/**
	 * Built once and then moved between preview dialogs by showGoogleShareQRBanner. It is nulled
	 * after a load failure, so the next preview requests a fresh ad.
	 */
	private AdView shareBtnAdView;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The attach context is used when it is a FragmentActivity. Otherwise getActivity is tried
		// as a fallback.
		if (context instanceof FragmentActivity) {
			activity = (FragmentActivity) context;
		}

		if (activity==null&&getActivity() instanceof FragmentActivity) {
			activity = getActivity();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// onCreate runs after onAttach, so activity is already set when the display is queried
		// here.
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		screenHeight = size.y;
		screenWidth = size.x;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.share_activity, container, false);

		// Stays 0 when the theme has no actionBarSize. In that case the menu layout keeps the
		// height given in its XML.
		int actionBarHeight = 0;
		TypedValue tv = new TypedValue();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // Build.VERSION_CODES.HONEYCOMB = API 11
			if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
				// Converts the theme dimension to pixels. For example, 56dp at density 3.0 becomes
				// 168 px, and the menu row below is then 176 px.
				actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
			}
		} else {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
		}
		if (actionBarHeight != 0) {
			LinearLayout menuLayout = view.findViewById(R.id.menuLayout);
			if (menuLayout != null) {
				// The existing params object is changed in place. The inflated view is not
				// attached yet, so its first layout pass picks up the new height and width.
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) menuLayout.getLayoutParams();
				layoutParams.height = actionBarHeight + 8;
				layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
			}
		}

		// Each button is optional in share_activity. A missing id simply leaves that share path
		// with no listener.
		Button shareTextBtn = view.findViewById(R.id.shareTextBtn);
		if (shareTextBtn != null) {
			shareTextBtn.setOnClickListener(shareTextBtnOnClickListener);
		}
		Button shareWifiBtn = view.findViewById(R.id.shareWifiBtn);
		if (shareWifiBtn != null) {
			shareWifiBtn.setOnClickListener(shareWifiBtnOnClickListener);
		}
		Button shareAppsBtn = view.findViewById(R.id.shareAppsBtn);
		if (shareAppsBtn != null) {
			shareAppsBtn.setOnClickListener(shareAppsBtnOnClickListener);
		}
		Button shareUrlBtn = view.findViewById(R.id.shareUrlBtn);
		if (shareUrlBtn != null) {
			shareUrlBtn.setOnClickListener(shareUrlBtnOnClickListener);
		}

		return view;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A request from this fragment's startActivityForResult calls (the picker launches) comes
		// back here, not only to the host activity.
		Log.v("QrShare", "onActivityResult MESSAGE_SHARE_APP_PICK");
		// MESSAGE_SHARE_APP_PICK must match the request code passed to startActivityForResult in
		// shareAppsBtnOnClickListener and in the select button of shareAppsBtnOnClick.
		if (requestCode == QRParam.MESSAGE_SHARE_APP_PICK) {
			// A cancelled pick, or a result with no package extra, does nothing and leaves no
			// dialog open.
			if (resultCode == Activity.RESULT_OK && data != null) {
				String value = data.getStringExtra("PACKAGENAME");
				if (value != null) {
					shareAppsBtnOnClick(data.getStringExtra("PACKAGENAME"), data.getStringExtra("DISPLAYNAME"));
				}
			}
		}
	}

	@Override
	public void onDestroy() {

		// Both ad views are destroyed and their fields cleared before super.onDestroy, so no ad
		// outlives the fragment.
		if (shareFunAdView!=null) {
			shareFunAdView.destroy();
			shareFunAdView=null;
		}

		if (shareBtnAdView!=null) {
			shareBtnAdView.destroy();
			shareBtnAdView=null;
		}

		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Needs onCreateView to have run, because it looks up adLayout in the fragment's own view. A
	 * medium rectangle ad fills the layout. If the load fails, the ad view is destroyed and
	 * showCustomerNativeZM4 fills the same layout instead.
	 */
	public void showGoogleShareFunBanner()
	{
		final FrameLayout layout = view.findViewById(R.id.adLayout);
		if (layout==null) {
			return;
		}

		shareFunAdView = new AdView(activity);
		shareFunAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
		shareFunAdView.setAdUnitId("YOUR_SHARE_FUN_AD_UNIT_ID");

		if (shareFunAdView.getParent()!=null) {
			((ViewGroup)shareFunAdView.getParent()).removeView(shareFunAdView);
		}
		// Clears whatever the layout held before, such as content placed there by an earlier
		// failed load, so only the new ad remains.
		if (layout.getChildCount()>0) {
			layout.removeAllViews();
		}
		layout.addView(shareFunAdView);

		// Requests made from the listed device ids receive test ads instead of live ones.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
				.addTestDevice("EFA2BAA5F62FE0338AA85CDE8BAE7CD1")
				.addTestDevice("01756C8487D3B57694F43512DB8F37A4")
				.build();
		shareFunAdView.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				// Code to be executed when an ad request fails.
				Log.v("QrShare","GFLB Load Fail:"+errorCode);
				if (shareFunAdView!=null) {
					shareFunAdView.destroy();
					shareFunAdView=null;
				}

				// The fallback is posted to the UI thread because it adds views to layout, which
				// only the UI thread may change.
				activity.runOnUiThread(new Runnable() { // 在 UIThread 上執行 ZM4 的顯示動作
					@Override
					public void run() {
						QRUtility utility = new QRUtility(activity);
						utility.showCustomerNativeZM4(layout, true);
					}
				});
			}
		});
		shareFunAdView.loadAd(adRequest);
	}

	View.OnClickListener shareTextBtnOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// A full-screen text dialog. Its share button encodes the EditDesc text, and the
			// dialog stays open under the preview so the user can edit and share again.
			final Dialog textDialog = new Dialog(activity);
			textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			textDialog.setContentView(R.layout.share_text);
			textDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			textDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
				}
			});

			Button shareBtn = (Button) textDialog.findViewById(R.id.shareBtn);

			shareBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Bitmap resultBitmap = null;
					EditText editDesc = (EditText) textDialog.findViewById(R.id.EditDesc);
					String contents = "";
					if (editDesc!=null) {
						// A missing EditDesc leaves contents empty. genTextQRcode then shows the
						// "input text" message instead of encoding.
						contents = editDesc.getText().toString();
					}
					// The file name is fixed, so each new text QR overwrites the previous
					// TEXTQR.png in the cache directory.
					String savePath = getSaveFileName("TEXTQR.png");
					resultBitmap = genTextQRcode(contents, savePath);
					if (resultBitmap != null) {
						// The text is passed both as the QR payload and as EXTRA_TEXT of the share
						// intent.
						showShareQRFlow(savePath, resultBitmap, "Share QR code", contents);
					}
				}
			});

			Button closeBtn = (Button) textDialog.findViewById(R.id.closeBtn);

			closeBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					textDialog.dismiss();
				}
			});

			textDialog.setCanceledOnTouchOutside(false);
			textDialog.show();
		}
	};

	View.OnClickListener shareWifiBtnOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// A dialog that collects SSID, encryption type and password. From these it builds both
			// a WIFI: payload for the QR and a readable summary for the share text.
			final Dialog  wifiDialog = new Dialog(activity);
			wifiDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			wifiDialog.setContentView(R.layout.share_wifi);
			wifiDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			wifiDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
						wifiDialog.dismiss();
				}
			});

			// The spinner labels come from array_wifi_encrpty. The code below expects the values
			// "No" and "WPA/WPA2" exactly.
			String[] dataTypeStr = getResources().getStringArray(R.array.array_wifi_encrpty);

			Spinner typeSpinner = (Spinner) wifiDialog.findViewById(R.id.spinnerType);
			if (typeSpinner!=null) {
				typeSpinner.setAdapter(new ArrayAdapter<String>(activity.getApplicationContext(), R.layout.spinner_item_encoder, dataTypeStr));
			}

			Button shareBtn = (Button) wifiDialog.findViewById(R.id.shareBtn);
			shareBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					EditText editSSID = (EditText)wifiDialog.findViewById(R.id.EditSSID);
					EditText editPassword = (EditText)wifiDialog.findViewById(R.id.EditPassword);
					Spinner typeSpinner = (Spinner) wifiDialog.findViewById(R.id.spinnerType);
					// This default applies only if the spinner is missing from the layout.
					String type="WPA/WPA2";
					String title="";
					String SSID = "";
					String Password = "";
					if (typeSpinner!=null) {
						type = typeSpinner.getSelectedItem().toString();
					}
					if (editSSID!=null) {
						SSID = editSSID.getText().toString();
					}
					if (editPassword!=null) {
						Password = editPassword.getText().toString();
					}
					// This summary differs from the encoded payload. For SSID "Home" and type
					// "No", it is "SSID:Home\nEncryption:No" with no password line.
					title = "Share WIFI : " + SSID;
					String contents = "SSID:" + SSID + "\nEncryption:" + type;
					if (!type.equals("No")) {
						contents += "\nPassword:" + Password;
					}
					String savePath = getSaveFileName("WIFIQR.png");
					Bitmap resultBitmap = genWifiQRcode(SSID, type, Password, savePath);
					if (resultBitmap!=null) {
						showShareQRFlow(savePath, resultBitmap, title, contents);
					}
				}
			});

			Button closeBtn = (Button) wifiDialog.findViewById(R.id.closeBtn);

			closeBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					wifiDialog.dismiss();
				}
			});

			wifiDialog.setCanceledOnTouchOutside(false);
			// These attributes are applied after setLayout, so the final window size is 90% by 80%
			// of the screen, not full size.
			WindowManager.LayoutParams params = wifiDialog.getWindow().getAttributes();
			params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			params.width  = (int) (screenWidth  * 0.9);
			params.height = (int) (screenHeight * 0.8);
			wifiDialog.getWindow().setAttributes(params);
			wifiDialog.show();
		}
	};

	/**
	 * This opens AppPickerActivity. The chosen package returns through onActivityResult with
	 * request code MESSAGE_SHARE_APP_PICK.
	 */
	View.OnClickListener shareAppsBtnOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intentPick = new Intent(Intent.ACTION_PICK);
			intentPick.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			intentPick.setClassName(activity, AppPickerActivity.class.getName());
			// The fragment's own startActivityForResult is used, so the pick comes back to this
			// fragment's onActivityResult.
			startActivityForResult(intentPick, QRParam.MESSAGE_SHARE_APP_PICK);

		}
	};

	View.OnClickListener shareUrlBtnOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Works the same as the text dialog but with the share_url layout and URLQR.png. The
			// URL is encoded as typed, through genTextQRcode, without any format check.
			final Dialog textDialog = new Dialog(activity);
			textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			textDialog.setContentView(R.layout.share_url);
			textDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			textDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					textDialog.dismiss();
				}
			});

			Button shareBtn = (Button) textDialog.findViewById(R.id.shareBtn);

			shareBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Bitmap resultBitmap = null;
					EditText editDesc = (EditText) textDialog.findViewById(R.id.EditDesc);
					String contents = "";
					if (editDesc!=null) {
						contents = editDesc.getText().toString();
					}
					String savePath = getSaveFileName("URLQR.png");
					resultBitmap = genTextQRcode(contents, savePath);
					if (resultBitmap != null) {
						showShareQRFlow(savePath, resultBitmap, "Share imageQRcode code", contents);
					}
				}
			});

			Button closeBtn = (Button) textDialog.findViewById(R.id.closeBtn);

			closeBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					textDialog.dismiss();
				}
			});

			textDialog.setCanceledOnTouchOutside(false);
			textDialog.show();
		}
	};

	/**
	 * shareFileName must be the path the bitmap was just written to, because shareQRcode reads
	 * that file. Back and outside touches are disabled, and both buttons start invisible, so the
	 * dialog can only be left once the buttons appear.
	 */
	final private void showShareQRFlow(final String shareFileName,  Bitmap shareQR,  final String title, final String contents) {
		final Dialog shareDialog = new Dialog(activity);
		shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		shareDialog.setContentView(R.layout.share_qr);
		shareDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		shareDialog.setCancelable(false);
		shareDialog.setCanceledOnTouchOutside(false);

		final FrameLayout layout = shareDialog.findViewById(R.id.adLayout);
		final Button shareBtn = (Button) shareDialog.findViewById(R.id.shareBtn);
		final Button closeBtn = (Button) shareDialog.findViewById(R.id.closeBtn);
		// Without an adLayout the method returns before show(), and no preview appears at all.
		if (layout==null) {
			return;
		}

		shareDialog.show();
		// Called after show() so the banner goes into a layout that is already on screen.
		showGoogleShareQRBanner(layout);

		ImageView imageQR;
		imageQR = (ImageView) shareDialog.findViewById(R.id.imageQRcode);
		if (imageQR!=null){
			imageQR.setImageBitmap(shareQR);
		}

		if (shareBtn != null) {
			shareBtn.setVisibility(View.INVISIBLE);
			shareBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The preview is dismissed before the chooser starts, so returning from the
					// target app lands on the input dialog.
					shareDialog.dismiss();
					shareQRcode(shareFileName, title, contents);
				}
			});
		}

		if (closeBtn != null) {
			closeBtn.setVisibility(View.INVISIBLE);
			closeBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					shareDialog.dismiss();
				}
			});
		}

		// 兩秒後才顯示按鈕
		Runnable networkTask = new Runnable() {
			@Override
			public void run() {
				// The sleep runs on a new thread so the UI thread is not blocked. The visibility
				// change is then posted back to the UI thread. If the sleep is interrupted, the
				// exception is caught and the buttons stay hidden.
				try {
					// A 2000 ms delay before the share and close buttons can be used.
					Thread.sleep(2000);
					activity.runOnUiThread(new Runnable() { // 在 UIThread 上顯示按鈕
						@Override
						public void run() {
							if (shareBtn != null) {
								shareBtn.setVisibility(View.VISIBLE);
							}
							if (closeBtn != null) {
								closeBtn.setVisibility(View.VISIBLE);
							}
						}

					});

				} catch (Exception e) {

				}
			}
		};
		new Thread(networkTask).start();
	}

	/**
	 * Places the shared QR-preview ad into the given layout. An ad that already exists is reused,
	 * not requested again.
	 */
	public void showGoogleShareQRBanner(final FrameLayout layout)
	{
		if (layout==null) {
			return;
		}

		// A view can have only one parent, so the ad is detached from the previous preview's
		// layout before it is added here. Adding it while still attached would throw
		// IllegalStateException.
		if (shareBtnAdView!=null) {
			if (shareBtnAdView.getParent()!=null) {
				((ViewGroup)shareBtnAdView.getParent()).removeView(shareBtnAdView);
			}
			if (layout.getChildCount()>0) {
				layout.removeAllViews();
			}
			layout.addView(shareBtnAdView);
			return;
		}

		shareBtnAdView = new AdView(activity);
		shareBtnAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
		shareBtnAdView.setAdUnitId("YOUR_SHARE_QR_AD_UNIT_ID");

		if (shareBtnAdView.getParent()!=null) {
			((ViewGroup)shareBtnAdView.getParent()).removeView(shareBtnAdView);
		}
		if (layout.getChildCount()>0) {
			layout.removeAllViews();
		}
		layout.addView(shareBtnAdView);

		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
				.addTestDevice("EFA2BAA5F62FE0338AA85CDE8BAE7CD1")
				.addTestDevice("01756C8487D3B57694F43512DB8F37A4")
				.build();
		shareBtnAdView.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				// Code to be executed when an ad request fails.
				Log.v("QrShare","GBLB Load Fail:"+errorCode);
				// Clearing the field makes the next preview take the create-and-load path below
				// instead of reusing a failed ad.
				if (shareBtnAdView!=null) {
					shareBtnAdView.destroy();
					shareBtnAdView=null;
				}

				activity.runOnUiThread(new Runnable() { // 在 UIThread 上執行 ZM4 的顯示動作
					@Override
					public void run() {
						QRUtility utility = new QRUtility(activity);
						utility.showCustomerNativeZM4(layout, true);
					}
				});
			}
		});
		shareBtnAdView.loadAd(adRequest);
	}

	/**
	 * Returns "UTF-8" as soon as any char is above 0xFF, i.e. outside ISO-8859-1. Otherwise it
	 * returns null, so no charset hint is set and the writer's default applies. For example,
	 * "café" (é is 0xE9) gives null, while any CJK character gives "UTF-8".
	 */
	private static String guessAppropriateEncoding(CharSequence contents) {
		for (int i = 0; i < contents.length(); i++) {
			if (contents.charAt(i) > 0xFF) {
				return "UTF-8";
			}
		}
		return null;
	}

	/**
	 * Maps "L", "Q" and "H" to their levels. Any other string, including "M", gives M. The
	 * argument must not be null, since equals is called on it.
	 */
	private ErrorCorrectionLevel getErrorCorrectionLevel(String errCorLevel)
	{
		ErrorCorrectionLevel sel_ErrorCorrectionLevel = ErrorCorrectionLevel.M;
		if (errCorLevel.equals("L")) {
			sel_ErrorCorrectionLevel = ErrorCorrectionLevel.L;
		} else if (errCorLevel.equals("Q")) {
			sel_ErrorCorrectionLevel = ErrorCorrectionLevel.Q;
		} else if (errCorLevel.equals("H")) {
			sel_ErrorCorrectionLevel = ErrorCorrectionLevel.H;
		}
		return sel_ErrorCorrectionLevel;
	}
	/**
	 * Turns a "WxH" label into {width, height}. Any label not listed falls back to 256x256, so the
	 * "200x200" used by the generators encodes at 256x256. sizeStr must not be null.
	 */
	private int[] getCurrentSizeToInt(String sizeStr){
		int[] currentSize = new int[2];
		currentSize[0] = 256;
		currentSize[1] = 256;

		if (sizeStr.equals("28x28")){
			currentSize[0] = 28;
			currentSize[1] = 28;
		} else if (sizeStr.equals("32x32")){
			currentSize[0] = 32;
			currentSize[1] = 32;
		} else if (sizeStr.equals("36x36")){
			currentSize[0] = 36;
			currentSize[1] = 36;
		} else if (sizeStr.equals("48x48")){
			currentSize[0] = 48;
			currentSize[1] = 48;
		} else if (sizeStr.equals("64x64")){
			currentSize[0] = 64;
			currentSize[1] = 64;
		} else if (sizeStr.equals("72x72")){
			currentSize[0] = 72;
			currentSize[1] = 72;
		} else if (sizeStr.equals("96x96")){
			currentSize[0] = 96;
			currentSize[1] = 96;
		} else if (sizeStr.equals("128x128")){
			currentSize[0] = 128;
			currentSize[1] = 128;
		} else if (sizeStr.equals("144x144")){
			currentSize[0] = 144;
			currentSize[1] = 144;
		} else if (sizeStr.equals("256x256")){
			currentSize[0] = 256;
			currentSize[1] = 256;
		} else if (sizeStr.equals("512x512")){
			currentSize[0] = 512;
			currentSize[1] = 512;
		}

		return currentSize;
	}

	public void showMessage(String msg)
	{
		// A single-button alert that can only be closed with its button, since back is disabled.
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setMessage(msg);
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.setCancelable(false);
		dialog.setPositiveButton(getString(R.string.btn_close), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}

		});
		dialog.show();

	}

	/**
	 * The dialog text is title. The feedback button sends subject and content by mail. Nothing is
	 * shown while the activity is finishing.
	 */
	public void showMessageWithMail(String title, String toMail, String subject, String content)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setMessage(title);
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.setCancelable(false);

		dialog.setPositiveButton(activity.getResources().getString(R.string.btn_close),new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(activity.getResources().getString(R.string.menu_feedback),new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				sendEMail("support@qrfeedback.example", subject, content);
				dialog.dismiss();
			}
		});
		// Showing a dialog on a finishing activity can fail with a window token error, so in that
		// case nothing is shown.
		if (!activity.isFinishing()) {
			dialog.show();
		}

	}

	public void showMessageWithMailAttach(String title, String toMail, String subject, String content, String imgPath)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		// The message always comes from msg_image_decode_fail. The feedback button attaches the
		// image at imgPath under the subject "QR Image Decode".
		dialog.setMessage(activity.getResources().getString(R.string.msg_image_decode_fail));
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.setCancelable(false);

		dialog.setPositiveButton(activity.getResources().getString(R.string.btn_close),new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(activity.getResources().getString(R.string.menu_feedback),new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				sendEMailWithAttachment("support@qrfeedback.example", "QR Image Decode", "", imgPath );
				dialog.dismiss();
			}
		});
		if (!activity.isFinishing()) {
			dialog.show();
		}
	}

	/**
	 * Returns true once an activity accepts the intent. If none does, it shows error_email
	 * followed by the address and returns false.
	 */
	boolean sendEMail(String toAddr, String subject, String content) {
		Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { toAddr }); // 顯示決定傳送的 EMAIL 位址
		intent.putExtra(Intent.EXTRA_SUBJECT, subject); // 顯示決定傳送內容主旨
		intent.putExtra(Intent.EXTRA_TEXT, content); // 顯示決定傳送內容內文

		// setType clears the data Uri passed to the constructor, so the mailto: Uri is dropped and
		// targets are matched by text/plain.
		intent.setType("text/plain");

		try {

			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET); 
			startActivity(intent);
			return true;
		} catch (ActivityNotFoundException ex) {

			AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
			dialog.setMessage(getString(R.string.error_email) + "\n" + toAddr);
			dialog.setIcon(android.R.drawable.ic_dialog_alert);
			dialog.setCancelable(false);
			dialog.setPositiveButton(getString(R.string.btn_close), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}

			});
			dialog.show();
		}
		return false;
	}

	boolean sendEMailWithAttachment(String toAddr, String subject, String content, String path) {

		Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));

		String[] addressTo = {toAddr};
		File myFile = new  File(path);
		// The authority must match the FileProvider declared for this package. getUriForFile
		// throws IllegalArgumentException for a path outside the provider's configured roots.
		Uri uri = FileProvider.getUriForFile(getContext(), this.activity.getPackageName() + ".fileprovider", myFile);

		intent.putExtra(Intent.EXTRA_EMAIL, addressTo); // 顯示決定傳送的 EMAIL 位址
		intent.putExtra(Intent.EXTRA_SUBJECT, subject); // 顯示決定傳送內容主旨

		intent.putExtra(Intent.EXTRA_TEXT, content); // 顯示決定傳送內容內文

		intent.putExtra(Intent.EXTRA_STREAM, uri);

		// As in sendEMail, setType drops the mailto: Uri. Targets are matched as image/png
		// senders, with the file carried in EXTRA_STREAM.
		intent.setType("image/png");

		try {

			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET); 
			startActivity(intent);
			return true;
		} catch (ActivityNotFoundException ex) {

			AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
			dialog.setMessage(getString(R.string.error_email) + "\n" + toAddr);
			dialog.setIcon(android.R.drawable.ic_dialog_alert);
			dialog.setCancelable(false);
			dialog.setPositiveButton(getString(R.string.btn_close), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}

			});
			dialog.show();
		}
		return false;

	}

	/**
	 * Shares the PNG at shareFileName through a chooser. The subject is title and the body is
	 * contents, which is empty for app shares.
	 */
	public void shareQRcode(final String shareFileName, final String title, final String contents)
	{
		Uri uri;
		File file = new File(shareFileName);

		// If the file is missing, for example because the write failed earlier, the user sees
		// gen_msg_qrcode_exception and no intent is sent.
		if(!file.exists()){
			AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
			dialog.setMessage(getResources().getString(R.string.gen_msg_qrcode_exception));
			dialog.setIcon(android.R.drawable.ic_dialog_alert);
			dialog.setCancelable(false);
			dialog.setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}

			});
			dialog.show();
			return;
		}

		uri = FileProvider.getUriForFile(getContext(), this.activity.getPackageName() + ".fileprovider", file);

		Intent intentShareFile = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
		intentShareFile.putExtra(Intent.EXTRA_SUBJECT, ""+ title);
		intentShareFile.putExtra(Intent.EXTRA_TEXT, contents);
		intentShareFile.putExtra(Intent.EXTRA_STREAM, uri );
		// setType removes the mailto: data set above, so the chooser lists any app that accepts
		// image/png sends.
		intentShareFile.setType("image/png");

		// Create intent to show chooser
		Intent chooser = Intent.createChooser(intentShareFile, "Application chooser");

		// The chooser is started from the host activity, so no result comes back to this fragment.
		activity.startActivity(chooser);
	}

	public String getSaveFileName(String fileName)
	{
		String saveFileName="";
		// The app-specific external cache directory. Files here need no storage permission and are
		// removed with the app.
		File sdCardDir = activity.getExternalCacheDir(); // Sdcard/Android/data/packagename/cache
		// For example, "TEXTQR.png" becomes "<external cache dir>/TEXTQR.png".
		saveFileName=sdCardDir.getAbsolutePath() +"/" + fileName;
		return saveFileName;
	}

	/**
	 * Returns a bitmap only after the PNG at savePath has been written. Empty input shows
	 * gen_msg_input_text. An encode or write failure shows a feedback dialog whose mail body is
	 * the text, and then returns null.
	 */
	private Bitmap genTextQRcode(String contents, String savePath) {
		Bitmap bitmap;

		// Both tests after the null check reject only the empty string. A string of spaces still
		// gets encoded.
		if (contents!=null && !contents.equals("") && contents.length() !=0) {
			try {
				Map<EncodeHintType,Object> hints = new EnumMap<>(EncodeHintType.class);
				hints.put(EncodeHintType.ERROR_CORRECTION, getErrorCorrectionLevel("M"));
				String encoding = guessAppropriateEncoding(contents);
				if (encoding != null) {
					hints.put(EncodeHintType.CHARACTER_SET, encoding);
				}
				BarcodeFormat format = BarcodeFormat.QR_CODE;

				int[] currentSize=getCurrentSizeToInt("200x200");

				MultiFormatWriter writer = new MultiFormatWriter();
				// The requested size is 256x256 (see getCurrentSizeToInt). ZXing scales the
				// modules to fit, and the matrix can be larger than requested when the content
				// needs more modules, so w and h are read from the result.
				BitMatrix result = writer.encode(contents,format,currentSize[0],currentSize[1],hints);

				int w = result.getWidth();
				int h = result.getHeight();
				int[] pixels = new int[w * h];
				// Row-major fill: pixel (x, y) is at index y*w + x. With w = 256, (3, 2) lands at
				// index 515.
				for (int y = 0; y < h; y++) {
					int offset = y * w;
					for (int x = 0; x < w; x++) {
						pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
					}
				}
				bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				// A stride of w matches the row-major layout filled above.
				bitmap.setPixels(pixels, 0, w, 0, 0, w, h);

			}  catch (WriterException e) {
				showMessageWithMail(getString(R.string.gen_msg_qrcode_exception), "support@qrfeedback.example", "TEXT QRCODE",  contents);
				return null;
			}
			
			if(bitmap == null) {
				showMessageWithMail(getString(R.string.gen_msg_qrcode_exception), "support@qrfeedback.example", "TEXT QRCODE",  contents);
				return null;
			}

			File rmFile = new File(savePath);
			// The delete result is ignored, because a missing file is the normal first-run case.
			// FileOutputStream below creates the file again.
			rmFile.delete(); //   先將檔案刪除
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(savePath);

				// PNG is lossless, so the quality value 100 has no effect here.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				return bitmap;
			} catch (Exception e) {
				e.printStackTrace();
				showMessageWithMail(getString(R.string.gen_msg_qrcode_fail), "support@qrfeedback.example", "TEXT QRCODE",  contents);
				return null;
			} finally {
				// The finally block runs after the return above as well, so the stream is closed
				// on success and on failure.
				try {
					if(out!=null)
						out.close();
				} catch (IOException e) { //IOException: unable to close
					e.printStackTrace();
				}
			}		
		} else {
			showMessage(getResources().getString(R.string.gen_msg_input_text));
		}
		return null;
	}

	/**
	 * Input is checked in a fixed order: SSID, then type, then password. The password is required
	 * only when the type is not "No". The first missing field shows its own message and returns
	 * null.
	 */
	private Bitmap genWifiQRcode(String inSSID, String inType, String inPassword, String savePath) {
		Bitmap bitmap;
		if (inSSID==null || inSSID.equals("") || inSSID.length()==0) {
			showMessage(getResources().getString(R.string.gen_msg_input_ssid));
			return null;

		} 
		if (inType==null || inType.equals("") || inType.length()==0) {
			showMessage(getResources().getString(R.string.gen_msg_input_type));
			return null;
		}
		if (!inType.equals("No") && (inPassword==null || inPassword.equals("") || inPassword.length()==0) ) {
			showMessage(getResources().getString(R.string.gen_msg_input_password));
			return null;
		}
		// The spinner label "WPA/WPA2" is written as T:WPA2. Any other label goes into the T field
		// as it stands.
		if (inType.equals("WPA/WPA2")) {
			inType = "WPA2";
		}

		// For SSID "Home", type "WPA/WPA2" and password "abc", the result is
		// "WIFI:S:Home;T:WPA2;P:abc;". With type "No", only "WIFI:S:Home;" is encoded and the
		// password is ignored. A backslash, ';', ',', ':' or '"' in the SSID or password is
		// escaped with a backslash, so "a;b" is written "a\;b".
		String WifiContent = "WIFI:S:" + inSSID.replaceAll("([\\\\;,:\"])", "\\\\$1") + ";";
		if (!inType.equals("No")) {
			WifiContent += "T:" + inType + ";P:" + inPassword.replaceAll("([\\\\;,:\"])", "\\\\$1") + ";";
		}

		try {
			Map<EncodeHintType,Object> hints = new EnumMap<EncodeHintType,Object>(EncodeHintType.class);
			hints.put(EncodeHintType.ERROR_CORRECTION, getErrorCorrectionLevel("M")); 
			// The charset is chosen from the whole escaped payload. For example, a non-Latin-1
			// SSID switches the whole code to UTF-8.
			String encoding = guessAppropriateEncoding(WifiContent);
			if (encoding != null) {
				hints.put(EncodeHintType.CHARACTER_SET, encoding);
			}

			int[] currentSize=getCurrentSizeToInt("200x200");

			MultiFormatWriter writer = new MultiFormatWriter();
			BitMatrix result = writer.encode(WifiContent,BarcodeFormat.QR_CODE,currentSize[0],currentSize[1],hints);

			int w = result.getWidth();
			int h = result.getHeight();
			int[] pixels = new int[w * h];
			for (int y = 0; y < h; y++) {
				int offset = y * w;
				for (int x = 0; x < w; x++) {
					pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, w, 0, 0, w, h); //setPixels(int[] pixels, int offset, int stride, int x, int y, int width, int height)

		}  catch (WriterException e) {
			// The feedback mail body is the escaped WIFI: payload, which includes the password
			// when one was entered.
			showMessageWithMail(getString(R.string.gen_msg_qrcode_exception), "support@qrfeedback.example", "WIFI QRCODE",  WifiContent);
			return null;
		}
			
		if(bitmap == null) {
			showMessageWithMail(getString(R.string.gen_msg_qrcode_exception), "support@qrfeedback.example", "WIFI QRCODE",  WifiContent);
			return null;
		}

		File rmFile = new File(savePath);
		rmFile.delete(); //   先將檔案刪除
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(savePath);

			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			return bitmap;

		} catch (Exception e) {
			e.printStackTrace();
			showMessageWithMail(getString(R.string.gen_msg_qrcode_fail), "support@qrfeedback.example", "WIFI QRCODE",  WifiContent);
			return null;
		} finally {
			try {
				if(out!=null)
					out.close();
			} catch (IOException e) { //IOException: unable to close
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the dialog for one picked app. It writes APPQR.png right away and shows displayName
	 * only if that write succeeded. The select button reopens the picker and closes this dialog,
	 * so each new pick builds a fresh dialog through onActivityResult.
	 */
	public void shareAppsBtnOnClick(final String packageName, final String displayName) {
		final Dialog  appsDialog = new Dialog(activity);
		appsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		appsDialog.setContentView(R.layout.share_apps);
		appsDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		appsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				appsDialog.dismiss();
			}
		});

		final Button selectBtn = (Button) appsDialog.findViewById(R.id.selectBtn);
		final Button shareBtn = (Button) appsDialog.findViewById(R.id.shareBtn);
		selectBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intentPick = new Intent(Intent.ACTION_PICK);
				intentPick.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				intentPick.setClassName(activity, AppPickerActivity.class.getName());
				startActivityForResult(intentPick, QRParam.MESSAGE_SHARE_APP_PICK);
				appsDialog.dismiss();
			}
		});

		final Button closeBtn = (Button) appsDialog.findViewById(R.id.closeBtn);

		closeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				appsDialog.dismiss();
			}
		});

		// With no package, the dialog still opens with no QR generated, so the user can pick an
		// app with the select button.
		if (packageName != null && packageName.length()>0) {
			String savePath = getSaveFileName("APPQR.png");
			Bitmap resultBitmap = genAppsQRcode(packageName, savePath);
			if (resultBitmap != null) {
				TextView textQRcode = (TextView) appsDialog.findViewById(R.id.textQRcode);
				if (textQRcode != null) {
					textQRcode.setText(displayName);
				}
			}
		}

		shareBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String title = "Share APP : " + packageName;
				String savePath = getSaveFileName("APPQR.png");
				// The file is written again on every share tap, so the preview and the shared file
				// always match the current packageName.
				Bitmap resultBitmap = genAppsQRcode(packageName, savePath);
				if (resultBitmap != null) {
					showShareQRFlow(savePath, resultBitmap, title, "");
				}
			}
		});

		appsDialog.setCanceledOnTouchOutside(false);
		WindowManager.LayoutParams params = appsDialog.getWindow().getAttributes();
		params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		params.width  = (int) (screenWidth  * 0.9);
		params.height = (int) (screenHeight * 0.8);
		appsDialog.getWindow().setAttributes(params);
		appsDialog.show();
	}

	private Bitmap genAppsQRcode(String packageName, String savePath) {
		Bitmap bitmap;

		if (packageName!=null && !packageName.equals("")) {
			String Content = "market://details?id="+packageName;
			try {
				Map<EncodeHintType,Object> hints = new EnumMap<>(EncodeHintType.class);
				hints.put(EncodeHintType.ERROR_CORRECTION, getErrorCorrectionLevel("M"));
				String encoding = guessAppropriateEncoding(Content);
				if (encoding != null) {
					hints.put(EncodeHintType.CHARACTER_SET, encoding);
				}

				int[] currentSize=getCurrentSizeToInt("200x200");

				MultiFormatWriter writer = new MultiFormatWriter();
				BitMatrix result = writer.encode(Content,BarcodeFormat.QR_CODE,currentSize[0],currentSize[1],hints);

				int w = result.getWidth();
				int h = result.getHeight();
				int[] pixels = new int[w * h];
				for (int y = 0; y < h; y++) {
					int offset = y * w;
					for (int x = 0; x < w; x++) {
						pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
					}
				}
				bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
				
			}  catch (WriterException e) {
				// The feedback mail body here is the market URI, not the display name.
				showMessageWithMail(getString(R.string.gen_msg_qrcode_exception), "support@qrfeedback.example", "APP QRCODE",  Content);
				return null;
			}
			
			if(bitmap == null ) {
				showMessageWithMail(getString(R.string.gen_msg_qrcode_exception), "support@qrfeedback.example", "APP QRCODE",  Content);
				return null;
			}

			File rmFile = new File(savePath);
			rmFile.delete(); //   先將檔案刪除
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(savePath);

				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				return bitmap;

			} catch (Exception e) {
				e.printStackTrace();
				showMessageWithMail(getString(R.string.gen_msg_qrcode_fail), "support@qrfeedback.example", "APP QRCODE",  Content);
				return null;
			} finally {
				try {
					if(out!=null)
						out.close();
				} catch (IOException e) { //IOException: unable to close
					e.printStackTrace();
				}
			}	
		} else {
			showMessage(getResources().getString(R.string.gen_msg_select_apps));
		}	

		return null;
	}	
}
