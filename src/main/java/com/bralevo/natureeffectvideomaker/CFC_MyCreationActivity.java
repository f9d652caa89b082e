/*
 * Lists saved creations in a two-page ViewPager filled by CFC_VP_Adapter, with two tab images
 * above it. CFC_Utills.tab_num holds the selected page across screens: it is read at start to
 * choose the opening page and rewritten by each tab click and each swipe. Every change also swaps
 * the tab images between pressed and unpressed. Views are sized from a 1080x1920 reference screen,
 * and back leads to CFC_MainActivity.
 */
package com.bralevo.natureeffectvideomaker;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramevio.adapter.CFC_VP_Adapter;

public class CFC_MyCreationActivity extends AppCompatActivity {

    ImageView img_back, img_video, img_gif;
    LinearLayout layout_tab;
    DisplayMetrics metrics;
    int screenheight, screenwidth;
    TextView tv_toolbar;
    Typeface typeface;
    ViewPager pager;
    /**
     * Dismissed on back and on destroy whenever it has been set.
     */
    ProgressDialog pd = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cfc_activity_creation);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

        img_back = findViewById(R.id.img_back);
        img_video = findViewById(R.id.img_video);
        img_gif = findViewById(R.id.img_gif);
        layout_tab = findViewById(R.id.layout_tab);
        tv_toolbar = findViewById(R.id.tv_toolbar);

        // Typeface.createFromAsset throws if the asset is missing, so font.otf must ship in the
        // app's assets.
        typeface = Typeface.createFromAsset(getAssets(), "font.otf");

        tv_toolbar.setTypeface(typeface);
        pager = findViewById(R.id.pager);

        CFC_VP_Adapter adapter = new CFC_VP_Adapter(getSupportFragmentManager(), CFC_MyCreationActivity.this);
        pager.setAdapter(adapter);

        // CFC_MainActivity sets tab_num to 0 in onCreate, so arriving from there opens the first
        // page; a value of 1 opens the second page with the video tab shown as pressed.
        if (CFC_Utills.tab_num != 0) {
            pager.setCurrentItem(CFC_Utills.tab_num);
            img_gif.setImageResource(R.drawable.gif_unpress);
            img_video.setImageResource(R.drawable.video_press);
        } else {
            pager.setCurrentItem(0);
            CFC_Utills.tab_num = 0;
            img_gif.setImageResource(R.drawable.gif_press);
            img_video.setImageResource(R.drawable.video_unpress);
        }

        LinearLayout.LayoutParams param_back = (LinearLayout.LayoutParams) img_back.getLayoutParams();
        // On a 720x1280 screen the back button is 720*90/1080 = 60 by 1280*90/1920 = 60 pixels.
        param_back.width = (screenwidth * 90) / 1080;
        param_back.height = (screenheight * 90) / 1920;
        param_back.gravity = Gravity.CENTER;
        img_back.setLayoutParams(param_back);

        ViewGroup.LayoutParams param = layout_tab.getLayoutParams();
        param.width = (screenwidth * 1080) / 1080;
        param.height = (screenheight * 180) / 1920;
        layout_tab.setLayoutParams(param);

        // One params object, 346x110 at reference size, is set on both tab images, so they always
        // share one size.
        LinearLayout.LayoutParams param_tabImage = (LinearLayout.LayoutParams) img_gif.getLayoutParams();
        param_tabImage.width = (screenwidth * 346) / 1080;
        param_tabImage.height = (screenheight * 110) / 1920;
        param_tabImage.gravity = Gravity.CENTER;
        img_gif.setLayoutParams(param_tabImage);
        img_video.setLayoutParams(param_tabImage);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent mainIntent = new Intent(CFC_MyCreationActivity.this, CFC_MainActivity.class);
                startActivity(mainIntent);
                finish();
            }
        });

        img_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // setCurrentItem also fires onPageSelected below when the page changes, and that
                // writes the same values again.
                pager.setCurrentItem(1);
                CFC_Utills.tab_num = 1;
                img_gif.setImageResource(R.drawable.gif_unpress);
                img_video.setImageResource(R.drawable.video_press);
            }
        });

        img_gif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pager.setCurrentItem(0);
                CFC_Utills.tab_num = 0;
                img_gif.setImageResource(R.drawable.gif_press);
                img_video.setImageResource(R.drawable.video_unpress);
            }
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position)
            {
                // Keeps tab_num and the tab images in step with swipes; positions other than 0 and
                // 1 change nothing.
                if (position == 0)
                {

                    CFC_Utills.tab_num = 0;
                    img_gif.setImageResource(R.drawable.gif_press);
                    img_video.setImageResource(R.drawable.video_unpress);
                } else if (position == 1) {
                    CFC_Utills.tab_num = 1;
                    img_gif.setImageResource(R.drawable.gif_unpress);
                    img_video.setImageResource(R.drawable.video_press);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Dismissing before leaving keeps a shown dialog from outliving the screen.
        if (pd != null) {
            pd.dismiss();
        }
        startActivity(new Intent(CFC_MyCreationActivity.this, CFC_MainActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pd != null)
        {
            pd.dismiss();
        }
    }
}
