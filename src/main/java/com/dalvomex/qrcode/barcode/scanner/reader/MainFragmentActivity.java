/*
 * Hosts one fragment at a time in R.id.main_view under the tag "TAG_FRAGMENT". An int screenState
 * picks the button layout and decides what Back does: 0 after showHome or onCreate (ScanFragment),
 * 2 for history, 50 once a picked image opens the crop screen, 100 for the generator and 900 from
 * showSettingsLayout. Screen changes replace the fragment first and then call
 * updateLayoutForState, whose layout methods show or hide a fixed set of ImageViews and attach the
 * shared click-listener fields. Those listeners check screenState and the type of the tagged
 * fragment before forwarding to it. Picking a gallery image goes through a permission launcher
 * below API 33 and then a picker launcher, which ends in a ScreenCropFragment or back on the
 * ScanFragment. Preferences hold scan mode, orientation, review counts and app flags; a banner ad
 * loads from a primary unit with one fallback, and onCreate wraps the default uncaught-exception
 * handler in CrashFilterHandler.
 */
package com.dalvomex.qrcode.barcode.scanner.reader;

import app.history.QrGeneratorFragment;
import app.history.ScannerLauncherFragment;
import app.history.ScreenCropFragment;
import app.history.HistoryFragment;
import app.history.PageFragment;
import app.legacy.CameraManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.window.OnBackInvokedDispatcher;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.text.SimpleDateFormat;
import java.util.Calendar;

// MainFragmentActivity - Main Container
public class MainFragmentActivity extends FragmentActivity {

    /**
     * Current screen code, written by every layout method and by the show* entry points.
     * updateLayoutForState has branches for 0, 2, 100 and 900 only, so state 50 (crop) keeps
     * whatever buttons were showing before. handleBack maps 50, 2, 100 and 900 back to showHome.
     */
    private int screenState;
    /**
     * This and the next fields up to removeBannerTimestamp are filled from the APPDATA preferences
     * by loadAppPreferences; a missing key gives 0 or false.
     */
    private int scanCount;
    private int appCount;
    private boolean rateFlag;
    private boolean showFlag;
    private boolean showTutor;
    /**
     * Persisted as QRSCAN_MODE in SCANMODEDATA. It is read in onCreate with default false, flipped
     * only by toggleScanMode, and chooses the btn_scanmode_main icon in showMainLayout.
     */
    private boolean qrScanMode;
    /**
     * Read from the key REMOVEBANNERTIMESTAMPSTOP, 0 when absent.
     */
    private long removeBannerTimestamp;
    /**
     * Favourites filter for the history list: 0 lists the other entries, 1 favourites only.
     * showHistoryFragment passes it to each new HistoryFragment, so the filter survives switching
     * screens.
     */
    private int favoritesFilter;
    /**
     * Select-all state of the history list, 0 or 1. It is only zeroed again in onCreate and
     * resetSelectAll.
     */
    private int selectAllState;
    /**
     * Starts null; toggleOrientation treats null the same as "" and alternates between "" and
     * "PORTRAIT" or "LANDSCAPE".
     */
    private String orientation;
    private boolean initialized;
    /**
     * Chooses which value toggleOrientation writes: true gives "PORTRAIT", false gives
     * "LANDSCAPE".
     */
    private boolean portraitMode;

    /**
     * Starts true in onCreate. Once hideFlashButton clears it, showMainLayout keeps
     * btn_flash_screen hidden.
     */
    private boolean showFlashButton;
    /**
     * The banner currently inside the adView container, or null after a failed load, an exception
     * while building it, or onDestroy. onPause and onResume forward to it only when it is
     * non-null.
     */
    private AdView adView;

