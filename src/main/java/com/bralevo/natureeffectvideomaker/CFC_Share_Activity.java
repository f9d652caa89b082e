/*
 * Shows one saved creation, named by the "path" extra, and lets the user replay, share or delete
 * it, or add music to it. An mp4 file plays in the VideoView, a gif animates in the ImageView
 * through Glide, and any other file loads there as a still image. The toolbar icons go back to
 * CFC_MyCreationActivity, share the file through a FileProvider URI in a chooser, or delete it
 * after a confirm dialog. The add button opens CFC_AddMusic_Acitivity for a result; on OK the song
 * path in CFC_Utills.audiopath is loaded into mPlayer and started, onPause pauses it and onDestroy
 * releases it.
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
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.io.IOException;

public class CFC_Share_Activity extends AppCompatActivity {


    /**
     * Request code that ties the startActivityForResult call in the add button to the check in
     * onActivityResult.
     */
    public static final int Music_SELECT = 888;
    /**
     * Set from the "path" extra and stays null when the intent has no extras; the back paths and
     * onPause pause the video only when it is set.
     */
    String path;

    int screenheight, screenwidth;
    DisplayMetrics metrics;
    TextView tv_toolbar;
    ImageView img_main, img_back, img_share, img_delete;
    Typeface typeface;
    RelativeLayout relative;
    Uri fileUri;
    RelativeLayout layout_video;
    VideoView videoview;
    ImageView img_play;
    Button btn_add;

    /**
     * The looping music player for the chosen song; null until a song loads, and null again when
     * MediaPlayer.create cannot open the audio.
     */
    MediaPlayer mPlayer = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cfc_activity_share);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;
        tv_toolbar = findViewById(R.id.tv_toolbar);
        btn_add = findViewById(R.id.btn_add);
        relative = findViewById(R.id.relative);
        layout_video = findViewById(R.id.layout_video);
        img_back = findViewById(R.id.img_back);
        img_main = findViewById(R.id.img_main);
        img_share = findViewById(R.id.img_share);
        img_delete = findViewById(R.id.img_delete);
        videoview = findViewById(R.id.videoview);
        img_play = findViewById(R.id.img_play);
        typeface = Typeface.createFromAsset(getAssets(), "font.otf");
        tv_toolbar.setTypeface(typeface);
        // Sizes scale from a 1080x1920 design to the real screen, e.g. on 720x1280 a 90 unit icon
        // becomes 720*90/1080 = 60 by 1280*90/1920 = 60 pixels; the back, share and delete icons
        // share one params object.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) img_back.getLayoutParams();
        params.width = (screenwidth * 90) / 1080;
        params.height = (screenheight * 90) / 1920;
        img_back.setLayoutParams(params);
        img_share.setLayoutParams(params);
        img_delete.setLayoutParams(params);
        // On a 720 pixel wide screen the 160 unit play icon becomes 720*160/1080 = 106 pixels
        // wide, as integer division drops the fraction.
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) img_play.getLayoutParams();
        params2.width = (screenwidth * 160) / 1080;
        params2.height = (screenheight * 160) / 1920;
        img_play.setLayoutParams(params2);

        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent musicIntent = new Intent(CFC_Share_Activity.this, CFC_AddMusic_Acitivity.class);
                startActivityForResult(musicIntent, Music_SELECT);

            }
        });

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            path = bundle.getString("path");
            File file = new File(path);
            // getUriForFile throws IllegalArgumentException unless a FileProvider with this
            // authority covers the file's directory.
            fileUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
            // The kind is chosen by name suffix alone: "clip.mp4" plays as video, "anim.gif" loads
            // with asGif, and anything else, such as "pic.jpg", loads as a still image with
            // Glide's disk cache turned off.
            if (file.getName().endsWith("mp4")) {
                relative.setVisibility(View.GONE);
                layout_video.setVisibility(View.VISIBLE);
                PlayVideo(path);
            } else if (file.getName().endsWith("gif")) {
                relative.setVisibility(View.VISIBLE);
                layout_video.setVisibility(View.GONE);
                img_main.setVisibility(View.VISIBLE);
                Glide.with(this).load(path).asGif().into(img_main);
            } else {
                relative.setVisibility(View.VISIBLE);
                layout_video.setVisibility(View.GONE);
                img_main.setVisibility(View.VISIBLE);
                Glide.with(this).load(path).diskCacheStrategy(DiskCacheStrategy.NONE).into(img_main);
            }
        }

        // A touch shows the icon for the current state and hides it after two seconds; returning
        // false leaves the touch unconsumed.
        videoview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                img_play.setVisibility(View.VISIBLE);
                if (videoview.isPlaying()) {
                    img_play.setImageResource(R.drawable.pause);
                } else {
                    img_play.setImageResource(R.drawable.paly);
                }

                // Each touch posts its own hide task, so an earlier task can hide the icon less
                // than two seconds after a later touch.
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        img_play.setVisibility(View.GONE);
                    }
                };
                handler.postDelayed(runnable, 2000);
                return false;
            }
        });

        // Toggles playback; the icon then shows the new state, the "paly" image while paused and
        // the pause image while playing, and hides after one second.
        img_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if (videoview.isPlaying()) {
                    img_play.setImageResource(R.drawable.paly);
                    videoview.pause();

                } else {
                    videoview.start();
                    img_play.setImageResource(R.drawable.pause);
                }

                Handler handler = new Handler();
                Runnable r = new Runnable() {
                    public void run() {
                        img_play.setVisibility(View.GONE);
                    }
                };
                handler.postDelayed(r, 1000);

            }
        });


        // Pauses the video, then starts the creations list as the root of a new task, clearing the
        // current one, and finishes this screen.
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (path != null) {
                    videoview.pause();
                }

                Intent intent = new Intent(getApplicationContext(), CFC_MyCreationActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();

            }
        });

        img_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text extra joins the download and app name strings with the share link
                // string followed by this package name.
                final Intent share = new Intent(Intent.ACTION_SEND);
                File file = new File(path);
                Uri uri = FileProvider.getUriForFile(CFC_Share_Activity.this, getPackageName() + ".provider", file);
                // An mp4 is shared as a video, a gif or other picture as an image.
                share.setType(file.getName().endsWith("mp4") ? "video/*" : "image/*");
                share.putExtra(Intent.EXTRA_STREAM, uri);

                share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.download) + "\n" + getResources().getString(R.string.app_name) + "\n" + getResources().getString(R.string.share_app_link) + getPackageName());

                startActivity(Intent.createChooser(share, getResources().getString(R.string.share)));

            }
        });

        // A new confirm dialog is built on each click, sized from the 709x520 design, with both
        // buttons sharing one 221x91 params object.
        img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Dialog d_delete = new Dialog(CFC_Share_Activity.this);
                d_delete.requestWindowFeature(Window.FEATURE_NO_TITLE);
                d_delete.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
                d_delete.setContentView(R.layout.cfc_dialog_delete);

                LinearLayout main = d_delete.findViewById(R.id.main_delete);
                ImageView img_yes = d_delete.findViewById(R.id.img_yes);
                ImageView img_no = d_delete.findViewById(R.id.img_no);
                TextView tv_desc = d_delete.findViewById(R.id.tv_desc);

                tv_desc.setTypeface(typeface);

                LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) main.getLayoutParams();
                params2.width = (screenwidth * 709) / 1080;
                params2.height = (screenheight * 520) / 1920;
                params2.gravity = Gravity.CENTER;
                main.setLayoutParams(params2);

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) img_yes.getLayoutParams();
                params.width = (screenwidth * 221) / 1080;
                params.height = (screenheight * 91) / 1920;
                params.gravity = Gravity.CENTER;
                img_yes.setLayoutParams(params);
                img_no.setLayoutParams(params);

                img_yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        // A toast shows only if the delete succeeds; the screen returns to the
                        // creations list either way.
                        File myFile = new File(path);
                        if (myFile.delete()) {
                            Toast.makeText(CFC_Share_Activity.this, getResources().getString(R.string.delete), 100).show();
                        }

                        Intent desHome_intent = new Intent(CFC_Share_Activity.this, CFC_MyCreationActivity.class);
                        // Unlike the back paths, these flags leave out FLAG_ACTIVITY_CLEAR_TASK.
                        desHome_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(desHome_intent);
                        finish();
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
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on an OK result from the music picker, and only when the picker has left a
        // path in the shared static field. The chosen song then plays.
        if (requestCode == Music_SELECT && resultCode == RESULT_OK) {
            if (CFC_Utills.audiopath != null) {
                reinitMusic();
                if (mPlayer != null) {
                    mPlayer.start();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback and the chosen song are paused on leaving the foreground, the back paths'
        // finish included. onResume does not restart them; the user resumes the video with the
        // play button.
        if (path != null) {
            videoview.pause();
        }
        if (mPlayer != null) mPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPlayer != null) {
            mPlayer.release();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes this activity; the code after it pauses the video
        // and opens the creations list as the back icon does.
        super.onBackPressed();

        if (path != null) {
            videoview.pause();
        }

        Intent intent = new Intent(getApplicationContext(), CFC_MyCreationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();

    }


    /**
     * Points the VideoView at the file and asks it to start at once; the prepared listener starts
     * it again once the media is ready and turns looping off, so the completion listener runs at
     * the end and shows the play icon.
     */
    public void PlayVideo(String videoPath) {

        img_play.setVisibility(View.GONE);
        videoview.setVideoPath(videoPath);
        videoview.requestFocus();
        videoview.start();
        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoview.start();
                mp.setLooping(false);
            }
        });

        videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                videoview.pause();
                img_play.setVisibility(View.VISIBLE);
                img_play.setImageResource(R.drawable.paly);
            }
        });

        // Returning true marks the error as handled, so VideoView shows no error dialog of its
        // own.
        videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {

                mp.stop();
                if (videoview.isPlaying()) {
                    videoview.pause();
                    img_play.setVisibility(View.VISIBLE);
                }
                return true;
            }
        });

        // The pause icon is set only if the view already reports playing when this check runs.
        if (videoview.isPlaying()) {
            img_play.setImageResource(R.drawable.pause);
        }

    }

    /**
     * Replaces any current music player with one for the chosen audio, set to loop. Playback is
     * not started here. Audio that the player cannot open leaves no player.
     */
    private void reinitMusic() {
        if (CFC_Utills.audiopath != null) {
            if (mPlayer != null) {
                mPlayer.release();
                img_play.setImageResource(R.drawable.paly);
            }
            mPlayer = MediaPlayer.create(this, Uri.parse(CFC_Utills.audiopath));
            if (mPlayer == null) {
                return;
            }
            mPlayer.setLooping(true);
            try {
                mPlayer.prepare();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
