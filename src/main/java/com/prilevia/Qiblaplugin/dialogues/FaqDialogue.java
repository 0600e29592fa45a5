/*
 * Shows a full-screen FAQ dialog with no title that the user can cancel, styled from the stored
 * app theme. The top bar and the OK button get the theme color, and the container gets the theme
 * background drawable. OK only dismisses it. Each call builds a new Dialog, and the fields keep
 * the views of the most recent one.
 */
package com.prilevia.Qiblaplugin.dialogues;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.prilevia.Qiblaplugin.utils.SharedPreferenceSingleTon;
import com.prilevia.org.R;
import com.prilevia.prayerminder.utils.AppUtil;

public class FaqDialogue {
    Context mContext;
    Button ok;
    SharedPreferenceSingleTon preferenceSingleTon;
    LinearLayout topBar,container;

    public void showDialog(final Context context) {

        mContext = context;
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialogue_faq);
        // setLayout comes after setContentView; the transparent window background then lets the
        // layout's own container background show without the default dialog frame.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        preferenceSingleTon = SharedPreferenceSingleTon.getmInstance();
        // The singleton gets this context before the theme is read from it.
        preferenceSingleTon.initialize(mContext);
        String theme = preferenceSingleTon.getAppTheme();


        topBar = dialog.findViewById(R.id.topbar);

        container = dialog.findViewById(R.id.container);
        Drawable drawable= ContextCompat.getDrawable(mContext, AppUtil.getThemeBackground(theme));
        container.setBackground(drawable);

        ok = dialog.findViewById(R.id.ok);

        topBar.setBackgroundColor(AppUtil.getThemeColor(theme));
        ok.setBackgroundColor(AppUtil.getThemeColor(theme));

        dialog.show();

        // The listener is attached after show; both run on the UI thread, so no click can be
        // handled before this method returns.
        ok.setOnClickListener(v -> {

            dialog.dismiss();
        });


    }
}
