/*
 * Shows a base bitmap in a square frame as wide as the screen, lets the user stack sticker bitmaps
 * on it, and saves the composed frame. onCreate decodes the 30 sticker drawables into stickerList,
 * which feeds the horizontal sticker adapter. addSticker wraps one of those bitmaps in a
 * CFC_StickerView, adds it to relative_sticker and records it in the static mViews_stickers list
 * and in mCurrentView. The done button takes the current sticker out of edit mode, copies
 * relative_main's drawing cache, writes it to temp.jpg in the app's photo folder and opens
 * CFC_EffectActivity with that path. The static view and pos fields hold the view passed to
 * currentView, and onActivityResult refreshes that view with CFC_Utills.editbmp for EFFECT.
 */
package com.bralevo.natureeffectvideomaker;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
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

import com.bramevio.adapter.CFC_StickerAdapter;
import com.bramevio.sticker.CFC_StickerView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.io.comparator.NameFileComparator;

public class CFC_AddSticker extends AppCompatActivity {

    /**
     * Both are reassigned by the done handler each time it runs.
     */
    File photoFolder, appFolder;
     public  File[] arr_files;
    /**
     * getImageFromSd fills this with absolute paths of .jpg files only, clearing it first.
     */
    public ArrayList<String> image_list = new ArrayList<>();

