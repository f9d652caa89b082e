/*
 * Copies bundled raw songs into the app folder's audio folder in the background, once per missing
 * file.
 */
package com.bramevio.async;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.bralevo.natureeffectvideomaker.R;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Copies the app's raw songs into the app folder's audio folder as name.mp3, leaving songs that
 * are already there.
 */
public class CFC_AsyncCopy_Raw_Audio extends AsyncTask<Void, Void, Void> {

    static final int[] SONGS = {R.raw.song_1, R.raw.song_2};
    Context context;

    public CFC_AsyncCopy_Raw_Audio(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        File root = new File(Environment.getExternalStorageDirectory(), context.getResources().getString(R.string.app_folder));
        File audioFolder = new File(root, context.getResources().getString(R.string.audio));
        audioFolder.mkdirs();
        for (int song : SONGS) {
            // The file is named after the resource entry, so R.raw.song_2 becomes song_2.mp3.
            File out = new File(audioFolder, context.getResources().getResourceEntryName(song) + ".mp3");
            // Existing files are skipped, so later runs copy only songs that are missing.
            if (out.exists()) {
                continue;
            }
            try {
                FileUtils.copyInputStreamToFile(context.getResources().openRawResource(song), out);
            } catch (IOException e) {
                Log.e("copy", "" + e);
                // A failed copy may leave a partial file behind; deleting it means the next run
                // sees no file and copies the song again instead of skipping it.
                out.delete();
            }
        }
        return null;
    }
}
