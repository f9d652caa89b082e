/*
 * Drives the effect screen, the finished-video screen and the GIF screen under Robolectric.
 * CFC_Device's paused executor lets each test decide when AsyncTasks and ffmpeg runs happen, while
 * the host's ffmpeg and ffprobe make and inspect real media files. openEffects writes a green
 * photo (and, if asked, a song) and opens the effect screen, then runs the ffmpeg binary load
 * before anything else is run; chooseTheme and render build on it. video() makes a short mp4 for
 * the output and GIF screens, whose share and delete buttons are checked by assertSharesFileUri
 * and deleteAfterYes.
 */
package com.bralevo.natureeffectvideomaker;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CFC_EffectVideoTest {

    @Before
    public void setUp() {
        // Resets the static fields the screens share and installs a fresh paused executor, so no
        // test sees another's chosen song, bitmaps or theme.
        CFC_Device.setUp();
    }

    /**
     * Merges stderr into stdout and reads the whole output as one token (the \A delimiter), or ""
     * when there is none, before waiting; the exit code must be 0, with the output as the failure
     * message.
     */
    static String run(String... command) throws Exception {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        Scanner scanner = new Scanner(p.getInputStream(), "UTF-8").useDelimiter("\\A");
        String out = scanner.hasNext() ? scanner.next() : "";
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    /**
     * The effect screen on a green photo, with song_1 chosen when song is true.
     */
    static ActivityController<CFC_EffectActivity> openEffects(boolean song) throws Exception {
        File photo = new File(CFC_Device.appFolder(R.string.photo), "temp.jpg");
        // assertTrue on mkdirs fails if the folder already exists, so this helper runs at most
        // once per test.
        assertTrue(photo.getParentFile().mkdirs());
        // A 320x320 all-green image; render later expects a 320x320 video and a green pixel near
        // its corner. It is written as PNG under a .jpg name, and BitmapFactory decodes by
        // content, not by name.
        Bitmap green = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        green.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(photo));
        if (song) {
            File mp3 = new File(Environment.getExternalStorageDirectory(), "song.mp3");
            InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.song_1);
            Files.copy(in, mp3.toPath(), StandardCopyOption.REPLACE_EXISTING);
            CFC_Utills.audiopath = mp3.getAbsolutePath();
            // Tells the shadow player that this file is 15000 ms long with no preparation delay;
            // 15 s is longer than the rendered video, which then sets the length.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(CFC_Utills.audiopath)),
                    new ShadowMediaPlayer.MediaInfo(15000, 0));
        }
        // The photo reaches the screen as the "path" extra; setup() takes it through create, start
        // and resume.
        ActivityController<CFC_EffectActivity> effect = Robolectric.buildActivity(CFC_EffectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CFC_EffectActivity.class).putExtra("path", photo.getPath())).setup();
        // The screen's first queued background task is ffmpeg's binary load, which must run here
        // before a test runs any other task.
        CFC_Device.installFfmpeg();
        return effect;
    }

    /**
     * Waits for the theme list and the theme frames, taps row theme, then waits until the theme's
     * last frame decodes: for theme 1 with 111 frames that is effect_1/d110.png. Decoding, rather
     * than existence, means that file has been written. The remaining background tasks then get 5
     * s to finish.
     */
    static void chooseTheme(final CFC_EffectActivity effect, final int theme, int frames) throws Exception {
        final RecyclerView themes = (RecyclerView) effect.findViewById(R.id.rcv_effect);
        CFC_Device.idleUntil(60, new CFC_Device.Condition() {
            public boolean met() {
                return effect.theme_frames != null && themes.findViewHolderForAdapterPosition(theme) != null;
            }
        });
        themes.findViewHolderForAdapterPosition(theme).itemView.performClick();
        final File last = new File(new File(CFC_Device.appFolder(R.string.effect), "effect_" + theme), "d" + (frames - 1) + ".png");
        CFC_Device.idleUntil(60, new CFC_Device.Condition() {
            public boolean met() {
                return BitmapFactory.decodeFile(last.getPath()) != null;
            }
        });
        CFC_Device.idleUntilBackgroundDone(5);
    }

    /**
     * Moves only the main looper's clock forward; queued background tasks stay queued, which lets
     * the tests watch the preview's frame index alone.
     */
    static void idleFor(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void themeFramesAreWrittenOnceAndTheOverlayAndSongPlayAndPause() throws Exception {
        // Opened with the song, so mPlayer exists and plays once prepared.
        CFC_EffectActivity effect = openEffects(true).get();
        chooseTheme(effect, 1, 111);
        File folder = new File(CFC_Device.appFolder(R.string.effect), "effect_1");
        assertEquals(111, folder.list().length);
        // Theme 0, the one the screen starts on, has its 81 frames on disk as well.
        assertEquals(81, new File(CFC_Device.appFolder(R.string.effect), "effect_0").list().length);

        // The shadow player plays only after its prepared callback; here the test triggers that
        // callback.
        shadowOf(effect.mPlayer).invokePreparedListener();
        assertTrue(effect.mPlayer.isPlaying());
        int frame = effect.effectindex;
        // 300 ms of main-looper time is enough for the overlay to move to another frame.
        idleFor(300);
        assertNotEquals(frame, effect.effectindex);

        // One press pauses both the song and the overlay: 500 ms later the frame index is
        // unchanged.
        effect.findViewById(R.id.img_play).performClick();
        assertFalse(effect.mPlayer.isPlaying());
        frame = effect.effectindex;
        idleFor(500);
        assertEquals(frame, effect.effectindex);

        effect.findViewById(R.id.img_play).performClick();
        // After the second press the song needs the prepared callback again before it plays.
        shadowOf(effect.mPlayer).invokePreparedListener();
        assertTrue(effect.mPlayer.isPlaying());
        idleFor(300);
        assertNotEquals(frame, effect.effectindex);

        // chosen again, the theme reuses its frames
        long written = new File(folder, "d0.png").lastModified();
        // Any rewrite would now get a later modification time, so an equal time shows that d0.png
        // was not written again.
        Thread.sleep(20);
        chooseTheme(effect, 1, 111);
        assertEquals(written, new File(folder, "d0.png").lastModified());
    }

    /**
     * Done on theme 1: the video that ffmpeg renders, handed to CFC_VideoOutput.
     */
    static File render(final CFC_EffectActivity effect, boolean song) throws Exception {
        // Theme 1 has 111 frames; at 10 frames a second that gives 11.1 s, inside the duration
        // window checked below.
        chooseTheme(effect, 1, 111);
        effect.findViewById(R.id.img_done).performClick();
        // The render runs on the background executor; the done screen is started only when ffmpeg
        // has finished, so up to 120 s are allowed.
        CFC_Device.idleUntil(120, new CFC_Device.Condition() {
            public boolean met() {
                return shadowOf(effect).peekNextStartedActivity() != null;
            }
        });
        Intent output = shadowOf(effect).getNextStartedActivity();
        assertEquals(CFC_VideoOutput.class.getName(), output.getComponent().getClassName());
        File video = new File(output.getStringExtra("path"));
        assertEquals(CFC_Device.appFolder(R.string.output), video.getParentFile());
        // Out_ followed by digits; the digits are not checked further.
        assertTrue(video.getName().matches("Out_\\d+\\.mp4"));
        // ffprobe prints one key=value per line, the stream entries first and then the format
        // duration; nw=1 drops the section wrappers.
        String probe = run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,codec_name,pix_fmt,width,height:format=duration",
                "-of", "default=nw=1", video.getPath());
        // One video stream with these entries in this order: h264, 320x320 like the photo,
        // yuv420p.
        assertTrue(probe, probe.contains("codec_name=h264\ncodec_type=video\nwidth=320\nheight=320\npix_fmt=yuv420p"));
        // (?s) lets . cross newlines, so the whole output is replaced by just the digits after
        // "duration=".
        double seconds = Double.parseDouble(probe.replaceAll("(?s).*duration=([0-9.]+).*", "$1"));
        assertTrue(probe, seconds > 10.9 && seconds < 11.2);
        // An audio stream is present only when a song was chosen, because the command maps audio
        // only then.
        assertEquals(song, probe.contains("codec_type=audio"));

        // the photo, with frames that move over it
        Bitmap[] frames = new Bitmap[2];
        for (int i = 0; i < 2; i++) {
            File png = new File(video.getParent(), "frame" + i + ".png");
            // Grabs one frame at 1 s and one at 3 s (1 + 2i), then deletes each PNG so that only
            // the video stays in the output folder.
            run("ffmpeg", "-v", "error", "-y", "-ss", String.valueOf(1 + 2 * i), "-i", video.getPath(), "-frames:v", "1", png.getPath());
            frames[i] = BitmapFactory.decodeFile(png.getPath());
            assertTrue(png.delete());
        }
        assertFalse(frames[0].sameAs(frames[1]));
        // Near the bottom-left corner at 1 s the green photo still shows: strong green and little
        // red.
        assertTrue(Color.green(frames[0].getPixel(5, 315)) > 200 && Color.red(frames[0].getPixel(5, 315)) < 60);
        return video;
    }

    @Test
    public void doneRendersTheVideoWithTheSong() throws Exception {
        ActivityController<CFC_EffectActivity> screen = openEffects(true);
        render(screen.get(), true);
        // back from the result screen, the preview shows its overlay again
        screen.pause().resume();
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.img_overlay).getVisibility());
    }

    @Test
    public void doneWithoutASongRendersTheVideoAlone() throws Exception {
        render(openEffects(false).get(), false);
    }

    @Test
    public void backDuringARenderStopsFfmpegAndThemeTwoHasAFrameRate() throws Exception {
        // theme 2, kept from an earlier visit, is the first theme of this one
        CFC_Utills.theme_num = 2;
        final CFC_EffectActivity effect = openEffects(false).get();
        CFC_Device.idleUntil(5, new CFC_Device.Condition() {
            public boolean met() {
                return effect.theme_frames != null;
            }
        });
        effect.findViewById(R.id.img_done).performClick();
        List<String> command = effect.obj_effect.command;
        // Theme 2's command reads its frames at 25 a second.
        assertEquals("25", command.get(command.indexOf("-framerate") + 1));
        assertTrue(CFC_Device.background.runNext());
        // Two background tasks are run by hand, leaving ffmpeg's run as the next one queued.
        assertTrue(CFC_Device.background.runNext());
        // ffmpeg's run is queued: back comes first
        effect.findViewById(R.id.img_back).performClick();
        CFC_Device.idleUntilBackgroundDone(5);
        idleFor(500);
        // After back, no output file, no result screen and no progress overlay, even once the
        // queue and 500 ms of main-looper time have run.
        assertFalse(effect.out_path.exists());
        assertEquals(null, shadowOf(effect).getNextStartedActivity());
        assertEquals(View.GONE, effect.findViewById(R.id.relative_create).getVisibility());
    }

    @Test
    public void anUnreadableSongLeavesThePreviewSilentAndAnUnreadablePhotoClosesIt() throws Exception {
        // a file that the player can't open
        CFC_Utills.audiopath = new File(Environment.getExternalStorageDirectory(), "notes.mp3").getPath();
        CFC_EffectActivity effect = openEffects(false).get();
        chooseTheme(effect, 0, 81);
        // Without a playable song there is no player, yet the screen stays open and the overlay
        // still moves.
        assertEquals(null, effect.mPlayer);
        assertFalse(effect.isFinishing());
        int frame = effect.effectindex;
        idleFor(300);
        assertNotEquals(frame, effect.effectindex);

        CFC_EffectActivity noPhoto = Robolectric.buildActivity(CFC_EffectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CFC_EffectActivity.class).putExtra("path", "/missing.jpg")).setup().get();
        // A photo path that doesn't exist makes the screen finish with a toast within 600 ms of
        // main-looper time.
        idleFor(600);
        assertTrue(noPhoto.isFinishing());
        assertEquals(noPhoto.getString(R.string.photo_unreadable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ffmpegArgumentsWithAndWithoutAudio() {
        // The filter scales both inputs to screenwidth x screenwidth, here 720:720.
        CFC_EffectActivity.screenwidth = 720;
        // The photo is looped as input 0 and the numbered frames at the given rate are input 1;
        // the frames pattern is the folder, a slash and the pattern argument, here with two
        // slashes. overlay=shortest=1 ends the video with the frames.
        List<String> video = Arrays.asList("-loop", "1", "-i", "/p/temp.jpg", "-framerate", "10", "-i", "/e/effect_1//d%d.png",
                "-filter_complex", "[0:v]scale=720:720,setsar=1[bg];[1:v]scale=720:720[fg];[bg][fg]overlay=shortest=1,format=yuv420p[out]");
        List<String> codec = Arrays.asList("-c:v", "libx264", "-pix_fmt", "yuv420p", "/o/Out_1.mp4");

        // A path with a space stays one list element, because ffmpeg gets the arguments as a list
        // with no shell splitting.
        List<String> withSong = CFC_EffectActivity.getFFmpegCmd("/p/temp.jpg", "/a/my song.mp3", "/e/effect_1", "/d%d.png", 10, "/o/Out_1.mp4");
        assertEquals(video, withSong.subList(0, 10));
        // With a song, the song is input 2 and its audio is mapped next to [out]; -shortest ends
        // at the shorter stream. These are elements 10 to 17, with the codec part after them.
        assertEquals(Arrays.asList("-i", "/a/my song.mp3", "-y", "-map", "[out]", "-map", "2:a", "-shortest"), withSong.subList(10, 18));
        assertEquals(codec, withSong.subList(18, withSong.size()));

        List<String> alone = CFC_EffectActivity.getFFmpegCmd("/p/temp.jpg", null, "/e/effect_1", "/d%d.png", 10, "/o/Out_1.mp4");
        assertEquals(video, alone.subList(0, 10));
        // Without a song, only -y and the [out] map come between the inputs and the codec part.
        assertEquals(Arrays.asList("-y", "-map", "[out]"), alone.subList(10, 13));
        assertEquals(codec, alone.subList(13, alone.size()));
    }

    /**
     * A two-second mp4 in the output folder, made with Debian's ffmpeg.
     */
    static File video() throws Exception {
        File mp4 = new File(CFC_Device.appFolder(R.string.output), "Out_1.mp4");
        assertTrue(mp4.getParentFile().mkdirs());
        // testsrc at 160x160 and 10 frames a second for 2 s gives 20 frames, the count the GIF
        // test expects.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=160x160:rate=10", "-t", "2", "-pix_fmt", "yuv420p", mp4.getPath());
        return mp4;
    }

    /**
     * Checks that share opens a chooser around ACTION_SEND of this type, with a stream Uri under
     * the app's ".provider" authority whose bytes, read through the content resolver, equal the
     * file's bytes.
     */
    static void assertSharesFileUri(android.app.Activity activity, File file, String type) throws Exception {
        activity.findViewById(R.id.img_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(type, share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(activity.getPackageName() + ".provider", uri.getAuthority());
        InputStream shared = activity.getContentResolver().openInputStream(uri);
        byte[] bytes = new byte[(int) file.length()];
        new java.io.DataInputStream(shared).readFully(bytes);
        assertTrue(Arrays.equals(Files.readAllBytes(file.toPath()), bytes));
    }

    /**
     * No in the confirm dialog keeps the file; a second delete with Yes removes it and opens My
     * Creations.
     */
    static void deleteAfterYes(android.app.Activity activity, File file) {
        activity.findViewById(R.id.img_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.img_no).performClick();
        assertTrue(file.exists());
        activity.findViewById(R.id.img_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.img_yes).performClick();
        assertFalse(file.exists());
        assertEquals(CFC_MyCreationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void videoOutputPlaysSharesMakesAGifAndDeletes() throws Exception {
        File mp4 = video();
        CFC_VideoOutput output = Robolectric.buildActivity(CFC_VideoOutput.class,
                new Intent(RuntimeEnvironment.getApplication(), CFC_VideoOutput.class).putExtra("path", mp4.getPath())).setup().get();
        VideoView player = (VideoView) output.findViewById(R.id.videoview);
        ShadowVideoView shadowPlayer = Shadow.extract(player);
        assertEquals(mp4.getPath(), shadowPlayer.getVideoPath());
        // The video view has been given the file and told to start.
        assertEquals(ShadowVideoView.START, shadowPlayer.getCurrentVideoState());
        assertEquals(View.VISIBLE, output.findViewById(R.id.layout_video).getVisibility());

        output.findViewById(R.id.btn_gif).performClick();
        Intent gif = shadowOf(output).getNextStartedActivity();
        assertEquals(CFC_CreateGif.class.getName(), gif.getComponent().getClassName());
        assertEquals(mp4.getPath(), gif.getStringExtra("path"));

        assertSharesFileUri(output, mp4, "video/*");
        deleteAfterYes(output, mp4);

        // back opens the effect screen in a cleared task
        output.findViewById(R.id.img_back).performClick();
        // The effect screen's start is read from the application's record of started activities,
        // not the output screen's.
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CFC_EffectActivity.class.getName(), back.getComponent().getClassName());
        int task = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking with both flags checks that each one is set, whatever other flags the intent
        // carries.
        assertEquals(task, back.getFlags() & task);
    }

    @Test
    public void gifIsMadeFromTheVideoShownSharedAndDeleted() throws Exception {
        File mp4 = video();
        // Without this duration the retriever has no length for the file, and the GIF screen
        // reports a failure, as the next test shows.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(mp4.getPath())),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        final CFC_CreateGif create = Robolectric.buildActivity(CFC_CreateGif.class,
                new Intent(RuntimeEnvironment.getApplication(), CFC_CreateGif.class).putExtra("path", mp4.getPath())).setup().get();
        CFC_Device.installFfmpeg();
        // relative becomes visible once the GIF is made.
        CFC_Device.idleUntil(60, new CFC_Device.Condition() {
            public boolean met() {
                return create.findViewById(R.id.relative).getVisibility() == View.VISIBLE;
            }
        });
        File gif = new File(create.outputPath);
        assertEquals(CFC_Device.appFolder(R.string.gif), gif.getParentFile());
        assertTrue(gif.getName().matches("GIF_\\d+\\.gif"));
        // -count_frames makes ffprobe decode the whole GIF to fill nb_read_frames.
        String probe = run("ffprobe", "-v", "error", "-count_frames", "-show_entries", "stream=codec_name,nb_read_frames,width",
                "-of", "default=nw=1", gif.getPath());
        // 160 wide like the video, with 20 frames, the video's 2 s at 10 a second.
        assertTrue(probe, probe.contains("codec_name=gif\nwidth=160\nnb_read_frames=20"));
        assertEquals(View.GONE, create.findViewById(R.id.relative_progress).getVisibility());

        assertSharesFileUri(create, gif, "image/*");
        deleteAfterYes(create, gif);
        // Deleting the GIF leaves the video it came from.
        assertTrue(mp4.exists());
    }

    @Test
    public void gifScreenReportsAVideoWithoutDurationAndBackStopsFfmpeg() throws Exception {
        File mp4 = video();
        CFC_CreateGif failed = Robolectric.buildActivity(CFC_CreateGif.class,
                new Intent(RuntimeEnvironment.getApplication(), CFC_CreateGif.class).putExtra("path", mp4.getPath())).setup().get();
        CFC_Device.installFfmpeg();
        // No duration was registered for this video, so the screen fails with a toast and hides
        // its progress view.
        CFC_Device.idleUntilBackgroundDone(5);
        assertEquals(View.GONE, failed.findViewById(R.id.relative_progress).getVisibility());
        assertEquals(failed.getString(R.string.gif_failed), ShadowToast.getTextOfLatestToast());

        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(mp4.getPath())),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        CFC_CreateGif create = Robolectric.buildActivity(CFC_CreateGif.class,
                new Intent(RuntimeEnvironment.getApplication(), CFC_CreateGif.class).putExtra("path", mp4.getPath())).setup().get();
        CFC_Device.installFfmpeg();
        // One task is run by hand, leaving ffmpeg's run queued before back is pressed.
        assertTrue(CFC_Device.background.runNext());
        // ffmpeg's run is queued: back comes first
        create.findViewById(R.id.img_back).performClick();
        CFC_Device.idleUntilBackgroundDone(5);
        idleFor(500);
        assertFalse(new File(create.outputPath).exists());
        assertEquals(View.GONE, create.findViewById(R.id.relative_progress).getVisibility());
        assertEquals(View.GONE, create.findViewById(R.id.relative).getVisibility());
    }
}
