/*
 * Shows a dialog that cannot be cancelled, reporting that the device is not supported, using the
 * Qiblaplugin preference singleton. Its content panel takes the stored theme color. OK dismisses
 * the dialog, sets the stored sensor dialog value to 0 and finishes the host activity. Unlike the
 * no-sensor dialog, it logs nothing.
 */
package com.prilevia.Qiblaplugin.dialogues;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.prilevia.Qiblaplugin.utils.SharedPreferenceSingleTon;
import com.prilevia.org.R;
import com.prilevia.prayerminder.utils.AppUtil;

public class SensorDialogue {
    Context mContext;
    Button ok;
    SharedPreferenceSingleTon preferenceSingleTon;
    LinearLayout content;
    public void showDialog(final Context context) {

        mContext = context;
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialogue_notsupported);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);

        preferenceSingleTon = SharedPreferenceSingleTon.getmInstance();
        preferenceSingleTon.initialize(context);
        String theme = preferenceSingleTon.getAppTheme();

        ok = dialog.findViewById(R.id.ok);
        content = dialog.findViewById(R.id.content);

        // Here the whole content panel is colored, not the OK button.
        content.setBackgroundColor(AppUtil.getThemeColor(theme));

        dialog.show();

        ok.setOnClickListener(v -> {
            dialog.dismiss();
            // The context given to showDialog must be an Activity; the cast throws for any other
            // Context.
            Activity a = (Activity) context;
            // The value is reset before finish so that it is stored even if finishing fails and
            // the exception is swallowed.
            preferenceSingleTon.setWindowinDialogueSensor(0);
            try {
                a.finish();
            }catch (Exception e){

            }
        });


    }
}
