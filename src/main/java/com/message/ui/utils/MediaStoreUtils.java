/*
 * Starts the gallery, camera and crop activities used to pick an image and builds the file URIs
 * that crop results are written to. Each flow starts an activity for result with one of the
 * distinct request codes below, so the caller's onActivityResult can tell them apart. The camera
 * target URI is kept in a static field so it can be read back with getPhotoUri when the result
 * arrives.
 */
package com.message.ui.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.joysim.kmsgpublic.R;
import com.message.ui.cropImage.CropImageIntentBuilder;

import java.io.File;

/**
 * Provides various MediaStore utility functions.
 */
public final class MediaStoreUtils {

    public static final int REQUEST_PICK = 9162;

    public static final int REQUEST_PHOTO = 9163;

    public static final int REQUEST_CROP = 6709;

    /**
     * Not used by any method here; it is a value callers can compare against a result code.
     */
    public static final int RESULT_ERROR = 404;

    /**
     * Holds only the last camera target; starting a second capture replaces it.
     */
    private static Uri mPhotoUri;

    public static void pickImage(final Activity activity) {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK).setType("image/*");
            activity.startActivityForResult(intent, REQUEST_PICK);
        } catch (final ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.crop_error, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    public static void pickPhoto(final Activity activity, final Uri photoUri) {
        try {
            Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, photoUri);
            // The URI is stored before the activity starts, so getPhotoUri already returns it if
            // starting the activity then fails.
            MediaStoreUtils.setPhotoUri(photoUri);
            activity.startActivityForResult(intent, REQUEST_PHOTO);
        } catch (final ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.crop_error, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Unlike the Activity overload, this one has no catch, so an ActivityNotFoundException reaches
     * the caller.
     */
    public static void pickPhoto(final Fragment fragment, final Uri photoUri) {
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, photoUri);
        MediaStoreUtils.setPhotoUri(photoUri);
        fragment.startActivityForResult(intent, REQUEST_PHOTO);
    }

    /**
     * Always the same default path, so each crop started by beginCrop writes over the previous
     * result.
     */
    public static Uri getOutput() {
        Uri outPutUri = Uri.fromFile(new File(
                FileUtil.getDefultCroppedPath()));
        return outPutUri;
    }

    /**
     * The time string goes into the file path, so different values give separate poster files.
     */
    public static Uri getOutputForActPoster(String time) {
        Uri outPutUri = Uri.fromFile(new File(
                FileUtil.getCroppedPathForActPoster(time)));
        return outPutUri;
    }

    public static void beginCrop(final Activity activity, final Uri source) {
        // Fixed 200 by 200 output.
        CropImageIntentBuilder cropImage = new CropImageIntentBuilder(200, 200,
                getOutput());
        cropImage.setSourceImage(source);
        activity.startActivityForResult(cropImage.getIntent(activity),
                REQUEST_CROP);
    }

    public static void beginCropForActPoster(final Activity activity,
            final Uri source, String time) {
        // Same 200 by 200 output as beginCrop, but written to the time-based poster path.
        beginCropForActPoster(activity, source, time, 200, 200);
    }

    public static void beginCropForActPoster(final Activity activity,
            final Uri source, String time, int width, int heigth) {
        CropImageIntentBuilder cropImage = new CropImageIntentBuilder(width, heigth,
                getOutputForActPoster(time));
        cropImage.setSourceImage(source);
        activity.startActivityForResult(cropImage.getIntent(activity),
                REQUEST_CROP);
    }

    public static void setPhotoUri(Uri uri) {
        mPhotoUri = uri;
    }

    public static Uri getPhotoUri() {
        return mPhotoUri;
    }

    public static String getErrorMessage() {
        return "读取图片失败,请重试...";
    }
}
