/*
 * Tells the user that no sensor is available, in a dialog that cannot be cancelled and whose OK
 * button takes the color of the stored app theme. It logs a Flurry event each time it is shown. OK
 * dismisses the dialog, sets the stored sensor dialog value to 0 and finishes the host activity.
 * This file uses the prayerminder SharedPreferenceSingleTon, which is a different class from the
 * Qiblaplugin one.
 */
package com.prilevia.Qiblaplugin.dialogues;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.Button;

import com.prilevia.org.R;
import com.prilevia.prayerminder.utils.AppUtil;
import com.prilevia.prayerminder.utils.SharedPreferenceSingleTon;
import com.flurry.android.FlurryAgent;

public class NoSensorDialogue {
    Context mContext;
    Button ok;
    SharedPreferenceSingleTon preferenceSingleTon;

    public void showDialog(final Context context) {

        mContext = context;
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialogue_no_sensor);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);

        preferenceSingleTon = SharedPreferenceSingleTon.getmInstance();
        preferenceSingleTon.initialize(context);
        String theme = preferenceSingleTon.getAppTheme();

        ok = dialog.findViewById(R.id.ok);
        ok.setBackgroundColor(AppUtil.getThemeColor(theme));

        dialog.show();

        ok.setOnClickListener(v -> {
            dialog.dismiss();
            // The cast requires the context passed to showDialog to be an Activity; any other
            // Context throws here, outside the try.
            Activity a = (Activity) context;
            preferenceSingleTon.setWindowinDialogueSensor(0);
            try {
                a.finish();
            }catch (Exception e){

            }
        });

        // The event is logged once per showing, right after show, and not when the dialog is
        // dismissed.
        FlurryAgent.logEvent("No Magnetic Sensor Found");

    }
}
