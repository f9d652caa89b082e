/*
 * Shows an exported video, plays it once and lets the user share it, delete it or turn it into a
 * GIF. onCreate takes the file path from the launching intent's "path" extra, or from the static
 * CFC_Utills.videopath when there are no extras, and writes it back to that static field. It
 * scales the toolbar, buttons and delete dialog from a 1080x1920 reference layout to the real
 * screen. PlayVideo sets up the VideoView listeners and starts playback, while a floating
 * play/pause icon appears on touch and hides itself after a delay. Both the back key and the back
 * icon clear the task and return to CFC_EffectActivity.
 */
package com.bralevo.natureeffectvideomaker;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;

public class CFC_VideoOutput extends AppCompatActivity {
    ImageView img_share, img_delete, img_play, img_progress, btn_gif, img_back;
    RelativeLayout layout_video, relative, relative_bottom;
    TextView tv_toolbar;
    VideoView videoview;
    String path;
    Uri fileUri;
    public static final int GIF = 676;
    DisplayMetrics metrics;
    /**
     * Screen size in pixels, read once in onCreate; every size in this activity is derived from it
     * as reference value times screen dimension divided by 1080 (width) or 1920 (height).
     */
    int screenheight, screenwidth;
    Typeface typeface;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cfc_activity_video_output);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

        tv_toolbar = findViewById(R.id.tv_toolbar);

        btn_gif = findViewById(R.id.btn_gif);
        layout_video = findViewById(R.id.layout_video);

        relative_bottom = findViewById(R.id.relative_bottom);

        img_back = findViewById(R.id.img_back);

        img_share = findViewById(R.id.img_share);
        img_delete = findViewById(R.id.img_delete);
        videoview = findViewById(R.id.videoview);


        img_play = findViewById(R.id.img_play);


        typeface = Typeface.createFromAsset(getAssets(), "font.otf");
        tv_toolbar.setTypeface(typeface);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) relative_bottom.getLayoutParams();
        // Width works out to the full screen width. Height on a 720x1280 screen is 180*1280/1920 =
        // 120 px.
        params.width = 1080 * screenwidth / 1080;
        params.height = 180 * screenheight / 1920;
        relative_bottom.setLayoutParams(params);

        RelativeLayout.LayoutParams params_tv = (RelativeLayout.LayoutParams) btn_gif.getLayoutParams();
        // Integer division truncates: on a 720-wide screen this gives 209*720/1080 = 139 px, not
        // 139.33.
        params_tv.width = 209 * screenwidth / 1080;
        params_tv.height = 128 * screenheight / 1920;
        btn_gif.setLayoutParams(params_tv);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) img_back.getLayoutParams();
        layoutParams.width = 90 * screenwidth / 1080;
        layoutParams.height = 90 * screenheight / 1920;
        img_back.setLayoutParams(layoutParams);

        // The same LayoutParams object is given to the back, share and delete icons, so all three
        // stay 90x90 reference units, and any later change to it affects all of them.
        img_share.setLayoutParams(layoutParams);
        img_delete.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams params_play = (RelativeLayout.LayoutParams) img_play.getLayoutParams();
        params_play.width = 160 * screenwidth / 1080;
        params_play.height = 160 * screenheight / 1920;
        img_play.setLayoutParams(params_play);

        // Extras are present when another screen opens this one with a path. Without extras the
        // path stored earlier in CFC_Utills.videopath is reused.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            path = bundle.getString("path");

            // Stores the path in the static field read by the no-extras branch.
            CFC_Utills.videopath = path;
            File videoFile = new File(path);
            // FileProvider throws IllegalArgumentException when the file is outside the paths
            // configured for the "<package>.provider" authority, so onCreate would fail here.
            fileUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", videoFile);
            // Only names ending in "mp4" make the video layout visible and start playback. Any
            // other file is left unplayed.
            if (videoFile.getName().endsWith("mp4")) {


                layout_video.setVisibility(View.VISIBLE);
                PlayVideo(path);
            }
        } else {
            // This branch requires CFC_Utills.videopath to be set, since new File(null) throws
            // NullPointerException.
            path = CFC_Utills.videopath;
            File videoFile = new File(path);
            fileUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", videoFile);
            if (videoFile.getName().endsWith("mp4")) {

                layout_video.setVisibility(View.VISIBLE);
                PlayVideo(path);
            }
        }


        // Any touch on the video shows the icon for the action that is currently possible: the
        // pause image while playing, the play image otherwise.
        videoview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                img_play.setVisibility(View.VISIBLE);
                if (videoview.isPlaying())
                    img_play.setImageResource(R.drawable.pause);
                else
                    img_play.setImageResource(R.drawable.paly);

                // Each touch posts its own hide timer and earlier ones are not cancelled, so an
                // earlier touch's timer can hide the icon less than 2 s after the latest touch.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        img_play.setVisibility(View.GONE);
                    }
                }, 2000);


                // Returning false leaves the event unconsumed, so the VideoView still gets it.
                return false;
            }
        });


        img_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles playback and switches the icon to the opposite action. The icon hides
                // after 1000 ms, half the delay used by the touch listener.
                if (videoview.isPlaying()) {
                    img_play.setImageResource(R.drawable.paly);
                    videoview.pause();
                } else {
                    videoview.start();
                    img_play.setImageResource(R.drawable.pause);
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        img_play.setVisibility(View.GONE);
                    }
                }, 1000);
            }
        });

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Playback is paused before leaving, but only when a path was resolved.
                if (path != null) {
                    videoview.pause();
                }

                Intent intent = new Intent(getApplicationContext(), CFC_EffectActivity.class);
                // NEW_TASK together with CLEAR_TASK empties the current task, so the effect screen
                // becomes its only activity and back does not return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();

            }

        });

        img_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                File videoFile = new File(path);
                // Shares the content URI rather than a file path, so the receiving app reads the
                // video through this app's FileProvider.
                Uri fileUri = FileProvider.getUriForFile(CFC_VideoOutput.this, getPackageName() + ".provider", videoFile);

                sharingIntent.setType("video/*");
                sharingIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                // The text is three lines: the download string, the app name, and the share link
                // string with the package name appended.
                String shareBody = getResources().getString(R.string.download) + "\n"
                        + getResources().getString(R.string.app_name) + "\n"
                        + getResources().getString(R.string.share_app_link) + getPackageName();
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share)));


            }
        });

        img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Dialog d_delete = new Dialog(CFC_VideoOutput.this);
                d_delete.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // The window background is made transparent so only the custom dialog layout is
                // drawn, without the default dialog frame.
                d_delete.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
                d_delete.setContentView(R.layout.cfc_dialog_delete);
                LinearLayout main_delete = d_delete.findViewById(R.id.main_delete);

                ImageView img_yes = d_delete.findViewById(R.id.img_yes);
                ImageView img_no = d_delete.findViewById(R.id.img_no);
                TextView textView_message = d_delete.findViewById(R.id.tv_desc);
                textView_message.setTypeface(typeface);

                LinearLayout.LayoutParams main_delete_parms = (LinearLayout.LayoutParams) main_delete.getLayoutParams();
                // On a 1080x1920 screen the dialog box is 709x520 px. Other screens scale it
                // proportionally, with gravity keeping it centred.
                main_delete_parms.width = 709 * screenwidth / 1080;
                main_delete_parms.height = 520 * screenheight / 1920;
                main_delete_parms.gravity = Gravity.CENTER;
                main_delete.setLayoutParams(main_delete_parms);

                // One params object is shared by the yes and no buttons, so both get the same
                // 221x91 reference size.
                LinearLayout.LayoutParams yes_no_params = (LinearLayout.LayoutParams) img_yes.getLayoutParams();
                yes_no_params.width = 221 * screenwidth / 1080;
                yes_no_params.height = 91 * screenheight / 1920;
                yes_no_params.gravity = Gravity.CENTER;
                img_yes.setLayoutParams(yes_no_params);
                img_no.setLayoutParams(yes_no_params);

                img_yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        File fdelete = new File(path);
                        // The toast appears only when deletion succeeds. Navigation to the
                        // creations list happens whether or not the file was removed.
                        if (fdelete.delete()) {
                            Toast.makeText(CFC_VideoOutput.this, getResources().getString(R.string.delete), 100).show();
                        }

                        Intent intent = new Intent(CFC_VideoOutput.this, CFC_MyCreationActivity.class);
                        // CLEAR_TOP brings back an existing CFC_MyCreationActivity and drops
                        // whatever sits above it, rather than stacking a new copy.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                        // The dialog is dismissed after finish() so its window does not outlive
                        // the activity.
                        d_delete.dismiss();
                    }
                });

                img_no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        d_delete.dismiss();
                    }
                });
                d_delete.show();

            }
        });


        btn_gif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the same "path" key that this screen reads. This activity is not
                // finished, so returning from the GIF screen lands here.
                Intent intent = new Intent(CFC_VideoOutput.this, CFC_CreateGif.class);
                intent.putExtra("path", path);
                startActivity(intent);


            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback pauses whenever the activity leaves the foreground, but only when a path was
        // resolved.
        if (path != null) {
            videoview.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() already finishes this activity. The effect screen is then started
        // as the root of a fresh task.
        super.onBackPressed();

        if (path != null) {
            videoview.pause();
        }

        Intent intent = new Intent(getApplicationContext(), CFC_EffectActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }


    /**
     * Plays the file at videoPath once, with no looping, and shows the play icon when it ends.
     */
    public void PlayVideo(String videoPath) {
        // The icon stays hidden while playback starts and only appears on touch or when the video
        // ends.
        img_play.setVisibility(View.GONE);
        videoview.setVideoPath(videoPath);
        videoview.requestFocus();
        // start() may be called before the media is prepared. onPrepared calls start() again once
        // the player is ready, which makes sure playback begins.
        videoview.start();
        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer player) {
                videoview.start();
                // With looping off, playing to the end calls the completion listener below instead
                // of restarting.
                player.setLooping(false);

            }
        });
        videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // At the end of playback the play image is shown, so the user can start the video
                // again with the icon's click handler.
                videoview.pause();
                img_play.setVisibility(View.VISIBLE);
                img_play.setImageResource(R.drawable.paly);
            }
        });


        videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true reports the error as handled, so VideoView shows no error dialog
                // of its own and does not call the completion listener.
                mp.stop();
                if (videoview.isPlaying()) {
                    videoview.pause();
                    img_play.setVisibility(View.VISIBLE);
                }
                return true;
            }
        });


        // Sets the pause image only if playback already reports playing at this point. The icon
        // stays hidden either way until a touch or completion shows it.
        if (videoview.isPlaying()) {

            img_play.setImageResource(R.drawable.pause);
        }

    }


}
