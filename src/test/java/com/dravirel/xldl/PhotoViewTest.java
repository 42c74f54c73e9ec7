/*
 * Drives PhotoView the way the game does. A PhonePhoto call makes the game activity start
 * PhotoView; the test builds PhotoView from that intent, captures the camera or gallery request it
 * makes, and answers it with a result. It then checks the saved PNG's size, that PhotoView is
 * finishing, and the single message sent to the game.
 */
package com.dravirel.xldl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

public class PhotoViewTest extends LaunchedGame {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private PhotoView photoView;
    private Intent asked;

    private void startPhotoView(String func) {
        game.GameCallInto("{\"module\":\"PhonePhoto\",\"func\":\"" + func + "\",\"imagePath\":\"" + folder.getRoot()
                + "/photos\",\"imageName\":\"face.png\",\"imageWidth\":\"64\",\"imageHeight\":\"48\"}");
        // setup runs PhotoView.onCreate, which starts the picker for a result; the next line
        // captures that request so it can be answered.
        photoView = Robolectric.buildActivity(PhotoView.class, shadowOf(game).getNextStartedActivity()).setup().get();
        asked = shadowOf(photoView).getNextStartedActivityForResult().intent;
    }

    /**
     * The source pictures are 200x100, so a 64x48 file proves that the asked size was applied
     * rather than the source size.
     */
    private void assertSavedAt64x48() {
        String saved = folder.getRoot() + "/photos/face.png";
        Bitmap png = BitmapFactory.decodeFile(saved);
        assertEquals(64, png.getWidth());
        assertEquals(48, png.getHeight());
        assertTrue(photoView.isFinishing());
    }

    @Test
    public void aPictureFromTheGalleryIsSavedAtTheAskedSize() throws Exception {
        startPhotoView("PickPhoto");
        assertEquals(Intent.ACTION_PICK, asked.getAction());
        assertEquals("image/*", asked.getType());
        // A real PNG on disk, because PhotoView decodes the gallery result by opening its URI
        // through the content resolver.
        File picked = folder.newFile("picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(photoView).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertSavedAt64x48();
        assertEquals(Collections.singletonList("PhonePhoto/PickPhoto/" + folder.getRoot() + "/photos/face.png"), sent());
    }

    @Test
    public void aPictureFromTheCameraIsSavedAtTheAskedSize() {
        startPhotoView("TakePhoto");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
        Bitmap thumbnail = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // The camera's answer is a bitmap under the "data" extra, just as PhotoView reads it.
        shadowOf(photoView).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
        assertSavedAt64x48();
        assertEquals(Collections.singletonList("PhonePhoto/TakePhoto/" + folder.getRoot() + "/photos/face.png"), sent());
    }

    @Test
    public void aCancelledPickSendsAnEmptyPath() {
        startPhotoView("PickPhoto");
        // A cancel comes with no data intent, and the game must still get a message, with an empty
        // path.
        shadowOf(photoView).receiveResult(asked, Activity.RESULT_CANCELED, null);
        assertTrue(photoView.isFinishing());
        assertEquals(Collections.singletonList("PhonePhoto/PickPhoto/"), sent());
    }
}
