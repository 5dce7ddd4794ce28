// Stand-in for esafirm ImagePicker (com.esafirm.imagepicker.features): hands the pick on to the
// system picker (ACTION_GET_CONTENT). The look-and-feel options are taken and have no effect.
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.esafirm.imagepicker.model.Image;

public class ImagePicker {

    /** The request code the picker's answer comes back under. */
    public static final int RC_IMAGE_PICKER = 2000;

    private final Activity activity;
    private boolean includeVideo = false;

    private ImagePicker(Activity activity) {
        this.activity = activity;
    }

    /** A picker that will answer to this activity's onActivityResult. */
    public static ImagePicker create(Activity activity) {
        return new ImagePicker(activity);
    }

    public ImagePicker returnMode(ReturnMode returnMode) {
        return this;
    }

    public ImagePicker folderMode(boolean folderMode) {
        return this;
    }

    public ImagePicker toolbarFolderTitle(String title) {
        return this;
    }

    public ImagePicker toolbarImageTitle(String title) {
        return this;
    }

    public ImagePicker toolbarArrowColor(int color) {
        return this;
    }

    /** Offers videos as well as images. */
    public ImagePicker includeVideo(boolean includeVideo) {
        this.includeVideo = includeVideo;
        return this;
    }

    /** Animated images (GIF) are images to the system picker, so this changes nothing. */
    public ImagePicker includeAnimation(boolean includeAnimation) {
        return this;
    }

    /** The system picker returns one item. */
    public ImagePicker single() {
        return this;
    }

    public ImagePicker limit(int limit) {
        return this;
    }

    public ImagePicker showCamera(boolean showCamera) {
        return this;
    }

    public ImagePicker theme(int theme) {
        return this;
    }

    public ImagePicker enableLog(boolean enableLog) {
        return this;
    }

    /** Opens the system picker under RC_IMAGE_PICKER. */
    public void start() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        if (includeVideo) {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        }
        activity.startActivityForResult(intent, RC_IMAGE_PICKER);
    }

    /** True for the picker's own answer with a picked item. */
    public static boolean shouldHandle(int requestCode, int resultCode, Intent data) {
        return requestCode == RC_IMAGE_PICKER && resultCode == Activity.RESULT_OK && data != null;
    }

    /** The picked item, or null when the answer holds none. */
    public static Image getFirstImageOrNull(Intent data) {
        Uri uri = data == null ? null : data.getData();
        return uri == null ? null : new Image(uri.toString());
    }
}
