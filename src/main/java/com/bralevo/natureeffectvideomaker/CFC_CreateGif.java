/*
 * Converts a video, whose path arrives as the "path" extra, into a GIF in a folder under external
 * storage, then shows it with share and delete actions. onCreate sizes the views, fixes a
 * timestamped output path, loads the ffmpeg binary and, when extras exist, starts CreateGif_Async.
 * The task reads the video's duration and passes an ffmpeg command to executeCommand, whose
 * callbacks swap the progress view for the GIF preview. outputPath and obj_async are shared by the
 * task, the callbacks, the back paths and onDestroy. While relative_progress is visible, leaving
 * cancels the task, kills ffmpeg and deletes the partial output.
 */
package com.bralevo.natureeffectvideomaker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;

public class CFC_CreateGif extends AppCompatActivity {

    ImageView img_back, img_share, img_delete, img_gif, img_progress;
    TextView tv_progress, tv_toolbar;
    RelativeLayout relative, relative_progress, relative1, layout_gif;

    /**
     * Stays null when the activity starts without extras, which is why every cancel path tests it
     * before use.
     */
    CFC_CreateGif.CreateGif_Async obj_async;

    File root;
    DisplayMetrics metrics;
    int screenwidth, screenheight;
    /**
     * outputPath is set once in onCreate and is the single file that ffmpeg writes and that the
     * preview, share, delete and cancel paths all use.
     */
    String outputPath, path, filename;
    Typeface typeface;
    FFmpeg ffmpeg;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cfc_activity_create_gif);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        metrics = getResources().getDisplayMetrics();

        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

        tv_toolbar = findViewById(R.id.tv_toolbar);
        tv_progress = findViewById(R.id.tv_progress);
        relative = findViewById(R.id.relative);
        relative_progress = findViewById(R.id.relative_progress);
        layout_gif = findViewById(R.id.layout_gif);
        img_back = findViewById(R.id.img_back);
        img_share = findViewById(R.id.img_share);
        img_delete = findViewById(R.id.img_delete);
        img_gif = findViewById(R.id.img_gif);
        img_progress = findViewById(R.id.img_progress);

        typeface = Typeface.createFromAsset(getAssets(), "font.otf");
        tv_toolbar.setTypeface(typeface);
        tv_progress.setTypeface(typeface);

        relative1 = findViewById(R.id.relative1);

        GlideDrawableImageViewTarget imagePreview = new GlideDrawableImageViewTarget(img_progress);
        Glide.with(this)
                .load(R.drawable.gif_gif)

                .into(imagePreview);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) img_back.getLayoutParams();

        // Sizes are scaled from a 1080x1920 reference with integer division, e.g. on a 720x1280
        // screen the width is 720*90/1080 = 60 and the height is 1280*90/1920 = 60. The one params
        // object is given to all three toolbar buttons.
        params.width = (screenwidth * 90) / 1080;
        params.height = (screenheight * 90) / 1920;
        img_back.setLayoutParams(params);
        img_share.setLayoutParams(params);
        img_delete.setLayoutParams(params);

        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) img_progress.getLayoutParams();
        params2.width = (screenwidth * 400) / 1080;
        params2.height = (screenheight * 334) / 1920;
        img_progress.setLayoutParams(params2);

        RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) tv_progress.getLayoutParams();
        params3.width = (screenwidth * 1000) / 1080;
        params3.height = (screenheight * 400) / 1920;
        tv_progress.setLayoutParams(params3);

        RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) relative1.getLayoutParams();
        params4.width = (screenwidth * 1080) / 1080;
        params4.height = (screenheight * 800) / 1920;
        relative1.setLayoutParams(params4);

        RelativeLayout.LayoutParams params5 = (RelativeLayout.LayoutParams) layout_gif.getLayoutParams();
        // The preview area is a square as wide as the screen, so a 720-pixel-wide screen gives a
        // 720x720 box.
        params5.width = screenwidth;
        params5.height = screenwidth;
        params5.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout_gif.setLayoutParams(params5);


        // mkdir makes one level only, so the app folder is created before the gif folder inside
        // it.
        root = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_folder));

        if (!root.exists()) {
            root.mkdir();
        }

        File gifFolder = new File(root, getResources().getString(R.string.gif));
        if (!gifFolder.exists()) {
            gifFolder.mkdir();
        }

        // The name carries the current time in milliseconds, so each visit writes a new file
        // rather than overwriting an earlier GIF.
        File f_output = new File(gifFolder, "GIF_" + System.currentTimeMillis() + ".gif");

        if (f_output.exists()) {
            f_output.delete();
        }
        outputPath = f_output.getAbsolutePath();

        Bundle b = getIntent().getExtras();

        // The binary is loaded before the task starts, because the task's ffmpeg command needs it;
        // a load failure ends in the dialog that finishes the activity.
        ffmpeg = FFmpeg.getInstance(this);
        loadFFMpegBinary();
        if (b != null) {

            path = b.getString("path");
            // Takes the text after the last '/', e.g. "/a/b/clip.mp4" gives "clip.mp4"; with no
            // '/', lastIndexOf returns -1 and the whole string is kept.
            filename = path.substring(path.lastIndexOf("/") + 1);
            // The progress view is shown and the result area hidden until onSuccess finds the
            // finished GIF.
            relative_progress.setVisibility(View.VISIBLE);
            relative.setVisibility(View.GONE);
            obj_async = new CFC_CreateGif.CreateGif_Async(CFC_CreateGif.this, path, outputPath);
            obj_async.execute();
        }

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visible progress view means a conversion is under way, so back cancels the
                // task, stops the ffmpeg run it started and removes the partial output instead of
                // leaving the screen; the progress view then goes, so the next back leaves.
                if (relative_progress.getVisibility() == View.VISIBLE) {
                    if (obj_async != null) {
                        obj_async.cancel(true);
                        ffmpeg.killRunningProcesses();
                        deleteRecursive(new File(outputPath));
                        relative_progress.setVisibility(View.GONE);
                    }
                } else {
                    Intent mIntent = new Intent(getApplicationContext(), CFC_MyCreationActivity.class);
                    // CLEAR_TOP with SINGLE_TOP brings back an existing creations screen instead
                    // of stacking a new copy above it.
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(mIntent);
                    finish();
                }
            }
        });

        img_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent share = new Intent(Intent.ACTION_SEND);
                File f = new File(outputPath);
                // The authority must match the provider declared as "<package>.provider"; the file
                // shared is the GIF shown, at outputPath.
                Uri uri = FileProvider.getUriForFile(CFC_CreateGif.this, getPackageName() + ".provider", f);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, uri);
                // The share text is the download string, the app name and the share link string
                // with the package name appended to it.
                share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.download) + "\n" + getResources().getString(R.string.app_name) + "\n" + getResources().getString(R.string.share_app_link) + getPackageName());
                startActivity(Intent.createChooser(share, getResources().getString(R.string.share)));
            }
        });

        img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog d_delete = new Dialog(CFC_CreateGif.this);
                d_delete.requestWindowFeature(Window.FEATURE_NO_TITLE);
                d_delete.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
                d_delete.setContentView(R.layout.cfc_dialog_delete);

                LinearLayout main_delete = d_delete.findViewById(R.id.main_delete);
                ImageView img_yes = d_delete.findViewById(R.id.img_yes);
                ImageView img_no = d_delete.findViewById(R.id.img_no);
                TextView tv_desc = d_delete.findViewById(R.id.tv_desc);

                tv_desc.setTypeface(typeface);

                LinearLayout.LayoutParams paramsmain = (LinearLayout.LayoutParams) main_delete.getLayoutParams();
                // The dialog body scales like the toolbar, e.g. on a 1080x1920 screen it is
                // 709x520 pixels.
                paramsmain.width = (screenwidth * 709) / 1080;
                paramsmain.height = (screenheight * 520) / 1920;
                paramsmain.gravity = Gravity.CENTER;
                main_delete.setLayoutParams(paramsmain);

                LinearLayout.LayoutParams paramsyesno = (LinearLayout.LayoutParams) img_yes.getLayoutParams();
                paramsyesno.width = (screenwidth * 221) / 1080;
                paramsyesno.height = (screenheight * 91) / 1920;
                paramsyesno.gravity = Gravity.CENTER;
                img_yes.setLayoutParams(paramsyesno);
                img_no.setLayoutParams(paramsyesno);

                img_yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removes the GIF shown, then returns to the creations list with the
                        // task cleared.
                        File file = new File(outputPath);
                        // The confirmation toast shows only when delete succeeds, but the return
                        // to the creations list happens either way.
                        boolean deleted = file.delete();
                        if (deleted) {
                            Toast.makeText(CFC_CreateGif.this, getResources().getString(R.string.delete), 100).show();
                        }
                        Intent i = new Intent(CFC_CreateGif.this, CFC_MyCreationActivity.class);
                        // CLEAR_TASK with CLEAR_TOP drops the activities above the new creations
                        // screen, so back from it does not return here.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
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

    // Copies a file, or a folder with its contents, to another location
    public static String copyDirectoryOneLocationToAnotherLocation(File sourceLocation, File targetLocation)
            throws IOException {

        // A directory is copied by creating the target folder and recursing into each child, so an
        // empty folder yields an empty target folder. A file is streamed across. Either way the
        // target's absolute path is returned.
        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists()) {
                targetLocation.mkdir();
            }

            // Each child name from list() is resolved under both the source and the target, so the
            // folder tree is copied with the same names.
            String[] children = sourceLocation.list();
            for (int i = 0; i < sourceLocation.listFiles().length; i++) {

                copyDirectoryOneLocationToAnotherLocation(new File(sourceLocation, children[i]),
                        new File(targetLocation, children[i]));
            }
        } else {

            // The input is opened before the try, so the finally block always has a stream to
            // close; out stays null if opening the target fails.
            InputStream in = new FileInputStream(sourceLocation);
            OutputStream out = null;
            try {
                out = new FileOutputStream(targetLocation);

                // Copy the bits from input stream to output stream
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream, so the loop stops there; each pass writes only
                // the len bytes actually read into the 1024-byte buffer.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                in.close();
                if (out != null) {
                    out.close();
                }
            }
        }
        return targetLocation.getAbsolutePath();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Same cleanup as the back button, so a running conversion does not outlive the activity
        // and no partial GIF is left in the folder.
        if (relative_progress.getVisibility() == View.VISIBLE) {
            if (obj_async != null) {
                obj_async.cancel(true);
                ffmpeg.killRunningProcesses();
                deleteRecursive(new File(outputPath));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity first. The branch below then either cleans up
        // an unfinished conversion or opens the creations screen.
        super.onBackPressed();
        if (relative_progress.getVisibility() == View.VISIBLE) {
            if (obj_async != null) {
                obj_async.cancel(true);
                ffmpeg.killRunningProcesses();
                deleteRecursive(new File(outputPath));
            }
        } else {
            Intent mIntent = new Intent(getApplicationContext(), CFC_MyCreationActivity.class);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(mIntent);
            finish();
        }
    }

    /**
     * Inner, non-static class, so it reads and changes the activity's views and fields directly.
     * onPreExecute and onPostExecute run on the UI thread, and doInBackground runs on a worker
     * thread.
     */
    public class CreateGif_Async extends AsyncTask<Void, Void, Void> {
        String inputVideo;
        String outputGif;
        long timeInMillisec;
        Context context;
        File copy;
        /**
         * Set only by the catch in doInBackground and read in onPostExecute to decide whether to
         * report a failure.
         */
        boolean failed;


        public CreateGif_Async(Context context, String inputVideo, String outputGif) {
            this.inputVideo = inputVideo;
            this.outputGif = outputGif;
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... params) {

            // With a null input or output, nothing runs and failed stays false, so onPostExecute
            // shows no toast and the progress view stays up.
            if (inputVideo != null && outputGif != null) {
                try {

                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(context, Uri.parse(inputVideo));
                        // If the duration metadata is absent, parseLong throws and the catch
                        // below ends the task without starting ffmpeg; onPostExecute then hides
                        // the progress view and says so.
                        timeInMillisec = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    } finally {
                        // The retriever is released in finally, so it is freed even when
                        // setDataSource or parsing throws.
                        retriever.release();
                    }

                    int start = 0;

                    // Arguments: -y overwrites, -i names the input, -ss 0 starts at the beginning,
                    // and -t gets the duration as a bare number. A 12500 ms clip gives "-t 12500",
                    // which ffmpeg reads as seconds, so the limit exceeds the clip and the whole
                    // video is converted.
                    String[] command = {"-y", "-i", inputVideo, "-ss", "0", "-t",
                            String.valueOf((timeInMillisec - start)), outputGif};

                    // The UI switch to the finished GIF happens in the handler callbacks of
                    // executeCommand, not in onPostExecute, which handles only a failure here.
                    executeCommand(command, 1);


                } catch (Exception e) {
                    e.printStackTrace();
                    failed = true;
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Only exceptions raised before or while starting ffmpeg reach here. Outcomes of the
            // ffmpeg run itself are handled by executeCommand's callbacks.
            if (failed) {
                relative_progress.setVisibility(View.GONE);
                Toast.makeText(CFC_CreateGif.this, getResources().getString(R.string.gif_failed), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the progress view again on the UI thread right before the background work.
            relative_progress.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Builds an argument list in which the duration becomes whole seconds by integer division,
     * e.g. 12500 ms gives "12". The input comes first and -y with the output file last.
     */
    public static String[] readyCommand(String inputVideo, String out_fileName,
                                        long timeDurationInMill) {
        List<String> commands = new LinkedList<String>();
        commands.add("-i");
        commands.add(inputVideo);
        commands.add(" -c copy ");
        commands.add("-ss");
        commands.add(0 + "");
        commands.add("-t");
        commands.add((timeDurationInMill - 0) / 1000 + "");
        commands.add("-pix_fmt");
        commands.add("rgb24");
        commands.add("-y");
        commands.add(out_fileName);
        return commands.toArray(new String[commands.size()]);
    }

    /**
     * mode picks what onSuccess does. Only mode 1 loads the result into the preview, and that is
     * the mode the task passes.
     */
    public void executeCommand(String[] command, final int mode) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onStart() {
                    Log.e("strt", "");
                }

                @Override
                public void onProgress(String message) {
                    Log.e("onProgress", "str" + message);
                }

                @Override
                public void onSuccess(String message) {
                    Log.e("onSuccess", "str" + message);
                    // The existence check keeps the preview hidden when ffmpeg reports success but
                    // no file is at outputPath.
                    if (mode == 1) {
                        File gif = new File(outputPath);
                        if (gif.exists()) {
                            relative_progress.setVisibility(View.GONE);
                            relative.setVisibility(View.VISIBLE);
                            // asGif makes Glide decode and animate the file rather than show only
                            // its first frame.
                            Glide.with(CFC_CreateGif.this).load(outputPath).asGif().into(img_gif);
                        }
                    }
                }

                @Override
                public void onFinish() {
                    // Runs after success or failure alike, so the progress view always goes. After
                    // a failure the result area is still hidden, leaving neither view shown.
                    relative_progress.setVisibility(View.GONE);
                    Log.e("onFinish", "onFinish");
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
        }
    }

    private void loadFFMpegBinary() {
        try {
            // Both ways loading can fail, the handler's onFailure and the not-supported exception,
            // lead to the same blocking dialog.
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

    private void showUnsupportedExceptionDialog() {
        // Not cancelable, so the only way out is the ok button, which finishes the activity.
        new AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle("Device Not Suppoted")
                .setMessage(getString(R.string.device_not_supported_message))
                .setCancelable(false)
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CFC_CreateGif.this.finish();
                    }
                })
                .create()
                .show();

    }

    /**
     * Children are deleted before their parent, because File.delete removes only empty
     * directories; a path that does not exist is skipped, and failed deletes are ignored.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.exists()) {
            if (fileOrDirectory.isDirectory())
                for (File child : fileOrDirectory.listFiles())
                    deleteRecursive(child);

            fileOrDirectory.delete();
        }
    }
}
