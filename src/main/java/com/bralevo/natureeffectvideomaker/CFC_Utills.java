/*
 * Process-wide static state shared among the app's screens: the chosen audio path that
 * CFC_Share_Activity reads after the music picker returns, several bitmaps, a video path, tab and
 * theme indices, a default song name and a list of audio paths. The values last only as long as
 * the process.
 */
package com.bralevo.natureeffectvideomaker;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class CFC_Utills {

    public static String audiopath;
    public static Bitmap bmp, editbmp, stickerbmp, savebmp, cropbmp;
    public static String videopath;
    public static int tab_num;
    public static int theme_num;
    public static String default_song_name;

    public static ArrayList<String> all_audiosList = new ArrayList<>();

    /**
     * Twenty-seven drawable ids for theme 0, kept in numbered order from 1 to 27.
     */
    public static int theme_0[] = {R.drawable.theme_0_1, R.drawable.theme_0_2,
            R.drawable.theme_0_3, R.drawable.theme_0_4,
            R.drawable.theme_0_5, R.drawable.theme_0_6,
            R.drawable.theme_0_7, R.drawable.theme_0_8,
            R.drawable.theme_0_9, R.drawable.theme_0_10,
            R.drawable.theme_0_11, R.drawable.theme_0_12,
            R.drawable.theme_0_13, R.drawable.theme_0_14,
            R.drawable.theme_0_15, R.drawable.theme_0_16,
            R.drawable.theme_0_17, R.drawable.theme_0_18,
            R.drawable.theme_0_19, R.drawable.theme_0_20,
            R.drawable.theme_0_21, R.drawable.theme_0_22,
            R.drawable.theme_0_23, R.drawable.theme_0_24,
            R.drawable.theme_0_25, R.drawable.theme_0_26,
            R.drawable.theme_0_27};

}
