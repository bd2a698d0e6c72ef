/*
 * Shows and hides a cancelable progress dialog with a message over an activity. startLoading
 * builds a new dialog on each call and keeps only the latest, so dismissLoader closes just that
 * one. dismissLoader must follow startLoading, since alertDialog is null before it.
 */
package tk.vallatia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import tk.vallatia.R;

public class LoadingDialogClass {
    Activity activity;
    AlertDialog alertDialog;
    TextView tv_loading;

    public LoadingDialogClass(Activity myactivity) {
        activity = myactivity;

    }

    public void startLoading(String message) {
        /*ALERT DIALOG BOX*/
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.loading_dialog_view, null);
        builder.setView(dialogView);
        builder.setCancelable(true);
        tv_loading = dialogView.findViewById(R.id.tv_loading);
        tv_loading.setText(message);

        alertDialog = builder.create();
        alertDialog.show();
    }

    public void dismissLoader() {
        alertDialog.dismiss();
    }


}
