package com.tordafen.storymaker;

import android.Manifest;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.MimeTypeMap;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.util.Locale;

/**
 * App-wide helpers: the app context, the folders, the archive encoding, image loading, media
 * checks, preferences and permissions. The context is set once at start-up through setContext.
 */
public class Utilidades {

    /**
     * The story's short side in pixels.
     */
    public static final int TAMANHO_IMAGEM_PADRAO = 1080;

    /**
     * Limit for the story's long side in pixels.
     */
    public static final int TAMANHO_MAX_IMAGEM_PADRAO = 1920;

    /**
     * Side of the square that a project thumbnail ("t") fits in.
     */
    public static final int TAMANHO_THUMB_PROJETO = 300;

    /**
     * Side of the square that a template thumbnail ("tt") fits in.
     */
    public static final int TAMANHO_THUMB_TEMPLATE = 480;

    /**
     * Duration of the editor's size animations, in milliseconds.
     */
    public static final long VEL_ANIM_PADRAO = 300;

    public static final TimeInterpolator INTERPOLATOR_ANIM_PADRAO = new AccelerateDecelerateInterpolator();

    /**
     * Ads are shown while true; a purchase turns them off.
     */
    public static boolean anunciosAtivos = false;

    /**
     * Template editor modes, off in the user app. MODO_EDITOR_TEMPLATE_STORY_MAKER starts on a
     * 9:16 colour background and draws the snap grid.
     */
    public static boolean MODO_EDITOR_TEMPLATE = false;
    public static boolean MODO_EDITOR_TEMPLATE_STORY_MAKER = false;

    /**
     * Key for encrypt and decrypt.
     */
    private static final byte[] CHAVE = "StoryMaker-Tordafen".getBytes();

    private static Context context;

    /**
     * Keeps the application context; the app start-up calls this before any screen opens.
     */
    public static void setContext(Context contextApp) {
        context = contextApp.getApplicationContext() != null ? contextApp.getApplicationContext() : contextApp;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * True in either template editor mode, where saving also writes the "tt" template mark.
     */
    public static boolean isTemplateEditor() {
        return MODO_EDITOR_TEMPLATE | MODO_EDITOR_TEMPLATE_STORY_MAKER;
    }

    /**
     * Creates the folder when missing and returns it.
     */
    private static File criarPasta(File pasta) {
        if (!pasta.exists()) {
            pasta.mkdirs();
        }
        return pasta;
    }

    /**
     * Folder of the editor's temporary project archives.
     */
    public static File getPastaWork() {
        return criarPasta(new File(context.getExternalFilesDir(null), "work"));
    }

    /**
     * Gallery folder where saved images and videos are put.
     */
    public static String getPastSalvarImg() {
        return criarPasta(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)).getAbsolutePath();
    }

    /**
     * Folder of the saved projects.
     */
    public static String getPastSalvarProjeto() {
        return criarPasta(new File(context.getExternalFilesDir(null), "projetos")).getAbsolutePath();
    }

    /**
     * Folder of temporary files: share copies, camera photos, export layers.
     */
    public static File getTempCacheDir() {
        return criarPasta(new File(context.getCacheDir(), "temp"));
    }

    /**
     * Folder of shared project files; they are written to its ".temp" subfolder.
     */
    public static String getDiskGalleryDir() {
        File pasta = new File(context.getExternalFilesDir(null), "galeria");
        criarPasta(new File(pasta, ".temp"));
        return pasta.getAbsolutePath();
    }

    /**
     * Folder of the animated templates, one subfolder per template id.
     */
    public static String getPathAnimateds() {
        return criarPasta(new File(context.getExternalFilesDir(null), "animateds")).getAbsolutePath();
    }

