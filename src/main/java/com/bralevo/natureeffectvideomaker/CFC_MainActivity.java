/*
 * Serves as the home screen, where the user takes a photo with the camera, picks one from the
 * gallery, or opens the list of saved creations. Each button, and onCreate itself, passes the
 * permission list to CFC_RequestPermissionHandler. Its onSuccess callback creates the app folders,
 * starts copying bundled audio, lists the audio folder into shared static state, and writes the
 * first theme's images if their folder is empty. A returned photo is decoded into CFC_Utills.bmp,
 * and the crop screen is opened with the photo folder path. State is shared with other screens
 * through static fields of CFC_Utills and this class.
 */
package com.bralevo.natureeffectvideomaker;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bramevio.async.CFC_AsyncCopy_Raw_Audio;
import com.bramevio.handler.CFC_RequestPermissionHandler;
import com.bramevio.utill.CFC_AdjustBitmap;
import com.bramevio.utill.CFC_RealPathUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.comparator.NameFileComparator;

public class CFC_MainActivity extends AppCompatActivity {

    /**
     * Public static and assigned in onCreate; DEVICE_STATE is read again whenever a camera photo
     * comes back.
     */
    public static String TEMP_FILE_Name, DEVICE_STATE;
    /**
     * Request codes given to startActivityForResult and matched in onActivityResult to tell a
     * camera result from a gallery result.
     */
    private final int RESULT_GALLERY = 677, REQUEST_CAMERA = 565, CROP = 999;
    private static final String SAMPLE_CROPPED_IMAGE_NAME = "SampleCropImage";
    public static final int MY_PERMISSIONS_REQUEST_CODE = 123;
    Uri imageUri;
    ImageView img_creation, img_gallery, img_camera;
    DisplayMetrics metrics;
    int screenheight, screenwidth;
    /**
     * Cleared and refilled by each getRawMusic call; the same list object is handed to
     * CFC_Utills.all_audiosList, so both names always see the same contents.
     */
    public static ArrayList<String> audio_list = new ArrayList<String>();
    LinearLayout layout_center;
    File[] audio_files;
    /**
     * File the camera app is asked to write into; it is on external storage when that is mounted,
     * otherwise in the app's private files folder.
     */
    File mTemp;
    CFC_RequestPermissionHandler mRequestPermissionHandler;
    /**
     * All three are requested together on every button press.
     */
    String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cfc_activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;
        // File(parent, child) resolves this name under whichever parent is chosen below, despite
        // the leading slash.
        TEMP_FILE_Name = "/temp_100.jpg";

        mRequestPermissionHandler = new CFC_RequestPermissionHandler();

        // Asks for permissions at once, so the folders and audio list are ready before any button
        // is pressed if the user grants them.
        handleButtonClicked();


