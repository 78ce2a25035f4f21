/*
 * Runs a two-step image selection through the owner activity: pickImageAndSaveToFile stores a
 * destination path and opens a gallery chooser, and the owner must pass its activity results to
 * onActivityResult. The URI of the picked image goes to a square crop activity that is asked for a
 * 256x256 bitmap in the result extras. That bitmap is written as PNG to the stored path, and the
 * native side is then given the path. The destination path is the only state shared by the two
 * steps, so a second pick started before the first finishes replaces it.
 */
package com.selnedor.game.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.selnedor.game.shared.GameActivityBaseCore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.List;

public class ImagePicker {

    private static final String TAG = ImagePicker.class.getSimpleName();
    /**
     * These request codes tag the two startActivityForResult calls so onActivityResult can tell a
     * pick result from a crop result.
     */
    private static final int RC_PICK_IMAGE = 20302;
    private static final int RC_CROP_IMAGE = 20303;
    /**
     * Set by pickImageAndSaveToFile and read when the crop result arrives. While it is null, crop
     * results are not handled.
     */
    private String m_picked_image_destination_path = null;
    private final GameActivityBaseCore m_owner_activity;




    public ImagePicker(GameActivityBaseCore owner_activity) {
        m_owner_activity = owner_activity;
    }











    /**
     * Nothing starts when no owner is set or the path is null or empty, so a bad path never
     * replaces a stored one. If the chooser cannot be launched, a toast shows the error and the
     * stored path stays set.
     */
    public void pickImageAndSaveToFile(String file_path) {
        if (m_owner_activity == null) {
            Log.e(TAG, "owner activity is not set");
            return;
        }

        if (file_path == null || file_path.isEmpty()) {
            return;
        }
        m_picked_image_destination_path = file_path;
        try {
            Intent thisIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            thisIntent.setType("image/*");
            // These are square-ratio hints for the picker. The crop step below sets the same 1:1
            // ratio again and adds a fixed output size.
            thisIntent.putExtra("scaleType","centerCrop");
            thisIntent.putExtra("aspectX",1);
            thisIntent.putExtra("aspectY",1);
            Intent selectorIntent = Intent.createChooser(thisIntent,"pick image");
            selectorIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            m_owner_activity.startActivityForResult(selectorIntent, RC_PICK_IMAGE);
        }
        catch (ActivityNotFoundException e) {
            Toast.makeText(m_owner_activity,
                    e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true when the result belongs to this picker, so the owner can offer other results to
     * other helpers. A cancelled result, or one with no data, for either request code falls
     * through to false.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (m_owner_activity == null) {
            Log.e(TAG, "owner activity is not set");
            return false;
        }

        if (resultCode == Activity.RESULT_OK && requestCode == RC_PICK_IMAGE &&
                null != data && null != data.getData()) {
            Uri uri = data.getData();
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.setDataAndType(uri, "image/*");
            cropIntent.putExtra("crop", "true");
            cropIntent.putExtra("aspectX",1);
            cropIntent.putExtra("aspectY",1);
            cropIntent.putExtra("outputX",256);
            cropIntent.putExtra("outputY",256);
            // return-data asks the crop activity to put the bitmap in the "data" extra, which the
            // branch below reads.
            cropIntent.putExtra("return-data",true);
            // The crop action may have no handler on the device. Checking for resolving activities
            // first avoids ActivityNotFoundException. When none is found, the user sees a toast
            // and no native callback follows.
            List<ResolveInfo> list = m_owner_activity.getPackageManager().queryIntentActivities
                    (cropIntent, 0);
            if(list.size()>0){
                m_owner_activity.startActivityForResult(cropIntent, RC_CROP_IMAGE);
            }
            else {
                Toast.makeText(m_owner_activity,"Cannot find image crop app",Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        else if (resultCode == Activity.RESULT_OK && requestCode == RC_CROP_IMAGE &&
                null != data && null != data.getExtras() && null != data.getExtras().getParcelable("data") &&
                m_picked_image_destination_path != null) {
            Bundle extras = data.getExtras();
            Bitmap selectedBitmap = extras.getParcelable("data");
            File pickedImageFile = new File(m_picked_image_destination_path);
            // Missing parent directories are created so FileOutputStream can open the path. If
            // creating them fails, the open below throws FileNotFoundException.
            if (!pickedImageFile.exists()) {
                String parentPath = pickedImageFile.getParent();
                if (parentPath != null) {
                    File parentDir = new File(parentPath);
                    if (!parentDir.exists()) {
                        parentDir.mkdirs();
                    }
                }
            }

            try {
                FileOutputStream fos = new FileOutputStream(pickedImageFile);
                // Any existing file at the path is overwritten. PNG is lossless, so the quality
                // value 100 has no effect.
                selectedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return true;
            }
            // Only a saved image is reported, on the GL thread, not on the UI thread where activity
            // results arrive.
            m_owner_activity.runOnGlSurface(new Runnable() {
                @Override
                public void run() {
                    nativeOnImagePicked(m_picked_image_destination_path);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Copies all bytes of src into dst through a channel transfer. dst is created or truncated,
     * and open or transfer errors are thrown as IOException.
     */
    private void copy(String src, String dst) throws IOException {
        FileInputStream inStream = new FileInputStream(src);
        FileOutputStream outStream = new FileOutputStream(dst);
        FileChannel inChannel = inStream.getChannel();
        FileChannel outChannel = outStream.getChannel();
        inChannel.transferTo(0, inChannel.size(), outChannel);
        inStream.close();
        outStream.close();
    }

    /**
     * Implemented in native code and called with the path of the saved PNG.
     */
    public native void nativeOnImagePicked(String filePath);
}
