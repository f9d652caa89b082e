/*
 * Shows a list of effect cards, each built from an icon in icon and a label in name at the same
 * index, with one card drawn as selected. The selected index is kept in pos. onBindViewHolder
 * styles each card by comparing its position with pos. A tap updates pos, redraws all cards
 * through notifyDataSetChanged and reports the index to the hosting CFC_EffectActivity through
 * selectEffect. View sizes are fractions of a 1080x1920 reference, scaled to the screen size read
 * in the constructor.
 */
package com.bramevio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.natureeffectvideomaker.CFC_EffectActivity;
import com.bralevo.natureeffectvideomaker.R;

public class CFC_EffectAdapter extends RecyclerView.Adapter<CFC_EffectAdapter.MyViewHolder> {

    /**
     * Indexed in step with name. getItemCount uses icon's length, so name needs at least as many
     * entries, or binding throws ArrayIndexOutOfBoundsException.
     */
    int[] icon;
    Context context;
    String[] name;
    /**
     * Index of the highlighted card; starting at 0 means the first card shows as selected before
     * any tap.
     */
    int pos = 0;
    DisplayMetrics metrics;
    int screenheight, screenwidth;
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView galleryImage, galleryImage1;
        RelativeLayout layout_main, layout_main1;
        TextView tv_name;

        RelativeLayout layout_text;

        public MyViewHolder(View view) {
            super(view);
            galleryImage = view.findViewById(R.id.galleryImage);
            galleryImage1 = view.findViewById(R.id.galleryImage1);

            layout_main = view.findViewById(R.id.main);
            layout_main1 = view.findViewById(R.id.main1);
            tv_name = view.findViewById(R.id.tv_name);
            layout_text = view.findViewById(R.id.layout_text);


            // galleryImage and galleryImage1 share one LayoutParams object, so the overlay lies
            // exactly over the icon; on a 1080x1920 screen both are 234x263 pixels.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) galleryImage.getLayoutParams();
            layoutParams.width = screenwidth*234/1080;
            layoutParams.height = screenheight*263/1920;
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            galleryImage.setLayoutParams(layoutParams);
            galleryImage1.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) layout_main.getLayoutParams();
            layoutParams1.width = screenwidth*234/1080;
            layoutParams1.height = screenheight*263/1920;
            layout_main.setLayoutParams(layoutParams1);

            // The outer box is larger than the icon box, 260x362 against 234x263 at reference
            // size.
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) layout_main1.getLayoutParams();
            layoutParams2.width = screenwidth*260/1080;
            layoutParams2.height = screenheight*362/1920;
            layout_main1.setLayoutParams(layoutParams2);

            // The label strip matches the icon width and takes 64/1920 of the screen height,
            // centred in its parent.
            RelativeLayout.LayoutParams layoutParamsText= (RelativeLayout.LayoutParams) layout_text.getLayoutParams();
            layoutParamsText.width=screenwidth*234/1080;
            layoutParamsText.height=screenheight*64/1920;
            layoutParamsText.addRule(RelativeLayout.CENTER_IN_PARENT);
            layout_text.setLayoutParams(layoutParamsText);

            // createFromAsset runs for every holder created, so font.otf is read from assets once
            // per new card.
            Typeface custom_font = Typeface.createFromAsset(context.getAssets(), "font.otf");
            tv_name.setTypeface(custom_font);

        }
    }


    public CFC_EffectAdapter(Context context, String[] name, int[] icon) {
        this.icon = icon;
        this.context = context;
        this.name = name;
        metrics = context.getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cfc_card_effect, parent, false);

        return new MyViewHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {


        // Both branches set all three styled views, because a recycled holder may still carry the
        // selected look from another position.
        if (pos == position) {
            holder.galleryImage1.setImageResource(R.drawable.effect_press1);
            holder.layout_text.setBackgroundResource(R.drawable.textbg_press);
            holder.tv_name.setTextColor(Color.parseColor("#ffffff"));
        } else {
            // Resource id 0 clears the overlay image on unselected cards.
            holder.galleryImage1.setImageResource(0);
            holder.layout_text.setBackgroundResource(R.drawable.textbg);
            holder.tv_name.setTextColor(context.getResources().getColor(R.color.tv_color));

        }

        // name and icon are read at the same index, so the two arrays must stay in the same order.
        holder.tv_name.setText(name[position]);

        holder.galleryImage.setImageResource(icon[position]);


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The tapped holder is styled straight away, then notifyDataSetChanged rebinds
                // every card so that the previous selection loses its highlight. selectEffect then
                // gets the tapped index, and the cast needs the context to be a
                // CFC_EffectActivity.
                pos = position;
                holder.galleryImage1.setImageResource(R.drawable.effect_press1);
                holder.layout_text.setBackgroundResource(R.drawable.textbg_press);
                holder.tv_name.setTextColor(Color.parseColor("#ffffff"));

                notifyDataSetChanged();
               ((CFC_EffectActivity) context).selectEffect(position);

            }
        });



    }

    @Override
    public int getItemCount() {
        return icon.length;
    }
}
