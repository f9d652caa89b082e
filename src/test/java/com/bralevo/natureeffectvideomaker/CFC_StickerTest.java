/*
 * Drives the sticker editor under Robolectric with synthetic touch events, after CFC_Device.setUp
 * before each test. The first test runs CFC_AddSticker end to end: it writes a blue 320 px photo,
 * picks two stickers from the list, drags one, deletes the other, presses done, then checks the
 * saved file's pixels and the intent for the next activity. The other tests each lay out a single
 * CFC_StickerView at 300 px whose listener appends callback names to calls, so the order of
 * callbacks can be asserted as a string.
 */
package com.bralevo.natureeffectvideomaker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.bramevio.sticker.CFC_StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CFC_StickerTest {

    /**
     * JUnit builds a new instance for each test, so each test starts with an empty list.
     */
    final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        CFC_Device.setUp();
    }

    /**
     * Down time, event time and meta state are all 0; the result is whether the view consumed the
     * event.
     */
    static boolean touch(View v, int action, float x, float y) {
        return v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * A single move jumps straight to the end point, so the view sees the whole offset in one
     * step.
     */
    static void drag(View v, float x0, float y0, float x1, float y1) {
        touch(v, MotionEvent.ACTION_DOWN, x0, y0);
        touch(v, MotionEvent.ACTION_MOVE, x1, y1);
        touch(v, MotionEvent.ACTION_UP, x1, y1);
    }

    @Test
    public void stickersAreAddedMovedDeletedAndSavedWithThePhoto() throws Exception {
        File temp = new File(CFC_Device.appFolder(R.string.photo), "temp.jpg");
        // The assertion fails if the photo folder already exists.
        assertTrue(temp.getParentFile().mkdirs());
        Bitmap photo = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        photo.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(temp));
        CFC_AddSticker edit = Robolectric.buildActivity(CFC_AddSticker.class,
                new Intent(RuntimeEnvironment.getApplication(), CFC_AddSticker.class).putExtra("path", temp.getPath())).setup().get();
        RecyclerView list = (RecyclerView) edit.findViewById(R.id.rcv_sticker);
        assertEquals(30, list.getAdapter().getItemCount());
        for (int position : new int[]{0, 2}) {
            // Waits through CFC_Device before each click so the holder at that position is laid
            // out; findViewHolderForAdapterPosition gives null otherwise.
            CFC_Device.idleUntilShown(5, list, 2);
            list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.img_sticker).performClick();
        }
        RelativeLayout layer = (RelativeLayout) edit.findViewById(R.id.relative_sticker);
        // Runs posted work so both added stickers are children before the count.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, layer.getChildCount());

        // both 96 px stickers start centred at 112..208; the second, in edit, moves by 60
        drag(layer, 160, 160, 220, 220);
        // a touch on the first selects it, then its delete handle removes it
        touch(layer, MotionEvent.ACTION_DOWN, 130, 130);
        touch(layer, MotionEvent.ACTION_UP, 130, 130);
        // The first sticker spans 112..208, so 112,112 is its top-left corner, where the delete
        // handle sits.
        touch(layer, MotionEvent.ACTION_DOWN, 112, 112);
        assertEquals(1, layer.getChildCount());

        edit.findViewById(R.id.img_done).performClick();
        Bitmap saved = BitmapFactory.decodeFile(temp.getPath());
        assertEquals(320, saved.getWidth());
        assertEquals(320, saved.getHeight());
        // 48,48 is the centre of the 96 px sticker bitmap; the moved sticker's centre is 160 + 60
        // = 220.
        int second = BitmapFactory.decodeResource(edit.getResources(), R.drawable.st_2).getPixel(48, 48);
        assertEquals(second, saved.getPixel(220, 220));
        // 130,130 lies in the deleted sticker but outside the moved one at 172..268, so blue shows
        // it left no trace.
        assertEquals(Color.BLUE, saved.getPixel(130, 130));
        Intent next = shadowOf(edit).getNextStartedActivity();
        assertEquals(CFC_EffectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(temp.getAbsolutePath(), next.getStringExtra("path"));
    }

    /**
     * A 100 px sticker on a 300 px layer: it starts at 100..200, handles on 100,100 and 200,200.
     */
    CFC_StickerView sticker(boolean inEdit) {
        // The activity only supplies a context for the view.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CFC_StickerView view = new CFC_StickerView(activity);
        view.setStickerBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        view.setInEdit(inEdit);
        view.setOperationListener(new CFC_StickerView.OperationListener() {
            public void onDeleteClick() {
                calls.add("delete");
            }

            public void onEdit(CFC_StickerView v) {
                calls.add("edit");
            }

            public void onTop(CFC_StickerView v) {
                calls.add("top");
            }
        });
        // Layout without measure gives the view its 300 px bounds directly.
        view.layout(0, 0, 300, 300);
        return view;
    }

    @Test
    public void aTouchSelectsTheStickerItHitsAndPassesOnTheRest() {
        CFC_StickerView view = sticker(false);
        // 20,20 misses the 100..200 square, so the event is passed on and no callback runs.
        assertFalse(touch(view, MotionEvent.ACTION_DOWN, 20, 20));
        assertTrue(calls.isEmpty());
        assertTrue(touch(view, MotionEvent.ACTION_DOWN, 150, 150));
        assertEquals("[top, edit]", calls.toString());
        calls.clear();
        view.setInEdit(true);
        // Once in edit, a body touch only raises the sticker.
        touch(view, MotionEvent.ACTION_DOWN, 150, 150);
        assertEquals("[top]", calls.toString());
    }

    @Test
    public void aDragMovesTheStickerAndItsDeleteHandle() {
        CFC_StickerView view = sticker(true);
        // Moving by 40,20 puts the square at 140..240 by 120..220, so the old handle at 100,100
        // misses and the new one is at 140,120.
        drag(view, 150, 150, 190, 170);
        calls.clear();
        assertFalse(touch(view, MotionEvent.ACTION_DOWN, 100, 100));
        touch(view, MotionEvent.ACTION_DOWN, 140, 120);
        assertEquals("[delete]", calls.toString());
    }

    @Test
    public void theCornerHandleScalesAndTurnsAboutTheCentre() {
        CFC_StickerView view = sticker(true);
        // 60,150 is 90 px left of the centre, outside the unturned square.
        assertFalse(touch(view, MotionEvent.ACTION_DOWN, 60, 150));
        // corner 50,50 from the centre to 0,100: scaled by 1.41 and turned 45 degrees
        drag(view, 200, 200, 150, 250);
        assertTrue(touch(view, MotionEvent.ACTION_DOWN, 60, 150));
        calls.clear();
        // The top-left corner, -50,-50 from the centre, turns 45 degrees and grows to 100 px,
        // ending at 0,-100, which is 150,50.
        touch(view, MotionEvent.ACTION_DOWN, 150, 50);
        assertEquals("[delete]", calls.toString());
    }
}