    /**
     * New empty file in getTempCacheDir. A failure is thrown unchecked.
     */
    public static File createTemporaryFile(String prefixo, String sufixo) {
        try {
            return File.createTempFile(prefixo, sufixo, getTempCacheDir());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Copies origem over destino; a failure is printed and leaves destino as it got.
     */
    public static void copyFile(File origem, File destino) {
        try {
            copiarStream(new FileInputStream(origem), new FileOutputStream(destino));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies and closes both streams.
     */
    private static void copiarStream(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    public static byte[] getBytesFromFile(File file) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        copiarStream(new FileInputStream(file), baos);
        return baos.toByteArray();
    }

    /**
     * Encodes an archive entry with the fixed key (XOR), into a new array; decrypt undoes it.
     */
    public static byte[] encrypt(byte[] dados) {
        byte[] saida = new byte[dados.length];
        for (int i = 0; i < dados.length; i++) {
            saida[i] = (byte) (dados[i] ^ CHAVE[i % CHAVE.length]);
        }
        return saida;
    }

    public static byte[] decrypt(byte[] dados) {
        return encrypt(dados);
    }

    /**
     * Four bytes, big-endian.
     */
    public static byte[] intToByteArray(int valor) {
        return ByteBuffer.allocate(4).putInt(valor).array();
    }

    /**
     * Decodes the file to fit inside width x height, keeping its aspect. A size of 0 or less keeps
     * the original size.
     */
    public static Bitmap carregarImagemTamanho(File file, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int[] tamanhoFinal = prepararOptions(options, width, height, true);
        return redimensionar(BitmapFactory.decodeFile(file.getAbsolutePath(), options), tamanhoFinal);
    }

    public static Bitmap carregarImagemTamanhoByte(byte[] bytes, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        int[] tamanhoFinal = prepararOptions(options, width, height, true);
        return redimensionar(BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options), tamanhoFinal);
    }

    /**
     * With originalSize the drawable keeps its own aspect inside width x height; without it, it
     * is stretched to exactly width x height.
     */
    public static Bitmap carregarImagemTamanhoResource(int idResource, int width, int height, boolean originalSize) {
        Resources resources = context.getResources();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, idResource, options);
        int[] tamanhoFinal = prepararOptions(options, width, height, originalSize);
        return redimensionar(BitmapFactory.decodeResource(resources, idResource, options), tamanhoFinal);
    }

    /**
     * After a bounds decode: works out the final size (inside width x height with manterAspecto,
     * else exactly that size; the original size when none is asked) and sets the largest
     * power-of-two sample that still decodes at least that size, ARGB_8888 and a full decode.
     */
    private static int[] prepararOptions(BitmapFactory.Options options, int width, int height, boolean manterAspecto) {
        int[] tamanhoFinal = {options.outWidth, options.outHeight};
        int inSampleSize = 1;
        if (width > 0 && height > 0 && options.outWidth > 0 && options.outHeight > 0) {
            tamanhoFinal[0] = width;
            tamanhoFinal[1] = height;
            if (manterAspecto) {
                float scale = Math.min((float) width / options.outWidth, (float) height / options.outHeight);
                tamanhoFinal[0] = Math.max(1, Math.round(options.outWidth * scale));
                tamanhoFinal[1] = Math.max(1, Math.round(options.outHeight * scale));
            }
            while (options.outWidth / (inSampleSize * 2) >= tamanhoFinal[0]
                    && options.outHeight / (inSampleSize * 2) >= tamanhoFinal[1]) {
                inSampleSize *= 2;
            }
        }
        options.inSampleSize = inSampleSize;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inJustDecodeBounds = false;
        return tamanhoFinal;
    }

    /**
     * Scales the decoded bitmap to the final size, when it differs.
     */
    private static Bitmap redimensionar(Bitmap bitmap, int[] tamanhoFinal) {
        if (bitmap == null || tamanhoFinal[0] <= 0 || tamanhoFinal[1] <= 0
                || (bitmap.getWidth() == tamanhoFinal[0] && bitmap.getHeight() == tamanhoFinal[1])) {
            return bitmap;
        }
        Bitmap bitmapFinal = Bitmap.createScaledBitmap(bitmap, tamanhoFinal[0], tamanhoFinal[1], true);
        if (bitmapFinal != bitmap) {
            bitmap.recycle();
        }
        return bitmapFinal;
    }

    /**
     * Pixel size of the image file, read from its header.
     */
    public static DadosImagem getOriginalSizeImage(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        return new DadosImagem(options.outWidth, options.outHeight);
    }

    /**
     * Pixel size of the drawable, with no density scaling.
     */
    public static DadosImagem getOriginalSizeImageResource(int idResource) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), idResource, options);
        return new DadosImagem(options.outWidth, options.outHeight);
    }

    public static DadosImagem getOriginalSizeImagemByte(byte[] bytes) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        return new DadosImagem(options.outWidth, options.outHeight);
    }

    /**
     * True when any pixel is not fully opaque.
     */
    public static boolean bitmapHasTransparency(Bitmap bitmap) {
        if (!bitmap.hasAlpha()) {
            return false;
        }
        int[] linha = new int[bitmap.getWidth()];
        for (int y = 0; y < bitmap.getHeight(); y++) {
            bitmap.getPixels(linha, 0, bitmap.getWidth(), 0, y, bitmap.getWidth(), 1);
            for (int pixel : linha) {
                if ((pixel >>> 24) != 0xFF) {
                    return true;
                }
            }
        }
        return false;
    }

    public static int convertDpToPixel(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Greatest common divisor of the two sizes rounded to whole pixels; 540 and 960 give 60.
     */
    public static long gcd(double a, double b) {
        long x = Math.round(a);
        long y = Math.round(b);
        while (y != 0) {
            long resto = x % y;
            x = y;
            y = resto;
        }
        return x;
    }

    /**
     * MIME type from the name's extension, or null.
     */
    private static String getMimeType(String nome) {
        if (nome == null || nome.lastIndexOf('.') < 0) {
            return null;
        }
        String extensao = nome.substring(nome.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extensao);
        return mime != null ? mime : URLConnection.guessContentTypeFromName("a." + extensao);
    }

    /**
     * By the type the content resolver gives, else by the extension.
     */
    public static boolean isVideoFile(Uri uri) {
        String mime = context.getContentResolver().getType(uri);
        if (mime == null) {
            mime = getMimeType(uri.getLastPathSegment());
        }
        return mime != null && mime.startsWith("video/");
    }

    public static boolean isVideoFilePath(String path) {
        String mime = path != null && path.startsWith("content:") ? context.getContentResolver().getType(Uri.parse(path)) : getMimeType(path);
        return mime != null && mime.startsWith("video/");
    }

    /**
     * True only when the file holds an audio stream. MediaExtractor answers on a device; when it
     * reads no track at all (the JVM host), ffprobe is asked.
     */
    public static boolean isVideoHaveAudioTrack(String path) {
        if (path == null || path.equals("")) {
            return false;
        }
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            if (extractor.getTrackCount() > 0) {
                for (int i = 0; i < extractor.getTrackCount(); i++) {
                    String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                    if (mime != null && mime.startsWith("audio/")) {
                        return true;
                    }
                }
                return false;
            }
        } catch (Exception e) {
            // not read here: ffprobe below
        } finally {
            extractor.release();
        }

        try {
            Process processo = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "a",
                    "-show_entries", "stream=index", "-of", "csv=p=0", path).start();
            ByteArrayOutputStream saida = new ByteArrayOutputStream();
            copiarStream(processo.getInputStream(), saida);
            return processo.waitFor() == 0 && saida.toString().trim().length() > 0;
        } catch (IOException | InterruptedException e) {
            return false;
        }
    }

    /**
     * Videos are made with ffmpeg, which needs Android 7.0 (API 24) or later.
     */
    public static boolean isIsVideoSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Milliseconds as ffmpeg's HH:MM:SS.mmm; 61500 gives "00:01:01.500".
     */
    public static String strTimeFormatFFmpeg(long ms) {
        return String.format(Locale.US, "%02d:%02d:%02d.%03d", ms / 3600000, (ms / 60000) % 60, (ms / 1000) % 60, ms % 1000);
    }

    /**
     * Copies the saved file into fileGaleria (a file in getPastSalvarImg) and, with escanear,
     * tells the media scanner. nome is the name the caller gives the item; the copy keeps
     * fileGaleria's name.
     */
    public static void atualizarItemGaleria(Context context, File fileSalvo, String nome, File fileGaleria, boolean isVideo, boolean escanear) throws IOException {
        copiarStream(new FileInputStream(fileSalvo), new FileOutputStream(fileGaleria));
        if (escanear) {
            String mime = isVideo ? "video/mp4" : getMimeType(fileGaleria.getName());
            MediaScannerConnection.scanFile(context, new String[]{fileGaleria.getAbsolutePath()}, new String[]{mime}, null);
        }
    }

    /**
     * Saved int, 0 when missing.
     */
    public static int getDadoIntPreferences(String arquivo, String chave) {
        return context.getSharedPreferences(arquivo, Context.MODE_PRIVATE).getInt(chave, 0);
    }

    public static void gravarDadoIntPreferences(String arquivo, String chave, int valor) {
        context.getSharedPreferences(arquivo, Context.MODE_PRIVATE).edit().putInt(chave, valor).apply();
    }

    /**
     * Saving goes to the app's own folders, which need no permission from Android 10 (API 29).
     */
    public static boolean temPermissionGravarParticao() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void pedirPermissionGravarParticao(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }

    /**
     * Reading the gallery: images and videos from Android 13 (API 33), the storage before.
     */
    private static String[] getPermissionsLerParticao() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    public static boolean temPermissionLerParticao() {
        for (String permission : getPermissionsLerParticao()) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void pedirPermissionLerParticao(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, getPermissionsLerParticao(), requestCode);
    }

    public static boolean temPermissionUsarCamera() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static void pedirPermissionUsarCamera(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, requestCode);
    }

    /**
     * Opens the app's page in the store, or on the web when no store app is there.
     */
    public static void requestReview(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        }
    }

}
