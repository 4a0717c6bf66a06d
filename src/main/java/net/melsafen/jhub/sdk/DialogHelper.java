/*
 * Shows a themed, single-button alert dialog on the main thread of the given context. showDialog
 * posts a Runnable through a main-looper Handler, so callers may invoke it from any thread. The
 * Runnable builds the dialog, shows it, then sets the layout, applies optional colors from the
 * JHubApplication config and wires up the button. The listener passed in is called only from the
 * button click, just before the dialog is dismissed.
 */
package net.melsafen.jhub.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import net.melsafen.jhub.JHubApplication;
import net.melsafen.jhub.R;

public class DialogHelper {

    protected static int dialogTheme = R.style.CH_SDK_dialog_theme;
    private static int dialogLayout = R.layout.ch_sdk_dialog_alert;
    /**
     * Each showDialog call points this at its context; the weak reference keeps the static field
     * from holding that context alive.
     */
    private static WeakReference<Context> dialogContext;

    private static Handler handlerFor(Context context) {
        dialogContext = new WeakReference<>(context);
        return new Handler(context.getMainLooper());
    }

    /**
     * Keeps the layout's own button text and makes the dialog non-cancelable.
     */
    public static void showMessage(Context context, String title, String message, DialogInterface.OnDismissListener listener) {
        showDialog(context, title, message, null, null, listener);
    }

    public static void showDialog(final Context context, final String title, final String message, final String button, final Boolean cancelable,
                                  final DialogInterface.OnDismissListener listener) {

        handlerFor(context).post(new Runnable() {
            @Override
            public void run() {

                final Dialog dialog = new Dialog(new ContextThemeWrapper(context, dialogTheme));
                // The title feature has to be requested before content is set, which happens below
                // after show.
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                boolean dialogOpen = true;
                // If show throws, the error is printed and nothing else runs, so the listener is
                // never called.
                try {
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                    dialogOpen = false;
                }
                if (dialogOpen) {
                    dialog.setContentView(dialogLayout);

                    // Each color key is optional. parseColor throws on a malformed value; the
                    // error is logged here, and every color key after the bad one is skipped.
                    try {
                        if (JHubApplication.getConfig("bg.color") != null) {
                            dialog.findViewById(R.id.root).setBackgroundColor(android.graphics.Color.parseColor(JHubApplication.getConfig("bg.color")));
                        }
                        if (JHubApplication.getConfig("title.bg.color") != null) {
                            dialog.findViewById(R.id.dialogpal_title_section).setBackgroundColor(android.graphics.Color.parseColor(JHubApplication.getConfig("title.bg.color")));
                        }
                        if (JHubApplication.getConfig("first.color") != null) {
                            dialog.findViewById(R.id.line).setBackgroundColor(android.graphics.Color.parseColor(JHubApplication.getConfig("first.color")));
                        }
                        if (JHubApplication.getConfig("text.color") != null) {
                            ((TextView) dialog.findViewById(R.id.dialogpal_title)).setTextColor(android.graphics.Color.parseColor(JHubApplication.getConfig("text.color")));
                        }
                        if (JHubApplication.getConfig("gray.text.color") != null) {
                            ((TextView) dialog.findViewById(R.id.dialogpal_message)).setTextColor((android.graphics.Color.parseColor(JHubApplication.getConfig("gray.text.color"))));
                        }
                    } catch (Exception e) {
                        Log.e(JHubApplication.TAG, "unable to set UI properties", e);
                    }


                    // A null cancelable means the user cannot cancel the dialog, so it closes only
                    // through the button.
                    if (cancelable != null) {
                        dialog.setCancelable(cancelable);
                    } else {
                        dialog.setCancelable(false);
                    }

                    ((TextView) dialog.findViewById(R.id.dialogpal_title)).setText(title);
                    ((TextView) dialog.findViewById(R.id.dialogpal_message)).setText(message);
                    Button bt = (Button) dialog.findViewById(android.R.id.button1);
                    // A null label keeps the button text defined in the layout.
                    if (button != null) {
                        bt.setText(button);
                    }
                    bt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener is called directly rather than registered on the
                            // dialog, so it fires only on this click, while the dialog is still
                            // showing.
                            if (listener != null) {
                                listener.onDismiss(dialog);
                            }

                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
            }
        });

    }

}
