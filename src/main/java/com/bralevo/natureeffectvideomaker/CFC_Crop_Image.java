/*
 * Shows a picture in a square crop frame, lets the user turn it in 90-degree steps, and passes the
 * cropped result to CFC_Insta_Effects through a file. When started with a "path" extra, it shows a
 * wait dialog and after a delay runs resize. resize scales CFC_Utills.bmp to the crop view through
 * fitBitmap and sizes the view to match. The working bitmap lives in the static field crop, which
 * resize and both rotate buttons replace and which a start without extras reuses. Done takes the
 * cropped area, stores it in CFC_Utills.editbmp and savebmp, and calls saveImage, which opens the
 * next screen only if the write succeeds.
 */
package com.bralevo.natureeffectvideomaker;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CFC_Crop_Image extends AppCompatActivity {
    ImageView img_back, img_done, img_rotate_left, img_rotate_right;
    /**
     * Static, so these bitmaps outlive this activity instance: crop is the working image shown in
     * the view, and cropBitmap is the last result taken from it on Done.
     */
    public static Bitmap crop, cropBitmap;
    /**
     * root is the app folder on external storage and photo_path is a subfolder inside it; onCreate
     * creates each with mkdir, not mkdirs, so root has to exist before photo_path can be made.
     */
    File root, photo_path;
    CropImageView crop_img;
    RelativeLayout relative_bottom;
    DisplayMetrics metrics;
    int screenheight, screenwidth;
    TextView tv_toolbar;
    ProgressDialog pd;
    String path;
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cfc_activity_crop_image);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The screen's pixel size drives the square crop ratio and the sizes given to the toolbar
        // buttons and bottom bar below.
        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

        img_back = findViewById(R.id.img_back);
        img_done = findViewById(R.id.img_done);
        crop_img = findViewById(R.id.crop_image);
        relative_bottom = findViewById(R.id.relative_bottom);
        img_rotate_left = findViewById(R.id.img_rotate_left);
        img_rotate_right = findViewById(R.id.img_rotate_right);
        tv_toolbar = findViewById(R.id.tv_toolbar);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "font.otf");
        tv_toolbar.setTypeface(typeface);

        root = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_folder));
        if (!root.exists()) {
            root.mkdir();
        }

        photo_path = new File(root, getResources().getString(R.string.photo));
        if (!photo_path.exists()) {
            photo_path.mkdir();
        }

        Bundle extra = getIntent().getExtras();
        // Only a non-null path starts loading, and the bitmap then comes from CFC_Utills.bmp when
        // resize runs, not from the file at that path. Extras that carry no path load nothing and
        // show no image.
        if (extra != null) {
            path = extra.getString("path");
            if (path != null) {
                // The user cannot cancel the dialog; resize dismisses it once the fitted bitmap is
                // in place.
                pd = new ProgressDialog(CFC_Crop_Image.this);
                pd.setMessage("Please Wait");
                pd.setCancelable(false);
                pd.show();
                handler = new Handler();
                // The 500 ms delay gives the crop view time to be laid out. Before layout its
                // width and height are 0, and fitBitmap needs them.
                handler.postDelayed(new resize(), 500);
            }
        } else {
            if (pd != null) {
                pd.dismiss();
            }

            // Without extras there is no load step: the bitmap already held by the static crop
            // field is copied to CFC_Utills.cropbmp and shown, and the crop view is sized to that
            // bitmap's own width and height without fitBitmap.
            CFC_Utills.cropbmp = crop;

            RelativeLayout.LayoutParams crop_params=(RelativeLayout.LayoutParams)crop_img.getLayoutParams();
            crop_params.width=crop.getWidth();
            crop_params.height=crop.getHeight();
            crop_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            crop_params.addRule(RelativeLayout.CENTER_IN_PARENT);
            crop_img.setLayoutParams(crop_params);
            crop_img.setImageBitmap(crop);
        }
        // Passing the same value for width and height fixes the crop frame to a 1:1 square on any
        // screen.
        crop_img.setFixedAspectRatio(true);
        crop_img.setAspectRatio(screenwidth,screenwidth);


        // Sizes are given against a 1080 by 1920 design and scaled to the real screen, for example
        // 90 * 720 / 1080 = 60 px wide on a 720 px wide screen. img_back and img_done share this
        // one params object, so they end up the same size.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) img_back.getLayoutParams();
        params.width = 90 * screenwidth / 1080;
        params.height = 90 * screenheight / 1920;

        img_done.setLayoutParams(params);
        img_back.setLayoutParams(params);

        RelativeLayout.LayoutParams relative_params = (RelativeLayout.LayoutParams) relative_bottom.getLayoutParams();
        // 1080 * screenwidth / 1080 is just the full screen width; the bar height is 180/1920 of
        // the screen height, which is 120 px on a 1280 px tall screen.
        relative_params.width = 1080 * screenwidth / 1080;
        relative_params.height = 180 * screenheight / 1920;

        relative_bottom.setLayoutParams(relative_params);

        // Both rotate buttons share params1, so both get the same 252 by 135 design size.
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) img_rotate_right.getLayoutParams();
        params1.width = 252 * screenwidth / 1080;
        params1.height = 135 * screenheight / 1920;

        img_rotate_right.setLayoutParams(params1);
        img_rotate_left.setLayoutParams(params1);


        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back starts CFC_MainActivity and then finishes this screen, so this screen is
                // not kept on the back stack.
                Intent i = new Intent(CFC_Crop_Image.this, CFC_MainActivity.class);
                startActivity(i);
                finish();
            }
        });


        img_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On any exception nothing is saved, the screen stays open and says so.
                try {
                    if (crop_img != null) {
                        if (crop_img.getCroppedImage() != null) {
                            // The result is stored in the static cropBitmap and in two CFC_Utills
                            // fields before saving, so those fields hold it even when saveImage
                            // later fails.
                            cropBitmap = crop_img.getCroppedImage();
                            if (cropBitmap != null) {
                                CFC_Utills.editbmp = cropBitmap;

                                CFC_Utills.savebmp = cropBitmap;

                                saveImage(cropBitmap, photo_path.getAbsolutePath());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(CFC_Crop_Image.this, getResources().getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
                }
            }

        });

        img_rotate_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press replaces crop with a new bitmap turned 90 degrees counterclockwise.
                // The matrix makes createBitmap swap width and height, so a 900 by 1200 image
                // becomes 1200 by 900.
                Matrix bitmapmatrix = new Matrix();
                bitmapmatrix.postRotate(-90);
                Bitmap scaled = Bitmap.createScaledBitmap(crop, crop.getWidth(), crop.getHeight(), true);
                crop = Bitmap.createBitmap(scaled, 0, 0, scaled.getWidth(), scaled.getHeight(), bitmapmatrix, true);
                crop_img.setImageBitmap(crop);
            }
        });


        img_rotate_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as rotate left but clockwise; on a fresh identity matrix, preRotate
                // and postRotate give the same result.
                Matrix bitmapmatrix = new Matrix();
                bitmapmatrix.preRotate(90);
                Bitmap scaled = Bitmap.createScaledBitmap(crop, crop.getWidth(), crop.getHeight(), true);
                crop = Bitmap.createBitmap(scaled, 0, 0, scaled.getWidth(), scaled.getHeight(), bitmapmatrix, true);
                crop_img.setImageBitmap(crop);
            }
        });
    }


    /**
     * Always writes folder/temp.jpg, deleting any earlier file first, so each save overwrites the
     * previous one. folder is created with parents if missing.
     */
    public void saveImage(Bitmap croppedImage, String folder) {

        FileOutputStream fileOut;
        File dest = new File(folder);
        if (!dest.exists()) {
            dest.mkdirs();
        }
        // The old file is removed before the null check below, so a null bitmap still deletes any
        // earlier temp.jpg and writes nothing.
        File imageFile = new File(dest, "temp" + ".jpg");
        if (imageFile.exists()) {
            imageFile.delete();
        }
        if (croppedImage != null) {
            try {
                Log.e("themes", "" + imageFile);
                fileOut = new FileOutputStream(imageFile);
                // The inner finally closes the stream even when compress or flush throws. The
                // exception then reaches the catches below, which skip the broadcast and the next
                // screen.
                try {
                    croppedImage.compress(Bitmap.CompressFormat.PNG, 50, fileOut);

                    fileOut.flush();
                } finally {
                    fileOut.close();
                }
                // Tell the media scanner about the new file so that it is
                // immediately available to the user.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFile)));

                // Reached only after the write and close succeed. An I/O failure logs, keeps this
                // screen and says so.
                Intent i = new Intent(CFC_Crop_Image.this, CFC_Insta_Effects.class);
                // The next screen receives the absolute path of the written file as its "path"
                // extra.
                i.putExtra("path", imageFile.getAbsolutePath());
                startActivity(i);
                finish();
            } catch (FileNotFoundException exception) {

                exception.printStackTrace();
                Log.e("exception", exception.toString());
                Toast.makeText(CFC_Crop_Image.this, getResources().getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
            } catch (IOException exception) {

                exception.printStackTrace();
                Log.e("exception", exception.toString());
                Toast.makeText(CFC_Crop_Image.this, getResources().getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * super.onBackPressed finishes this activity by default, and CFC_MainActivity is then started,
     * so back leads there.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent i = new Intent(CFC_Crop_Image.this, CFC_MainActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Posted from onCreate on a Handler created on the main thread, so it runs on the UI thread
     * and may touch the views and the dialog. It reads CFC_Utills.bmp, which has to be set before
     * this screen starts with a path.
     */
    public class resize implements Runnable {
        @Override
        public void run() {
            crop = fitBitmap(CFC_Utills.bmp);

            pd.dismiss();


            // The crop view gets the fitted bitmap's exact size, so a 1080 by 810 result makes a
            // 1080 by 810 view.
            RelativeLayout.LayoutParams crop_params=(RelativeLayout.LayoutParams)crop_img.getLayoutParams();
            crop_params.width=crop.getWidth();
            crop_params.height=crop.getHeight();
            crop_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            crop_params.addRule(RelativeLayout.CENTER_IN_PARENT);
            crop_img.setLayoutParams(crop_params);

            // CFC_Utills.cropbmp is set here to the fitted bitmap; the rotate buttons later
            // replace only crop.
            CFC_Utills.cropbmp = crop;
            crop_img.setImageBitmap(crop);
        }
    }


    // Scales the bitmap to fit inside the crop view while keeping its aspect ratio.
    public Bitmap fitBitmap(Bitmap myBitmap) {

        // Uses the view's current laid-out size. Before layout both values are 0, which gives a 0
        // target size that createScaledBitmap rejects with an exception.
        int crop_imgWidth = crop_img.getWidth();

        int crop_imgHeight = crop_img.getHeight();

        int myBitmapWidth = myBitmap.getWidth();

        int myBitmapHeight = myBitmap.getHeight();

        int newMyBitmapHeight = 0;

        int newMyBitmapWidth = 0;
        // Wide or square images are fitted to the view width first, and tall images to the view
        // height. For example, with a 1080 by 1200 view, a 4000 by 3000 image gives height 1080 *
        // 3000 / 4000 = 810, which fits, so the result is 1080 by 810.
        if (myBitmapWidth >= myBitmapHeight) {
            newMyBitmapHeight = crop_imgWidth * myBitmapHeight / myBitmapWidth;
            // If the width-fitted height is too tall, the width shrinks by the factor that brings
            // the height down to the view height. A 1080 by 600 view with a 4000 by 3000 image
            // first gives 810, then width 1080 * 600 / 810 = 800, so the result is 800 by 600.
            if (newMyBitmapHeight > crop_imgHeight) {
                newMyBitmapWidth = crop_imgWidth * crop_imgHeight / newMyBitmapHeight;
                newMyBitmapHeight = crop_imgHeight;
            } else {
                newMyBitmapWidth = crop_imgWidth;
            }

        } else {
            // The tall case mirrors the wide one: a 3000 by 4000 image in a 1080 by 1200 view
            // gives width 1200 * 3000 / 4000 = 900, which fits, so the result is 900 by 1200.
            // Integer division truncates, so the ratio can be off by a pixel.
            newMyBitmapWidth = crop_imgHeight * myBitmapWidth / myBitmapHeight;
            if (newMyBitmapWidth > crop_imgWidth) {
                newMyBitmapHeight = crop_imgHeight * crop_imgWidth / newMyBitmapWidth;
                newMyBitmapWidth = crop_imgWidth;
            } else {
                newMyBitmapHeight = crop_imgHeight;
            }
        }

        // Passing true asks for bilinear filtering while scaling.
        return Bitmap.createScaledBitmap(myBitmap, newMyBitmapWidth, newMyBitmapHeight, true);
    }
}