        DEVICE_STATE = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(DEVICE_STATE))
        {
            mTemp = new File(Environment.getExternalStorageDirectory(), TEMP_FILE_Name);
        }
        else
        {
            mTemp = new File(getFilesDir(), TEMP_FILE_Name);
        }

        img_gallery = findViewById(R.id.img_gallery);
        img_camera = findViewById(R.id.img_camera);
        img_creation = findViewById(R.id.img_creation);
        layout_center = findViewById(R.id.layout_center);

        // Sizes are scaled from a 1080x1920 reference screen with integer division; on a 720x1280
        // screen this layout becomes 720 wide and 1280*500/1920 = 333 pixels tall.
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) layout_center.getLayoutParams();
        param.width = (screenwidth * 1080) / 1080;
        param.height = (screenheight * 500) / 1920;
        layout_center.setLayoutParams(param);

        LinearLayout.LayoutParams param_img = (LinearLayout.LayoutParams) img_gallery.getLayoutParams();
        // On a 720x1280 screen each button is 720*463/1080 = 308 by 1280*121/1920 = 80 pixels; one
        // params object is set on all three views, so they always share one size.
        param_img.width = (screenwidth * 463) / 1080;
        param_img.height = (screenheight * 121) / 1920;
        param_img.gravity = Gravity.CENTER;
        img_gallery.setLayoutParams(param_img);
        img_camera.setLayoutParams(param_img);
        img_creation.setLayoutParams(param_img);

        // Resets the shared photo and tab index, so a new pick starts with no bitmap and the
        // creation screen opens on its first page.
        CFC_Utills.bmp = null;
        CFC_Utills.tab_num = 0;

        img_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Requests permissions again; on success the folders and audio list are rebuilt
                // before the picker returns.
                handleButtonClicked();
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.setType("image/*");
                startActivityForResult(i, RESULT_GALLERY);
            }
        });

        img_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                handleButtonClicked();
                // getUriForFile needs a FileProvider declared under this authority whose paths
                // cover mTemp.
                imageUri = FileProvider.getUriForFile(CFC_MainActivity.this,
                        getPackageName() + ".provider", mTemp);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, REQUEST_CAMERA);

                // Gives every activity that can handle the capture intent read and write access to
                // the content URI, so the camera app can write the photo into mTemp.
                List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

            }
        });

        img_creation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                handleButtonClicked();
                Intent intent_vp = new Intent(CFC_MainActivity.this, CFC_MyCreationActivity.class);
                intent_vp.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent_vp);
                // Closes this screen; the creation screen's back handling starts a new
                // CFC_MainActivity.
                finish();
            }
        });

    }

    /**
     * Assigned only inside onSuccess, so they stay null until permissions are granted;
     * onActivityResult uses photo_path being null to detect this.
     */
    File root, photo_path;
    File effectFolder;

    private void handleButtonClicked()
    {
        mRequestPermissionHandler.requestPermission(CFC_MainActivity.this,  permissions,MY_PERMISSIONS_REQUEST_CODE , new CFC_RequestPermissionHandler.RequestPermissionListener() {
            @Override
            public void onSuccess() {
                // Folder names come from string resources. mkdir creates one level only, so root
                // is made before its photo and effect subfolders.
                root = new File(Environment.getExternalStorageDirectory(), CFC_MainActivity.this.getResources().getString(R.string.app_folder));
                if (!root.exists())
                {
                    root.mkdir();
                }

                photo_path = new File(root, CFC_MainActivity.this.getResources().getString(R.string.photo));
                if (!photo_path.exists())
                {
                    photo_path.mkdir();
                }

                effectFolder = new File(root, CFC_MainActivity.this.getResources().getString(R.string.effect));
                if (!effectFolder.exists())
                {
                    effectFolder.mkdir();
                }

                // copy raw audios
                new CFC_AsyncCopy_Raw_Audio(CFC_MainActivity.this).execute();

                getRawMusic();

                //copy effect_0 on empty storage
                saveFirstEffect();
            }

            @Override
            public void onFailed() {

            }
        });
    }

    //First Effect 0 copy to storage
    public void saveFirstEffect()
    {
        // The theme is written only when effect_0 is empty, so files already there are kept and a
        // later call leaves the folder as it is.
        File file = new File(effectFolder, "effect_0");
        if (file != null)
        {
            if (!file.exists())
            {
                file.mkdirs();
            }
        }
        if (file != null)
        {
            if (file.exists())
            {
                if (file.listFiles().length == 0)
                {
                    Log.e("list", "" + file.getAbsolutePath());
                    // The writing runs on a background thread through addThemeToStorage, using the
                    // resource ids in CFC_Utills.theme_0.
                    new addThemeToStorage(this, CFC_Utills.theme_0, file.getAbsolutePath()).execute();
                }
            }
        }
    }
    /**
     * Writes each drawable in theme to themepath as d0.png, d1.png and so on, in array order. A
     * file already at that name is deleted first. This runs on the background thread of
     * addThemeToStorage.
     */
    public void saveTheme(int[] theme, String themepath)
    {
        File file = new File(themepath);

        if (!file.exists())
        {
            file.mkdirs();
        }

        Log.e("path1", "" + file);
        for (int a = 0; a < theme.length; a++)
        {
            String path = file + "/d" + a + ".png";
            if (new File(path).exists())
            {
                new File(path).delete();
            }
            Log.e("path", "" + path);
            // Hints the runtime to collect garbage before each full-size decode.
            System.gc();
            // decodeResource returns null for a resource it cannot decode, and that index is then
            // skipped without writing a file.
            Bitmap b = BitmapFactory.decodeResource(getResources(), theme[a]);
            if (b != null)
            {
                FileOutputStream out;
                try
                {
                    Log.e("themes", "" + path);
                    out = new FileOutputStream(new File(path));
                    try
                    {
                        // PNG is lossless, so Android ignores the quality value 50 here.
                        b.compress(Bitmap.CompressFormat.PNG, 50, out);
                        out.flush();
                    }
                    finally
                    {
                        // Closing in finally releases the stream even when compress or flush
                        // throws.
                        out.close();
                    }
                    // Asks the media scanner to index the new file.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
                }
                catch (FileNotFoundException e)
                {
                    // A failed write is logged, and the loop goes on with the next drawable.
                    e.printStackTrace();
                    Log.e("exception", "" + e);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    Log.e("exception", "" + e);
                }
            }

        }

    }
    //Async to save Theme
    public class addThemeToStorage extends AsyncTask<Void, Void, Void>
    {
        /**
         * context is stored but the work itself calls the enclosing activity's saveTheme.
         */
        Context context;
        ProgressDialog pd_them;
        int[] theme;
        String themepath;

        public addThemeToStorage(Context context, int[] theme, String themepath)
        {
            this.context = context;
            this.theme = theme;
            this.themepath = themepath;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // Runs saveTheme on the task's worker thread; onPreExecute and onPostExecute only call
            // their super methods.
            saveTheme(theme, themepath);
            return null;
        }


        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
        }
    }

    //Get default song , all audios
    private void getRawMusic()
    {
        // Builds the app and audio folders on its own, independent of the fields set in
        // handleButtonClicked.
        File appFolder = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_folder));
        if (!appFolder.exists())
        {
            appFolder.mkdir();
        }

        File audioFolder = new File(appFolder, getResources().getString(R.string.audio));
        if (!audioFolder.exists())
        {
            audioFolder.mkdir();
        }
        Log.e("file", "" + audioFolder.getAbsolutePath());
        // Clearing first keeps repeated calls from adding the same path twice.
        audio_list.clear();
        if (audioFolder.isDirectory())
        {
            audio_files = audioFolder.listFiles();
            // Sorting by file name with NameFileComparator fixes the order of audio_list.
            Arrays.sort(audio_files, NameFileComparator.NAME_COMPARATOR);

            if (audio_files.length != 0)
            {
                // The default song is set only when the folder has files and the named one exists;
                // otherwise CFC_Utills.default_song_name and audiopath keep their earlier values.
                File default_song = new File(audioFolder, getResources().getString(R.string.default_song_name));
                if (default_song.exists())
                {
                    CFC_Utills.default_song_name = default_song.getAbsolutePath();
                    CFC_Utills.audiopath = CFC_Utills.default_song_name;
                    Log.e("path", "" + CFC_Utills.default_song_name);
                }
            }
            for (int i = 0; i < audio_files.length; i++)
            {
                String file_name = audio_files[i].getName();
                // The extension is taken from the last dot and compared case-insensitively:
                // "Rain.Song.MP3" gives ".mp3" and is kept, while a name with no dot gives "" and
                // is skipped.
                int dot = file_name.lastIndexOf(".");
                String extension = dot >= 0 ? file_name.substring(dot) : "";

                if (extension.toLowerCase().equals(".mp3"))
                {
                    audio_list.add(audio_files[i].getAbsolutePath());
                }
            }

            // Assigns the same list object, not a copy.
            CFC_Utills.all_audiosList = audio_list;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // photo_path is set only once the permissions are granted; without it no photo is taken
        // in, and the user is told why.
        if (resultCode == RESULT_OK && photo_path == null)
        {
            Toast.makeText(CFC_MainActivity.this, getResources().getString(R.string.permission_needed), Toast.LENGTH_SHORT).show();
            return;
        }
        // Results with any other request code, or with a result other than RESULT_OK, do nothing
        // here.
        if (requestCode == REQUEST_CAMERA)
        {
            if (resultCode == RESULT_OK)
            {
                // Recomputes mTemp with the same rule as onCreate, so it points at the file handed
                // to the camera as long as the storage state has not changed.
                DEVICE_STATE = Environment.getExternalStorageState();
                if (Environment.MEDIA_MOUNTED.equals(DEVICE_STATE))
                {
                    mTemp = new File(Environment.getExternalStorageDirectory(), TEMP_FILE_Name);
                }
                else
                {
                    mTemp = new File(getFilesDir(), TEMP_FILE_Name);
                }
                Log.e("path", mTemp.getAbsolutePath());
                // Decodes the full-size camera file, then passes the file and bitmap to
                // CFC_AdjustBitmap.adjustImageOrientation.
                CFC_Utills.bmp = BitmapFactory.decodeFile(mTemp.getAbsolutePath());
                CFC_Utills.bmp = CFC_AdjustBitmap.adjustImageOrientation(mTemp, CFC_Utills.bmp);
                try
                {
                    Intent i = new Intent(CFC_MainActivity.this, CFC_Crop_Image.class);
                    // The crop screen receives only the photo folder path; the image itself
                    // travels through CFC_Utills.bmp.
                    i.putExtra("path", photo_path.toString());
                    startActivity(i);
                    // Finishing this screen means back from the crop screen does not return to it.
                    finish();
                }
                catch (Exception ex)
                {
                    Log.e("e", "" + ex);
                }

            }
        }
        else if (requestCode == RESULT_GALLERY)
        {
            if (resultCode == RESULT_OK)
            {
                if (data.getData() != null)
                {
                    Uri selectedImageUri = data.getData();
                    if (selectedImageUri != null) {
                        // The path may come back null, which the next lines allow for:
                        // getCameraPhotoOrientation then catches the exception from new File(null)
                        // and returns 0.
                        path = CFC_RealPathUtil.getRealPath(CFC_MainActivity.this, selectedImageUri);
                        // The rotation is read from the file's metadata before decoding, because
                        // the decoded bitmap carries no orientation.
                        int rotation = getCameraPhotoOrientation(CFC_MainActivity.this, path);

                        System.gc();
                        // The file is decoded with the screen size passed in as bounds; a null
                        // path leaves the bitmap null.
                        CFC_Utills.bmp = path != null ? CFC_AdjustBitmap.decodeFile(new File(path), screenwidth, screenheight) : null;
                        // A pick that resolves to no readable image is refused with a message.
                        if (CFC_Utills.bmp == null)
                        {
                            Toast.makeText(CFC_MainActivity.this, getResources().getString(R.string.photo_unreadable), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The bitmap is replaced with a rotated copy; with rotation 90, a 400x300
                        // image becomes 300x400.
                        CFC_Utills.bmp = rotate(CFC_Utills.bmp, rotation);

                        Intent i = new Intent(CFC_MainActivity.this, CFC_Crop_Image.class);
                        i.putExtra("path", photo_path.toString());
                        startActivity(i);
                        finish();

                    }
                }
            }
        }
    }

    /**
     * Holds the path of the last gallery pick.
     */
    String path;

    /**
     * Rotates about the origin, and createBitmap shifts the result back into view with filtering
     * on; the width and height swap for 90 and 270 degrees.
     */
    public static Bitmap rotate(Bitmap source, int angle)
    {
        int w = source.getWidth();
        int h = source.getHeight();
        Matrix mtx = new Matrix();
        mtx.setRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, w, h, mtx, true);
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees: ROTATE_90 gives 90, ROTATE_180 gives
     * 180, ROTATE_270 gives 270. Any other value, including flips, gives 0, as does any exception
     * while opening or reading the file.
     */
    public int getCameraPhotoOrientation(Context context, String imagePath)
    {
        int rotate = 0;
        try
        {
            File imageFile = new File(imagePath);
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation)
            {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }
            Log.i("RotateImage", "Exif orientation: " + orientation);
            Log.i("RotateImage", "Rotate value: " + rotate);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return rotate;
    }

    @Override
    public void onBackPressed()
    {
        // super finishes this screen, and then the first screen is started in its place.
        super.onBackPressed();
        startActivity(new Intent(CFC_MainActivity.this, CFC_FirstActivity.class));
        finish();
    }

    /**
     * Writes the bitmap into a file named temp.jpg inside the folder at path, replacing any
     * earlier one, then opens the crop screen with that file's path. Nothing is written or opened
     * when b is null.
     */
    public void saveImage(Bitmap b, String path)
    {
        File file = new File(path);
        if (!file.exists())
        {
            file.mkdirs();
        }

        file = new File(file, "temp.jpg");
        if (file.exists())
        {
            file.delete();
        }
        if (b != null)
        {
            FileOutputStream out;
            try
            {
                Log.e("themes", "" + file);
                out = new FileOutputStream(file);
                try
                {
                    b.compress(Bitmap.CompressFormat.PNG, 50, out);
                    out.flush();
                }
                finally
                {
                    out.close();
                }
                // The crop screen is started only after the file is closed and scanned; a write
                // error skips it.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

                Intent i = new Intent(CFC_MainActivity.this, CFC_Crop_Image.class);
                i.putExtra("path", file.toString());
                startActivity(i);
                finish();
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
                Log.e("exception", "" + e);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                Log.e("exception", "" + e);
            }
        }
    }
}
