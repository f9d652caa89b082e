/*
 * Shows one thumbnail per bitmap in thumbmp, each under a pressed or unpressed frame, and tracks
 * the selected index in pos, which starts at 0. Binding scales the bitmap to the thumbnail's pixel
 * size. A tap sets pos, rebinds every item and calls set_Effects on the hosting CFC_Insta_Effects
 * with the tapped index. Holders are marked as not recyclable when they are created.
 */
package com.bramevio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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

import com.bralevo.natureeffectvideomaker.CFC_Insta_Effects;
import com.bralevo.natureeffectvideomaker.R;

import java.util.ArrayList;

public class CFC_InstaEffects_Adapter extends RecyclerView.Adapter<CFC_InstaEffects_Adapter.MyViewHolder> {

    Context context;
    /**
     * The constructor replaces this with the caller's list. Its size is the item count, and its
     * bitmaps are only read when binding.
     */
    ArrayList<Bitmap> thumbmp = new ArrayList<>();
    DisplayMetrics metrics;
    /**
     * Selected index; 0 makes the first thumbnail show effect_press before any tap.
     */
    int pos = 0;
    int screenwidth, screenheight;

    public CFC_InstaEffects_Adapter(Context context, ArrayList<Bitmap> thumbmp) {
        this.context = context;
        this.thumbmp = thumbmp;
        metrics = context.getResources().getDisplayMetrics();
        screenwidth = metrics.widthPixels;
        screenheight = metrics.heightPixels;
    }

    @Override
    public int getItemCount() {
        return thumbmp.size();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {


        if (pos == position) {
            holder.img1.setImageResource(R.drawable.effect_press);
        } else {
            holder.img1.setImageResource(R.drawable.effect_unpress);
        }
        // Builds a bitmap at the view's pixel size on every bind, for example 234x228 on a
        // 1080x1920 screen. Passing false turns off filtering, so the scaled pixels are sampled
        // without smoothing.
        Bitmap bmp_scale = Bitmap.createScaledBitmap(thumbmp.get(position), screenwidth * 234 / 1080, screenheight * 228 / 1920, false);
        holder.img_bg.setImageBitmap(bmp_scale);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // pos is set before notifyDataSetChanged, so the rebind gives effect_press only to
                // the tapped item. The context must be a CFC_Insta_Effects for the cast that
                // follows.
                pos = position;
                holder.img1.setImageResource(R.drawable.effect_press);
                notifyDataSetChanged();
                ((CFC_Insta_Effects) context).set_Effects(position);
                Log.e("pos", "" + position);


            }
        });

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cfc_list_thumbnail_item, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(inflatedView);
        // A holder marked not recyclable is kept out of RecyclerView's reuse pool, so items that
        // scroll back into view get newly inflated holders.
        myViewHolder.setIsRecyclable(false);
        return myViewHolder;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView img_bg, img1;
        RelativeLayout layout;

        public MyViewHolder(View view) {
            super(view);

            img_bg = view.findViewById(R.id.thumbnail);
            img1 = view.findViewById(R.id.img1);
            layout = view.findViewById(R.id.layout);


            // The outer frame is 260x362 at the reference size and centred in its LinearLayout
            // parent.
            LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) layout.getLayoutParams();
            layoutParams1.width = screenwidth * 260 / 1080;
            layoutParams1.height = screenheight * 362 / 1920;
            layoutParams1.gravity = Gravity.CENTER;
            layout.setLayoutParams(layoutParams1);

            // The overlay img1 and the thumbnail img_bg get the same size and centring, but each
            // has its own LayoutParams object.
            RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) img1.getLayoutParams();
            layoutParams3.addRule(RelativeLayout.CENTER_IN_PARENT);
            layoutParams3.width = screenwidth * 234 / 1080;
            layoutParams3.height = screenheight * 228 / 1920;
            img1.setLayoutParams(layoutParams3);


            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) img_bg.getLayoutParams();
            layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
            layoutParams2.width = screenwidth * 234 / 1080;
            layoutParams2.height = screenheight * 228 / 1920;
            img_bg.setLayoutParams(layoutParams2);

        }
    }
}
