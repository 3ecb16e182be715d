/*
 * Shows short or timed toasts, and a one-button alert that login and registration show instead of
 * sending a request while offline.
 */
package ng.slots.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

public class UIUtils {

    public static void makeToast(Context context, String message) {
        makeToast(context, message, Toast.LENGTH_SHORT);
    }

    public static void makeToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    public static void noInternetAlert(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("No internet connection")
                .setMessage("Please check your internet connection and try again.")
                .setPositiveButton("OK", null)
                .show();
    }
}
