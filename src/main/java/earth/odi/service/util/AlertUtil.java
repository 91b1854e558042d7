/*
 * Shows a one-button message dialog at once. Tapping OK only dismisses it, since the button has no
 * listener.
 */
package earth.odi.service.util;

import android.app.AlertDialog;
import android.content.Context;

public class AlertUtil {
    /** Shows the message in a dialog with an OK button; an empty title shows none. */
    public static void messageAlert(Context context, String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
