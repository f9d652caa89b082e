/*
 * Tests the home screen, the music screen and two image helpers. With permissions granted, opening
 * home makes the app folders, copies two songs and writes theme 0's frames. Photos picked from the
 * gallery or taken with the camera are read, made smaller and turned upright by their EXIF tag
 * into CFC_Utills.bmp before the crop screen opens. The music list sets CFC_Utills.audiopath.
 * MediaProvider stands in for the media store, so CFC_RealPathUtil can be checked against its
 * answers. photo() and red() build and check the red-left, blue-right test images.
 */
package com.bralevo.natureeffectvideomaker;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.bramevio.utill.CFC_AdjustBitmap;
import com.bramevio.utill.CFC_RealPathUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CFC_HomeTest {

    @Before
    public void setUp() {
        CFC_Device.setUp();
    }

    /**
     * A JPEG whose left half is red and right half blue, with the given EXIF orientation.
     */
    static File photo(String name, int width, int height, int orientation) throws Exception {
        // EXIF is set after compress and written back with saveAttributes; the red and blue halves
        // let a test tell which way the picture was turned.
        Bitmap b = CFC_CropFilterTest.halves(width, height);
        File f = new File(Environment.getExternalStorageDirectory(), name);
        OutputStream out = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        ExifInterface exif = new ExifInterface(f.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return f;
    }

    static boolean red(Bitmap b, int x, int y) {
        int c = b.getPixel(x, y);
        // Thresholds rather than exact colours, because JPEG compression shifts the pixel values.
        return Color.red(c) > 180 && Color.blue(c) < 80;
    }

    @Test
    public void grantedPermissionsMakeTheFoldersSongsAndFirstEffect() throws Exception {
        CFC_MainActivity home = Robolectric.buildActivity(CFC_MainActivity.class).setup().get();
        final File audio = CFC_Device.appFolder(R.string.audio);
        final File effect0 = new File(CFC_Device.appFolder(R.string.effect), "effect_0");
        // Both songs are fully copied, each to 60518 bytes, and theme 0's last frame decodes
        // before the checks run.
        CFC_Device.idleUntil(60, new CFC_Device.Condition() {
            public boolean met() {
                return new File(audio, "song_2.mp3").length() == 60518 && new File(audio, "song_1.mp3").length() == 60518
                        && BitmapFactory.decodeFile(new File(effect0, "d26.png").getPath()) != null;
            }
        });
        assertTrue(CFC_Device.appFolder(R.string.photo).isDirectory());
        // d0.png to d26.png, 27 frames.
        assertEquals(27, effect0.list().length);
        // the list is read on each permission pass, and every button makes one
        home.findViewById(R.id.img_gallery).performClick();
        String song1 = new File(audio, "song_1.mp3").getAbsolutePath();
        // The songs are listed in name order, and the first one becomes the chosen song.
        assertEquals(Arrays.asList(song1, new File(audio, "song_2.mp3").getAbsolutePath()), CFC_Utills.all_audiosList);
        assertEquals(song1, CFC_Utills.audiopath);
    }

    @Test
    public void galleryImageReachesTheCropScreenUprightAndScreenSized() throws Exception {
        File f = photo("pick.jpg", 1600, 1200, ExifInterface.ORIENTATION_ROTATE_90);
        CFC_MainActivity home = Robolectric.buildActivity(CFC_MainActivity.class).setup().get();
        home.findViewById(R.id.img_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // The picked image arrives as a file Uri in the result's data.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));

        // 1600x1200 halves once to stay at least 320x470, then turns upright: its left side on top
        assertEquals(600, CFC_Utills.bmp.getWidth());
        // One halving gives 800x600; a second would give 400x300, under that minimum. The 90° turn
        // then swaps the sides to 600x800.
        assertEquals(800, CFC_Utills.bmp.getHeight());
        assertTrue(red(CFC_Utills.bmp, 300, 10));
        Intent crop = shadowOf(home).getNextStartedActivity();
        assertEquals(CFC_Crop_Image.class.getName(), crop.getComponent().getClassName());
        // The crop screen gets the app's photo folder as its "path" extra.
        assertEquals(CFC_Device.appFolder(R.string.photo).toString(), crop.getStringExtra("path"));
    }

    @Test
    public void aPickedFileThatIsNoPhotoOrComesWithoutThePermissionsIsRefusedWithAMessage() throws Exception {
        File notes = new File(Environment.getExternalStorageDirectory(), "notes.txt");
        Files.write(notes.toPath(), "notes".getBytes("UTF-8"));
        CFC_MainActivity granted = Robolectric.buildActivity(CFC_MainActivity.class).setup().get();
        granted.findViewById(R.id.img_gallery).performClick();
        shadowOf(granted).receiveResult(shadowOf(granted).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(notes)));
        // A file that doesn't decode as an image leaves the screen open with the photo_unreadable
        // toast.
        assertEquals(granted.getString(R.string.photo_unreadable), ShadowToast.getTextOfLatestToast());
        assertFalse(granted.isFinishing());

        File f = photo("pick.jpg", 160, 120, ExifInterface.ORIENTATION_NORMAL);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The gallery picker still opens with the permissions denied; the result is refused with
        // the permission_needed toast.
        CFC_MainActivity home = Robolectric.buildActivity(CFC_MainActivity.class).setup().get();
        home.findViewById(R.id.img_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        assertEquals(home.getString(R.string.permission_needed), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
    }

    @Test
    public void cameraPhotoReachesTheCropScreenUpright() throws Exception {
        CFC_MainActivity home = Robolectric.buildActivity(CFC_MainActivity.class).setup().get();
        home.findViewById(R.id.img_camera).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is given a FileProvider Uri under the app's ".provider" authority.
        assertEquals(home.getPackageName() + ".provider", output.getAuthority());
        // the camera app writes its photo through the Uri
        File taken = photo("taken.jpg", 80, 40, ExifInterface.ORIENTATION_ROTATE_270);
        OutputStream out = home.getContentResolver().openOutputStream(output);
        out.write(Files.readAllBytes(taken.toPath()));
        out.close();
        // The result has no data, so the photo can come only from the file behind the Uri handed
        // to the camera.
        shadowOf(home).receiveResult(shot.intent, Activity.RESULT_OK, null);

        // 80x40 is small enough to stay as it is; the 270° turn swaps it to 40x80 and moves the
        // red left half to the bottom, where (20, 75) lies.
        assertEquals(40, CFC_Utills.bmp.getWidth());
        assertEquals(80, CFC_Utills.bmp.getHeight());
        assertTrue(red(CFC_Utills.bmp, 20, 75));
        assertEquals(CFC_Crop_Image.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void creationsButtonOpensMyCreations() {
        CFC_MainActivity home = Robolectric.buildActivity(CFC_MainActivity.class).setup().get();
        home.findViewById(R.id.img_creation).performClick();
        assertEquals(CFC_MyCreationActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void musicIsChosenFromTheListOrFromTheDevice() throws Exception {
        File audio = CFC_Device.appFolder(R.string.audio);
        assertTrue(audio.mkdirs());
        for (String name : new String[]{"b.mp3", "a.mp3", "notes.txt"}) {
            // Empty files; only the two mp3 names should show in the list.
            new FileOutputStream(new File(audio, name)).close();
        }
        CFC_AddMusic_Acitivity music = Robolectric.buildActivity(CFC_AddMusic_Acitivity.class).setup().get();
        RecyclerView list = (RecyclerView) music.findViewById(R.id.rcv_audio_list);
        CFC_Device.idleUntilShown(10, list, 1);
        assertEquals(2, list.getAdapter().getItemCount());
        // Position 1 is b.mp3 although b.mp3 was written first, so the list is in name order.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(new File(audio, "b.mp3").getAbsolutePath(), CFC_Utills.audiopath);
        assertEquals(Activity.RESULT_OK, shadowOf(music).getResultCode());
        assertTrue(music.isFinishing());

        File picked = new File(Environment.getExternalStorageDirectory(), "picked.mp3");
        music = Robolectric.buildActivity(CFC_AddMusic_Acitivity.class).setup().get();
        music.findViewById(R.id.btn_add_music).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(music).getNextStartedActivityForResult();
        assertEquals("audio/*", pick.intent.getType());
        // picked.mp3 doesn't exist; the path comes from the Uri alone.
        shadowOf(music).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(picked.getAbsolutePath(), CFC_Utills.audiopath);
        assertEquals(Activity.RESULT_OK, shadowOf(music).getResultCode());
    }

    @Test
    public void aScanOnReturningToTheMusicListLeavesTheListShownAlone() throws Exception {
        File audio = CFC_Device.appFolder(R.string.audio);
        assertTrue(audio.mkdirs());
        new FileOutputStream(new File(audio, "a.mp3")).close();
        ActivityController<CFC_AddMusic_Acitivity> screen = Robolectric.buildActivity(CFC_AddMusic_Acitivity.class).setup();
        RecyclerView list = (RecyclerView) screen.get().findViewById(R.id.rcv_audio_list);
        CFC_Device.idleUntilShown(10, list, 0);
        RecyclerView.Adapter<?> shown = list.getAdapter();
        new FileOutputStream(new File(audio, "b.mp3")).close();
        // Pausing and resuming queues a new scan of the audio folder.
        screen.pause().resume();
        // the scan has run, its result is not bound yet
        assertTrue(CFC_Device.background.runNext());
        // The scan's result reaches the list only through the main looper, so the adapter on
        // screen still has one row.
        assertEquals(1, shown.getItemCount());
        CFC_Device.idleUntilShown(10, list, 1);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void adjustImageOrientationTurnsByTheExifTag() throws Exception {
        // Each row holds the EXIF orientation, the expected width and height of the 40x20 photo,
        // and a point that must be red. Normal keeps red on the left at (5, 10); 90 puts it on top
        // at (10, 5); 180 on the right at (35, 10); 270 at the bottom at (10, 35).
        int[][] cases = {
                {ExifInterface.ORIENTATION_NORMAL, 40, 20, 5, 10},
                {ExifInterface.ORIENTATION_ROTATE_90, 20, 40, 10, 5},
                {ExifInterface.ORIENTATION_ROTATE_180, 40, 20, 35, 10},
                {ExifInterface.ORIENTATION_ROTATE_270, 20, 40, 10, 35}};
        for (int[] c : cases) {
            File f = photo("o" + c[0] + ".jpg", 40, 20, c[0]);
            Bitmap b = CFC_AdjustBitmap.adjustImageOrientation(f, BitmapFactory.decodeFile(f.getPath()));
            assertEquals("width for " + c[0], c[1], b.getWidth());
            assertEquals("height for " + c[0], c[2], b.getHeight());
            assertTrue("red side for " + c[0], red(b, c[3], c[4]));
        }
        File png = new File(Environment.getExternalStorageDirectory(), "plain.png");
        Bitmap plain = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        plain.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(png));
        // A PNG has no EXIF orientation, and the same Bitmap object comes back unchanged.
        assertSame(plain, CFC_AdjustBitmap.adjustImageOrientation(png, plain));
    }

    /**
     * The media provider: row N of any table has the data path /table/N.
     */
    public static class MediaProvider extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            String id = args != null ? args[0] : uri.getLastPathSegment();
            cursor.addRow(new Object[]{"/" + uri.getPathSegments().get(1) + "/" + id});
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void realPathResolvesFileMediaAndDocumentUris() {
        // Registers the provider under the media store's authority, so media Uris resolve to the
        // paths it builds.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        android.content.Context c = RuntimeEnvironment.getApplication();
        // A file Uri resolves to its path.
        assertEquals("/sdcard/a.jpg", CFC_RealPathUtil.getRealPath(c, Uri.parse("file:///sdcard/a.jpg")));
        assertEquals("/images/7", CFC_RealPathUtil.getRealPath(c, Uri.parse("content://media/external/images/media/7")));
        String media = "com.android.providers.media.documents";
        // A media document id such as image:9 is resolved to /images/9, with 9 reaching the
        // provider as the id.
        assertEquals("/images/9", CFC_RealPathUtil.getRealPath(c, DocumentsContract.buildDocumentUri(media, "image:9")));
        assertEquals("/video/4", CFC_RealPathUtil.getRealPath(c, DocumentsContract.buildDocumentUri(media, "video:4")));
        assertEquals("/audio/5", CFC_RealPathUtil.getRealPath(c, DocumentsContract.buildDocumentUri(media, "audio:5")));
        String storage = "com.android.externalstorage.documents";
        // The primary volume maps to the external storage directory plus the rest of the id; any
        // other volume maps to /storage/ plus its name.
        assertEquals(Environment.getExternalStorageDirectory() + "/DCIM/b.jpg",
                CFC_RealPathUtil.getRealPath(c, DocumentsContract.buildDocumentUri(storage, "primary:DCIM/b.jpg")));
        assertEquals("/storage/1A2B-3C4D/c.mp3",
                CFC_RealPathUtil.getRealPath(c, DocumentsContract.buildDocumentUri(storage, "1A2B-3C4D:c.mp3")));
    }
}
