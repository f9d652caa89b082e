/*
 * Lets the user pick an audio track and hands its file path back to the calling screen through the
 * shared CFC_Utills.audiopath, finishing with RESULT_OK. The list shows CFC_Utills.all_audiosList
 * when it has entries. Otherwise the loadCreation task calls getMusicFromSd off the UI thread to
 * collect the .mp3 files in the app's external audio folder, then binds a CFC_Music_Adapter over
 * audio_list. Listen_Music takes a position in that list, while the add button opens the system
 * content picker, whose reply arrives in onActivityResult under AUDIO_FILE.
 */
package com.bralevo.natureeffectvideomaker;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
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

import com.bramevio.adapter.CFC_Music_Adapter;
import com.bramevio.utill.CFC_RealPathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.io.comparator.NameFileComparator;

public class CFC_AddMusic_Acitivity extends AppCompatActivity {

    RelativeLayout relative_top;
    RecyclerView rcv_audio;
    ImageView img_back;
    ImageView btn_add_music,img_done;
    TextView tv_toolbar;

    int len;

    /**
     * Static, so it outlives this screen. It is either the same object as
     * CFC_Utills.all_audiosList or the list built by the latest scan, and the adapter and
     * Listen_Music both index it.
     */
    public static ArrayList<String> audio_list = new ArrayList<String>();

    File[] arr_files;
    String folder;
    String path;
    /**
     * Request code for the content picker; onActivityResult matches it to turn the returned URI
     * into a path.
     */
    public static final int AUDIO_FILE = 555;

