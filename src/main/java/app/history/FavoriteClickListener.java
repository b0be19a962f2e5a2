/*
 * Reacts to a click on a row's favorite icon by toggling that row's favorite state through the
 * adapter. When the fragment's favoriteFlag is set, it first shows a non-cancelable confirmation
 * dialog whose inflated view carries a dont_show checkbox. The OK and cancel listeners receive
 * both this listener and that view, so they can read the checkbox and reach the row's item, icon
 * and position.
 */
package app.history;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import com.dalvomex.qrcode.barcode.scanner.reader.R;

class FavoriteClickListener implements
            View.OnClickListener {
        final ScanHistoryItem item;
        final ImageView favoriteIcon;
        final int position;
        final HistoryFragment.HistoryAdapter adapter;

        FavoriteClickListener(HistoryFragment.HistoryAdapter adapter,ScanHistoryItem item, ImageView favoriteIcon, int position) {
            this.adapter = adapter;
            this.item = item;
            this.favoriteIcon = favoriteIcon;
            this.position = position;
        }

        @Override
        public void onClick(final View v) {

            if (adapter.fragment.favoriteFlag) {
                // prompts for confirmation
                final View dialogView = View.inflate(adapter.fragment.activity, R.layout.dialog_layout, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(adapter.fragment.activity);
                // The message follows the list's mode: in the favorites-only view, a toggle
                // removes the favorite.
                if (adapter.fragment.favoritesOnly) {
                    builder.setMessage(adapter.fragment.activity.getString(R.string.confirm_remove_from_favorites));
                } else {
                    builder.setMessage(adapter.fragment.activity.getString(R.string.confirm_set_favorite));
                }
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setView(dialogView);
                builder.setCancelable(false);
                builder.setPositiveButton(adapter.fragment.activity.getString(R.string.ok), new ConfirmPositiveListener(FavoriteClickListener.this,dialogView));
                builder.setNegativeButton(adapter.fragment.activity.getString(R.string.cancel), new ConfirmNegativeListener(FavoriteClickListener.this,dialogView));
                // With the activity finishing, no dialog is shown and no toggle happens.
                if (adapter.fragment.activity.isFinishing()) {
                    return;
                }
                builder.show();
            } else {
                // Prompt turned off: toggles without asking.
                adapter.toggleFavorite(item, favoriteIcon, position);

            }

        }

    }
