/*
 * Start screen with image buttons for rate, more apps, share, privacy policy and start. onCreate
 * scales each button and bar from a 1080 by 1920 design to the real screen, then wires the clicks.
 * Rate, more apps and share hand off to other apps through intents built from string resources.
 * Privacy and start open CFC_Privacy or CFC_MainActivity and finish this screen. Back finishes
 * this screen together with the activities below it in its task that share its affinity.
 */
package com.bralevo.natureeffectvideomaker;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class CFC_FirstActivity extends AppCompatActivity {
    ImageView img_rate_app, img_more_app, img_share_app, img_start, img_privacy, img_text;
    LinearLayout layout_start, layout_bottom, layout_text;
    DisplayMetrics metrics;
    int screenheight, screenwidth;
    LinearLayout layout_logo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cfc_activity_first);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The display's pixel size; each size below is a design value times the screen size,
        // divided by 1080 for widths or 1920 for heights.
        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;


        layout_start = findViewById(R.id.layout_start);
        layout_text = findViewById(R.id.layout_text);
        layout_bottom = findViewById(R.id.layout_bottom);

        img_more_app = findViewById(R.id.img_more_app);
        img_share_app = findViewById(R.id.img_share_app);
        img_rate_app = findViewById(R.id.img_rate_app);

        img_start = findViewById(R.id.img_start);
        img_privacy = findViewById(R.id.img_privacy);
        img_text = findViewById(R.id.img_text);

        // One params object is set on all four small buttons, so they share one size. On a 720 by
        // 1280 screen that is 243 * 720 / 1080 = 162 wide and 142 * 1280 / 1920 = 94 tall, with
        // integer division dropping the fraction.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) img_share_app.getLayoutParams();
        params.width = 243 * screenwidth / 1080;
        params.height = 142 * screenheight / 1920;

        params.gravity = Gravity.CENTER;

        img_share_app.setLayoutParams(params);
        img_rate_app.setLayoutParams(params);
        img_more_app.setLayoutParams(params);
        img_privacy.setLayoutParams(params);


        // The start button gets 463 of 1080 design pixels, about 43% of the screen width.
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) img_start.getLayoutParams();
        params1.width = 463 * screenwidth / 1080;
        params1.height = 121 * screenheight / 1920;

        params1.gravity = Gravity.CENTER;

        img_start.setLayoutParams(params1);

        // 828 of 1080 is about 77% of the width, while 42 of 1920 keeps this image a thin strip.
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) img_text.getLayoutParams();
        params2.width = 828 * screenwidth / 1080;
        params2.height = 42 * screenheight / 1920;

        params2.gravity = Gravity.CENTER;

        img_text.setLayoutParams(params2);

        // All three bars take the full screen width, since 1080 * screenwidth / 1080 equals
        // screenwidth. Their heights are 300, 250 and 200 of 1920, which is 200, 166 and 133 px on
        // a 1280 px tall screen.
        RelativeLayout.LayoutParams relative_params = (RelativeLayout.LayoutParams) layout_start.getLayoutParams();
        relative_params.width = 1080 * screenwidth / 1080;
        relative_params.height = 300 * screenheight / 1920;

        layout_start.setLayoutParams(relative_params);

        RelativeLayout.LayoutParams relative_params1 = (RelativeLayout.LayoutParams) layout_bottom.getLayoutParams();
        relative_params1.width = 1080 * screenwidth / 1080;
        relative_params1.height = 250 * screenheight / 1920;

        layout_bottom.setLayoutParams(relative_params1);

        RelativeLayout.LayoutParams relative_params2 = (RelativeLayout.LayoutParams) layout_text.getLayoutParams();
        relative_params2.width = 1080 * screenwidth / 1080;
        relative_params2.height = 200 * screenheight / 1920;

        layout_text.setLayoutParams(relative_params2);

        img_rate_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The link is the rate_app_link string with this app's package name appended,
                    // so it names this app's own package.
                    Uri uri = Uri.parse(getResources().getString(R.string.rate_app_link) + getPackageName());
                    Intent gotoMarket = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(gotoMarket);
                } catch (Exception e) { //when no app can open the link
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.google_play_app), 100).show();
                }
            }
        });

        img_more_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Opens the URI held in the more string with whatever app can view it.
                Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.more)));
                startActivity(i);
            }
        });

        img_share_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //for share our apps
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // The shared text is the download line, the app name, and then share_app_link with
                // the package name appended, split by line breaks.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.download) + "\n" + getResources().getString(R.string.app_name) + "\t " + "\n"
                        + getResources().getString(R.string.share_app_link) + getPackageName());
                // createChooser shows the app picker on every share, even when a default is set.
                startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_app)));
            }
        });

        img_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Privacy and start both finish this screen after starting the next one, so it is
                // not kept on the back stack.
                Intent i = new Intent(CFC_FirstActivity.this, CFC_Privacy.class);
                startActivity(i);
                finish();
            }
        });


        img_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CFC_FirstActivity.this, CFC_MainActivity.class);
                startActivity(i);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        //when back button on screen click then app closes
        super.onBackPressed();
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // finishAffinity also finishes the activities below this one in the current task that
        // share its affinity.
        finish();
        finishAffinity();
    }

}
