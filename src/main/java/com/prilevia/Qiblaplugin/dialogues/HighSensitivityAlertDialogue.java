/*
 * Shows a full-screen alert that cannot be cancelled. Its OK button closes it only when the stored
 * intensity is no longer 1. On that closing path it also sets the stored window-in-dialogue value
 * to 0. Because back and outside taps are disabled, OK is the only way out.
 */
package com.prilevia.Qiblaplugin.dialogues;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.prilevia.Qiblaplugin.utils.SharedPreferenceSingleTon;
import com.prilevia.org.R;

public class HighSensitivityAlertDialogue {
    Context mContext;
    Button ok;

    public void showDialog(final Context context) {

        mContext = context;
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialogue_highalert);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);

        ok = dialog.findViewById(R.id.ok);

        dialog.show();

        ok.setOnClickListener(v -> {
            // The preferences are read on each click rather than once at show time, so a change
            // made while the alert is open is seen.
            SharedPreferenceSingleTon preferenceSingleTon = SharedPreferenceSingleTon.getmInstance();
            preferenceSingleTon.initialize(context);

            // The dialog stays open while high intensity is still selected
            if (preferenceSingleTon.getIntensity() != 1) {
                // The value is reset only on the path that really closes the dialog.
                preferenceSingleTon.setWindowinDialogue(0);
                dialog.dismiss();
            }
        });


    }
}
