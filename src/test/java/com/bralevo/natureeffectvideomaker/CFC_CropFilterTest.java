/*
 * Robolectric tests of the crop screen, the filter screen and CFC_FilterHelper. Half-red,
 * half-blue bitmaps are passed in through CFC_Utills fields or a temp.jpg file. The tests check
 * rotation and size by the position of the red half and follow the photo folder's temp.jpg to the
 * next screen.
 */
package com.bralevo.natureeffectvideomaker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;

import org.insta.IFHudsonFilter;
import org.insta.InstaFilter;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CFC_CropFilterTest {

    @Before
    public void setUp() {
        CFC_Device.setUp();
    }

    /**
     * clipRect limits the second fill to the left half, so the left half is red and the right half
     * blue.
     */
    static Bitmap halves(int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        canvas.drawColor(Color.BLUE);
        canvas.clipRect(0, 0, width / 2, height);
        canvas.drawColor(Color.RED);
        return b;
    }

    /**
     * The check uses exact equality, so any blending or compression change to a sampled pixel
     * makes it false.
     */
    static boolean red(Bitmap b, int x, int y) {
        return b.getPixel(x, y) == Color.RED;
    }

    @Test
    public void cropTurnsAndSavesASquareThenOpensTheFilters() throws Exception {
        CFC_Utills.bmp = halves(300, 200);
        File photo = CFC_Device.appFolder(R.string.photo);
        final CFC_Crop_Image crop = Robolectric.buildActivity(CFC_Crop_Image.class,
                new Intent(RuntimeEnvironment.getApplication(), CFC_Crop_Image.class).putExtra("path", photo.toString())).setup().get();
        // The crop screen prepares its bitmap asynchronously, so the test idles until
        // CFC_Utills.cropbmp is set before reading CFC_Crop_Image.crop.
        CFC_Device.idleUntil(5, new CFC_Device.Condition() {
            public boolean met() {
                return CFC_Utills.cropbmp != null;
            }
        });
        // fitted to the 320 px wide crop view
        assertEquals(320, CFC_Crop_Image.crop.getWidth());
        // The 300x200 source is scaled to a width of 320, and 200 × 320 / 300 = 213.3, which
        // becomes 213.
        assertEquals(213, CFC_Crop_Image.crop.getHeight());

        // Turning left moves the red left half to the bottom, so the 213-wide bitmap is red at
        // (100, 310).
        crop.findViewById(R.id.img_rotate_left).performClick();
        assertEquals(213, CFC_Crop_Image.crop.getWidth());
        assertTrue(red(CFC_Crop_Image.crop, 100, 310));
        // One right turn undoes the left turn, so red is at the left again. A second right turn
        // puts red at the top.
        crop.findViewById(R.id.img_rotate_right).performClick();
        assertTrue(red(CFC_Crop_Image.crop, 10, 100));
        crop.findViewById(R.id.img_rotate_right).performClick();
        assertTrue(red(CFC_Crop_Image.crop, 100, 10));

        crop.findViewById(R.id.img_done).performClick();
        File temp = new File(photo, "temp.jpg");
        Bitmap saved = BitmapFactory.decodeFile(temp.getPath());
        // Done saves a 213x213 square, red at the top and blue at y = 200, which shows that the
        // crop kept the top and bottom halves.
        assertEquals(213, saved.getWidth());
        assertEquals(213, saved.getHeight());
        assertTrue(red(saved, 100, 10));
        assertTrue(saved.getPixel(100, 200) == Color.BLUE);
        Intent next = shadowOf(crop).getNextStartedActivity();
        assertEquals(CFC_Insta_Effects.class.getName(), next.getComponent().getClassName());
        assertEquals(temp.getAbsolutePath(), next.getStringExtra("path"));
    }

    @Test
    public void aThumbnailTapHandsItsFilterToThePreview() throws Exception {
        // Writing PNG data into temp.jpg works because the decoder reads the content, not the
        // extension. The mkdirs assertion requires the photo folder not to exist yet.
        File temp = new File(CFC_Device.appFolder(R.string.photo), "temp.jpg");
        assertTrue(temp.getParentFile().mkdirs());
        Bitmap photo = halves(200, 200);
        photo.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(temp));
        final CFC_Insta_Effects effects = Robolectric.buildActivity(CFC_Insta_Effects.class,
                new Intent(RuntimeEnvironment.getApplication(), CFC_Insta_Effects.class).putExtra("path", temp.getPath())).setup().get();
        // GL renders no thumbnail here: the thumbnails that it would draw
        for (int i = 0; i < 17; i++) {
            effects.thumBmp.add(photo);
        }
        RecyclerView thumbnails = (RecyclerView) effects.findViewById(R.id.thumbnails);
        CFC_Device.idleUntilShown(10, thumbnails, 3);
        assertEquals(17, thumbnails.getAdapter().getItemCount());
        // Tapping position 3 must set on the preview the very object held in
        // CFC_FilterHelper.filters[3], and that object is an IFHudsonFilter.
        thumbnails.findViewHolderForAdapterPosition(3).itemView.performClick();
        GPUImageView preview = (GPUImageView) effects.findViewById(R.id.image);
        assertTrue(preview.getFilter() instanceof IFHudsonFilter);
        assertSame(CFC_FilterHelper.filters[3], preview.getFilter());
    }

    @Test
    public void filterScreenOpenedWithoutAPathSavesIntoThePhotoFolder() throws Exception {
        CFC_Utills.editbmp = halves(100, 100);
        // Without a "path" extra, the filter screen works from CFC_Utills.editbmp.
        CFC_Insta_Effects effects = Robolectric.buildActivity(CFC_Insta_Effects.class).setup().get();
        // Done's capture needs GL: the picture that it would hand on
        effects.saveImage(halves(100, 100), null);
        File temp = new File(CFC_Device.appFolder(R.string.photo), "temp.jpg");
        // (10, 50) lies in the red left half, so red there shows the picture was saved unchanged
        // and not flipped.
        assertTrue(red(BitmapFactory.decodeFile(temp.getPath()), 10, 50));
        Intent next = shadowOf(effects).getNextStartedActivity();
        assertEquals(CFC_AddSticker.class.getName(), next.getComponent().getClassName());
        assertEquals(temp.getAbsolutePath(), next.getStringExtra("path"));
    }

    @Test
    public void filterHelperGivesAFreshFilterOfItsOwnClassPerIndex() {
        Set<Class<?>> classes = new HashSet<>();
        for (int i = 0; i < 17; i++) {
            // Two calls per index must return different objects of the same class, every index 0
            // to 16 must have its own class, and index 17 gives null.
            InstaFilter first = CFC_FilterHelper.getFilter(RuntimeEnvironment.getApplication(), i);
            InstaFilter second = CFC_FilterHelper.getFilter(RuntimeEnvironment.getApplication(), i);
            assertNotSame(first, second);
            assertSame(first.getClass(), second.getClass());
            classes.add(first.getClass());
        }
        assertEquals(17, classes.size());
        assertNull(CFC_FilterHelper.getFilter(RuntimeEnvironment.getApplication(), 17));
    }
}