    /**
     * Registered while the activity is being constructed, because the Activity Result API must
     * register launchers before the activity reaches STARTED. pickImageFromGallery launches it
     * only below API 33 and only when storage read permission is missing.
     */
    private final ActivityResultLauncher<String> galleryPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::onPermissionResult);

    /**
     * On a grant, it opens the same image picker that pickImageFromGallery uses, so the result
     * flows into pickImageLauncher. On a refusal, it shows a non-cancelable dialog. Both buttons
     * dismiss it, so the dismiss listener always restores the ScanFragment that
     * pickImageFromGallery had swapped out. The Yes button also opens this app's system settings
     * page.
     */
    private void onPermissionResult(Boolean isGranted) {
        if (isGranted) {
            // 권한 허용 → 갤러리 열기
            Uri mediaUri = Uri.parse("content://media/internal/images/media");
            Intent pickIntent = new Intent(Intent.ACTION_PICK, mediaUri);
            // The picked image reaches pickImageLauncher's callback, which decides between the
            // crop screen and the scanner.
            pickImageLauncher.launch(pickIntent);
        } else {
            // 권한 거부 → 다이얼로그
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.permission_msg));
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setCancelable(false);
            // Both buttons end in dismiss(), so this listener runs on every exit, including after
            // the settings page has been started.
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    showScanFragment();
                }
            });
            builder.setNegativeButton(R.string.txt_warn_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(R.string.txt_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    settingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // A "package:" URI with this app's package name makes the settings screen open
                    // on this app's own details page.
                    settingsIntent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(settingsIntent);
                }
            });
            builder.show();
        }
    }


    /**
     * Only RESULT_OK with non-null data is treated as a pick. The image URI goes to a new
     * ScreenCropFragment, and only if setImageSource returns true does that fragment become
     * current, with state 50. If loading fails, an error dialog appears over a fresh ScanFragment.
     * If the picker is cancelled, the ScanFragment comes back at once, replacing the
     * ScannerLauncherFragment left by pickImageFromGallery.
     */
    private final ActivityResultLauncher<Intent> pickImageLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                    Uri imageUri = result.getData().getData();

                    // ScreenCropFragment 생성하고 이미지 설정
                    ScreenCropFragment screenCropFragment = new ScreenCropFragment();
                    boolean success = screenCropFragment.setImageSource(this, imageUri);

                    if (success) {
                        // 상태 변경
                        screenState = 50;

                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.main_view, screenCropFragment, "TAG_FRAGMENT");
                        // commitAllowingStateLoss does not throw if the activity state was already
                        // saved; in that case the transaction may be lost on restore. The other
                        // fragment swaps here use it as well.
                        transaction.commitAllowingStateLoss();
                    } else {
                        String errorStr = getString(R.string.failed_load_image_hint);
                        showErrorDialog(errorStr);
                        showScanFragment();
                    }
                } else {
                    showScanFragment();
                }
            });

    ActivityResultLauncher<Intent> resultLauncherA = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                }
            }
    );

    ActivityResultLauncher<Intent> resultLauncherB = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                }
            });

    /**
     * Acts only while state is 2 and the current fragment is a HistoryFragment; otherwise
     * selectAllState and the icon stay unchanged. selectAllState flips 0→1 or 1→0, and
     * btn_torch_select's icon follows it.
     */
    private void toggleSelectAll() {
        if (screenState == 2) {
            Fragment currFragment = getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT");
            ImageView selectAllButton = (ImageView) findViewById(R.id.btn_torch_select);

            if (currFragment != null && currFragment instanceof HistoryFragment historyFragment) {
                if (selectAllState == 0) {
                    selectAllState = 1;
                    historyFragment.setSelectAll(true);
                    if (selectAllButton != null) {
                        selectAllButton.setImageResource(R.drawable.btn_flash_screen_on);
                    }
                } else {
                    selectAllState = 0;
                    historyFragment.setSelectAll(false);
                    if (selectAllButton != null) {
                        selectAllButton.setImageResource(R.drawable.btn_flash_screen_off);
                    }
                }
            }
        }
    }

    /**
     * Forwards to the history fragment only in state 2 with a HistoryFragment tagged as current;
     * in any other case the click does nothing.
     */
    private void confirmDelete() {
        if (screenState == 2) {
            Fragment currFragment = getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT");
            if (currFragment != null && currFragment instanceof HistoryFragment historyFragment) {
                historyFragment.confirmDelete();
            }
        }
    }

    /**
     * The same guard as confirmDelete: CSV export runs only from the history screen with a
     * HistoryFragment current.
     */
    private void exportHistory() {
        if (screenState == 2) {
            Fragment currFragment = getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT");
            if (currFragment != null && currFragment instanceof HistoryFragment historyFragment) {
                historyFragment.exportCsv();
            }
        }
    }

    /**
     * Flips the favourites filter, reloads the list with the new value and swaps the icon.
     * showHistoryLayout picks the same icon from favoritesFilter, so the icon and the filter agree
     * after a relayout.
     */
    private void toggleFavoritesFilter() {
        if (screenState == 2) {
            Fragment currFragment = getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT");
            ImageView favoritesButton = (ImageView) findViewById(R.id.btn_invert_select);

            if (currFragment != null && currFragment instanceof HistoryFragment historyFragment) {
                if (favoritesFilter == 0) {
                    favoritesFilter = 1;
                    historyFragment.setFavoritesOnly(true);
                    historyFragment.startLoading(true);
                    if (favoritesButton != null) {
                        favoritesButton.setImageResource(R.drawable.btn_fave_screen_select);
                    }
                } else {
                    favoritesFilter = 0;
                    historyFragment.setFavoritesOnly(false);
                    historyFragment.startLoading(false);
                    if (favoritesButton != null) {
                        favoritesButton.setImageResource(R.drawable.btn_fave_screen_select_end);
                    }
                }
            }
        }
    }

    private void openHelpPage() {
        String targetUrl = "https://help.example/2021/04/qrcode-reader-english_7.html";
        // Opening the link is left to ResultActionHandler, built with this activity as its
        // context.
        ResultActionHandler handler = new ResultActionHandler(this);
        handler.openUrl(targetUrl);
    }

    /**
     * Puts a ScannerLauncherFragment in main_view first, so the container is not left showing the
     * scanner while the picker or permission dialog is up. That fragment is replaced later by the
     * crop screen or the ScanFragment. screenState is not changed, so with state 0 Back still
     * finishes only when the current fragment is not a ScannerLauncherFragment.
     */
    private void pickImageFromGallery() {
        ScannerLauncherFragment fragmentPicker = new ScannerLauncherFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_view, fragmentPicker, "TAG_FRAGMENT");
        transaction.commitAllowingStateLoss();

        // Android 13+ (API 33+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // 권한 체크 없이 바로 갤러리 오픈
            Uri mediaUri = Uri.parse("content://media/internal/images/media");
            Intent pickIntent = new Intent(Intent.ACTION_PICK, mediaUri);
            pickImageLauncher.launch(pickIntent);
            // Returning here skips the READ_EXTERNAL_STORAGE check, which applies only from API 32
            // down.
            return;
        }

        // Android 12 이하: 권한 요청
        boolean hasPermission = checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;

        // With the permission already held, the picker opens directly. Otherwise the request
        // result arrives in onPermissionResult.
        if (hasPermission) {
            Uri mediaUri = Uri.parse("content://media/internal/images/media");
            Intent pickIntent = new Intent(Intent.ACTION_PICK, mediaUri);
            pickImageLauncher.launch(pickIntent);
        } else {
            galleryPermissionLauncher.launch(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    /**
     * Flips orientation between "" and a mode-dependent value and saves it, with the current
     * screenState, under ORIENTATION and FUNCTIONTAG in ORIENTATIONDATA. It then removes the
     * current fragment, starts MainActivity and finishes this activity. Example: with portraitMode
     * false and orientation null, the first call stores "LANDSCAPE", the next stores "", and the
     * one after that "LANDSCAPE" again.
     */
    private void toggleOrientation() {
        if (portraitMode) {
            if (orientation == null || orientation.equals("")) {
                orientation = "PORTRAIT";
            } else {
                orientation = "";
            }
            SharedPreferences sharedPref = getSharedPreferences("ORIENTATIONDATA", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            // commit() writes synchronously, so the values are on disk before MainActivity starts
            // and reads them.
            editor.putString("ORIENTATION", orientation).putInt("FUNCTIONTAG", screenState).commit();
        } else {
            if (orientation == null || orientation.equals("")) {
                orientation = "LANDSCAPE";
            } else {
                orientation = "";
            }
            SharedPreferences sharedPref = getSharedPreferences("ORIENTATIONDATA", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("ORIENTATION", orientation).putInt("FUNCTIONTAG", screenState).commit();
        }

        // Fragment 제거 후 Activity 재시작
        FragmentManager fm = getSupportFragmentManager();
        Fragment currFragment = fm.findFragmentByTag("TAG_FRAGMENT");
        if (currFragment != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(currFragment);
            // Unlike the other swaps in this class, this uses commit(), which throws
            // IllegalStateException if called after the activity state has been saved.
            ft.commit();
        }

        Intent screenIntent = new Intent(this, MainActivity.class);
        startActivity(screenIntent);
        finish();
    }

    /**
     * Uses state 100, so showGeneratorLayout supplies the buttons for the QR generator screen.
     */
    private void showCreateScreen() {
        screenState = 100;
        showGeneratorFragment();
        updateLayoutForState(screenState);
    }

    /**
     * Converts the display width from pixels to dp and asks for an anchored adaptive banner of
     * that width in the current orientation. Example: 1080 px at density 2.75 gives 392.7, which
     * the cast truncates to 392 dp. onCreate sizes the container from the same AdSize.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Below API 30 it uses the legacy system-UI flags and re-hides the bars whenever the
     * FULLSCREEN bit is cleared. From API 30 it hides status and navigation bars through
     * WindowInsetsController, letting a swipe reveal them temporarily.
     */
    private void setupFullscreen() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            );
            View decorView = getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener(visibility -> {
                // Re-applies the flags only when the fullscreen bit is gone, for example after the
                // bars were brought back. Otherwise the listener would reset flags on every
                // visibility callback.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    decorView.setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    );
                }
            });
        } else {
            // Lets the content lay out under the area the hidden bars would occupy instead of
            // being inset by them.
            getWindow().setDecorFitsSystemWindows(false);
            WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        }
    }

    private void onDeleteClick(View view) {
        confirmDelete();
    }

    private void onSelectAllClick(View view) {
        toggleSelectAll();
    }

    private void onScanModeClick(View view) {
        toggleScanMode();
    }

    private void onOrientationClick(View view) {
        toggleOrientation();
    }

    private void onCreateClick(View view) {
        showCreateScreen();
    }

    /**
     * Static because it uses no instance state; emptyClickListener wraps it as a listener that
     * ignores the click.
     */
    private static void onEmptyClick(View view) {
        // Do Nothing
    }

    private void onFlashClick(View view) {
        toggleFlashlight();
    }

    private void onGalleryClick(View view) {
        pickImageFromGallery();
    }

    private void onHistoryClick(View view) {
        showHistoryScreen();
    }

    private void onHelpClick(View view) {
        openHelpPage();
    }

    private void onExportClick(View view) {
        exportHistory();
    }

    private void onFavoritesClick(View view) {
        toggleFavoritesFilter();
    }

    /**
     * Only a successful request for ReviewInfo leads to the review flow; a failed request is
     * dropped silently. The flow is started on the UI thread through ReviewFlowRunnable.
     */
    private void handleReviewInfo(ReviewManager reviewManager,
                                  Task<com.google.android.play.core.review.ReviewInfo> task) {
        if (task.isSuccessful()) {
            runOnUiThread(new ReviewFlowRunnable(this, task, reviewManager));
        }
    }

    /**
     * The listeners are created once per activity instance, so each layout method reattaches the
     * same objects every time it runs.
     */
    View.OnClickListener createClickListener = this::onCreateClick;
    View.OnClickListener emptyClickListener = MainFragmentActivity::onEmptyClick;
    View.OnClickListener flashClickListener = this::onFlashClick;
    View.OnClickListener galleryClickListener = this::onGalleryClick;
    View.OnClickListener historyClickListener = this::onHistoryClick;
    View.OnClickListener helpClickListener = this::onHelpClick;
    View.OnClickListener exportClickListener = this::onExportClick;
    View.OnClickListener favoritesClickListener = this::onFavoritesClick;
    View.OnClickListener deleteClickListener = this::onDeleteClick;
    View.OnClickListener selectAllClickListener = this::onSelectAllClick;
    View.OnClickListener scanModeClickListener = this::onScanModeClick;
    View.OnClickListener orientationClickListener = this::onOrientationClick;

    /**
     * Layout for state 2 (history). It hides the home panels and buttons and shows ly_scan_page
     * with its four action buttons. The favourites icon is chosen from favoritesFilter so that it
     * matches the current filter. Like the other layout methods, it sets screenState itself.
     */
    private void showHistoryLayout() {
        screenState = 2;
        float scale = getResources().getDisplayMetrics().density;
        LinearLayout linearLayout = null;

        // Each lookup is null-checked, so a layout missing one of these panels is skipped rather
        // than crashing; the same pattern repeats in the other layout methods.
        if ((linearLayout = (LinearLayout) findViewById(R.id.ly_main)) != null) {
            linearLayout.setVisibility(View.GONE);
        }
        if ((linearLayout = (LinearLayout) findViewById(R.id.ly_submain)) != null) {
            linearLayout.setVisibility(View.GONE);
        }
        if ((linearLayout = (LinearLayout) findViewById(R.id.ly_scan_info)) != null) {
            linearLayout.setVisibility(View.GONE);
        }

        ImageView imageButton = null;
        imageButton = (ImageView) findViewById(R.id.btn_flash_screen);
        if (imageButton != null) imageButton.setVisibility(View.GONE);
        imageButton = (ImageView) findViewById(R.id.btn_invert_screen);
        if (imageButton != null) imageButton.setVisibility(View.GONE);
        imageButton = (ImageView) findViewById(R.id.btn_create_qr);
        if (imageButton != null) imageButton.setVisibility(View.GONE);
        imageButton = (ImageView) findViewById(R.id.btn_scanmode_screen);
        if (imageButton != null) imageButton.setVisibility(View.GONE);
        imageButton = (ImageView) findViewById(R.id.btn_rescan_screen);
        if (imageButton != null) imageButton.setVisibility(View.GONE);
        imageButton = (ImageView) findViewById(R.id.btn_help_info);
        if (imageButton != null) imageButton.setVisibility(View.GONE);
        imageButton = (ImageView) findViewById(R.id.btn_scanmode_main);
        if (imageButton != null) imageButton.setVisibility(View.GONE);

        // ly_scan_page holds the four history actions below: export, favourites filter, delete and
        // select-all.
        if ((linearLayout = (LinearLayout) findViewById(R.id.ly_scan_page)) != null) {
            linearLayout.setVisibility(View.VISIBLE);
        }

        if ((imageButton = (ImageView) findViewById(R.id.btn_flash_select)) != null) {
            imageButton.setVisibility(View.VISIBLE);
            imageButton.setOnClickListener(exportClickListener);
        }
        if ((imageButton = (ImageView) findViewById(R.id.btn_invert_select)) != null) {
            imageButton.setVisibility(View.VISIBLE);
            imageButton.setOnClickListener(favoritesClickListener);
            if (favoritesFilter == 0) {
                imageButton.setImageResource(R.drawable.btn_fave_screen_select_end);
            } else {
                imageButton.setImageResource(R.drawable.btn_fave_screen_select);
            }
        }
        if ((imageButton = (ImageView) findViewById(R.id.btn_resume_select)) != null) {
            imageButton.setVisibility(View.VISIBLE);
            imageButton.setOnClickListener(deleteClickListener);
        }
        if ((imageButton = (ImageView) findViewById(R.id.btn_torch_select)) != null) {
            imageButton.setVisibility(View.VISIBLE);
            imageButton.setOnClickListener(selectAllClickListener);
        }
    }

    /**
     * State 900 shows ly_main and ly_submain with the history and create buttons.
     * btn_scanmode_screen gets the gallery listener but stays hidden, and the four history actions
     * are hidden.
     */
    private void showSettingsLayout() {
        screenState = 900;
        LinearLayout linearLayout = null;

        if ((linearLayout = (LinearLayout) findViewById(R.id.ly_main)) != null) {
            linearLayout.setVisibility(View.VISIBLE);
        }
        if ((linearLayout = (LinearLayout) findViewById(R.id.ly_submain)) != null) {
            linearLayout.setVisibility(View.VISIBLE);
        }
        if ((linearLayout = (LinearLayout) findViewById(R.id.ly_scan_page)) != null) {
            linearLayout.setVisibility(View.GONE);
        }
        if ((linearLayout = (LinearLayout) findViewById(R.id.ly_scan_info)) != null) {
            linearLayout.setVisibility(View.GONE);
        }

        ImageView imageButton = null;
        imageButton = (ImageView) findViewById(R.id.btn_flash_screen);
        if (imageButton != null) imageButton.setVisibility(View.GONE);
        imageButton = (ImageView) findViewById(R.id.btn_invert_screen);
        if (imageButton != null) imageButton.setVisibility(View.VISIBLE);
        if (imageButton != null) imageButton.setOnClickListener(historyClickListener);
        imageButton = (ImageView) findViewById(R.id.btn_create_qr);
        if (imageButton != null) imageButton.setVisibility(View.VISIBLE);
        if (imageButton != null) imageButton.setOnClickListener(createClickListener);
        // btn_create_qr is hidden when there is no external cache directory or when asking for it
        // throws. showMainLayout applies the same test.
        if (imageButton != null) {
            try {
                if (getExternalCacheDir() == null || getExternalCacheDir().getAbsolutePath() == null) {
                    imageButton.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                imageButton.setVisibility(View.GONE);
            }
        }
        imageButton = (ImageView) findViewById(R.id.btn_scanmode_screen);
        if (imageButton != null) imageButton.setVisibility(View.GONE);
        if (imageButton != null) imageButton.setOnClickListener(galleryClickListener);

        imageButton = (ImageView) findViewById(R.id.btn_flash_select);
        if (imageButton != null) imageButton.setVisibility(View.GONE);
        imageButton = (ImageView) findViewById(R.id.btn_invert_select);
        if (imageButton != null) imageButton.setVisibility(View.GONE);
        imageButton = (ImageView) findViewById(R.id.btn_resume_select);
        if (imageButton != null) imageButton.setVisibility(View.GONE);
        imageButton = (ImageView) findViewById(R.id.btn_torch_select);
        if (imageButton != null) imageButton.setVisibility(View.GONE);
    }

    /**
     * The dialog has one OK button that only dismisses it and cannot be cancelled by Back or an
     * outside tap.
     */
    private void showErrorDialog(String errorStr) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(errorStr);
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(R.string.txt_warn_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        // A dialog is not shown on a finishing activity, since its window is about to go away.
        if (isFinishing()) {
            return;
        }
        alertDialogBuilder.show();
    }

    /**
     * State 0 hides all four panels, including ly_main and ly_submain, which the generator and
     * settings layouts show. It shows the torch, history, create, gallery and both scan-mode
     * buttons and hides the history actions. btn_rescan_screen stays hidden but still gets the
     * help listener.
     */
    private void showMainLayout() {
        screenState = 0;
        LinearLayout linearLayout = null;
        if ((linearLayout = (LinearLayout) findViewById(R.id.ly_scan_page)) != null) {
            linearLayout.setVisibility(View.GONE);
        }
        if ((linearLayout = (LinearLayout) findViewById(R.id.ly_main)) != null) {
            linearLayout.setVisibility(View.GONE);
        }
        if ((linearLayout = (LinearLayout) findViewById(R.id.ly_submain)) != null) {
            linearLayout.setVisibility(View.GONE);
        }
        if ((linearLayout = (LinearLayout) findViewById(R.id.ly_scan_info)) != null) {
            linearLayout.setVisibility(View.GONE);
        }

        ImageView imageButton = (ImageView) findViewById(R.id.btn_help_info);
        if (imageButton != null) imageButton.setVisibility(View.VISIBLE);
        // btn_help_info uses scanModeClickListener here, so it toggles scan mode just like
        // btn_scanmode_main.
        if (imageButton != null) imageButton.setOnClickListener(scanModeClickListener);

        if ((imageButton = (ImageView) findViewById(R.id.btn_scanmode_main)) != null) {
            imageButton.setVisibility(View.VISIBLE);
            if (qrScanMode == true) {
                imageButton.setImageResource(R.drawable.btn_qrscan_mode);
            } else {
                imageButton.setImageResource(R.drawable.btn_barscan_mode);
            }
            imageButton.setOnClickListener(scanModeClickListener);
        }

        if ((imageButton = (ImageView) findViewById(R.id.btn_flash_screen)) != null) {
            imageButton.setVisibility(View.VISIBLE);
            imageButton.setOnClickListener(flashClickListener);
            // The icon is reset to btn_scan each time this layout is built; toggleFlashlight
            // switches it to btn_flashscreen when the torch goes on.
            imageButton.setImageResource(R.drawable.btn_scan);
            // After hideFlashButton, the torch button stays hidden on the home screen.
            if (!showFlashButton) imageButton.setVisibility(View.GONE);
        }
        if ((imageButton = (ImageView) findViewById(R.id.btn_invert_screen)) != null) {
            imageButton.setVisibility(View.VISIBLE);
            imageButton.setOnClickListener(historyClickListener);
        }
        if ((imageButton = (ImageView) findViewById(R.id.btn_create_qr)) != null) {
            imageButton.setVisibility(View.VISIBLE);
            imageButton.setOnClickListener(createClickListener);
            try {
                if (getExternalCacheDir() == null || getExternalCacheDir().getAbsolutePath() == null) {
                    imageButton.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                imageButton.setVisibility(View.GONE);
            }
        }
        if ((imageButton = (ImageView) findViewById(R.id.btn_scanmode_screen)) != null) {
            imageButton.setVisibility(View.VISIBLE);
            imageButton.setOnClickListener(galleryClickListener);
        }
        if ((imageButton = (ImageView) findViewById(R.id.btn_rescan_screen)) != null) {
            imageButton.setVisibility(View.GONE);
            imageButton.setOnClickListener(helpClickListener);
        }

        imageButton = (ImageView) findViewById(R.id.btn_flash_select);
        if (imageButton != null) imageButton.setVisibility(View.GONE);
        imageButton = (ImageView) findViewById(R.id.btn_invert_select);
        if (imageButton != null) imageButton.setVisibility(View.GONE);
        imageButton = (ImageView) findViewById(R.id.btn_resume_select);
        if (imageButton != null) imageButton.setVisibility(View.GONE);
        imageButton = (ImageView) findViewById(R.id.btn_torch_select);
        if (imageButton != null) imageButton.setVisibility(View.GONE);
    }

    /**
     * State 100 matches the settings layout except that btn_create_qr, btn_help_info and
     * btn_scanmode_main are hidden. Only the history button stays usable in the toolbar.
     */
    private void showGeneratorLayout() {
        screenState = 100;
        ImageView imageButton = null;
        LinearLayout linearLayout = null;
        if ((linearLayout = (LinearLayout) findViewById(R.id.ly_main)) != null) {
            linearLayout.setVisibility(View.VISIBLE);
        }
        if ((linearLayout = (LinearLayout) findViewById(R.id.ly_submain)) != null) {
            linearLayout.setVisibility(View.VISIBLE);
        }
        if ((linearLayout = (LinearLayout) findViewById(R.id.ly_scan_page)) != null) {
            linearLayout.setVisibility(View.GONE);
        }
        if ((linearLayout = (LinearLayout) findViewById(R.id.ly_scan_info)) != null) {
            linearLayout.setVisibility(View.GONE);
        }

        imageButton = (ImageView) findViewById(R.id.btn_flash_screen);
        if (imageButton != null) imageButton.setVisibility(View.GONE);
        imageButton = (ImageView) findViewById(R.id.btn_invert_screen);
        if (imageButton != null) {
            imageButton.setVisibility(View.VISIBLE);
            imageButton.setOnClickListener(historyClickListener);
        }
        imageButton = (ImageView) findViewById(R.id.btn_help_info);
        if (imageButton != null) imageButton.setVisibility(View.GONE);
        imageButton = (ImageView) findViewById(R.id.btn_scanmode_main);
        if (imageButton != null) imageButton.setVisibility(View.GONE);
        imageButton = (ImageView) findViewById(R.id.btn_create_qr);
        if (imageButton != null) imageButton.setVisibility(View.GONE);
        if ((imageButton = (ImageView) findViewById(R.id.btn_scanmode_screen)) != null) {
            imageButton.setVisibility(View.GONE);
            imageButton.setOnClickListener(galleryClickListener);
        }
        if ((imageButton = (ImageView) findViewById(R.id.btn_rescan_screen)) != null) {
            imageButton.setVisibility(View.GONE);
            imageButton.setOnClickListener(helpClickListener);
        }

        imageButton = (ImageView) findViewById(R.id.btn_flash_select);
        if (imageButton != null) imageButton.setVisibility(View.GONE);
        imageButton = (ImageView) findViewById(R.id.btn_invert_select);
        if (imageButton != null) imageButton.setVisibility(View.GONE);
        imageButton = (ImageView) findViewById(R.id.btn_resume_select);
        if (imageButton != null) imageButton.setVisibility(View.GONE);
        imageButton = (ImageView) findViewById(R.id.btn_torch_select);
        if (imageButton != null) imageButton.setVisibility(View.GONE);
    }

    /**
     * Acts only when the current fragment is a ScanFragment with a camera manager; screenState is
     * not checked. It flips qrScanMode, updates the icon, saves the new value synchronously,
     * passes it to the fragment and shows a centred toast naming the new mode. Example: false
     * becomes true, so QRSCAN_MODE=true is saved and the QR-mode icon and toast appear.
     */
    private void toggleScanMode() {
        Fragment currFragment = getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT");
        // With any other fragment, or before the scanner has a camera manager, the mode and its
        // saved value stay unchanged.
        if (currFragment != null && currFragment instanceof ScanFragment scanFragment) {

            if (scanFragment.getCameraManager() != null) {

                if (qrScanMode == true) {
                    qrScanMode = false;
                } else {
                    qrScanMode = true;
                }
                ImageView imageButton = (ImageView) findViewById(R.id.btn_scanmode_main);
                if (imageButton != null) {
                    if (qrScanMode == true) {
                        imageButton.setImageResource(R.drawable.btn_qrscan_mode);
                    } else {
                        imageButton.setImageResource(R.drawable.btn_barscan_mode);
                    }
                }

                SharedPreferences scanmodePref = getSharedPreferences("SCANMODEDATA", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = scanmodePref.edit();
                editor.putBoolean("QRSCAN_MODE", qrScanMode).commit();

                scanFragment.setQrMode(qrScanMode);

                // Toast
                Toast centerToast;
                if (qrScanMode) {
                    centerToast = Toast.makeText(this, R.string.scan_qrcode_mode, Toast.LENGTH_SHORT);
                    centerToast.setGravity(Gravity.CENTER, 0, 0);
                    centerToast.show();
                } else {
                    centerToast = Toast.makeText(this, R.string.scan_barcode_mode, Toast.LENGTH_SHORT);
                    centerToast.setGravity(Gravity.CENTER, 0, 0);
                    centerToast.show();
                }
            }
        }
    }

    /**
     * Works only in state 0. A CaptureFragment toggles the legacy Camera between FLASH_MODE_OFF
     * and FLASH_MODE_TORCH through its parameters. A ScanFragment is switched through setTorch
     * when it reports the torch as available. In both paths the btn_flash_screen icon follows:
     * btn_flashscreen when turning on, btn_scan when turning off. Exceptions are swallowed, so a
     * failed switch leaves no error for the user.
     */
    private void toggleFlashlight() {
        if (screenState == 0) {
            Fragment currFragment = getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT");
            if (currFragment != null && currFragment instanceof CaptureFragment captureFragment) {
                CameraManager cameraManager = captureFragment.cameraManager;
                if (cameraManager != null && cameraManager.getCamera() != null && cameraManager.isTorchEnabled()) {
                    try {
                        Camera.Parameters p = cameraManager.getCamera().getParameters();
                        // Any mode other than FLASH_MODE_OFF is treated as on and switched off. If
                        // getFlashMode returns null, equals throws before either branch, and the
                        // catch leaves both icon and camera unchanged.
                        if (p.getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF)) {
                            ImageView imageButton = (ImageView) findViewById(R.id.btn_flash_screen);
                            if (imageButton != null) imageButton.setImageResource(R.drawable.btn_flashscreen);
                            p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        } else {
                            ImageView imageButton = (ImageView) findViewById(R.id.btn_flash_screen);
                            if (imageButton != null) imageButton.setImageResource(R.drawable.btn_scan);
                            p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        }
                        // Camera.Parameters is a snapshot; the new flash mode takes effect only
                        // when it is written back here.
                        cameraManager.getCamera().setParameters(p);
                    } catch (Exception e) {
                    }
                }
            } else if (currFragment != null && currFragment instanceof ScanFragment scanFragment) {
                if (scanFragment.getCameraManager() != null && scanFragment.isTorchAvailable()) {
                    ImageView imageButton = (ImageView) findViewById(R.id.btn_flash_screen);
                    try {
                        // A torch state of 0 turns the torch on; any other value turns it off.
                        if (scanFragment.getTorchState() == 0) {
                            if (imageButton != null)
                                imageButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.btn_flashscreen));
                            scanFragment.setTorch(true);
                        } else {
                            if (imageButton != null)
                                imageButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.btn_scan));
                            scanFragment.setTorch(false);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    // ===================================================================
    // QRCODE HISTORY
    // ===================================================================
    public void showHistoryScreen() {
        // The new fragment is committed asynchronously, so the toolbar layout can be rebuilt
        // before the HistoryFragment is attached. The fragment already receives the favourites
        // filter from showHistoryFragment.
        screenState = 2;
        showHistoryFragment();
        updateLayoutForState(screenState);
    }

    /**
     * Always builds a fresh ScanFragment rather than reusing the existing one, then lays out the
     * state-0 buttons.
     */
    public void showHome() {
        screenState = 0;
        showScanFragment();
        updateLayoutForState(screenState);
    }

    /**
     * Public so other components can call it. It re-runs the current layout so the button
     * disappears immediately in state 0. Only onCreate sets the flag back to true.
     */
    public void hideFlashButton() {
        showFlashButton = false;
        updateLayoutForState(screenState);
    }

    /**
     * Returns 0 or 1, the same value showHistoryFragment passes to a new HistoryFragment.
     */
    public int getFavoritesFilter() {
        return favoritesFilter;
    }

    /**
     * Called from onCreate; any key that is absent yields the default given here.
     */
    public void loadAppPreferences() {
        SharedPreferences sp = getSharedPreferences("APPDATA", Context.MODE_PRIVATE);
        scanCount = sp.getInt("COUNT", 0);
        appCount = sp.getInt("APPCOUNT", 0);
        rateFlag = sp.getBoolean("RATEFLAG", false);
        showFlag = sp.getBoolean("SHOWFLAG", false);
        showTutor = sp.getBoolean("SHOWTUTOR", false);
        removeBannerTimestamp = sp.getLong("REMOVEBANNERTIMESTAMPSTOP", 0);
    }

    /**
     * Requests a review at most once per calendar day. The key is "COUNT_" plus today's date as
     * yyyyMMdd in the default time zone. The first call of a day reads 0, starts the request and
     * stores 1; later calls that day read 1 and do nothing. The count is stored when the request
     * starts, not when it succeeds, so a failed request still uses up that day.
     */
    public void maybeRequestReview() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Calendar calendar = Calendar.getInstance();
        String todayStr = sdf.format(calendar.getTime());
        String reviewKey = "COUNT_" + todayStr;
        SharedPreferences reviewPref = getSharedPreferences("APPREVIEWRATING", Context.MODE_PRIVATE);
        int viewCount = reviewPref.getInt(reviewKey, 0);
        Log.v("ScanLog", "key:" + reviewKey + ", count:" + viewCount);

        if (viewCount == 0) {
            ReviewManager manager = ReviewManagerFactory.create(this);
            Task<com.google.android.play.core.review.ReviewInfo> requestFlow = manager.requestReviewFlow();
            requestFlow.addOnCompleteListener(reviewTask -> handleReviewInfo(manager, reviewTask));
            viewCount = viewCount + 1;
            // commit() is synchronous, so a second call right after sees the stored 1.
            reviewPref.edit().putInt(reviewKey, viewCount).commit();
        }
    }

    /**
     * Called both from onKeyDown and, on API 33+, from the back callback. The app finishes only
     * when the state is 0 or unknown and the current fragment is not a WelcomeFragment,
     * ScannerLauncherFragment or PageFragment. In every other case Back leads to showHome, except
     * from history with a WelcomeFragment showing, which goes to showHistoryScreen.
     */
    public void handleBack() {
        Fragment currFragment = getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT");

        if (screenState == 0) {
            if (currFragment != null && (currFragment instanceof WelcomeFragment
                    || currFragment instanceof ScannerLauncherFragment)) {
                showHome();
            } else if (currFragment != null && (currFragment instanceof PageFragment)) {
                showHome();
            } else {
                finish();
            }
        } else if (screenState == 50) {
            showHome();
        } else if (screenState == 2) {
            if (currFragment != null && currFragment instanceof WelcomeFragment) {
                showHistoryScreen();
            } else {
                showHome();
            }
        } else if (screenState == 900) {
            showHome();
        } else if (screenState == 100) {
            showHome();
        } else {
            if (currFragment != null && (currFragment instanceof WelcomeFragment
                    || currFragment instanceof ScannerLauncherFragment)) {
                showHome();
            } else if (currFragment != null && (currFragment instanceof PageFragment)) {
                showHome();
            } else {
                finish();
            }
        }
    }

    /**
     * Returns early if the activity is finishing or has no ad container. The container is hidden
     * when QRApplication reports ads disabled, or when getApplication returns null. Otherwise it
     * builds an adaptive AdView and replaces any earlier child with it. On a load failure or
     * exception, the view is destroyed and loadBannerAdFallback is scheduled once, about 100 ms
     * later, on the UI thread. Each call therefore makes at most two load attempts.
     */
    public void loadBannerAdPrimary() {
        if (isFinishing()) return;
        LinearLayout adContainer = findViewById(R.id.adView);
        if (adContainer == null) return;

        QRApplication prm = (QRApplication) getApplication();
        boolean isPremium = (prm != null) ? !prm.isAdEnabled() : true;

        if (isPremium == true) {
            adContainer.setVisibility(View.GONE);
            return;
        }

        try {
            adView = new AdView(this);
            // Keeps the ad's child views from taking keyboard or D-pad focus.
            adView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            AdSize adSize = getAdSize();
            adView.setAdSize(adSize);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000001");

            // Keeps at most one banner in the container when this runs again.
            if (adContainer.getChildCount() > 0) {
                adContainer.removeAllViews();
            }
            adContainer.addView(adView);

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Log.v("ScanLog", "Adaptive1 Fail:" + loadAdError.getCode());
                    // The null check covers the case where onDestroy has already destroyed and
                    // cleared the view before this callback arrives.
                    if (adView != null) {
                        adView.destroy();
                        adView = null;
                    }
                    // Retry with the fallback ad unit shortly afterwards
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(100);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadBannerAdFallback();
                                    }
                                });
                            } catch (Exception e) {
                            }
                        }
                    }).start();
                }

                @Override
                public void onAdLoaded() {
                }
            });
            adView.loadAd(adRequest);

        } catch (Exception e) {
            Log.v("ScanLog", "Adaptive1 Exception:" + e.getMessage());
            if (adView != null) {
                adView.destroy();
                adView = null;
            }
            // The same delayed fallback as the failure callback, for errors thrown while building
            // or attaching the view.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(100);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadBannerAdFallback();
                            }
                        });
                    } catch (Exception e2) {
                    }
                }
            }).start();
        }
    }


    /**
     * The same steps as loadBannerAdPrimary with the second ad unit, but with no premium check and
     * no further retry. In this file it is reached only from loadBannerAdPrimary after the premium
     * check, and a failure here just destroys the view and leaves the container empty.
     */
    public void loadBannerAdFallback() {
        if (isFinishing()) return;
        LinearLayout adContainer = findViewById(R.id.adView);
        if (adContainer == null) return;

        try {
            adView = new AdView(this);
            adView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            AdSize adSize = getAdSize();
            adView.setAdSize(adSize);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000002");

            if (adContainer.getChildCount() > 0) {
                adContainer.removeAllViews();
            }
            adContainer.addView(adView);

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Log.v("ScanLog", "Adaptive2 Fail:" + loadAdError.getCode());
                    if (adView != null) {
                        adView.destroy();
                        adView = null;
                    }
                }

                @Override
                public void onAdLoaded() {
                }
            });
            adView.loadAd(adRequest);

        } catch (Exception e) {
            Log.v("ScanLog", "Adaptive2 Exception:" + e.getMessage());
            if (adView != null) {
                adView.destroy();
                adView = null;
            }
        }
    }


    /**
     * Only ly_custom_native_ad changes.
     */
    public void setBannerVisible(boolean showBanner) {
        LinearLayout linearLayout = null;
        if ((linearLayout =
                (LinearLayout) findViewById(R.id.ly_custom_native_ad)) != null) {
            if (showBanner) {
                linearLayout.setVisibility(View.VISIBLE);
            } else {
                linearLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The parameter shadows the field. Each branch's layout method writes the field itself, and
     * any other value, such as 50, leaves the views and the field unchanged. onResume calls this
     * so the buttons are rebuilt when the activity comes back.
     */
    public void updateLayoutForState(int screenState) {
        if (screenState == 0) {
            showMainLayout();
        } else if (screenState == 2) {
            showHistoryLayout();
        } else if (screenState == 100) {
            showGeneratorLayout();
        } else if (screenState == 900) {
            showSettingsLayout();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main_fragment);
        // Runs after setContentView, so the decor view and its insets controller belong to the
        // window that now holds the content.
        setupFullscreen();
        showFlashButton = true;
        favoritesFilter = 0;
        selectAllState = 0;
        initialized = false;

        // Wraps whatever default handler was set before. Only CannotDeliverBroadcastException is
        // held back; everything else still reaches that handler.
        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        CrashFilterHandler crashFilterHandler = new CrashFilterHandler(defaultHandler);
        Thread.setDefaultUncaughtExceptionHandler(crashFilterHandler);

        // From API 33 Back arrives through this callback; onKeyDown covers KEYCODE_BACK for key
        // events. Both lead to handleBack.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                    this::handleBack
            );
        }

        SharedPreferences scanmodePref = getSharedPreferences("SCANMODEDATA", Context.MODE_PRIVATE);
        // Loaded before the first layout, so showMainLayout picks the right scan-mode icon on
        // start.
        qrScanMode = scanmodePref.getBoolean("QRSCAN_MODE", false);
        loadAppPreferences();

        LinearLayout adContainer = (LinearLayout) findViewById(R.id.adView);
        if (adContainer != null) {
            adContainer.setVisibility(View.VISIBLE);
            AdSize adSize = getAdSize();
            ViewGroup.LayoutParams params = adContainer.getLayoutParams();
            // Reserves the banner's height plus 8 px before any ad loads, so the layout does not
            // jump when the ad arrives. Example: a 50 dp banner at density 3 gives 150 + 8 = 158
            // px.
            params.height = adSize.getHeightInPixels(this) + 8;
            adContainer.setLayoutParams(params);
        }
        loadBannerAdPrimary();

        // Only the fragment is placed here; the state-0 buttons are laid out by onResume, which
        // runs after onCreate.
        screenState = 0;
        showScanFragment();
    }

    @Override
    protected void onDestroy() {
        // The banner is destroyed before super.onDestroy and cleared, so pending ad callbacks find
        // adView null.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back, so the default finish does not run and handleBack alone
        // decides whether the activity ends.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateLayoutForState(screenState);
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Zeroes the select-all flag without touching the icon or the fragment, so the next
     * toggleSelectAll selects all again.
     */
    public void resetSelectAll() {
        selectAllState = 0;
    }

    /**
     * Each call creates a new ScanFragment and replaces whatever is tagged "TAG_FRAGMENT".
     * screenState and the button layout are left to the caller.
     */
    public void showScanFragment() {
        ScanFragment scanFragment = new ScanFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_view, scanFragment, "TAG_FRAGMENT");
        transaction.commitAllowingStateLoss();
    }

    public void showHistoryFragment() {
        HistoryFragment historyFragment = new HistoryFragment();
        // The new fragment gets the filter before it is attached, so the list it first shows
        // matches the favourites icon.
        if (favoritesFilter == 0) {
            historyFragment.setFavoritesOnly(false);
        } else {
            historyFragment.setFavoritesOnly(true);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_view, historyFragment, "TAG_FRAGMENT");
        transaction.commitAllowingStateLoss();
    }

    public void showGeneratorFragment() {
        QrGeneratorFragment qrGeneratorFragment = new QrGeneratorFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_view, qrGeneratorFragment, "TAG_FRAGMENT");
        transaction.commitAllowingStateLoss();
    }

    // Swallows CannotDeliverBroadcastException; every other crash goes to the previous handler.
    public static final class CrashFilterHandler implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler defaultHandler;

        public CrashFilterHandler(Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
            defaultHandler = uncaughtExceptionHandler;
        }

        /**
         * Matches on the simple class name, so a class of that name in any package is ignored,
         * while subclasses with other names are not.
         */
        private boolean isIgnoredCrash(Throwable throwable) {
            String className = throwable.getClass().getSimpleName();
            if (className != null) {
                return "CannotDeliverBroadcastException".equals(className);
            }
            return false;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable exception) {
            // An ignored exception is not passed on, so the previous handler's crash handling
            // never sees it.
            if (!isIgnoredCrash(exception)) {
                defaultHandler.uncaughtException(thread, exception);
            }
        }
    }

}
