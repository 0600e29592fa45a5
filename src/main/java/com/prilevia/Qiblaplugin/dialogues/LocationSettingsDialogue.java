/*
 * Shows at most one location-settings prompt for a QiblaActivity, guarded by the static
 * isDialogVisible flag. OK passes the exception back to the activity's
 * showLocationSettingsDialogue and then closes the prompt. Cancel closes it and finishes the
 * activity.
 */
package com.prilevia.Qiblaplugin.dialogues;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.Button;

import com.prilevia.Qiblaplugin.QiblaActivity;
import com.prilevia.org.R;

public class LocationSettingsDialogue {
    Context mContext;
    Button ok,cancel;
    /**
     * Static, so the flag is shared by every instance of this class and not only by the one that
     * opened the dialog.
     */
    public  static boolean isDialogVisible=false;

    public void showDialog(final QiblaActivity context, Exception exception) {

        // Example: two location failures in a row create a single dialog, and the second call
        // returns without doing anything.
        if (!isDialogVisible) {

            mContext = context;
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialogue_locationsettings);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(false);

            ok = dialog.findViewById(R.id.ok);
            cancel = dialog.findViewById(R.id.cancel);

            // Set before show and cleared by both buttons, or by QiblaActivity's onDestroy when the
            // screen goes while the dialog is open. The dialog cannot be cancelled.
            isDialogVisible=true;

            dialog.show();

            ok.setOnClickListener(v -> {

                context.showLocationSettingsDialogue(exception);

                isDialogVisible=false;

                dialog.dismiss();
            });

            cancel.setOnClickListener(v -> {

                isDialogVisible=false;
                dialog.dismiss();
                // The dialog is dismissed first so that its window is removed before the activity
                // finishes.
                context.finish();
            });
        }

    }
}
