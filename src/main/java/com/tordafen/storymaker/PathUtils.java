package com.tordafen.storymaker;

import android.content.Context;
import android.net.Uri;

/**
 * Path of a picked file, such as the background audio.
 */
public class PathUtils {

    /**
     * The same resolution as RealPathUtil.getRealPathFromURI.
     */
    public static String getPath(Context context, Uri uri) {
        return RealPathUtil.getRealPathFromURI(context, uri);
    }
}
