/*
 * Handles the OK button of the favorite confirmation dialog: it closes the dialog, stores a ticked
 * dont_show choice the same way the cancel handler does, then toggles the favorite of the row
 * captured in the FavoriteClickListener.
 */
package app.history;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

import com.dalvomex.qrcode.barcode.scanner.reader.R;

class ConfirmPositiveListener implements DialogInterface.OnClickListener {
    final FavoriteClickListener listener;
    final View dialogView;

    ConfirmPositiveListener(FavoriteClickListener listener, View dialogView) {
        this.listener = listener;
        this.dialogView = dialogView;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();

        // checks if the prompt should be shown again in future
        if (((CheckBox) dialogView.findViewById(R.id.dont_show)).isChecked()) {
            listener.adapter.fragment.favoriteFlag = false;
            listener.adapter.fragment.savePreferences();
        }
        // Unlike the cancel handler, this always toggles, and only after the preference has been
        // saved.
        listener.adapter.toggleFavorite(listener.item, listener.favoriteIcon, listener.position);
    }
}
