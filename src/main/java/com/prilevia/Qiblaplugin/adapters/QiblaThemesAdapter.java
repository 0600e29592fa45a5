/*
 * Shows a list of compass theme images and applies the one the user picks. Each row loads its
 * theme image with Picasso. Pressing a row's Apply button loads the same image into the compass
 * view given by the caller, stores that theme's ID through the shared-preference singleton and
 * shows a toast. Each view holder reads the stored app theme when it is created and uses it to
 * color its Apply button.
 */
package com.prilevia.Qiblaplugin.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.prilevia.Qiblaplugin.models.CompassThemes;
import com.prilevia.Qiblaplugin.utils.SharedPreferenceSingleTon;
import com.prilevia.org.R;
import com.prilevia.prayerminder.utils.AppUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class QiblaThemesAdapter extends RecyclerView.Adapter<QiblaThemesAdapter.MyViewHolder> {
    private List<CompassThemes> themes = new ArrayList<>();
    Context mContext;
    /**
     * A view outside the list: Apply replaces its image, so the chosen theme shows on the compass
     * at once.
     */
    ImageView compass;

    public QiblaThemesAdapter(List<CompassThemes> themes, Context context, ImageView compass) {
        this.themes = themes;
        this.mContext = context;
        this.compass = compass;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_theme, parent, false);
        return new MyViewHolder(mView, viewType);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        Picasso.get().load(themes.get(position).getTheme()).into(holder.image);
        holder.item.setOnClickListener(v -> {

        });
        // The lambda captures the position from the latest bind of this row; binding the row again
        // replaces the listener with one for the new position.
        holder.apply.setOnClickListener(v -> {

            Picasso.get().load(themes.get(position).getTheme()).into(compass);
            // Only the theme's ID is persisted; the image reference is used for display only.
            holder.preferenceSingleTon.setTheme(themes.get(position).getThemeID());
            Toast.makeText(mContext,"Applied Theme",Toast.LENGTH_SHORT).show();
        });

    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        Button apply;
        LinearLayout item;
        SharedPreferenceSingleTon preferenceSingleTon;


        public MyViewHolder(View view, int viewType) {
            super(view);
            this.image = view.findViewById(R.id.image);
            this.apply = view.findViewById(R.id.apply);
            this.item = view.findViewById(R.id.item);
            // This reads mContext from the enclosing adapter, which is why the holder is an inner
            // class and not a static one.
            preferenceSingleTon = SharedPreferenceSingleTon.getmInstance();
            preferenceSingleTon.initialize(mContext);
            String theme = preferenceSingleTon.getAppTheme();
            apply.setBackgroundColor(AppUtil.getThemeColor(theme));

        }


    }
}
