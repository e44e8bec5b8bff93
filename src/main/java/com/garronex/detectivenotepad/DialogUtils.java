/*
 * Builds a two-button AlertDialog from caller-given text, listeners and an optional alert icon. It
 * returns the builder unshown, so the caller can adjust it or call show.
 */
package com.garronex.detectivenotepad;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/*
    This class is used to construct new dialog boxes based on provided parameters
*/
public class DialogUtils {
    public static AlertDialog.Builder buildDialog(String title, String message, String button_yes,
                                           String button_no, DialogInterface.OnClickListener dialogClickListener_yes,
                                           DialogInterface.OnClickListener dialogClickListener_no, boolean showIcon, Context context) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(title).setMessage(message).setPositiveButton(button_yes, dialogClickListener_yes)
        .setNegativeButton(button_no, dialogClickListener_no);
        // The icon is the platform warning drawable; every call shown passes false.
        if(showIcon) dialog.setIcon(android.R.drawable.ic_dialog_alert);
        return dialog;
    }
}
