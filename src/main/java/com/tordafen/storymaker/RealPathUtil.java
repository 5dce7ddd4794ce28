package com.tordafen.storymaker;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Turns a picked media Uri into a path of a file that can be read.
 */
public class RealPathUtil {

    /**
     * A file Uri (or a bare path) gives its path. A content Uri gives the media store's file when
     * it can be read, else a copy of its content in getPastaWork; null only when the content can't
     * be opened.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (uri.getScheme() == null || uri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
            return uri.getPath();
        }

        String nome = uri.getLastPathSegment();
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int indexData = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (indexData >= 0 && cursor.getString(indexData) != null && new File(cursor.getString(indexData)).canRead()) {
                    return cursor.getString(indexData);
                }
                int indexNome = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (indexNome >= 0 && cursor.getString(indexNome) != null) {
                    nome = cursor.getString(indexNome);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The extension is kept, so the copy's type is still known by its name.
        String extensao = nome != null && nome.lastIndexOf('.') >= 0 ? nome.substring(nome.lastIndexOf('.')) : "";
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            File copia = File.createTempFile("midia_", extensao, Utilidades.getPastaWork());
            try (FileOutputStream out = new FileOutputStream(copia)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            return copia.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }
}
