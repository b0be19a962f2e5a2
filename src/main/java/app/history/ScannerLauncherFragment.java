/*
 * Shows a start screen whose scanner button replaces this fragment with a ScanFragment in the
 * main_view container. showScannerFragment uses the activity stored in onAttach, so it works only
 * after attachment. Attaching also hides the banner when the host is a MainFragmentActivity. The
 * remaining lifecycle overrides only call super.
 */
package app.history;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.dalvomex.qrcode.barcode.scanner.reader.MainFragmentActivity;
import com.dalvomex.qrcode.barcode.scanner.reader.R;
import com.dalvomex.qrcode.barcode.scanner.reader.ScanFragment;

public class ScannerLauncherFragment extends Fragment {
    protected FragmentActivity activity;

    public ScannerLauncherFragment() {

    }

    /**
     * Replaces whatever is in main_view with a new ScanFragment tagged
     * "TAG_FRAGMENT". activity must already have been set by onAttach.
     */
    public void showScannerFragment() {
        ScanFragment fragment = new ScanFragment();
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_view, fragment, "TAG_FRAGMENT");
        // commitAllowingStateLoss lets the swap proceed even after the activity has saved its
        // state, at the cost that the change can be lost if that saved state is restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
        // Falls back to getActivity when the context passed in is not a FragmentActivity.
        if (activity == null && getActivity() instanceof FragmentActivity) {
            activity = getActivity();
        }
        if (activity instanceof MainFragmentActivity) {
            ((MainFragmentActivity) activity).setBannerVisible(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.scanner_launcher_layout, container, false);

        Button scanBtn = (Button) v.findViewById(R.id.button_scannerlogo);
        // The listener is attached only when the layout contains the button; without it the screen
        // shows no way to start scanning.
        if (scanBtn != null) {
            scanBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showScannerFragment();
                }
            });
        }
        return v;
    }
}
