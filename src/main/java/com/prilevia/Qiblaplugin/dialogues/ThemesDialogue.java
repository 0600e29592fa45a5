/*
 * Opens a full-screen theme picker that the user can cancel. The list comes from the Qiblaplugin
 * AppUtil.getThemes and is shown in a horizontal RecyclerView through QiblaThemesAdapter. The
 * adapter gets the caller's compass ImageView, so each Apply press changes the compass directly
 * and saves the choice itself. The top bar and OK button take the stored theme color, and OK only
 * closes the dialog.
 */
package com.prilevia.Qiblaplugin.dialogues;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilevia.Qiblaplugin.adapters.QiblaThemesAdapter;
import com.prilevia.Qiblaplugin.models.CompassThemes;
import com.prilevia.Qiblaplugin.utils.AppUtil;
import com.prilevia.Qiblaplugin.utils.SharedPreferenceSingleTon;
import com.prilevia.org.R;

import java.util.List;

public class ThemesDialogue {
    Context mContext;
    Button ok;
    SharedPreferenceSingleTon preferenceSingleTon;
    LinearLayout topBar;
    RecyclerView themesRecycler;
    QiblaThemesAdapter adapter;

    public void showDialog(final Context context, ImageView compass) {

        mContext = context;
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialogue_themes);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // setLayout comes after setContentView so that the full-screen size is applied to the
        // window that holds this layout.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(true);
        preferenceSingleTon = SharedPreferenceSingleTon.getmInstance();
        preferenceSingleTon.initialize(mContext);
        String theme = preferenceSingleTon.getAppTheme();



        themesRecycler = dialog.findViewById(R.id.themesRecycler);
        // The list is horizontal and not reversed, so the first theme appears at the start edge.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        themesRecycler.setLayoutManager(mLayoutManager);
        themesRecycler.setItemAnimator(new DefaultItemAnimator());
        List<CompassThemes> compassThemes = AppUtil.getThemes();

        // The adapter gets the same context passed in here, and its view holders use it to
        // initialize the preference singleton.
        adapter = new QiblaThemesAdapter(compassThemes, context,compass);
        themesRecycler.setAdapter(adapter);

        topBar = dialog.findViewById(R.id.topbar);

        ok = dialog.findViewById(R.id.ok);

        // The name is fully qualified because the imported AppUtil is the Qiblaplugin one, while
        // the theme color comes from the prayerminder one.
        topBar.setBackgroundColor(com.prilevia.prayerminder.utils.AppUtil.getThemeColor(theme));
        ok.setBackgroundColor(com.prilevia.prayerminder.utils.AppUtil.getThemeColor(theme));

        dialog.show();

        // Closing the picker does not undo a theme that was applied, since each Apply press
        // already stored its choice.
        ok.setOnClickListener(v -> {

            dialog.dismiss();
        });


    }
}