    /**
     * When a reply with this code is RESULT_OK, the screen finishes with RESULT_OK but leaves
     * CFC_Utills.audiopath as it was.
     */
    public static final int TRIM_AUDIO = 444;
    String audioFolder;
    boolean mWasGetContentIntent = false;
    int screenheight;
    int screenwidth;
    DisplayMetrics metrics;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cfc_activity_add_music);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;
        relative_top = findViewById(R.id.relative_top);
        rcv_audio = findViewById(R.id.rcv_audio_list);
        img_back = findViewById(R.id.img_back);
        btn_add_music =findViewById(R.id.btn_add_music);
        tv_toolbar=findViewById(R.id.tv_toolbar);
        Typeface tf=Typeface.createFromAsset(getAssets(),"font.otf");
        tv_toolbar.setTypeface(tf);
        // Reuses the shared audio list when it has entries. Otherwise the external folder is
        // scanned in the background. audio_list then refers to that same list object.
        if(CFC_Utills.all_audiosList!=null&&CFC_Utills.all_audiosList.size()>0)
        {
            audio_list=CFC_Utills.all_audiosList;
            CFC_Music_Adapter adapter = new CFC_Music_Adapter(this, audio_list);
            rcv_audio.setAdapter(adapter);
            LinearLayoutManager manager = new LinearLayoutManager(this);
            rcv_audio.setLayoutManager(manager);
        }
        else {
            new loadCreation().execute();
        }

        // The cast needs img_back's parent to be a LinearLayout; the two sizes below use
        // RelativeLayout.LayoutParams for the same reason, or a ClassCastException is thrown.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) img_back.getLayoutParams();
        // Sizes scale from a 1080x1920 reference with truncating integer division, e.g. on
        // 720x1280 both sides are 720*90/1080 = 60 and 1280*90/1920 = 60 pixels.
        params.width = screenwidth * 90 / 1080;
        params.height = screenheight * 90 / 1920;
        img_back.setLayoutParams(params);

        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) btn_add_music.getLayoutParams();
        params1.width = screenwidth * 290 / 1080;
        params1.height = screenheight * 93 / 1920;
        btn_add_music.setLayoutParams(params1);

        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams)relative_top.getLayoutParams();
        params2.width = screenwidth * 1080 / 1080;
        // The top bar takes 200/1920 of the screen height, e.g. 1280*200/1920 = 133 pixels on a
        // 1280-pixel-high screen.
        params2.height = screenheight * 200 / 1920;
        relative_top.setLayoutParams(params2);

        btn_add_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mWasGetContentIntent = false;
                Intent it = new Intent();
                it.setType("audio/*");
                it.setAction(Intent.ACTION_GET_CONTENT);
                // Any audio MIME type is offered; the reply comes back to onActivityResult with
                // AUDIO_FILE.
                startActivityForResult(it,AUDIO_FILE);
            }
        });
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller sees no selection.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void getMusicFromSd()
    {
        // mkdir creates only one level, so the app folder has to exist before its audio subfolder.
        // Its result is ignored: if creation fails, isDirectory below is false and the list stays
        // empty.
        File dir=new File(Environment.getExternalStorageDirectory(),getResources().getString(R.string.app_folder));
        if(!dir.exists())
        {
            dir.mkdir();
        }
        File audio_dir=new File(dir,getResources().getString(R.string.audio));
        if(!audio_dir.exists())
        {
            audio_dir.mkdir();
        }
        Log.e("file",""+audio_dir.getAbsolutePath());
        // A new list is filled, so repeated scans do not duplicate entries and the list that an
        // adapter already shows is never changed from this worker thread.
        audio_list = new ArrayList<String>();

        if(audio_dir.isDirectory())
        {
            arr_files=audio_dir.listFiles();
            // null when the folder can't be listed, as without the storage permission
            if(arr_files==null)
            {
                return;
            }
            //sort files by name
            Arrays.sort(arr_files, NameFileComparator.NAME_COMPARATOR);
            for(int i=0;i<arr_files.length;i++)
            {
                String name=arr_files[i].getName();
                int dot=name.lastIndexOf(".");
                // The extension is taken from the last dot, e.g. "Song.MP3" gives ".MP3", which
                // matches once lowercased; "a.mp3.bak" gives ".bak" and a name without a dot gives
                // "", and both are skipped.
                String extension=dot>=0?name.substring(dot):"";
                if(extension.toLowerCase().equals(".mp3"))
                {
                    audio_list.add(arr_files[i].getAbsolutePath());
                }
            }

        }
    }

    /**
     * pos indexes audio_list, the list the adapter shows. The chosen path is handed back through the
     * shared CFC_Utills.audiopath, not through the result Intent.
     */
    public void Listen_Music(final int pos) {

        mWasGetContentIntent = false;
        // pos must be inside audio_list, or get throws IndexOutOfBoundsException.
        path=audio_list.get(pos);
        CFC_Utills.audiopath=path;

        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        if(requestCode==AUDIO_FILE)
        {
            // A cancelled picker, or one that returns no URI, leaves this screen open.
            if(resultCode==RESULT_OK&&intent.getData()!=null)
            {
                // CFC_RealPathUtil converts the content URI into a file path, which is stored
                // unchecked.
                path =CFC_RealPathUtil.getRealPath(CFC_AddMusic_Acitivity.this,intent.getData());
                CFC_Utills.audiopath=path;

                setResult(RESULT_OK);
                finish();
            }
        }
        else if(requestCode==TRIM_AUDIO)
        {
            if(resultCode==RESULT_OK)
            {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // This repeats the onCreate choice on every resume, so the adapter is rebuilt each time
        // the screen returns to the foreground, for example after the picker is closed.
        if(CFC_Utills.all_audiosList!=null&& CFC_Utills.all_audiosList.size()>0)
        {
            audio_list=CFC_Utills.all_audiosList;
            CFC_Music_Adapter adapter = new CFC_Music_Adapter(this, audio_list);
            rcv_audio.setAdapter(adapter);
            LinearLayoutManager manager = new LinearLayoutManager(this);
            rcv_audio.setLayoutManager(manager);
        }
        else {
            new loadCreation().execute();
        }

    }
    /**
     * onPreExecute and onPostExecute run on the UI thread around the scan in doInBackground, so
     * the dialog is shown before the scan and both the dismissal and the adapter binding happen
     * after it. The task is an inner class and holds a reference to the activity.
     */
    public class loadCreation extends AsyncTask<Void,Void,Void>
    {
        ProgressDialog pd;
        @Override
        protected Void doInBackground(Void... voids) {

            getMusicFromSd();

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd=new ProgressDialog(CFC_AddMusic_Acitivity.this);
            pd.setMessage("Loading Music");
            pd.show();

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            pd.dismiss();
            // audio_list is the list that getMusicFromSd just assigned. It is empty when the
            // folder is missing or cannot be listed.
            CFC_Music_Adapter adapter = new CFC_Music_Adapter(CFC_AddMusic_Acitivity.this, audio_list);
            rcv_audio.setAdapter(adapter);
            LinearLayoutManager manager = new LinearLayoutManager(CFC_AddMusic_Acitivity.this);
            rcv_audio.setLayoutManager(manager);
        }
    }
}
