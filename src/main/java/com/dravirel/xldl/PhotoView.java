/*
 * Gets a picture for the game: "TakePhoto" asks the camera, any other type the gallery. The picture
 * is scaled to imageWidth x imageHeight and saved as PNG at imagePath/imageName; the game gets
 * PhonePhoto/<type>/<saved path>, or an empty path when nothing was saved, and the activity
 * finishes.
 */
package com.dravirel.xldl;

import Common.EngineCallback;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * The launching intent is expected to carry the extras type, imageWidth, imageHeight, imagePath
 * and imageName; the size extras are strings, not ints.
 */
public class PhotoView extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent;
        // Only the exact string "TakePhoto" picks the camera, so any other value, whatever its
        // case, opens the gallery.
        if (getIntent().getStringExtra("type").equals("TakePhoto")) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        } else {
            intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
        }
        // Request code 0 is never checked in onActivityResult, because this activity starts only
        // this one request.
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Intent request = getIntent();
        String type = request.getStringExtra("type");
        String savedPath = "";
        // A cancelled or failed pick skips every step that reads data, which may then be null, and
        // sends the empty path.
        if (resultCode == RESULT_OK) {
            try {
                Bitmap picture;
                if (type.equals("TakePhoto")) {
                    // With no output file given to the camera, its result carries only a small
                    // bitmap under the "data" extra.
                    picture = data.getParcelableExtra("data");
                } else {
                    try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                        picture = BitmapFactory.decodeStream(in);
                    }
                }
                // The aspect ratio is not kept: a 200x100 picture asked at 64x48 comes out 64x48.
                // A non-numeric size throws, is caught below and leaves the path empty.
                Bitmap scaled = Bitmap.createScaledBitmap(picture,
                        Integer.parseInt(request.getStringExtra("imageWidth")),
                        Integer.parseInt(request.getStringExtra("imageHeight")), true);
                File file = new File(request.getStringExtra("imagePath"), request.getStringExtra("imageName"));
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    scaled.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                // The path is set only after the PNG is fully written, so an exception at any
                // earlier step still sends "".
                savedPath = file.getPath();
            } catch (Exception e) {
                Log.e("PhotoView", e.toString());
            }
        }
        // Sent whether or not a picture was saved, so the game always gets an answer before the
        // activity finishes.
        EngineCallback.Do("PhonePhoto", type, savedPath);
        finish();
    }
}
