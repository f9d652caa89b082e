/*
 * Lists audio files by name. Each row shows the last path segment of the string at its index in
 * audioList, taken through java.io.File without touching the file system. A tap passes the row
 * index to Listen_Music on the hosting CFC_AddMusic_Acitivity, so the context must be that
 * activity. Row and icon sizes scale from a 1080x1920 reference, using the screen size read in the
 * constructor.
 */
package com.bramevio.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.natureeffectvideomaker.CFC_AddMusic_Acitivity;
import com.bralevo.natureeffectvideomaker.R;

import java.io.File;
import java.util.ArrayList;

public class CFC_Music_Adapter extends RecyclerView.Adapter<CFC_Music_Adapter.MyViewHolder> {
    /**
     * Stored by reference; the adapter only reads it, and its size is the row count.
     */
    ArrayList<String> audioList;
    Context context;
    int screenheight, screenwidth;
    DisplayMetrics metrics;


    public CFC_Music_Adapter(Context context, ArrayList<String> audioList) {
        this.context = context;
        this.audioList = audioList;
        metrics = this.context.getResources().getDisplayMetrics();
        screenwidth = metrics.widthPixels;
        screenheight = metrics.heightPixels;
    }

    @Override
    public CFC_Music_Adapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cfc_card_music, parent, false);
        return new MyViewHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(CFC_Music_Adapter.MyViewHolder holder, final int position) {
        // For "/a/b/song.mp3" this gives "song.mp3"; a string with no separator is returned whole.
        String name_music = new File(audioList.get(position)).getName();
        holder.textView.setText(name_music);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CFC_AddMusic_Acitivity) context).Listen_Music(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Logs the size each time RecyclerView asks for the count, which can happen several times
        // per layout pass.
        Log.e("auiolist", "" + audioList.size());
        return audioList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        ImageView img_icon;
        RelativeLayout main;

        public MyViewHolder(View view) {
            super(view);

            main = view.findViewById(R.id.main);
            img_icon = view.findViewById(R.id.img_icon);
            textView = view.findViewById(R.id.text_view_album_name);

            // The row spans 1054/1080 of the screen width and 179/1920 of its height. The cast
            // needs the row's params to be FrameLayout.LayoutParams.
            FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) main.getLayoutParams();
            layoutParams1.width = screenwidth * 1054 / 1080;
            layoutParams1.height = screenheight * 179 / 1920;
            main.setLayoutParams(layoutParams1);

            // The icon is 135x140 at the reference size; on a 720x1280 screen that is 90x93
            // pixels.
            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) img_icon.getLayoutParams();
            layoutParams2.width = screenwidth * 135 / 1080;
            layoutParams2.height = screenheight * 140 / 1920;
            img_icon.setLayoutParams(layoutParams2);

            // font.otf is loaded from assets once for each holder created.
            Typeface custom_font = Typeface.createFromAsset(context.getAssets(), "font.otf");
            textView.setTypeface(custom_font);
        }
    }
}
