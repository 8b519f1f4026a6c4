/*
 * Each show method builds a Theme_Dialog Dialog from an inflated layout, wires its buttons and
 * shows it through showLayout. The two static fields hold the open dialogs, and each show method
 * first dismisses whatever its slot holds. The fields are cleared only by dismiss() and
 * dismiss3(). Closing a dialog through one of its own buttons leaves the field set until the next
 * show or dismiss call on that slot.
 */
package com.obnotor.dialectshow.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnotor.dialectshow.R;
import com.rey.material.app.Dialog;

/**
 * App dialogs (layout alertdialog_view1). One current dialog, closed by dismiss(); showMyDialog3
 * uses a second, independent one closed by dismiss3(). The confirm button closes its dialog and
 * then calls the listener; cancel only closes it. None is cancelable by back or outside taps.
 */
public class DialogUtil {
    /**
     * Slot shared by showMyDialog, showMyDialog2 and showEditDialog.
     */
    private static Dialog mAlertDialog;
    /**
     * Kept apart from the first slot, so a showMyDialog3 dialog and a first-slot dialog can be
     * open at the same time.
     */
    private static Dialog mAlertDialog3;

    /**
     * Runs after the confirm button has already dismissed the dialog.
     */
    public interface OnConfirmListener {
        void onClick();
    }

    /**
     * v is the confirm button and e the dialog's text field; the dialog stays open until the
     * listener closes it, for example through dismiss().
     */
    public interface onEditDialogConfirmListener {
        void onEditDialogClick(View v, EditText e);
    }

    /** Two buttons: cancel and confirm. */
    public static void showMyDialog(Context context, String title, CharSequence msg,
                                    String cancelText, String confirmText, OnConfirmListener listener) {
        // Replaces any first-slot dialog, so at most one from that slot is held.
        dismiss();
        mAlertDialog = show(context, title, msg, cancelText, confirmText, listener);
    }

    /** One button. */
    public static void showMyDialog2(Context context, String title, CharSequence msg,
                                     String confirmText, OnConfirmListener listener) {
        dismiss();
        mAlertDialog = show(context, title, msg, null, confirmText, listener);
    }

    /** One button, in the second dialog slot. */
    public static void showMyDialog3(Context context, String title, CharSequence msg,
                                     String confirmText, OnConfirmListener listener) {
        dismiss3();
        mAlertDialog3 = show(context, title, msg, null, confirmText, listener);
    }

    /**
     * A dialog with a text field. Confirm passes the button and the field to the listener, which
     * closes the dialog itself.
     */
    public static void showEditDialog(Context context, String title, String hint, String cancelText,
                                      String confirmText, final onEditDialogConfirmListener listener) {
        // Closes any first-slot dialog, even one opened by showMyDialog or showMyDialog2.
        dismiss();
        final Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
        View layout = LayoutInflater.from(context).inflate(R.layout.dialogutil_edit, null);
        setTitle((TextView) layout.findViewById(R.id.txtTitle), title);
        final EditText editContent = (EditText) layout.findViewById(R.id.editContent);
        editContent.setHint(hint);
        Button btnCancel = (Button) layout.findViewById(R.id.btnCancel);
        btnCancel.setText(cancelText);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden with the cancel button's window token before the dialog
                // goes away.
                closeSoftKeyBoard(v.getContext(), v);
                dialog.dismiss();
            }
        });
        Button btnConfirm = (Button) layout.findViewById(R.id.btnSubmit);
        btnConfirm.setText(confirmText);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEditDialogClick(v, editContent);
                }
            }
        });
        // Stored in the first slot before showing, so a listener calling dismiss() closes this
        // dialog.
        mAlertDialog = dialog;
        showLayout(dialog, layout);
    }

    public static void dismiss() {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    public static void dismiss3() {
        if (mAlertDialog3 != null) {
            mAlertDialog3.dismiss();
            mAlertDialog3 = null;
        }
    }

    /**
     * The view supplies the window token; the context must provide the input-method service.
     */
    public static void closeSoftKeyBoard(Context context, View v) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /** cancelText null: one button. */
    private static Dialog show(Context context, String title, CharSequence msg, String cancelText,
                               String confirmText, final OnConfirmListener listener) {
        final Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
        View layout = LayoutInflater.from(context).inflate(R.layout.alertdialog_view1, null);
        setTitle((TextView) layout.findViewById(R.id.txtTitle), title);
        ((TextView) layout.findViewById(R.id.txtContent)).setText(msg);
        Button btnCancel = (Button) layout.findViewById(R.id.btnCancel);
        // Besides the cancel button, the divider between the two buttons is hidden, leaving
        // confirm alone.
        if (cancelText == null) {
            btnCancel.setVisibility(View.GONE);
            layout.findViewById(R.id.midLine).setVisibility(View.GONE);
        } else {
            btnCancel.setText(cancelText);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        Button btnConfirm = (Button) layout.findViewById(R.id.btnSubmit);
        btnConfirm.setText(confirmText);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the callback, so the listener runs with this dialog already
                // closed and may open another one.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick();
                }
            }
        });
        showLayout(dialog, layout);
        return dialog;
    }

    /** An empty title hides the title view; otherwise ":" is appended. */
    private static void setTitle(TextView view, String title) {
        // Example: title "提示" is shown as "提示:".
        if (TextUtil.isEmpty(title)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(title + ":");
            view.setVisibility(View.VISIBLE);
        }
    }

    private static void showLayout(Dialog dialog, View layout) {
        dialog.setCancelable(false);
        dialog.show();
        // The layout replaces the dialog's own content once it is shown.
        dialog.getWindow().setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
