package com.dalvomex.qrcode.barcode.scanner.reader;

import androidx.fragment.app.Fragment;

/**
 * Welcome screen slot. MainFragmentActivity's Back rules test for it; no screen creates one.
 */
public class WelcomeFragment extends Fragment {
}
