/*
 * Feeds a RecyclerView with one cell per path string, sizing each cell from the screen's pixel
 * dimensions and loading the image at that path into it through Glide. The constructor reads the
 * display metrics once. Every view holder then reads the stored width and height when it sizes its
 * views, so the holders depend on the constructor having run first. A tap starts
 * CFC_Share_Activity with the tapped path and index, then finishes the hosting activity.
 */
package com.bramevio.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bralevo.natureeffectvideomaker.CFC_MyCreationActivity;
import com.bralevo.natureeffectvideomaker.CFC_Share_Activity;
import com.bralevo.natureeffectvideomaker.R;

import java.util.ArrayList;

/**
 * Grid of saved creations. Each cell shows the file at the path in paths, and a tap opens the
 * share screen for that file.
 */
public class CFC_Creation_Adpter extends RecyclerView.Adapter<CFC_Creation_Adpter.MyViewHolder> {
/**
 * The constructor replaces this empty list with the caller's list, storing a reference to it
 * rather than copying it; its size is the item count.
 */
ArrayList<String> paths=new ArrayList<String>();
Context context;
    /**
     * Screen pixel size, filled in the constructor and read by every holder to scale its views
     * from a 1080x1920 reference.
     */
    int screenwidth,screenheight; DisplayMetrics metrics;
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView galleryImage,img;
        RelativeLayout layout_main;

        public MyViewHolder(View view) {
            super(view);
            galleryImage = view.findViewById(R.id.galleryImage);
            img = view.findViewById(R.id.img);
            layout_main = view.findViewById(R.id.main);

            // Sizes scale from the reference screen with integer division: on a 720x1280 screen
            // the image gets 720*437/1080 = 291 by 1280*492/1920 = 328 pixels.
            RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) galleryImage.getLayoutParams();
            layoutParams.width=screenwidth*437/1080;
            layoutParams.height=screenheight*492/1920;
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            galleryImage.setLayoutParams(layoutParams);
            // The same LayoutParams object is set on both image views, so both get the same size
            // and centring rule.
            img.setLayoutParams(layoutParams);

            // The cell box is half the screen width (540/1080) and 540/1920 of its height, centred
            // in its LinearLayout parent.
            LinearLayout.LayoutParams layoutParams1= (LinearLayout.LayoutParams) layout_main.getLayoutParams();
            layoutParams1.width=screenwidth*540/1080;
            layoutParams1.height=screenheight*540/1920;
            layoutParams1.gravity= Gravity.CENTER;
            layout_main.setLayoutParams(layoutParams1);

        }
    }


    public CFC_Creation_Adpter(Context context, ArrayList<String> paths) {
    this.paths=paths;
this.context=context;
        metrics=context.getResources().getDisplayMetrics();
            screenheight=metrics.heightPixels;
            screenwidth=metrics.widthPixels;


    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cfc_single_album_row, parent, false);

        return new MyViewHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {


        // DiskCacheStrategy.NONE stops Glide from caching this image on disk; only the memory
        // cache can still serve it.
        Glide.with(context)
                .load(paths.get(position))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(holder.galleryImage);

        // The listener keeps the position given at bind time. The context must be a
        // CFC_MyCreationActivity, because after starting the share screen the click casts the
        // context to that class to finish it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("path3", "" + paths.get(position));

                // The index is sent as a String extra, so the receiving screen must read it as a
                // string, not an int.
                Intent intent = new Intent(context, CFC_Share_Activity.class);
                intent.putExtra("position", String.valueOf(position));
                intent.putExtra("path", paths.get(position));
                context.startActivity(intent);

                ((CFC_MyCreationActivity) context).finish();


            }
        });


    }
    @Override
    public int getItemCount() {
        return paths.size();
    }
}
