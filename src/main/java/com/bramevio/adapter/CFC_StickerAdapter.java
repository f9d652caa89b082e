/*
 * Shows one sticker bitmap per entry in stickerBMP, with a frame that marks the last tapped
 * sticker. pos starts at -1, so no item is marked until the first tap. A tap on the sticker image
 * sets pos, rebinds every item with notifyDataSetChanged and passes the index to addSticker on the
 * hosting CFC_AddSticker. Sizes scale from a 1080x1920 reference, using the screen size read in
 * the constructor.
 */
package com.bramevio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bralevo.natureeffectvideomaker.CFC_AddSticker;
import com.bralevo.natureeffectvideomaker.R;

import java.util.ArrayList;

public class CFC_StickerAdapter extends RecyclerView.Adapter<CFC_StickerAdapter.MyViewHolder> {

    Context context;
    DisplayMetrics metrics;
    int screenheight, screenwidth;
    ArrayList<Bitmap> stickerBMP = new ArrayList<>();
  /**
   * -1 matches no position, so every frame starts in the effect_unpress state.
   */
  int pos=-1;
    public class MyViewHolder extends RecyclerView.ViewHolder {
    ImageView img_sticker,img_1,img_2;
        RelativeLayout layout;
        public MyViewHolder(View view) {
            super(view);
            layout= view.findViewById(R.id.layout);
            img_sticker= view.findViewById(R.id.img_sticker);
            img_1= view.findViewById(R.id.img_1);
            img_2= view.findViewById(R.id.img_2);

            // The outer box is 260x362 at the reference size and centred; on a 720x1280 screen
            // that is 173x241, since integer division drops the fraction.
            LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) layout.getLayoutParams();
            layoutParams1.width = screenwidth * 260 / 1080;
            layoutParams1.height = screenheight * 362 / 1920;
            layoutParams1.gravity = Gravity.CENTER;
            layout.setLayoutParams(layoutParams1);

            RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) img_sticker.getLayoutParams();

            layoutParams3.width = screenwidth * 234 / 1080;
            layoutParams3.height = screenheight * 228 / 1920;
            layoutParams3.addRule(RelativeLayout.CENTER_IN_PARENT);
            img_sticker.setLayoutParams(layoutParams3);


            // img_1 and img_2 share one LayoutParams object, so both overlays take the sticker's
            // 234x228 reference size and centring.
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) img_1.getLayoutParams();
            layoutParams2.width = screenwidth * 234 / 1080;
            layoutParams2.height = screenheight * 228 / 1920;
            layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
            img_1.setLayoutParams(layoutParams2);
            img_2.setLayoutParams(layoutParams2);


        }
    }

    public CFC_StickerAdapter(Context context, ArrayList<Bitmap> stickerbmp) {
        this.context = context;
        this.stickerBMP = stickerbmp;
        metrics = context.getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;
    }


    @Override
    public CFC_StickerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cfc_card_sticker, parent, false);
        return new CFC_StickerAdapter.MyViewHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(final CFC_StickerAdapter.MyViewHolder holder,  final int position) {
        // Both branches set img_2, so a reused holder never keeps the pressed frame of another
        // position.
        if (pos == position) {
            holder.img_2.setImageResource(R.drawable.effect_press);

        } else {
            holder.img_2.setImageResource(R.drawable.effect_unpress);

        }
        holder.img_sticker.setImageBitmap(stickerBMP.get(position));
        // Only the sticker image takes the click, not the whole card. The context must be a
        // CFC_AddSticker for the cast in the handler.
        holder.img_sticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pos is set before notifyDataSetChanged, so the rebind gives the pressed frame
                // only to this position.
                pos=position;
                holder.img_2.setImageResource(R.drawable.effect_press);
                notifyDataSetChanged() ;
            ((CFC_AddSticker)context).addSticker(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        // The count comes from stickerBMP alone, the list the constructor stored.
        return stickerBMP.size();
    }
}
