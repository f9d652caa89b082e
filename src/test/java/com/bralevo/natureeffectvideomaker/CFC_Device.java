package com.bralevo.natureeffectvideomaker;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone that Robolectric plays, shared by the tests and the start: permissions granted as a
 * user who taps Allow, OpenGL ES 2.0 reported, an x86 CPU so that FFmpegAndroid installs its x86
 * binary (then replaced by Debian's ffmpeg), and the app's static state as a fresh process has it.
 * AsyncTasks run in the order they were started, when idleUntil (or installFfmpeg) lets them.
 */
public class CFC_Device {

    static PausedExecutorService background;

    public interface Condition {
        boolean met() throws Exception;
    }

    public static void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86_64");
        // a fresh FFmpeg for this test's application; its debug check writes into the
        // ApplicationInfo that here, unlike on a phone, the package manager shares
        int flags = app.getApplicationInfo().flags;
        ReflectionHelpers.setStaticField(FFmpeg.class, "instance", null);
        FFmpeg.getInstance(app);
        app.getApplicationInfo().flags = flags;
        // FileProvider keeps its roots from the first use; this test's storage is elsewhere
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        CFC_Utills.audiopath = null;
        CFC_Utills.bmp = CFC_Utills.editbmp = CFC_Utills.stickerbmp = CFC_Utills.savebmp = CFC_Utills.cropbmp = null;
        CFC_Utills.videopath = null;
        CFC_Utills.tab_num = CFC_Utills.theme_num = 0;
        CFC_Utills.default_song_name = null;
        CFC_Utills.all_audiosList = new ArrayList<>();
        CFC_MainActivity.audio_list.clear();
        CFC_FilterHelper.filters = null;
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    /**
     * Runs the main looper, its clock going forward in steps of 50 ms, while background work goes
     * on, until the condition is met; fails after timeoutSeconds.
     */
    public static void idleUntil(int timeoutSeconds, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutSeconds * 1000L;
        while (!condition.met()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            background.runAll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** idleUntil the list has laid out the row at position. */
    public static void idleUntilShown(int timeoutSeconds, final RecyclerView list, final int position) throws Exception {
        idleUntil(timeoutSeconds, new Condition() {
            public boolean met() {
                return list.findViewHolderForAdapterPosition(position) != null;
            }
        });
    }

    /** idleUntil no background task is left queued. */
    public static void idleUntilBackgroundDone(int timeoutSeconds) throws Exception {
        idleUntil(timeoutSeconds, new Condition() {
            public boolean met() {
                return !background.hasQueuedTasks();
            }
        });
    }

    /**
     * Runs FFmpegAndroid's loadBinary, the first background task of a screen that uses ffmpeg, then
     * puts Debian's ffmpeg where it installed its own.
     */
    public static void installFfmpeg() throws Exception {
        AsyncTask<?, ?, ?> load = ReflectionHelpers.getField(FFmpeg.getInstance(RuntimeEnvironment.getApplication()), "ffmpegLoadLibraryAsyncTask");
        assertTrue(background.runNext());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(load.getStatus() == AsyncTask.Status.FINISHED);
        File binary = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ffmpeg");
        Files.copy(new File("/usr/bin/ffmpeg").toPath(), binary.toPath(), StandardCopyOption.REPLACE_EXISTING);
        assertTrue(binary.setExecutable(true));
    }

    /**
     * The app folder's sub-folder named by the string resource folder.
     */
    public static File appFolder(int folder) {
        Application app = RuntimeEnvironment.getApplication();
        File root = new File(android.os.Environment.getExternalStorageDirectory(), app.getString(R.string.app_folder));
        return new File(root, app.getString(folder));
    }
}
