/*
 * Checks the camera permission before the scanner opens: on each resume it checks the runtime
 * permission and, when it is granted or the device is below Android M, replaces itself with
 * DecoderActivity. The first time the permission is missing it asks the system and notes that in
 * alreadyRunGetPermission. A later resume that still lacks the permission shows a dialog whose
 * button finishes the activity. The inflated layout only fills the screen until the replacement
 * commits.
 */
package com.dalvomex.qrcode.barcode.scanner.reader;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class PermissionFragment extends Fragment{

    protected FragmentActivity activity;
    /**
     * Set after the first permission request; onCreate resets it to false.
     */
    private boolean alreadyRunGetPermission;

    private boolean cameraPermission;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
        if(activity == null) {
            if (getActivity() instanceof FragmentActivity) {
                activity = getActivity();
            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the framework action bar while this screen is shown.
        getActivity().getActionBar().hide();
        alreadyRunGetPermission = false;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View xView = inflater.inflate(R.layout.main, container, false);
        return xView;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onResume() {
        super.onResume();

        // Starts true, so devices below Android M go straight to the scanner.
        cameraPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // A second resume without the permission ends in the close dialog instead of
                // another request.
                if(alreadyRunGetPermission) {
                    AlertDialog.Builder alert_box = new AlertDialog.Builder(activity);
                    alert_box.setMessage(getString(R.string.msg_no_camera_permission));
                    alert_box.setIcon(android.R.drawable.ic_dialog_alert);
                    alert_box.setCancelable(false);
                    alert_box.setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            activity.finish();
                        }
                    });
                    alert_box.show();

                    return;
                }
                // Prevents adding the scanner now; only a later onResume that finds the permission
                // granted adds it.
                cameraPermission = false;
                requestPermissions(new String[]{android.Manifest.permission.CAMERA}, QRParam.REQUEST_CAMERA);
                alreadyRunGetPermission = true;
            }
        }
        if(cameraPermission)
            addScannerFragment();
    }
    public void addScannerFragment() {
        DecoderActivity decoderActivity = new DecoderActivity();
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        // Replaces this fragment in main_view under "TAG_FRAGMENT", the same tag HistoryView
        // uses for result screens.
        fragmentTransaction.replace(R.id.main_view, decoderActivity,"TAG_FRAGMENT");
        fragmentTransaction.commit();
    }
}