    String[] college_arr = {"1", "2"};
    private CFC_StickerView mCurrentView;
    public static final int TEXT = 222;
    public static final int BRUSH = 444;
    public static final int EFFECT = 333;
    /**
     * All three lists are created fresh in each onCreate. mViews_stickers keeps sticker views in
     * the order added, except that onTop moves one to the end. currentView searches mViews to set
     * pos.
     */
    public static ArrayList<View> mViews, mViews_TextSticker, mViews_stickers;
    LinearLayout layout_1;
    RecyclerView rcv_sticker;
    ImageView img_1, img_back,img_done;
    /**
     * view and pos are static; currentView sets them and onActivityResult reads view.
     */
    static View view;
    static int pos;
    String path;
    TextView tv_toolbar;
    /**
     * Indices match sticker_arr, so index i holds the decoded bitmap of st_i.
     */
    ArrayList<Bitmap> stickerList;
    Bitmap bmp;
    int screenwidth, screenheight;
    DisplayMetrics metrics;
    RelativeLayout relative_main, relative_rcv,relative_sticker;
    /**
     * 30 entries, so valid sticker indices run from 0 to 29.
     */
    int[] sticker_arr = {R.drawable.st_0, R.drawable.st_1, R.drawable.st_2, R.drawable.st_3, R.drawable.st_4, R.drawable.st_5,R.drawable.st_6, R.drawable.st_7, R.drawable.st_8, R.drawable.st_9,R.drawable.st_10,
            R.drawable.st_11, R.drawable.st_12, R.drawable.st_13, R.drawable.st_14, R.drawable.st_15, R.drawable.st_16, R.drawable.st_17, R.drawable.st_18, R.drawable.st_19,
            R.drawable.st_20, R.drawable.st_21, R.drawable.st_22, R.drawable.st_23, R.drawable.st_24, R.drawable.st_25, R.drawable.st_26, R.drawable.st_27, R.drawable.st_28, R.drawable.st_29};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cfc_activity_edit);

        // Keeps the display awake while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

        mViews_stickers = new ArrayList<>();
        mViews_TextSticker = new ArrayList<>();
        mViews = new ArrayList<>();

        relative_main = findViewById(R.id.relative_main);
        relative_sticker=findViewById(R.id.relative_sticker);
        relative_rcv = findViewById(R.id.relative_rcv);
        rcv_sticker = findViewById(R.id.rcv_sticker);
        img_1 = findViewById(R.id.img_1);
        img_back = findViewById(R.id.img_back);
        img_done = findViewById(R.id.img_done);
        layout_1=findViewById(R.id.layout_1);
        tv_toolbar = findViewById(R.id.tv_toolbar);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "font.otf");
        tv_toolbar.setTypeface(typeface);


        // stickerList must exist before the adapter is built further down.
        getStickerBmp();

        Bundle bundle = getIntent().getExtras();
        // With no extras the bitmap comes from CFC_Utills.stickerbmp instead of a file. If
        // decodeFile fails, bmp is null and img_1 shows nothing.
        if (bundle != null) {
            path = bundle.getString("path");
            bmp = BitmapFactory.decodeFile(path);
        } else {
            bmp = CFC_Utills.stickerbmp;
        }

        img_1.setImageBitmap(bmp);

        // Each of these frames is a square whose side is the screen width, e.g. 1080 x 1080 on a
        // 1080 x 1920 screen.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) relative_main.getLayoutParams();
        params.width = screenwidth;
        params.height = screenwidth;
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        relative_main.setLayoutParams(params);

        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) relative_sticker.getLayoutParams();
        params2.width = screenwidth;
        params2.height = screenwidth;
        params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        relative_sticker.setLayoutParams(params2);

        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) layout_1.getLayoutParams();
        params1.width = screenwidth;
        params1.height = screenwidth;
        params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layout_1.setLayoutParams(params1);

        RelativeLayout.LayoutParams relaparams4 = (RelativeLayout.LayoutParams) relative_rcv.getLayoutParams();
        // The 1080/1080 factor leaves the width equal to the screen width. The height is 362/1920
        // of the screen height, e.g. 362 px at 1920 and 452 px at 2400 after integer truncation.
        relaparams4.width = screenwidth * 1080 / 1080;
        relaparams4.height = screenheight * 362 / 1920;
        relative_rcv.setLayoutParams(relaparams4);

        RelativeLayout.LayoutParams relaparams5 = (RelativeLayout.LayoutParams) rcv_sticker.getLayoutParams();
        relaparams5.width = screenwidth * 1080 / 1080;
        relaparams5.height = screenheight * 362 / 1920;
        rcv_sticker.setLayoutParams(relaparams5);

        LinearLayout.LayoutParams params3=(LinearLayout.LayoutParams)img_back.getLayoutParams();
        // On a 1080 x 1920 screen this gives 90 x 90. The same params object is then applied to
        // both img_back and img_done.
        params3.width=screenwidth*90/1080;
        params3.height=screenheight*90/1920;
        img_back.setLayoutParams(params3);
        img_done.setLayoutParams(params3);

        CFC_StickerAdapter adapter = new CFC_StickerAdapter(CFC_AddSticker.this, stickerList);
        rcv_sticker.setAdapter(adapter);
        LinearLayoutManager manager = new LinearLayoutManager(CFC_AddSticker.this, LinearLayoutManager.HORIZONTAL, false);
        rcv_sticker.setLayoutManager(manager);

        // Goes forward to CFC_Insta_Effects and finishes this activity instead of just popping
        // back.
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(CFC_AddSticker.this,CFC_Insta_Effects.class);
                startActivity(intent);
                finish();
            }
        });

        img_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The selected sticker leaves edit mode before the layout is captured.
                if(mCurrentView!=null)
                {
                    mCurrentView.setInEdit(false);
                }

                // The cache is turned off and destroyed in saveBitmapToLocal's finally block.
                // Bitmap.createBitmap copies it, so temp_bmp outlives that destroy.
                relative_main.setDrawingCacheEnabled(true);
                relative_main.buildDrawingCache(true);
                Bitmap temp_bmp = Bitmap.createBitmap(relative_main.getDrawingCache());

                // mkdir creates a single level, so the app folder has to exist before the photo
                // folder inside it is made.
                appFolder = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_folder));
                if (!appFolder.exists()) {
                    appFolder.mkdir();
                }
                photoFolder = new File(appFolder, getResources().getString(R.string.photo));
                if (!photoFolder.exists()) {
                    photoFolder.mkdir();
                }

                // Any earlier temp.jpg is removed, so each save replaces the previous one.
                File file = new File(photoFolder, "temp.jpg");
                if (file.exists()) {
                    file.delete();
                }
                // This local path shadows the path field read from the intent.
                String path = file.getAbsolutePath();
                saveBitmapToLocal(path, temp_bmp);
            }
        });

    }

    // Load all .jpg paths from the creation folder
    private void getImageFromSd()  {
        // If the photo folder is not a directory, image_list is simply left empty.
        File app_folder = new File(Environment.getExternalStorageDirectory().toString()+"/"+getResources().getString(R.string.app_folder));
        File photo_folder=new File(app_folder,getResources().getString(R.string.photo));

        Log.e("file",""+photo_folder.getAbsolutePath());

        image_list.clear();

        if (photo_folder.isDirectory()) {
            arr_files = photo_folder.listFiles();
            // NAME_COMPARATOR compares names case-sensitively, so image_list follows that order.
            Arrays.sort(arr_files,NameFileComparator.NAME_COMPARATOR);

            for (int i = 0; i < arr_files.length; i++) {
                String filename = arr_files[i].getName();
                // A name without a dot has no extension and is skipped.
                int dot = filename.lastIndexOf(".");
                // Lower-casing lets ".JPG" match. For "a.b.JPG" the last dot gives ".jpg".
                String extension = dot >= 0 ? filename.substring(dot).toLowerCase() : "";
                Log.e("extension", "" + extension);
                if (extension.equals(".jpg")) {
                    image_list.add(arr_files[i].getAbsolutePath());
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity. After that, CFC_Insta_Effects is
        // started explicitly.
        super.onBackPressed();
        Intent intent=new Intent(CFC_AddSticker.this,CFC_Insta_Effects.class);
        startActivity(intent);
        finish();
    }

    // SaveImage To Local
    public void saveBitmapToLocal(String fileName, Bitmap mBitmap) {
        try {
            Log.e("images", "" + fileName);
            FileOutputStream out = new FileOutputStream(new File(fileName));
            try {
                // The inner finally closes the stream even if compress or flush throws, before the
                // outer catch runs.
                mBitmap.compress(Bitmap.CompressFormat.PNG, 70, out);
                out.flush();
            } finally {
                out.close();
            }
            // The scan broadcast is sent only after the stream is closed, so the scanner sees the
            // complete file.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(fileName))));
            Intent intent = new Intent(CFC_AddSticker.this, CFC_EffectActivity.class);
            intent.putExtra("path", fileName);
            startActivity(intent);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e("exception", e.toString());
            Toast.makeText(CFC_AddSticker.this, getResources().getString(R.string.save_failed), Toast.LENGTH_SHORT).show();

        } catch (IOException e) {
            e.printStackTrace();
            Log.e("exception", e.toString());
            Toast.makeText(CFC_AddSticker.this, getResources().getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
        } finally {
            relative_main.setDrawingCacheEnabled(false);
            relative_main.destroyDrawingCache();
        }
    }

    /**
     * Scales to fit a square whose side is the screen width, keeping the aspect ratio. Small
     * images are enlarged too. With a 1080 px screen, 2000 x 1000 becomes 1080 x 540, 500 x 250
     * becomes 1080 x 540, and 1000 x 2000 becomes 540 x 1080. Integer division truncates.
     */
    public Bitmap fitBitmap(Bitmap bmp) {

        int MAX_WIDTH = screenwidth;
        int MAX_HEIGHT = screenwidth;

        int width, height;
        width = bmp.getWidth();
        height = bmp.getHeight();

        int newwidth = 0, newheight = 0;

        //horizontal long image
        if (width >= height) {
            newwidth = MAX_WIDTH;
            newheight = (height * MAX_WIDTH) / width;
            if (newheight > MAX_HEIGHT) {
                newwidth = (MAX_WIDTH * MAX_HEIGHT) / newheight;
                newheight = MAX_HEIGHT;
            }
        } else {
            //Vertical long image
            newheight = MAX_HEIGHT;
            newwidth = (width * MAX_HEIGHT) / height;
            if (newwidth > MAX_WIDTH) {
                newheight = (MAX_HEIGHT * MAX_WIDTH) / newwidth;
                newwidth = MAX_WIDTH;
            }
        }

        return Bitmap.createScaledBitmap(bmp, newwidth, newheight, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode and data are not checked. Only EFFECT acts: it casts the static view to
        // ImageView and shows CFC_Utills.editbmp in it.
        switch (requestCode) {
            case TEXT:break;
            case EFFECT:
                if (view != null) {
                    ImageView img = (ImageView) view;
                    if (img != null) {
                        img.setImageBitmap(CFC_Utills.editbmp);
                    }
                }
                break;
            case BRUSH: break;
            default:
                break;
        }
    }

    /**
     * Decodes every drawable in sticker_arr again on each call.
     */
    public void getStickerBmp()
    {
        stickerList=new ArrayList<>();
        stickerList.clear();
        for(int i=0;i<sticker_arr.length;i++)
        {
            stickerList.add(BitmapFactory.decodeResource(getResources(),sticker_arr[i]));
        }
    }

    /**
     * stickerRes is used as an index into stickerList, not as a resource id, so it must be 0 to
     * 29.
     */
    public void addSticker(int stickerRes) {
        final CFC_StickerView stickerView = new CFC_StickerView(this);
        stickerView.setStickerBitmap(stickerList.get(stickerRes));
        stickerView.setOperationListener(new CFC_StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                // Removes the sticker from both the tracking list and the layout.
                mViews_stickers.remove(stickerView);
                relative_sticker.removeView(stickerView);
            }

            @Override
            public void onEdit(CFC_StickerView sticker) {
                // Moves edit mode from the previously selected sticker to the tapped one.
                mCurrentView.setInEdit(false);
                mCurrentView = sticker;
                mCurrentView.setInEdit(true);
            }

            @Override
            public void onTop(CFC_StickerView sticker) {
                // Only the list order changes here, e.g. [A, B, C] with onTop(A) becomes [B, C,
                // A].
                int position = mViews_stickers.indexOf(sticker);
                CFC_StickerView top = (CFC_StickerView) mViews_stickers.remove(position);
                mViews_stickers.add(mViews_stickers.size(), top);
            }
        });
        // The sticker layer's params are reapplied on every add: a square the width of the screen,
        // centred. The same object is passed to addView, so each sticker view covers the whole
        // layer.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) relative_sticker.getLayoutParams();
        lp.width = screenwidth;
        lp.height = screenwidth;
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        relative_sticker.setLayoutParams(lp);
        relative_sticker.addView(stickerView, lp);
        mViews_stickers.add(stickerView);
        // A newly added sticker always becomes the selected one.
        setCurrentEdit(stickerView);
    }

    /**
     * pos is -1 when v is not in mViews.
     */
    public static void currentView(View v) {
        view = v;
        pos = mViews.indexOf(view);
        Log.e("pos", "" + pos);
    }

    /**
     * Keeps at most one sticker in edit mode by switching off the previous one first.
     */
    private void setCurrentEdit(CFC_StickerView stickerView) {
        if (mCurrentView != null)
            mCurrentView.setInEdit(false);
        mCurrentView = stickerView;
        stickerView.setInEdit(true);
    }

    // Scale bitmap to fit within half the screen width
    public Bitmap bitmapResize(Bitmap bmp) {

        int MAX_WIDTH = screenwidth/2;
        int MAX_HEIGHT = screenwidth/2;

        int width, height;
        width = bmp.getWidth();
        height = bmp.getHeight();

        int newwidth = 0, newheight = 0;

        //horizontal long image
        if (width >= height) {
            newwidth = MAX_WIDTH;
            newheight = (height * MAX_WIDTH) / width;
            if (newheight > MAX_HEIGHT) {
                newwidth = (MAX_WIDTH * MAX_HEIGHT) / newheight;
                newheight = MAX_HEIGHT;
            }
        } else {
            //Vertical long image
            newheight = MAX_HEIGHT;
            newwidth = (width * MAX_HEIGHT) / height;
            if (newwidth > MAX_WIDTH) {
                newheight = (MAX_HEIGHT * MAX_WIDTH) / newwidth;
                newwidth = MAX_WIDTH;
            }
        }

        return Bitmap.createScaledBitmap(bmp, newwidth, newheight, true);
    }

    /**
     * Works depth-first: children are deleted before their directory, because File.delete fails on
     * a non-empty directory. A path that does not exist is ignored.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.exists()) {
            if (fileOrDirectory.isDirectory())
                for (File child : fileOrDirectory.listFiles())
                    deleteRecursive(child);

            fileOrDirectory.delete();
        }
    }

    // Load all folder image paths in the background
    public class loadCreation extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(CFC_AddSticker.this);
            pd.setMessage("Loading Creation");
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            getImageFromSd();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pd.dismiss();
        }
    }

}
