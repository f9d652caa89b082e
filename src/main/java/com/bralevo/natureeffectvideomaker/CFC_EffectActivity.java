/*
 * Previews a photo under an animated frame overlay with looping music, then renders the mix to an
 * MP4 with FFmpeg. onCreate decodes the photo and posts resize, which fits it to a square box and
 * calls setEffect with the theme kept in CFC_Utills.theme_num. setEffect picks a frame array and
 * rate, writes its frames to a per-theme folder through addThemeToStorage when that folder is
 * short, then restarts the music and the displayImages loop on hand_effect. The done button builds
 * a command from temp.jpg, that folder, the frame rate and musicpath, and Effect_VideoCreation
 * runs it through executeCmd, which opens CFC_VideoOutput on success.
 */
package com.bralevo.natureeffectvideomaker;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bramevio.adapter.CFC_EffectAdapter;
import com.bramevio.utill.CFC_FFMPEGCommand;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class CFC_EffectActivity extends AppCompatActivity {
    ImageView img_main, img_progress, img_play, img_music, img_done, img_back;
    /**
     * Static so that the static getFFmpegCmd can read the width. Both are set in onCreate from the
     * display metrics and hold 0 until the first onCreate runs.
     */
    static int screenwidth, screenheight;
    DisplayMetrics metrics;
    String path;
    Bitmap bmp;
    boolean is_back = false;
    RecyclerView rcv_effect;
    /**
     * Frame resource ids of the current theme. It stays null until the first setEffect, so code
     * that needs it must wait for that call.
     */
    int[] theme_frames;
    /**
     * Input frame rate for the overlay frames in the render. setEffect sets it together with
     * theme_frames; it is 0 until then.
     */
    int frame_rate = 0;
    RelativeLayout relative, relative_effect, relative_create;
    /**
     * True while the preview is stopped, so the next tap on the play button resumes. The play
     * button, onPause and the start of a render set it.
     */
    boolean is_pause = false;
    ImageView img_overlay;
    ProgressDialog pd;
    Handler handler;
    /**
     * The running or last render task, null until the first done tap. It is only created after
     * out_path is set, so the cleanup code that checks it before calling deleteRecursive(out_path)
     * always passes a non-null file.
     */
    Effect_VideoCreation obj_effect;
    /**
     * root is the app folder on external storage. effect_root holds one effect_<n> frame folder
     * per theme, photo_path holds the source photo and output_path the rendered videos. out_path
     * is the file of the current render, and theme_folder is the frame folder of the current
     * theme.
     */
    File effect_root, root, photo_path, output_path, out_path, theme_folder;
    TextView tv_progress, tv_toolbar;
    boolean click_main = false;
    /**
     * Theme number of the current selection. The play button, the music result and resize restart
     * the theme held here.
     */
    int pos = 0;
    /**
     * Shared FFmpeg wrapper. onCreate loads its binary before any render can start.
     */
    FFmpeg ffmpeg;

    /**
     * Reads the private pid field of the platform Process object by reflection. Any failure, such
     * as a Process class without that field or access being refused, is caught as Throwable and
     * yields -1, so a caller must treat -1 as unknown.
     */
    public static int getPid(Process process) {
        int pid = -1;
        try {
            Field f = process.getClass().getDeclaredField("pid");
            f.setAccessible(true);
            pid = f.getInt(process);
            // Restores the field's accessibility flag after the read.
            f.setAccessible(false);
        } catch (Throwable e) {
            pid = -1;
        }
        return pid;
    }

    /**
     * Drops every pending runnable and message on hand_effect. That ends the displayImages frame
     * loop, because each tick schedules the next one.
     */
    public void stopEffect() {
        if (hand_effect != null) {
            hand_effect.removeMessages(0);
            hand_effect.removeCallbacksAndMessages(null);
            hand_effect.removeCallbacks(null);
        }
    }

    /**
     * Builds the argument list for one render. The chain is loop(true), the image,
     * inputFrameRate(frameRate), the frame pattern under theme_path, a filter graph from
     * scaleOverlayImage with screenwidth as both sizes and audio_file, the audio input,
     * overwriteExistingOutput and the output path. audio_file is null when no music is chosen. It
     * reads the static screenwidth, so onCreate must have run first.
     */
    public static ArrayList<String> getFFmpegCmd(String image_path, String audio_file, String theme_path, String format, int frameRate, String output_path) {
        CFC_FFMPEGCommand command = new CFC_FFMPEGCommand();

        // With format "/d%d.png", the second input becomes the theme folder followed by d%d.png,
        // which matches the d0.png, d1.png and later names that saveTheme writes.
        if (audio_file != null) {
            command.loop(true)
                    .input(image_path)
                    .inputFrameRate(frameRate)
                    .input(theme_path + File.separator + format)
                    .filterComplex(new CFC_FFMPEGCommand.FilterGraph().scaleOverlayImage(screenwidth, screenwidth, audio_file))
                    .audio_input(audio_file)
                    .overwriteExistingOutput()
                    .output(output_path);
        } else {
            command.loop(true).input(image_path).inputFrameRate(frameRate).
                    input(theme_path + File.separator + format).
                    filterComplex(new CFC_FFMPEGCommand.FilterGraph().scaleOverlayImage(screenwidth, screenwidth, audio_file)).audio_input(audio_file).overwriteExistingOutput().output(output_path);
        }
        // The done button starts a render only when this list is non-empty.
        return command.get_Command();
    }

    /**
     * Audio for the preview, null meaning silent. onCreate seeds it from CFC_Utills.audiopath, and
     * a music picker result replaces it.
     */
    String musicpath = null;
    /**
     * Preview player. It is released and cleared before the music picker opens and before a
     * render, and reinitMusic rebuilds it.
     */
    MediaPlayer mPlayer;
    /**
     * Drives the overlay frame loop. It is created with the activity on the main thread, so its
     * runnables may touch views. stopEffect and setEffect clear it.
     */
    Handler hand_effect = new Handler();
    /**
     * Frame ids of theme 0: 27 frames repeated three times, giving 81 entries. saveTheme writes
     * each entry as its own file, so the theme folder needs 81 files before setEffect reuses it.
     */
    int theme_0[] = {R.drawable.theme_0_1, R.drawable.theme_0_2, R.drawable.theme_0_3, R.drawable.theme_0_4, R.drawable.theme_0_5,
            R.drawable.theme_0_6, R.drawable.theme_0_7, R.drawable.theme_0_8, R.drawable.theme_0_9, R.drawable.theme_0_10, R.drawable.theme_0_11,
            R.drawable.theme_0_12, R.drawable.theme_0_13, R.drawable.theme_0_14, R.drawable.theme_0_15, R.drawable.theme_0_16, R.drawable.theme_0_17,
            R.drawable.theme_0_18, R.drawable.theme_0_19, R.drawable.theme_0_20, R.drawable.theme_0_21, R.drawable.theme_0_22, R.drawable.theme_0_23,
            R.drawable.theme_0_24, R.drawable.theme_0_25, R.drawable.theme_0_26, R.drawable.theme_0_27, R.drawable.theme_0_1, R.drawable.theme_0_2, R.drawable.theme_0_3, R.drawable.theme_0_4,
            R.drawable.theme_0_5, R.drawable.theme_0_6, R.drawable.theme_0_7, R.drawable.theme_0_8, R.drawable.theme_0_9, R.drawable.theme_0_10, R.drawable.theme_0_11, R.drawable.theme_0_12,
            R.drawable.theme_0_13, R.drawable.theme_0_14, R.drawable.theme_0_15, R.drawable.theme_0_16, R.drawable.theme_0_17,
            R.drawable.theme_0_18, R.drawable.theme_0_19, R.drawable.theme_0_20, R.drawable.theme_0_21, R.drawable.theme_0_22, R.drawable.theme_0_23,
            R.drawable.theme_0_24, R.drawable.theme_0_25, R.drawable.theme_0_26, R.drawable.theme_0_27, R.drawable.theme_0_1, R.drawable.theme_0_2, R.drawable.theme_0_3, R.drawable.theme_0_4,
            R.drawable.theme_0_5, R.drawable.theme_0_6, R.drawable.theme_0_7, R.drawable.theme_0_8, R.drawable.theme_0_9, R.drawable.theme_0_10, R.drawable.theme_0_11, R.drawable.theme_0_12,
            R.drawable.theme_0_13, R.drawable.theme_0_14, R.drawable.theme_0_15, R.drawable.theme_0_16, R.drawable.theme_0_17,
            R.drawable.theme_0_18, R.drawable.theme_0_19, R.drawable.theme_0_20, R.drawable.theme_0_21, R.drawable.theme_0_22, R.drawable.theme_0_23,
            R.drawable.theme_0_24, R.drawable.theme_0_25, R.drawable.theme_0_26, R.drawable.theme_0_27};
    /**
     * 37 frames repeated three times, giving 111 entries. At the 10 frames per second that
     * setEffect gives theme 1, the overlay in the render spans 11.1 s.
     */
    int theme_1[] = {R.drawable.theme_1_1,
            R.drawable.theme_1_2,
            R.drawable.theme_1_3,
            R.drawable.theme_1_4,
            R.drawable.theme_1_5,
            R.drawable.theme_1_6,
            R.drawable.theme_1_7,
            R.drawable.theme_1_8,
            R.drawable.theme_1_9,
            R.drawable.theme_1_10,
            R.drawable.theme_1_11,
            R.drawable.theme_1_12,
            R.drawable.theme_1_13,
            R.drawable.theme_1_14,
            R.drawable.theme_1_15,
            R.drawable.theme_1_16,
            R.drawable.theme_1_17,
            R.drawable.theme_1_18,
            R.drawable.theme_1_19,
            R.drawable.theme_1_20,
            R.drawable.theme_1_21,
            R.drawable.theme_1_22,
            R.drawable.theme_1_23,
            R.drawable.theme_1_24,
            R.drawable.theme_1_25,
            R.drawable.theme_1_26,
            R.drawable.theme_1_27,
            R.drawable.theme_1_28,
            R.drawable.theme_1_29,
            R.drawable.theme_1_30,
            R.drawable.theme_1_31,
            R.drawable.theme_1_32,
            R.drawable.theme_1_33,
            R.drawable.theme_1_34,
            R.drawable.theme_1_35,
            R.drawable.theme_1_36,
            R.drawable.theme_1_37,
            R.drawable.theme_1_1,
            R.drawable.theme_1_2,
            R.drawable.theme_1_3,
            R.drawable.theme_1_4,
            R.drawable.theme_1_5,
            R.drawable.theme_1_6,
            R.drawable.theme_1_7,
            R.drawable.theme_1_8,
            R.drawable.theme_1_9,
            R.drawable.theme_1_10,
            R.drawable.theme_1_11,
            R.drawable.theme_1_12,
            R.drawable.theme_1_13,
            R.drawable.theme_1_14,
            R.drawable.theme_1_15,
            R.drawable.theme_1_16,
            R.drawable.theme_1_17,
            R.drawable.theme_1_18,
            R.drawable.theme_1_19,
            R.drawable.theme_1_20,
            R.drawable.theme_1_21,
            R.drawable.theme_1_22,
            R.drawable.theme_1_23,
            R.drawable.theme_1_24,
            R.drawable.theme_1_25,
            R.drawable.theme_1_26,
            R.drawable.theme_1_27,
            R.drawable.theme_1_28,
            R.drawable.theme_1_29,
            R.drawable.theme_1_30,
            R.drawable.theme_1_31,
            R.drawable.theme_1_32,
            R.drawable.theme_1_33,
            R.drawable.theme_1_34,
            R.drawable.theme_1_35,
            R.drawable.theme_1_36,
            R.drawable.theme_1_37,
            R.drawable.theme_1_1,
            R.drawable.theme_1_2,
            R.drawable.theme_1_3,
            R.drawable.theme_1_4,
            R.drawable.theme_1_5,
            R.drawable.theme_1_6,
            R.drawable.theme_1_7,
            R.drawable.theme_1_8,
            R.drawable.theme_1_9,
            R.drawable.theme_1_10,
            R.drawable.theme_1_11,
            R.drawable.theme_1_12,
            R.drawable.theme_1_13,
            R.drawable.theme_1_14,
            R.drawable.theme_1_15,
            R.drawable.theme_1_16,
            R.drawable.theme_1_17,
            R.drawable.theme_1_18,
            R.drawable.theme_1_19,
            R.drawable.theme_1_20,
            R.drawable.theme_1_21,
            R.drawable.theme_1_22,
            R.drawable.theme_1_23,
            R.drawable.theme_1_24,
            R.drawable.theme_1_25,
            R.drawable.theme_1_26,
            R.drawable.theme_1_27,
            R.drawable.theme_1_28,
            R.drawable.theme_1_29,
            R.drawable.theme_1_30,
            R.drawable.theme_1_31,
            R.drawable.theme_1_32,
            R.drawable.theme_1_33,
            R.drawable.theme_1_34,
            R.drawable.theme_1_35,
            R.drawable.theme_1_36,
            R.drawable.theme_1_37};
    /**
     * 35 frames repeated three times. Each pass lists theme_2_4 twice, so a pass holds 36 entries
     * and the array holds 108. That frame shows for two ticks of the preview.
     */
    int theme_2[] = {R.drawable.theme_2_1,
            R.drawable.theme_2_2,
            R.drawable.theme_2_3,
            R.drawable.theme_2_4,
            R.drawable.theme_2_4,
            R.drawable.theme_2_5,
            R.drawable.theme_2_6,
            R.drawable.theme_2_7,
            R.drawable.theme_2_8,
            R.drawable.theme_2_9,
            R.drawable.theme_2_10,
            R.drawable.theme_2_11,
            R.drawable.theme_2_12,
            R.drawable.theme_2_13,
            R.drawable.theme_2_14,
            R.drawable.theme_2_15,
            R.drawable.theme_2_16,
            R.drawable.theme_2_17,
            R.drawable.theme_2_18,
            R.drawable.theme_2_19,
            R.drawable.theme_2_20,
            R.drawable.theme_2_21,
            R.drawable.theme_2_22,
            R.drawable.theme_2_23,
            R.drawable.theme_2_24,
            R.drawable.theme_2_25,
            R.drawable.theme_2_26,
            R.drawable.theme_2_27,
            R.drawable.theme_2_28,
            R.drawable.theme_2_29,
            R.drawable.theme_2_30,
            R.drawable.theme_2_31,
            R.drawable.theme_2_32,
            R.drawable.theme_2_33,
            R.drawable.theme_2_34,
            R.drawable.theme_2_35,
            R.drawable.theme_2_1,
            R.drawable.theme_2_2,
            R.drawable.theme_2_3,
            R.drawable.theme_2_4,
            R.drawable.theme_2_4,
            R.drawable.theme_2_5,
            R.drawable.theme_2_6,
            R.drawable.theme_2_7,
            R.drawable.theme_2_8,
            R.drawable.theme_2_9,
            R.drawable.theme_2_10,
            R.drawable.theme_2_11,
            R.drawable.theme_2_12,
            R.drawable.theme_2_13,
            R.drawable.theme_2_14,
            R.drawable.theme_2_15,
            R.drawable.theme_2_16,
            R.drawable.theme_2_17,
            R.drawable.theme_2_18,
            R.drawable.theme_2_19,
            R.drawable.theme_2_20,
            R.drawable.theme_2_21,
            R.drawable.theme_2_22,
            R.drawable.theme_2_23,
            R.drawable.theme_2_24,
            R.drawable.theme_2_25,
            R.drawable.theme_2_26,
            R.drawable.theme_2_27,
            R.drawable.theme_2_28,
            R.drawable.theme_2_29,
            R.drawable.theme_2_30,
            R.drawable.theme_2_31,
            R.drawable.theme_2_32,
            R.drawable.theme_2_33,
            R.drawable.theme_2_34,
            R.drawable.theme_2_35,
            R.drawable.theme_2_1,
            R.drawable.theme_2_2,
            R.drawable.theme_2_3,
            R.drawable.theme_2_4,
            R.drawable.theme_2_4,
            R.drawable.theme_2_5,
            R.drawable.theme_2_6,
            R.drawable.theme_2_7,
            R.drawable.theme_2_8,
            R.drawable.theme_2_9,
            R.drawable.theme_2_10,
            R.drawable.theme_2_11,
            R.drawable.theme_2_12,
            R.drawable.theme_2_13,
            R.drawable.theme_2_14,
            R.drawable.theme_2_15,
            R.drawable.theme_2_16,
            R.drawable.theme_2_17,
            R.drawable.theme_2_18,
            R.drawable.theme_2_19,
            R.drawable.theme_2_20,
            R.drawable.theme_2_21,
            R.drawable.theme_2_22,
            R.drawable.theme_2_23,
            R.drawable.theme_2_24,
            R.drawable.theme_2_25,
            R.drawable.theme_2_26,
            R.drawable.theme_2_27,
            R.drawable.theme_2_28,
            R.drawable.theme_2_29,
            R.drawable.theme_2_30,
            R.drawable.theme_2_31,
            R.drawable.theme_2_32,
            R.drawable.theme_2_33,
            R.drawable.theme_2_34,
            R.drawable.theme_2_35};
    /**
     * 21 frames repeated three times, giving 63 entries. At 25 frames per second the overlay spans
     * 2.52 s.
     */
    int theme_3[] = {R.drawable.theme_3_1,
            R.drawable.theme_3_2,
            R.drawable.theme_3_3,
            R.drawable.theme_3_4,
            R.drawable.theme_3_5,
            R.drawable.theme_3_6,
            R.drawable.theme_3_7,
            R.drawable.theme_3_8,
            R.drawable.theme_3_9,
            R.drawable.theme_3_10,
            R.drawable.theme_3_11,
            R.drawable.theme_3_12,
            R.drawable.theme_3_13,
            R.drawable.theme_3_14,
            R.drawable.theme_3_15,
            R.drawable.theme_3_16,
            R.drawable.theme_3_17,
            R.drawable.theme_3_18,
            R.drawable.theme_3_19,
            R.drawable.theme_3_20,
            R.drawable.theme_3_21,
            R.drawable.theme_3_1,
            R.drawable.theme_3_2,
            R.drawable.theme_3_3,
            R.drawable.theme_3_4,
            R.drawable.theme_3_5,
            R.drawable.theme_3_6,
            R.drawable.theme_3_7,
            R.drawable.theme_3_8,
            R.drawable.theme_3_9,
            R.drawable.theme_3_10,
            R.drawable.theme_3_11,
            R.drawable.theme_3_12,
            R.drawable.theme_3_13,
            R.drawable.theme_3_14,
            R.drawable.theme_3_15,
            R.drawable.theme_3_16,
            R.drawable.theme_3_17,
            R.drawable.theme_3_18,
            R.drawable.theme_3_19,
            R.drawable.theme_3_20,
            R.drawable.theme_3_21,
            R.drawable.theme_3_1,
            R.drawable.theme_3_2,
            R.drawable.theme_3_3,
            R.drawable.theme_3_4,
            R.drawable.theme_3_5,
            R.drawable.theme_3_6,
            R.drawable.theme_3_7,
            R.drawable.theme_3_8,
            R.drawable.theme_3_9,
            R.drawable.theme_3_10,
            R.drawable.theme_3_11,
            R.drawable.theme_3_12,
            R.drawable.theme_3_13,
            R.drawable.theme_3_14,
            R.drawable.theme_3_15,
            R.drawable.theme_3_16,
            R.drawable.theme_3_17,
            R.drawable.theme_3_18,
            R.drawable.theme_3_19,
            R.drawable.theme_3_20,
            R.drawable.theme_3_21};
    /**
     * 46 frames repeated three times, giving 138 entries. At 25 frames per second that is 5.52 s.
     */
    int theme_4[] = {R.drawable.theme_4_1,
            R.drawable.theme_4_2,
            R.drawable.theme_4_3,
            R.drawable.theme_4_4,
            R.drawable.theme_4_5,
            R.drawable.theme_4_6,
            R.drawable.theme_4_7,
            R.drawable.theme_4_8,
            R.drawable.theme_4_9,
            R.drawable.theme_4_10,
            R.drawable.theme_4_11,
            R.drawable.theme_4_12,
            R.drawable.theme_4_13,
            R.drawable.theme_4_14,
            R.drawable.theme_4_15,
            R.drawable.theme_4_16,
            R.drawable.theme_4_17,
            R.drawable.theme_4_18,
            R.drawable.theme_4_19,
            R.drawable.theme_4_20,
            R.drawable.theme_4_21,
            R.drawable.theme_4_22,
            R.drawable.theme_4_23,
            R.drawable.theme_4_24,
            R.drawable.theme_4_25,
            R.drawable.theme_4_26,
            R.drawable.theme_4_27,
            R.drawable.theme_4_28,
            R.drawable.theme_4_29,
            R.drawable.theme_4_30,
            R.drawable.theme_4_31,
            R.drawable.theme_4_32,
            R.drawable.theme_4_33,
            R.drawable.theme_4_34,
            R.drawable.theme_4_35,
            R.drawable.theme_4_36,
            R.drawable.theme_4_37,
            R.drawable.theme_4_38,
            R.drawable.theme_4_39,
            R.drawable.theme_4_40,
            R.drawable.theme_4_41,
            R.drawable.theme_4_42,
            R.drawable.theme_4_43,
            R.drawable.theme_4_44,
            R.drawable.theme_4_45,
            R.drawable.theme_4_46,
            R.drawable.theme_4_1,
            R.drawable.theme_4_2,
            R.drawable.theme_4_3,
            R.drawable.theme_4_4,
            R.drawable.theme_4_5,
            R.drawable.theme_4_6,
            R.drawable.theme_4_7,
            R.drawable.theme_4_8,
            R.drawable.theme_4_9,
            R.drawable.theme_4_10,
            R.drawable.theme_4_11,
            R.drawable.theme_4_12,
            R.drawable.theme_4_13,
            R.drawable.theme_4_14,
            R.drawable.theme_4_15,
            R.drawable.theme_4_16,
            R.drawable.theme_4_17,
            R.drawable.theme_4_18,
            R.drawable.theme_4_19,
            R.drawable.theme_4_20,
            R.drawable.theme_4_21,
            R.drawable.theme_4_22,
            R.drawable.theme_4_23,
            R.drawable.theme_4_24,
            R.drawable.theme_4_25,
            R.drawable.theme_4_26,
            R.drawable.theme_4_27,
            R.drawable.theme_4_28,
            R.drawable.theme_4_29,
            R.drawable.theme_4_30,
            R.drawable.theme_4_31,
            R.drawable.theme_4_32,
            R.drawable.theme_4_33,
            R.drawable.theme_4_34,
            R.drawable.theme_4_35,
            R.drawable.theme_4_36,
            R.drawable.theme_4_37,
            R.drawable.theme_4_38,
            R.drawable.theme_4_39,
            R.drawable.theme_4_40,
            R.drawable.theme_4_41,
            R.drawable.theme_4_42,
            R.drawable.theme_4_43,
            R.drawable.theme_4_44,
            R.drawable.theme_4_45,
            R.drawable.theme_4_46,
            R.drawable.theme_4_1,
            R.drawable.theme_4_2,
            R.drawable.theme_4_3,
            R.drawable.theme_4_4,
            R.drawable.theme_4_5,
            R.drawable.theme_4_6,
            R.drawable.theme_4_7,
            R.drawable.theme_4_8,
            R.drawable.theme_4_9,
            R.drawable.theme_4_10,
            R.drawable.theme_4_11,
            R.drawable.theme_4_12,
            R.drawable.theme_4_13,
            R.drawable.theme_4_14,
            R.drawable.theme_4_15,
            R.drawable.theme_4_16,
            R.drawable.theme_4_17,
            R.drawable.theme_4_18,
            R.drawable.theme_4_19,
            R.drawable.theme_4_20,
            R.drawable.theme_4_21,
            R.drawable.theme_4_22,
            R.drawable.theme_4_23,
            R.drawable.theme_4_24,
            R.drawable.theme_4_25,
            R.drawable.theme_4_26,
            R.drawable.theme_4_27,
            R.drawable.theme_4_28,
            R.drawable.theme_4_29,
            R.drawable.theme_4_30,
            R.drawable.theme_4_31,
            R.drawable.theme_4_32,
            R.drawable.theme_4_33,
            R.drawable.theme_4_34,
            R.drawable.theme_4_35,
            R.drawable.theme_4_36,
            R.drawable.theme_4_37,
            R.drawable.theme_4_38,
            R.drawable.theme_4_39,
            R.drawable.theme_4_40,
            R.drawable.theme_4_41,
            R.drawable.theme_4_42,
            R.drawable.theme_4_43,
            R.drawable.theme_4_44,
            R.drawable.theme_4_45,
            R.drawable.theme_4_46};
    /**
     * 40 frames repeated three times, giving 120 entries. At 25 frames per second that is 4.8 s.
     */
    int theme_5[] = {R.drawable.theme_5_1,
            R.drawable.theme_5_2,
            R.drawable.theme_5_3,
            R.drawable.theme_5_4,
            R.drawable.theme_5_5,
            R.drawable.theme_5_6,
            R.drawable.theme_5_7,
            R.drawable.theme_5_8,
            R.drawable.theme_5_9,
            R.drawable.theme_5_10,
            R.drawable.theme_5_11,
            R.drawable.theme_5_12,
            R.drawable.theme_5_13,
            R.drawable.theme_5_14,
            R.drawable.theme_5_15,
            R.drawable.theme_5_16,
            R.drawable.theme_5_17,
            R.drawable.theme_5_18,
            R.drawable.theme_5_19,
            R.drawable.theme_5_20,
            R.drawable.theme_5_21,
            R.drawable.theme_5_22,
            R.drawable.theme_5_23,
            R.drawable.theme_5_24,
            R.drawable.theme_5_25,
            R.drawable.theme_5_26,
            R.drawable.theme_5_27,
            R.drawable.theme_5_28,
            R.drawable.theme_5_29,
            R.drawable.theme_5_30,
            R.drawable.theme_5_31,
            R.drawable.theme_5_32,
            R.drawable.theme_5_33,
            R.drawable.theme_5_34,
            R.drawable.theme_5_35,
            R.drawable.theme_5_36,
            R.drawable.theme_5_37,
            R.drawable.theme_5_38,
            R.drawable.theme_5_39,
            R.drawable.theme_5_40,
            R.drawable.theme_5_1,
            R.drawable.theme_5_2,
            R.drawable.theme_5_3,
            R.drawable.theme_5_4,
            R.drawable.theme_5_5,
            R.drawable.theme_5_6,
            R.drawable.theme_5_7,
            R.drawable.theme_5_8,
            R.drawable.theme_5_9,
            R.drawable.theme_5_10,
            R.drawable.theme_5_11,
            R.drawable.theme_5_12,
            R.drawable.theme_5_13,
            R.drawable.theme_5_14,
            R.drawable.theme_5_15,
            R.drawable.theme_5_16,
            R.drawable.theme_5_17,
            R.drawable.theme_5_18,
            R.drawable.theme_5_19,
            R.drawable.theme_5_20,
            R.drawable.theme_5_21,
            R.drawable.theme_5_22,
            R.drawable.theme_5_23,
            R.drawable.theme_5_24,
            R.drawable.theme_5_25,
            R.drawable.theme_5_26,
            R.drawable.theme_5_27,
            R.drawable.theme_5_28,
            R.drawable.theme_5_29,
            R.drawable.theme_5_30,
            R.drawable.theme_5_31,
            R.drawable.theme_5_32,
            R.drawable.theme_5_33,
            R.drawable.theme_5_34,
            R.drawable.theme_5_35,
            R.drawable.theme_5_36,
            R.drawable.theme_5_37,
            R.drawable.theme_5_38,
            R.drawable.theme_5_39,
            R.drawable.theme_5_40,
            R.drawable.theme_5_1,
            R.drawable.theme_5_2,
            R.drawable.theme_5_3,
            R.drawable.theme_5_4,
            R.drawable.theme_5_5,
            R.drawable.theme_5_6,
            R.drawable.theme_5_7,
            R.drawable.theme_5_8,
            R.drawable.theme_5_9,
            R.drawable.theme_5_10,
            R.drawable.theme_5_11,
            R.drawable.theme_5_12,
            R.drawable.theme_5_13,
            R.drawable.theme_5_14,
            R.drawable.theme_5_15,
            R.drawable.theme_5_16,
            R.drawable.theme_5_17,
            R.drawable.theme_5_18,
            R.drawable.theme_5_19,
            R.drawable.theme_5_20,
            R.drawable.theme_5_21,
            R.drawable.theme_5_22,
            R.drawable.theme_5_23,
            R.drawable.theme_5_24,
            R.drawable.theme_5_25,
            R.drawable.theme_5_26,
            R.drawable.theme_5_27,
            R.drawable.theme_5_28,
            R.drawable.theme_5_29,
            R.drawable.theme_5_30,
            R.drawable.theme_5_31,
            R.drawable.theme_5_32,
            R.drawable.theme_5_33,
            R.drawable.theme_5_34,
            R.drawable.theme_5_35,
            R.drawable.theme_5_36,
            R.drawable.theme_5_37,
            R.drawable.theme_5_38,
            R.drawable.theme_5_39,
            R.drawable.theme_5_40};

    /**
     * Icons and labels for the effect list, matched by index and passed to CFC_EffectAdapter.
     * There are six entries, as many as setEffect has theme arrays.
     */
    int effect_icon[] = {R.drawable.autumn, R.drawable.butterfly, R.drawable.rose, R.drawable.sparkles, R.drawable.leaf, R.drawable.snow};
    String[] name = new String[]{"Autumn", "ButterFly", "Rose", "Sparkles", "Flower", "Snow"};
    List<String> effectFramePath = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cfc_activity_effect);
        // Keeps the screen on while the preview loops and a render runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

        tv_progress = findViewById(R.id.tv_progress);
        tv_toolbar = findViewById(R.id.tv_toolbar);
        // The font is loaded from assets and used for the toolbar title and the render progress
        // text.
        Typeface font_medium = Typeface.createFromAsset(getAssets(), "font.otf");
        tv_toolbar.setTypeface(font_medium);
        tv_progress.setTypeface(font_medium);


        // loadFFMpegBinary must run before executeCmd. A failure there shows a dialog whose only
        // button ends the activity.
        ffmpeg = FFmpeg.getInstance(this);
        loadFFMpegBinary();
        // Carries over music chosen earlier in the app. Without it musicpath stays null and the
        // preview runs silent.
        if (CFC_Utills.audiopath != null) {
            musicpath = CFC_Utills.audiopath;
        }
        // mkdir creates one level only, so root must exist before its child folders are made. The
        // folder names come from string resources.
        root = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_folder));
        if (!root.exists()) {
            root.mkdir();
        }
        effect_root = new File(root, getResources().getString(R.string.effect));
        if (!effect_root.exists()) {
            effect_root.mkdir();
        }

        photo_path = new File(root, getResources().getString(R.string.photo));
        if (!photo_path.exists()) {
            photo_path.mkdir();
        }
        output_path = new File(root, getResources().getString(R.string.output));
        if (!output_path.exists()) {
            output_path.mkdir();
        }

        img_main = findViewById(R.id.img_main);
        img_overlay = findViewById(R.id.img_overlay);
        img_back = findViewById(R.id.img_back);
        img_done = findViewById(R.id.img_done);
        img_play = findViewById(R.id.img_play);
        img_music = findViewById(R.id.img_music);
        img_progress = findViewById(R.id.img_progress);

        relative = findViewById(R.id.relative);
        rcv_effect = findViewById(R.id.rcv_effect);
        relative_effect = findViewById(R.id.relative_effect);
        relative_create = findViewById(R.id.relative_create);
        // Animated progress image, shown while relative_create is visible during a render.
        GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(img_progress);
        Glide.with(this).load(R.drawable.video_gif).into(imageViewTarget);
        // The path extra names the photo to preview. Without extras the photo is temp.jpg in the
        // photo folder. An unreadable file leaves bmp null, and resize handles that case.
        Bundle intent_b = getIntent().getExtras();
        if (intent_b != null) {
            path = intent_b.getString("path");
        } else {
            path = photo_path + "/temp.jpg";
        }
        bmp = BitmapFactory.decodeFile(path);
        // The dialog blocks the screen until resize dismisses it 500 ms later.
        pd = new ProgressDialog(this);
        pd.setMessage("Please Wait");
        pd.setCancelable(false);
        pd.show();
        handler = new Handler();
        // Posting with a delay lets setContentView and the layout sizing below finish before
        // resize reads img_main's layout params.
        handler.postDelayed(new resize(), 500);
        CFC_EffectAdapter adapter = new CFC_EffectAdapter(this, name, effect_icon);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rcv_effect.setLayoutManager(linearLayoutManager);
        rcv_effect.setAdapter(adapter);
        // Each size is a share of the screen: width times a/1080 and height times b/1920. On a 720
        // by 1280 screen the play button gets 720*160/1080 = 106 by 1280*160/1920 = 106 pixels,
        // because integer division rounds down.
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) img_play.getLayoutParams();
        param.width = screenwidth * 160 / 1080;
        param.height = screenheight * 160 / 1920;
        img_play.setLayoutParams(param);

        RelativeLayout.LayoutParams param3 = (RelativeLayout.LayoutParams) img_progress.getLayoutParams();
        param3.width = screenwidth * 500 / 1080;
        param3.height = screenheight * 500 / 1920;
        img_progress.setLayoutParams(param3);

        RelativeLayout.LayoutParams param4 = (RelativeLayout.LayoutParams) tv_progress.getLayoutParams();
        param4.width = screenwidth * 1000 / 1080;
        param4.height = screenheight * 400 / 1920;
        tv_progress.setLayoutParams(param4);

        // The preview area keeps the full screen width and takes 900/1920 of the height. resize
        // later sizes the photo inside it.
        RelativeLayout.LayoutParams param1 = (RelativeLayout.LayoutParams) relative.getLayoutParams();
        param1.width = screenwidth * 1080 / 1080;
        param1.height = screenheight * 900 / 1920;
        relative.setLayoutParams(param1);

        // The effect strip is pinned to the bottom at 362/1920 of the screen height.
        RelativeLayout.LayoutParams param2 = (RelativeLayout.LayoutParams) relative_effect.getLayoutParams();
        param2.width = screenwidth * 1080 / 1080;
        param2.height = screenheight * 362 / 1920;
        param2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        relative_effect.setLayoutParams(param2);


        // One params object is shared by all three toolbar buttons, so a change to it resizes all
        // of them.
        LinearLayout.LayoutParams param5 = (LinearLayout.LayoutParams) img_back.getLayoutParams();
        param5.width = screenwidth * 90 / 1080;
        param5.height = screenheight * 90 / 1920;
        img_back.setLayoutParams(param5);
        img_done.setLayoutParams(param5);
        img_music.setLayoutParams(param5);

        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                img_play.setImageResource(R.drawable.pause);
            } else {
                img_play.setImageResource(R.drawable.paly);
            }
        }
        // The player is released and cleared before the picker opens, so no preview audio plays
        // there. onActivityResult rebuilds it when the picker returns with request code
        // Music_SELECT.
        img_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPlayer != null) {
                    mPlayer.release();
                    mPlayer = null;
                }
                Intent audio = new Intent(CFC_EffectActivity.this, CFC_AddMusic_Acitivity.class);
                startActivityForResult(audio, Music_SELECT);

            }
        });

        img_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both branches show the play button; only click_main flips, and displayImages
                // reads it to decide whether to hide the button.
                if (click_main == false) {
                    click_main = true;
                    img_play.setVisibility(View.VISIBLE);
                } else {
                    click_main = false;
                    img_play.setVisibility(View.VISIBLE);
                }
                // A new Handler per tap, not hand_effect, so stopEffect does not cancel this hide.
                // Each tap queues its own hide 2000 ms later.
                new android.os.Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        img_play.setVisibility(View.GONE);
                    }
                }, 2000);

            }
        });
        // is_pause toggles. Pausing stops the music and the overlay. Resuming recreates the player
        // from musicpath and restarts the current theme, but only once setEffect has run and
        // theme_frames is set.
        img_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (is_pause == false) {
                    is_pause = true;
                    if (mPlayer != null) {
                        if (mPlayer.isPlaying()) {
                            mPlayer.pause();
                            img_play.setImageResource(R.drawable.paly);
                        }

                    }
                    // Clearing hand_effect stops the frame loop on whatever frame is showing.
                    stopEffect();
                } else {
                    is_pause = false;
                    reinitMusic();
                    if (theme_frames != null) {
                        setEffect(pos);
                    }
                }
            }
        });


        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resetting theme_num makes the next visit start at theme 0, because resize
                // restores only a nonzero theme_num.
                CFC_Utills.theme_num = 0;
                if (mPlayer != null) {
                    mPlayer.release();

                }
                // While a render is showing, back stops it, discards the partial output and stays
                // on this screen. Otherwise it leaves for CFC_AddSticker.
                if (relative_create.getVisibility() == View.VISIBLE) {
                    if (out_path != null && out_path.exists()) {
                        out_path.delete();
                    }
                    if (obj_effect != null) {
                        obj_effect.cancel(true);
                        ffmpeg.killRunningProcesses();
                        deleteRecursive(out_path);
                    }
                    relative_create.setVisibility(View.GONE);
                } else {
                    if (obj_effect != null) {
                        obj_effect.cancel(true);
                        deleteRecursive(out_path);
                    }
                    Intent back = new Intent(CFC_EffectActivity.this, CFC_AddSticker.class);
                    startActivity(back);
                    finish();
                }
            }
        });

        // Each render writes to a new timestamped file, so the exists check only matters on a name
        // clash. Nothing starts until setEffect has set theme_folder.
        img_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                click_main = false;
                out_path = new File(output_path, "Out_" + System.currentTimeMillis() + ".mp4");
                if (out_path.exists()) {
                    out_path.delete();
                }
                Log.e("path", "" + (theme_folder != null ? theme_folder.getAbsolutePath() : null));
                if (theme_folder != null && theme_folder.getAbsolutePath() != null) {


                    if (musicpath != null) {
                        // The render reads temp.jpg in the photo folder, while the preview shows
                        // the photo from the path extra. frame_rate comes from the last setEffect.
                        ArrayList<String> com = getFFmpegCmd(photo_path + "/temp.jpg", musicpath, theme_folder.getAbsolutePath(), "/d%d.png", frame_rate, out_path.getAbsolutePath());
                        Log.e("command", "" + com.size());
                        if (com != null && com.size() > 0) {
                            // Each tap starts a new task and replaces obj_effect. The back and
                            // destroy paths cancel only the task held here.
                            obj_effect = new Effect_VideoCreation(CFC_EffectActivity.this, com);
                            obj_effect.execute();
                        }

                    } else {
                        ArrayList<String> com = getFFmpegCmd(photo_path + "/temp.jpg", null, theme_folder.getAbsolutePath(), "/d%d.png", frame_rate, out_path.getAbsolutePath());
                        Log.e("command", "" + com.size());
                        if (com != null && com.size() > 0) {
                            obj_effect = new Effect_VideoCreation(CFC_EffectActivity.this, com);
                            obj_effect.execute();
                        }
                    }
                }
            }
        });

    }

    /**
     * Records the chosen theme in pos so that later resumes and music changes restart it, then
     * applies it at once.
     */
    public void selectEffect(int position) {
        pos = position;
        setEffect(pos);
    }

    /**
     * Scales the bitmap to fit a screenwidth by screenwidth square while keeping its aspect ratio.
     * A wide photo takes the full width: 4000 by 3000 on a 1080-pixel-wide screen becomes 1080 by
     * 3000*1080/4000 = 810. A tall photo takes the full height, so 3000 by 4000 becomes 810 by
     * 1080. Integer division truncates the derived side.
     */
    public Bitmap fitBitmap(Bitmap backPicture) {
        int width, height;
        int max_width = screenwidth;
        int max_height = screenwidth;
        int original_width = backPicture.getWidth();
        int original_height = backPicture.getHeight();

        // Equal sides count as wide, so a square photo becomes screenwidth on both sides.
        if (original_width >= original_height) {
            width = max_width;
            height = original_height * width / original_width;
            // Because the box is square, this second limit can only take effect if max_width and
            // max_height differ.
            if (height > max_height) {
                height = max_height;
                width = original_width * height / original_height;
            }
        } else {
            height = max_height;
            width = original_width * height / original_height;
            if (width > max_width) {
                width = max_width;
                height = original_height * width / original_width;
            }
        }

        // resize sizes both image views from the dimensions of this scaled copy.
        return Bitmap.createScaledBitmap(backPicture, width, height, true);
    }

    /**
     * Handles the system back key in the same two cases as the toolbar back button, and also
     * resets theme_num and releases the player.
     */
    @Override
    public void onBackPressed() {
        CFC_Utills.theme_num = 0;
        if (mPlayer != null) {
            mPlayer.release();
        }

        if (relative_create.getVisibility() == View.VISIBLE) {
            if (out_path != null && out_path.exists()) {
                out_path.delete();
            }
            if (obj_effect != null) {
                obj_effect.cancel(true);
                // cancel(true) acts only on the task. killRunningProcesses ends the FFmpeg process
                // that executeCmd started.
                ffmpeg.killRunningProcesses();
                deleteRecursive(out_path);
            }
            relative_create.setVisibility(View.GONE);
        } else {
            // super.onBackPressed finishes this activity, and CFC_AddSticker is then started
            // explicitly.
            super.onBackPressed();
            if (obj_effect != null) {
                obj_effect.cancel(true);
                deleteRecursive(out_path);
            }
            Intent effect_back = new Intent(CFC_EffectActivity.this, CFC_AddSticker.class);
            startActivity(effect_back);
            finish();
        }
    }

    /**
     * Writes every entry of theme as a PNG named d<i>.png in themepath, with i counting from 0,
     * and replaces any file of that name. For theme_0 that is d0.png through d80.png. It runs on
     * the addThemeToStorage worker thread. A frame that fails to decode or write is skipped after
     * logging, so the folder can stay short and setEffect extracts again on the next selection.
     */
    public void saveTheme(int[] theme, String themepath) {

        File folder = new File(themepath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        Log.e("path1", "" + folder);
        for (int i = 0; i < theme.length; i++) {
            String path = folder + "/d" + i + ".png";
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            Log.e("path", "" + path);
            System.gc();
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), theme[i]);
            if (bitmap != null) {
                try {
                    Log.e("themes", "" + file);
                    FileOutputStream fOut = new FileOutputStream(new File(path));
                    try {
                        // PNG is lossless, so the quality argument 50 has no effect on the file
                        // written.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 50, fOut);
                        fOut.flush();
                    } finally {
                        fOut.close();
                    }
                    // Tells the media scanner about each new frame file.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Log.e("exception", "" + e.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("exception", "" + e.toString());
                }
            }
        }
    }

    /**
     * Starts one render from the main thread. onPreExecute stops the preview and shows the render
     * panel. doInBackground passes the command to executeCmd in mode 3, and that method's
     * callbacks handle the result, so onPostExecute has nothing to do.
     */
    public class Effect_VideoCreation extends AsyncTask<Void, Void, Void> {
        Context con;
        ArrayList<String> command;

        public Effect_VideoCreation(Context con, ArrayList<String> command) {
            this.con = con;
            this.command = command;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The list is turned into the array form that ffmpeg.execute takes and logged one
                // argument per line.
                String[] com = command.toArray(new String[command.size()]);

                for (int i = 0; i < com.length; i++) {
                    Log.e("co", "" + com[i]);

                }
                // Exceptions are swallowed, so a failure to start leaves only the log lines above.
                executeCmd(com, 3, out_path.getAbsolutePath());
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // is_pause is set only when a player existed. The next play tap then rebuilds the
            // music and restarts the effect.
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
                is_pause = true;
            }
            // The preview frame loop stops so it does not run while the render panel covers the
            // screen.
            stopEffect();
            img_play.setImageResource(R.drawable.paly);
            relative_create.setVisibility(View.VISIBLE);

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

        }
    }

    /**
     * Extracts a theme's frames to disk off the main thread behind a dialog that cannot be
     * cancelled. It then starts the music and the frame loop on the main thread. setEffect starts
     * it only when the theme folder is short.
     */
    public class addThemeToStorage extends AsyncTask<Void, Void, Void> {
        Context context;
        int theme[];
        String themepath;
        ProgressDialog pd_them;

        public addThemeToStorage(Context context, int[] theme, String themepath) {
            this.context = context;
            this.theme = theme;
            this.themepath = themepath;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd_them = new ProgressDialog(CFC_EffectActivity.this);
            pd_them.setCancelable(false);
            pd_them.setMessage("Save Theme");
            pd_them.show();
            // The player stays released during extraction, and onPostExecute rebuilds it through
            // reinitMusic.
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            saveTheme(theme, themepath);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pd_them.dismiss();

            // Music restarts before the frame loop, the same order as in setEffect when the folder
            // is already full.
            reinitMusic();
            displayImages(theme);

        }
    }

    /**
     * Shows one frame every 100 ms. Each tick posts a runnable on hand_effect that advances
     * effectindex and calls displayImages again, so the loop runs until hand_effect is cleared.
     * The preview rate is 10 frames per second whatever frame_rate the render uses. At the end of
     * the array a tick only resets the index, so the last frame stays up for two ticks: 81 frames
     * make a cycle of 82 ticks, or 8.2 s.
     */
    public void displayImages(final int[] images) {

        // This runs on every tick, so with click_main false the play button is hidden again within
        // 100 ms of being shown.
        if (click_main == false) {
            img_play.setVisibility(View.GONE);
        }
        if (img_overlay != null) {
            hand_effect.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // effectindex is not reset on a theme switch. An index past the end of the new
                    // array goes back to 0 on the next tick.
                    if (effectindex < images.length) {
                        img_overlay.setImageResource(images[effectindex]);
                        effectindex++;
                    } else {
                        effectindex = 0;
                    }
                    displayImages(images);

                }
            }, 100);


        } else {
            hand_effect.removeCallbacks(null);
            hand_effect.removeCallbacksAndMessages(0);
            img_overlay.setImageResource(images[0]);
        }

    }

    /**
     * Position in the frame array, shared by every tick of the loop.
     */
    int effectindex = 0;

    /**
     * Runs 500 ms after onCreate on the main thread and dismisses the "Please Wait" dialog shown
     * there. It needs bmp to have decoded from path; without it the screen says so and closes.
     */
    public class resize implements Runnable {
        @Override
        public void run() {
            Bitmap btm;
            if (bmp == null) {
                pd.dismiss();
                Toast.makeText(CFC_EffectActivity.this, getResources().getString(R.string.photo_unreadable), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            btm = fitBitmap(bmp);

            pd.dismiss();
            // The overlay gets the same size and rules as the photo, so the frames sit exactly
            // over it.
            RelativeLayout.LayoutParams lay = (RelativeLayout.LayoutParams) img_main.getLayoutParams();
            lay.width = btm.getWidth();
            lay.height = btm.getHeight();
            lay.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lay.addRule(RelativeLayout.CENTER_IN_PARENT);
            img_main.setLayoutParams(lay);
            img_overlay.setLayoutParams(lay);
            img_main.setImageBitmap(btm);
            // A nonzero theme_num restores the theme chosen earlier. Zero starts theme 0 and
            // stores it back.
            if (CFC_Utills.theme_num != 0) {
                pos = CFC_Utills.theme_num;
                setEffect(pos);

            } else {
                pos = 0;
                CFC_Utills.theme_num = pos;
                setEffect(pos);


            }

        }
    }

    /**
     * Called from resize, selectEffect, the play button and the music result. It stores the theme
     * in CFC_Utills.theme_num before anything else, so the choice is remembered even while
     * extraction is still running.
     */
    public void setEffect(int theme) {
        CFC_Utills.theme_num = theme;
        // Clears all pending ticks first, so at most one displayImages loop runs when the new
        // theme starts.
        hand_effect.removeMessages(0);
        hand_effect.removeCallbacksAndMessages(null);
        hand_effect.removeCallbacks(null);
        // Frames for theme n live in effect_root/effect_<n>. The done button reads them from here
        // through theme_folder.
        theme_folder = new File(effect_root, "effect_" + theme);
        // Theme numbers 0 to 5 select an array and its frame rate. Any other value keeps the
        // previous theme_frames and frame_rate but still points theme_folder at a new effect_<n>
        // folder.
        if (theme == 0) {
            theme_frames = theme_0;
            frame_rate = 25;
        } else if (theme == 1) {
            theme_frames = theme_1;
            // frame_rate is passed to getFFmpegCmd as the overlay input frame rate. For
            // example, theme_0 has 81 frames, which span 3.24 s at 25 per second.
            frame_rate = 10;
        } else if (theme == 2) {
            theme_frames = theme_2;
            frame_rate = 25;
        } else if (theme == 3) {
            theme_frames = theme_3;
            frame_rate = 25;
        } else if (theme == 4) {
            theme_frames = theme_4;
            frame_rate = 25;
        } else if (theme == 5) {
            theme_frames = theme_5;
            frame_rate = 25;
        }
        if (theme_folder != null && !theme_folder.exists()) {
            theme_folder.mkdirs();
        }
        // Frames are written to disk only when the theme folder holds fewer files than the theme
        // has frames, as after an interrupted extraction. A full folder is reused as is.
        if (theme_folder != null && theme_folder.exists() && theme_folder.listFiles().length < theme_frames.length) {
            Log.e("list", "" + theme_folder.getAbsolutePath());
            // The worker thread writes the frames, and music and the loop start only in its
            // onPostExecute.
            new addThemeToStorage(CFC_EffectActivity.this, theme_frames, theme_folder.getAbsolutePath()).execute();
        } else {
            reinitMusic();
            displayImages(theme_frames);
        }

    }

    /**
     * Hands command to ffmpeg.execute with callbacks that drive the render panel. Mode 3 is the
     * only mode checked. With it, success opens CFC_VideoOutput with outPath as the path extra,
     * but only if out_path exists on disk. If another FFmpeg command is running, the exception is
     * logged and nothing starts.
     */
    public void executeCmd(final String[] command, final int mode, final String outPath) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                    super.onFailure(s);
                    Log.e("THEME_EVENT ", "onFailure - " + s);
                }

                @Override
                public void onSuccess(String s) {
                    try {
                        if (mode == 3) {

                            // This checks the out_path field, while the extra carries the outPath
                            // argument. Effect_VideoCreation passes out_path's absolute path, so
                            // both name the same file.
                            if (new File(out_path.getAbsolutePath()).exists()) {
                                Log.e("THEME_EVENT ", "onSuccess - " + s);
                                relative_create.setVisibility(View.GONE);
                                img_overlay.setVisibility(View.GONE);
                                if (outPath != null) {
                                    Intent process_act = new Intent(CFC_EffectActivity.this, CFC_VideoOutput.class);
                                    process_act.putExtra("path", outPath);
                                    startActivity(process_act);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onProgress(String s) {
                    Log.e("THEME_EVENT ", "onProgress - " + s);

                }

                @Override
                public void onStart() {
                    relative_create.setVisibility(View.VISIBLE);
                    Log.e("THEME_EVENT ", "onStart");
                }

                @Override
                public void onFinish() {
                    Log.e("THEME_EVENT ", "onFinish");
                    relative_create.setVisibility(View.GONE);
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
        }
    }

    /**
     * The failure callback and the not-supported exception both lead to the same dialog, which
     * ends the activity.
     */
    private void loadFFMpegBinary() {
        try {

            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    super.onFailure();
                    showUnsupportedExceptionDialog();
                }
            });
        } catch (FFmpegNotSupportedException e) {
            showUnsupportedExceptionDialog();
        }
    }

    /**
     * The dialog cannot be dismissed by back or an outside touch. Its only button finishes the
     * activity.
     */
    private void showUnsupportedExceptionDialog() {
        new AlertDialog.Builder(CFC_EffectActivity.this)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle("Device Not Suppoted")
                .setMessage(getString(R.string.device_not_supported_message))
                .setCancelable(false)
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .create()
                .show();

    }

    /**
     * Rebuilds the player from musicpath and loops it. With no musicpath it does nothing and
     * leaves any existing player as it was. The old player is released first, so only one plays at
     * a time. Playback and the pause icon are set from the onPrepared callback.
     */
    private void reinitMusic() {
        Log.e("audio", "" + musicpath);
        if (musicpath != null) {

            if (mPlayer != null) {
                mPlayer.release();
                img_play.setImageResource(R.drawable.paly);
            }

            mPlayer = MediaPlayer.create(CFC_EffectActivity.this, Uri.parse(musicpath));
            // Audio that the player cannot open leaves no player, and the preview runs silent.
            if (mPlayer == null) {
                return;
            }
            mPlayer.setLooping(true);
            try {
                mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {

                        mp.start();
                        img_play.setImageResource(R.drawable.pause);
                    }
                });


            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * When the render panel is up, the same cleanup as back runs: the output is deleted, the task
     * is cancelled and the FFmpeg process is killed, so no partial video stays behind.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPlayer != null) {
            mPlayer.release();

        }
        if (relative_create.getVisibility() == View.VISIBLE) {
            if (out_path != null && out_path.exists()) {
                out_path.delete();
            }
            if (obj_effect != null) {
                obj_effect.cancel(true);
                ffmpeg.killRunningProcesses();
                deleteRecursive(out_path);
            }
            relative_create.setVisibility(View.GONE);
        }
    }

    /**
     * Both outcomes rebuild the music and restart the current theme, because the picker was opened
     * only after the player was released.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Music_SELECT) {
            if (resultCode == RESULT_OK) {
                musicpath = CFC_Utills.audiopath;
                reinitMusic();
                setEffect(pos);
            } else {
                // On cancel, the old choice is written back into the shared CFC_Utills.audiopath
                // so it matches what this screen plays.
                CFC_Utills.audiopath = musicpath;
                reinitMusic();
                setEffect(pos);
            }

        }
    }

    /**
     * Deletes a file, or a folder with all its contents. Children go first because File.delete
     * removes only empty folders. A path that does not exist is left alone.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.exists()) {
            if (fileOrDirectory.isDirectory()) {
                for (File child : fileOrDirectory.listFiles()) {
                    deleteRecursive(child);
                }
            }
            fileOrDirectory.delete();
        }

    }

    /**
     * Shows the overlay again, which a finished render hides when it opens the result screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        img_overlay.setVisibility(View.VISIBLE);
    }

    /**
     * Stops the music and the frame loop when the screen is left, and sets is_pause so that a play
     * tap after return resumes through reinitMusic and setEffect. Exceptions here are ignored.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            is_pause = true;
            if (mPlayer != null) {
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                    img_play.setImageResource(R.drawable.paly);
                }

            }
            stopEffect();
        } catch (Exception e) {

        }
    }

    /**
     * Request code for the music picker, matched in onActivityResult.
     */
    public final static int Music_SELECT = 101;
}
