/*
 * Lets the user pick a filter for one picture and pass the result on. The picture comes from the
 * intent's "path" file, or from the shared CFC_Utills.editbmp when the intent has no extras. Half
 * a second after onCreate, two tasks are posted. resize scales the picture to the preview area and
 * shows it in the GPUImageView. loadThumb renders one filtered copy per filter in the background
 * and fills a horizontal list. Both read the shared bmp field, and resize replaces it. set_Effects
 * applies a filter by index. The done button captures the filtered view, writes it to disk and
 * opens CFC_AddSticker with the file's path.
 */
package com.bralevo.natureeffectvideomaker;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bramevio.adapter.CFC_InstaEffects_Adapter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.insta.InstaFilter;

public class CFC_Insta_Effects extends AppCompatActivity {
    ImageView img_back, img_done;
    Bitmap bmp;
    RelativeLayout relative, effect_layout;
    RecyclerView rcv_effects;
    TextView tv_toolbar;

    int screenwidth, screenheight;
    DisplayMetrics metrics;

    Handler handler1;

    ProgressDialog pd;

    CFC_InstaEffects_Adapter adapter;

    /**
     * Sizes are scaled from a 1080x1920 reference layout. For example, on a 720x1280 screen the
     * back and done icons become 720*90/1080 = 60 wide and 1280*90/1920 = 60 high.
     */
    final int THUMBSIZE = 64;
    /**
     * Filtered previews in the order their filters were rendered; the list adapter receives this
     * same list.
     */
    ArrayList<Bitmap> thumBmp = new ArrayList<>();
    ArrayList<InstaFilter> filters = new ArrayList<>();
    private static final int MSG_SWITCH_FILTER = 1001;
    private static final int MSG_SAVE_IMAGE = 1002;
    GPUImageView mImageView;
    int mFilter, mWidth;
    HandlerThread thread;
    Handler handler;
    String path;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cfc_activity_insta_effects);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        metrics = this.getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

        img_back = findViewById(R.id.img_back);
        mImageView = findViewById(R.id.image);
        rcv_effects = findViewById(R.id.thumbnails);
        relative = findViewById(R.id.relative);
        img_done = findViewById(R.id.img_done);
        tv_toolbar = findViewById(R.id.tv_toolbar);
        effect_layout = findViewById(R.id.effect_layout);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "font.otf");
        tv_toolbar.setTypeface(typeface);

        RelativeLayout.LayoutParams params_btn = (RelativeLayout.LayoutParams) effect_layout.getLayoutParams();
        // The width works out to the full screen width. The height is 362/1920 of the screen: 362
        // on a 1080x1920 screen, and 1280*362/1920 = 241 (truncated) on 720x1280.
        params_btn.width = (screenwidth * 1080) / 1080;
        params_btn.height = (screenheight * 362) / 1920;
        params_btn.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        effect_layout.setLayoutParams(params_btn);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) img_back.getLayoutParams();
        params.width = (screenwidth * 90) / 1080;
        params.height = (screenheight * 90) / 1920;
        img_back.setLayoutParams(params);
        // Both icons share one params object, so they always get the same size.
        img_done.setLayoutParams(params);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            path = extras.getString("path");
            bmp = BitmapFactory.decodeFile(path);
        } else {
            bmp = CFC_Utills.editbmp;
        }

        if (bmp != null) {
            pd = new ProgressDialog(CFC_Insta_Effects.this);
            pd.setMessage("Please Wait");
            pd.setCancelable(false);
            pd.show();

            handler1 = new Handler();
            // The delay lets "relative" get its measured size before fitBitmap reads it. With
            // no bitmap, neither the dialog nor the resize happens.
            handler1.postDelayed(new resize(), 500);
        }


        // Runs whether or not a bitmap was loaded, on the same 500 ms delay as the resize.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new loadThumb().execute();
            }
        }, 500);

        img_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // These are two separate captures, one shared for stickers and one written to
                    // disk. A failure leaves the screen open and says so.
                    CFC_Utills.stickerbmp = mImageView.capture();
                    CFC_Utills.savebmp = mImageView.capture();
                    saveImage(CFC_Utills.savebmp, path);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(CFC_Insta_Effects.this, getResources().getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
                }

            }

        });
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back reopens the crop screen and closes this one instead of just returning
                // through the back stack.
                Intent intent = new Intent(CFC_Insta_Effects.this, CFC_Crop_Image.class);
                startActivity(intent);
                finish();
            }
        });
    }

    public void saveImage(Bitmap finalBitmap, String strFile) {
        // With no path from the intent, the target is temp.jpg in the app's photo folder.
        if (strFile == null) {
            // mkdir creates only one level, so the app folder is made before the photo folder
            // inside it.
            File appFolder = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_folder));
            if (!appFolder.exists()) {
                appFolder.mkdir();
            }
            File photoFolder = new File(appFolder, getResources().getString(R.string.photo));
            if (!photoFolder.exists()) {
                photoFolder.mkdir();
            }
            strFile = new File(photoFolder, "temp.jpg").getAbsolutePath();
        }
        File myFile = new File(strFile);
        // Any earlier file at the target is removed before writing, so the result never mixes with
        // old data.
        if (myFile.exists())
            myFile.delete();
        if (finalBitmap != null) {
            try {
                Log.e("themes", "" + myFile);
                FileOutputStream fileOutputStream = new FileOutputStream(myFile);
                try {
                    // PNG is lossless, so the quality value 50 has no effect on the output.
                    finalBitmap.compress(Bitmap.CompressFormat.PNG, 50, fileOutputStream);
                    fileOutputStream.flush();
                } finally {
                    fileOutputStream.close();
                }
                // The media scan broadcast is sent only after the stream is flushed and closed, so
                // the gallery sees the complete file.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(myFile)));
                Intent i = new Intent(CFC_Insta_Effects.this, CFC_AddSticker.class);
                i.putExtra("path", myFile.getAbsolutePath());
                startActivity(i);
                // The screen closes only on a successful write. On an IO error the exception is
                // just logged and the user stays here.
                finish();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.e("exception", e.toString());
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("exception", e.toString());
            }
        }
    }

    /**
     * Builds the thumbnail list off the UI thread, with a non-cancelable dialog shown until it
     * finishes.
     */
    public class loadThumb extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd_thumb;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd_thumb = new ProgressDialog(CFC_Insta_Effects.this);
            pd_thumb.setMessage("Please Wait Filter Thumb Generating!!!");
            pd_thumb.setCancelable(false);
            pd_thumb.show();

        }

        @Override
        protected Void doInBackground(Void... params) {
            // generate Thumb for filters
            GPUImage imageThumb;
            Bitmap thum;
            // Each filter index gets a fresh GPUImage that is released with deleteImage after its
            // bitmap is taken. A null filter, or one that throws, adds nothing. So thumBmp can end
            // up shorter than FILTER_NUM.
            for (int i = 0; i < CFC_FilterHelper.FILTER_NUM; i++) {
                mFilter = i;
                try {
                    InstaFilter filter = CFC_FilterHelper.getFilter(CFC_Insta_Effects.this, mFilter);
                    if (filter != null) {
                        imageThumb = new GPUImage(CFC_Insta_Effects.this);
                        imageThumb.setImage(bmp);
                        imageThumb.setFilter(filter);
                        // The filter is applied to bmp at its current size, whichever of the
                        // original or the resized bitmap is in the field at that moment.
                        thum = imageThumb.getBitmapWithFilterApplied(bmp);
                        thumBmp.add(thum);
                        imageThumb.deleteImage();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pd_thumb.dismiss();
            Log.e("size", "" + thumBmp.size());

            // Runs on the UI thread after every filter has been tried, so the adapter receives the
            // finished list.
            adapter = new CFC_InstaEffects_Adapter(CFC_Insta_Effects.this, thumBmp);
            rcv_effects.setAdapter(adapter);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(CFC_Insta_Effects.this, LinearLayoutManager.HORIZONTAL, false);
            rcv_effects.setLayoutManager(linearLayoutManager);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Filter cleanup is left to CFC_FilterHelper once this screen is destroyed.
        CFC_FilterHelper.destroyFilters();
    }

    void saveBitmap() {
        BufferedOutputStream bos = null;
        try {
            String sdPath;
            // Without external storage, files go under the app's internal files dir.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            } else {
                sdPath = getFilesDir().getAbsolutePath();
            }
            if (!TextUtils.isEmpty(sdPath)) {
                String path = sdPath + File.separator + "instafilters";
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // Each save gets a new name from the current time in milliseconds, so earlier
                // saves are not overwritten.
                String fileName = path + File.separator + System.currentTimeMillis() + ".jpg";
                File outFile = new File(fileName);
                Bitmap bmp = mImageView.capture();
                bos = new BufferedOutputStream(new FileOutputStream(fileName));
                // The capture is written as JPEG at quality 85 and then recycled, because it is
                // needed only for this write.
                bmp.compress(Bitmap.CompressFormat.JPEG, 85, bos);
                bmp.recycle();
                MediaScannerConnection.scanFile(this, new String[]{fileName}, new String[]{"image/jpg"}, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Posted from onCreate with a delay so the preview container has a size by the time it runs.
     * It also dismisses the loading dialog shown there.
     */
    public class resize implements Runnable {
        @Override
        public void run() {
            bmp = fitBitmap(bmp);
            pd.dismiss();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
            // The view is sized to the scaled bitmap's exact pixels, so the image fills it without
            // extra scaling.
            params.width = bmp.getWidth();
            params.height = bmp.getHeight();
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            mImageView.setLayoutParams(params);
            mImageView.setImage(bmp);
        }

    }


    // scales the bitmap to fit inside the preview area, keeping its aspect ratio
    public Bitmap fitBitmap(Bitmap bmp) {
        // Integer arithmetic, truncating. For example, with a 1000x600 area and a 1200x1000
        // picture, newheight = 1000*1000/1200 = 833, which is more than 600. The width then
        // shrinks to 1000*600/833 = 720, giving 720x600. If the area has not been measured its
        // size is 0, and createScaledBitmap rejects a zero width or height.
        int winwidth = relative.getWidth();
        int winheight = relative.getHeight();
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        if (width >= height) {
            // Wide or square picture: first fit to the area's width. For example, 2000x1000 in
            // 1000x1500 gives a height of 500, so the result is 1000x500.
            int newheight = height * winwidth / width;
            if (newheight > winheight) {
                winwidth = winwidth * winheight / newheight;
            } else {
                winheight = newheight;
            }
        } else {
            // Tall picture: first fit to the area's height. For example, 1000x2000 in 1000x1500
            // gives a width of 750, so the result is 750x1500.
            int newWidth = width * winheight / height;
            if (newWidth > winwidth) {
                winheight = winheight * winwidth / newWidth;
            } else {
                winwidth = newWidth;
            }
        }
        return Bitmap.createScaledBitmap(bmp, winwidth, winheight, true);
    }

    public void set_Effects(int pos) {
        try {
            // pos is a filter index in CFC_FilterHelper. If the filter is null or lookup throws,
            // the preview keeps its current filter.
            InstaFilter filter = CFC_FilterHelper.getFilter(this, pos);
            if (filter != null) {
                mImageView.setFilter(filter);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // super ends this activity. The crop screen is then started, as the back icon does.
        super.onBackPressed();
        startActivity(new Intent(CFC_Insta_Effects.this, CFC_Crop_Image.class));
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
