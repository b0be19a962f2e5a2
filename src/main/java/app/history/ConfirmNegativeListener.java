/*
 * Handles the cancel button of the favorite confirmation dialog: it closes the dialog and, when
 * the dont_show box is ticked, clears the fragment's favoriteFlag and saves it, while the favorite
 * itself stays unchanged.
 */
package app.history;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

import com.dalvomex.qrcode.barcode.scanner.reader.R;

class ConfirmNegativeListener implements DialogInterface.OnClickListener {
    final FavoriteClickListener listener;
    final View dialogView;

    ConfirmNegativeListener(FavoriteClickListener listener, View dialogView) {
        this.listener = listener;
        this.dialogView = dialogView;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();

        // checks if the prompt should be shown again in future
        if (((CheckBox) dialogView.findViewById(R.id.dont_show)).isChecked()) {
            // Once cleared, later favorite clicks toggle at once without a prompt.
            listener.adapter.fragment.favoriteFlag = false;
            listener.adapter.fragment.savePreferences();
        }
    }
}
