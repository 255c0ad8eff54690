package academy.secretentourage.utils;

import academy.secretentourage.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class DialogUtils {

    /**
     * Tells that a permission is unavailable. The button only closes the dialog.
     */
    public static Dialog createNoPermissionDialog(Activity activity, int stringRes) {
        return new AlertDialog.Builder(activity)
                .setMessage(stringRes)
                .setPositiveButton(R.string.okay, null)
                .create();
    }

    /**
     * Tells the longest video allowed. Only the confirming button calls the listener.
     */
    public static Dialog createVideoLengthDialog(Activity activity, int stringRes, DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(activity)
                .setMessage(stringRes)
                .setPositiveButton(R.string.okay, listener)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
