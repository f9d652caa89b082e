/*
 * Robolectric tests of the creations pager and the share screen. Files are written into the app
 * folders returned by CFC_Device.appFolder. The screens are then driven through clicks, a fake
 * drag and activity results. The started intents, the visible views and the media player state are
 * checked.
 */
package com.bralevo.natureeffectvideomaker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CFC_CreationTest {

    @Before
    public void setUp() {
        CFC_Device.setUp();
    }

    /**
     * Writes the file name's own bytes as the content and creates the parent folders as needed.
     * The file only needs the right name and extension, not real GIF or MP4 data.
     */
    static File file(int folder, String name) throws Exception {
        File f = new File(CFC_Device.appFolder(folder), name);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(name.getBytes("UTF-8"));
        out.close();
        return f;
    }

    /**
     * Finds the page by the "page" argument that the pager adapter puts on each fragment, not by
     * the fragment's order in the manager. It throws when no fragment has that argument.
     */
    static RecyclerView page(CFC_MyCreationActivity creations, int page) {
        for (Fragment f : creations.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("page") == page) {
                return (RecyclerView) f.getView();
            }
        }
        throw new AssertionError("no page " + page);
    }

    /**
     * Drawables loaded separately from the same resource are different objects but share one
     * ConstantState, so comparing the states checks which resource is shown.
     */
    static void assertTab(ImageView tab, int drawable) {
        assertSame(tab.getResources().getDrawable(drawable).getConstantState(), tab.getDrawable().getConstantState());
    }

    @Test
    public void pagesListTheGifsAndVideosAndTabsFollowThePage() throws Exception {
        // The names are out of order to test the sort, and notes.txt tests the extension filter.
        // Both pages should end up with two items.
        for (String name : new String[]{"GIF_2.gif", "GIF_1.gif", "notes.txt"}) {
            file(R.string.gif, name);
        }
        file(R.string.output, "Out_2.mp4");
        file(R.string.output, "Out_1.mp4");
        CFC_MyCreationActivity creations = Robolectric.buildActivity(CFC_MyCreationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) creations.findViewById(R.id.pager);
        ImageView gifTab = (ImageView) creations.findViewById(R.id.img_gif);
        ImageView videoTab = (ImageView) creations.findViewById(R.id.img_video);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(2, page(creations, 0).getAdapter().getItemCount());
        assertEquals(2, page(creations, 1).getAdapter().getItemCount());

        videoTab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        // CFC_Utills.tab_num must follow the pager, whether the page changes by a tab click or by
        // a swipe.
        assertEquals(1, CFC_Utills.tab_num);
        assertTab(gifTab, R.drawable.gif_unpress);
        assertTab(videoTab, R.drawable.video_press);

        // a swipe to the right brings back the GIFs
        pager.beginFakeDrag();
        // Dragging right by 80% of the width goes back one page, from videos to GIFs.
        pager.fakeDragBy(pager.getWidth() * 0.8f);
        pager.endFakeDrag();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(0, CFC_Utills.tab_num);
        assertTab(gifTab, R.drawable.gif_press);
        assertTab(videoTab, R.drawable.video_unpress);

        RecyclerView gifs = page(creations, 0);
        // Adapter position 1 is GIF_2.gif only because the page sorts by name, and the tap must
        // pass that absolute path as the "path" extra.
        gifs.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(creations).getNextStartedActivity();
        assertEquals(CFC_Share_Activity.class.getName(), open.getComponent().getClassName());
        assertEquals(new File(CFC_Device.appFolder(R.string.gif), "GIF_2.gif").getAbsolutePath(), open.getStringExtra("path"));
        // Position 0 of the video page is Out_1.mp4, even though Out_2.mp4 was written first.
        page(creations, 1).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(new File(CFC_Device.appFolder(R.string.output), "Out_1.mp4").getAbsolutePath(),
                shadowOf(creations).getNextStartedActivity().getStringExtra("path"));
    }

    /**
     * Opens the share screen the way the creations pages do, with the file's path in the "path"
     * extra.
     */
    static ActivityController<CFC_Share_Activity> share(File f) {
        return Robolectric.buildActivity(CFC_Share_Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), CFC_Share_Activity.class).putExtra("path", f.getPath())).setup();
    }

    @Test
    public void shareScreenShowsPlaysSharesDeletesAndAddsMusic() throws Exception {
        // A GIF and a JPEG both count as still images: the image view is visible and the video
        // layout is gone.
        for (String name : new String[]{"GIF_1.gif", "photo.jpg"}) {
            CFC_Share_Activity still = share(file(R.string.gif, name)).get();
            assertEquals(View.VISIBLE, still.findViewById(R.id.img_main).getVisibility());
            assertEquals(View.GONE, still.findViewById(R.id.layout_video).getVisibility());
        }

        File mp4 = file(R.string.output, "Out_1.mp4");
        ActivityController<CFC_Share_Activity> screen = share(mp4);
        CFC_Share_Activity video = screen.get();
        assertEquals(View.VISIBLE, video.findViewById(R.id.layout_video).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.relative).getVisibility());
        ShadowVideoView player = Shadow.extract((VideoView) video.findViewById(R.id.videoview));
        assertEquals(mp4.getPath(), player.getVideoPath());
        // A video path makes the screen load the file into the VideoView and start it at once.
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        video.findViewById(R.id.btn_add).performClick();
        ShadowActivity.IntentForResult music = shadowOf(video).getNextStartedActivityForResult();
        assertEquals(CFC_AddMusic_Acitivity.class.getName(), music.intent.getComponent().getClassName());
        // the music screen leaves its choice in CFC_Utills.audiopath
        CFC_Utills.audiopath = file(R.string.audio, "song_2.mp3").getAbsolutePath();
        DataSource song = DataSource.toDataSource(video, Uri.parse(CFC_Utills.audiopath));
        // Registering a 15000 ms duration for this source lets the shadow player open it.
        // notes.mp3 later gets no such entry, which makes it the song that cannot be opened.
        ShadowMediaPlayer.addMediaInfo(song, new ShadowMediaPlayer.MediaInfo(15000, 0));
        // Delivering RESULT_OK for the music request is what makes the screen read
        // CFC_Utills.audiopath and start mPlayer.
        shadowOf(video).receiveResult(music.intent, Activity.RESULT_OK, null);
        assertEquals(song, shadowOf(video.mPlayer).getDataSource());
        assertTrue(video.mPlayer.isPlaying());
        // Pausing the activity must stop the song, and resuming it puts the screen back in its
        // normal state for the next part.
        screen.pause();
        assertFalse(video.mPlayer.isPlaying());
        screen.resume();
        // a song that the player can't open leaves no player
        CFC_Utills.audiopath = file(R.string.audio, "notes.mp3").getAbsolutePath();
        video.findViewById(R.id.btn_add).performClick();
        shadowOf(video).receiveResult(shadowOf(video).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(null, video.mPlayer);

        CFC_EffectVideoTest.assertSharesFileUri(video, mp4, "video/*");
        CFC_EffectVideoTest.deleteAfterYes(video, mp4);
    }
}
