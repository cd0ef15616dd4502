/*
 * Static helpers that the screens call directly, with no instance needed. The loader pair shares
 * the static iosDialog: showloader has to run before cancel_loader has anything to close, and a
 * second showloader replaces the reference to the first. Check_Image_Status turns a
 * DownloadManager status code into the string that the chat rows compare.
 */
package com.dorvovex.Chatbuzz;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;

import com.gmail.samehadar.iosdialog.IOSDialog;

import java.util.Calendar;
import java.util.Locale;

/**
 * Helpers shared by the screens: dialogs, the loader, the keyboard and download status.
 */
public class Functions {

    /**
     * The loader shown last, or null before the first showloader call.
     */
    static IOSDialog iosDialog;

    /**
     * Opens a date dialog starting at the current date; the picked date fills the field as
     * dd-MM-yyyy.
     */
    public static void Opendate_picker(Context context, final EditText editText) {
        Calendar calendar = Calendar.getInstance();
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // month arrives zero-based, so month index 2 prints as 03, and %02d pads day 5 to
                // 05. Locale.ENGLISH keeps the digits ASCII whatever the device locale.
                editText.setText(String.format(Locale.ENGLISH, "%02d-%02d-%04d", dayOfMonth, month + 1, year));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    public static void Show_Alert_Dialog(Context context, String title, String message) {
        // A null listener on OK still closes the dialog, since AlertDialog buttons dismiss it
        // after their click.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so the call
        // does nothing.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showloader(Context context) {
        // Built not cancelable, so Back leaves it up until cancel_loader closes it.
        iosDialog = new IOSDialog.Builder(context)
                .setCancelable(false)
                .setSpinnerClockwise(false)
                .setMessageContentGravity(Gravity.END)
                .build();
        iosDialog.show();
    }

    public static void cancel_loader() {
        if (iosDialog != null) {
            iosDialog.cancel();
        }
    }

    /**
     * The DownloadManager status of one download, named as the chat rows compare it. A download
     * that DownloadManager no longer knows counts as failed.
     */
    public static String Check_Image_Status(Context context, long downloadid) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadid));
        // Starts as failed, so an unknown id, an empty cursor, or a status with no case below
        // (STATUS_FAILED itself among them) all give this string.
        String status = "STATUS_FAILED";
        if (cursor != null && cursor.moveToFirst()) {
            switch (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                case DownloadManager.STATUS_PENDING:
                    status = "STATUS_PENDING";
                    break;
                case DownloadManager.STATUS_RUNNING:
                    status = "STATUS_RUNNING";
                    break;
                case DownloadManager.STATUS_PAUSED:
                    status = "STATUS_PAUSED";
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    status = "STATUS_SUCCESSFUL";
                    break;
            }
        }
        // Closed whether or not a row was found.
        if (cursor != null) {
            cursor.close();
        }
        return status;
    }
}
