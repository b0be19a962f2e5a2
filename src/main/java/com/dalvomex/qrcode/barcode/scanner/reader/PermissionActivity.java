package com.dalvomex.qrcode.barcode.scanner.reader;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

/**
 * Opened by MainActivity when camera permission is missing. It hosts PermissionFragment, which asks
 * for the permission and then shows the scanner.
 */
public class PermissionActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_permission);

        // On a recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            PermissionFragment permissionFragment = new PermissionFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_view, permissionFragment, "TAG_FRAGMENT");
            transaction.commit();
        }
    }
}
