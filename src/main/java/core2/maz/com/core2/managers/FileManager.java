package core2.maz.com.core2.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;

import core2.maz.com.core2.application.MyApplication;
import core2.maz.com.core2.utills.DirectoryUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files of the app: folders in the app's external storage (Archive, Hpubs, Audios, saved icons,
 * logs), downloaded images in internal storage and the temporary screenshot of a crop.
 */
public class FileManager {

    /**
     * getExternalFilesDir returns null when shared storage is not available. Internal storage is
     * used then, so the same relative path can end up in either place.
     */
    private static File getRoot() {
        Context context = MyApplication.getAppContext();
        File root = context.getExternalFilesDir(null);
        return root != null ? root : context.getFilesDir();
    }

    /**
     * The folder with the given name (or path), made when missing.
     */
    public static File getFolderOnExternalDirectory(String folderName) {
        File folder = new File(getRoot(), folderName);
        // The result of mkdirs is not checked, so the returned folder may still not exist.
        if (!folder.exists())
            folder.mkdirs();
        return folder;
    }

    public static boolean checkIfFolderExistsOnExternalDirectory(String folderName) {
        return new File(getRoot(), folderName).exists();
    }

    /**
     * The file at the given path, or null when it does not exist.
     */
    public static File getFileOnExternalDirectory(String path) {
        File file = new File(getRoot(), path);
        return file.exists() ? file : null;
    }

    /**
     * Where an audio file is kept; its folder is made when missing.
     */
    public static File getAudioFileOnExternalDirectory(String path) {
        File file = new File(getRoot(), path);
        // Makes every missing parent folder; the file itself is not created here.
        file.getParentFile().mkdirs();
        return file;
    }

    /**
     * A downloaded image stored by getImagePath, or null when there is none.
     */
    public static Bitmap getBitmapFromImageName(String imageName) {
        // Reads from internal storage, the same place getImagePath writes to, not from the
        // external folders.
        File file = new File(MyApplication.getAppContext().getFilesDir(), imageName);
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    public static Drawable getDrawableFromImageName(String imageName) {
        Bitmap bitmap = getBitmapFromImageName(imageName);
        return bitmap == null ? null : new BitmapDrawable(MyApplication.getAppContext().getResources(), bitmap);
    }

    /**
     * Stores the image under the given name in internal storage and returns its path; a null
     * bitmap stores nothing and gives null.
     */
    public static String getImagePath(Bitmap bitmap, String imageName) throws IOException {
        if (bitmap == null)
            return null;
        File file = new File(MyApplication.getAppContext().getFilesDir(), imageName);
        writeBitmap(bitmap, file);
        return file.getAbsolutePath();
    }

    /**
     * Stores the image under the given name in the given external folder.
     */
    public static File getImage(Bitmap bitmap, String imageName, String folderName) throws IOException {
        if (bitmap == null)
            return null;
        File file = new File(getFolderOnExternalDirectory(folderName), imageName);
        writeBitmap(bitmap, file);
        return file;
    }

    private static void writeBitmap(Bitmap bitmap, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect. The bitmap is written at
            // its full size.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Decodes the stream, sampled down so the image is not much larger than width by height.
     */
    public static Bitmap getScaledDownBitmapFromUri(InputStream inputStream, int width, int height) throws IOException {
        // The stream is read fully into memory because it is decoded twice, once for the bounds
        // and once for the pixels, and a stream cannot be rewound.
        byte[] bytes = readBytes(inputStream);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        int sampleSize = 1;
        // Doubles the sample size while the next halving would still cover both width and height.
        // For example, 4000x3000 for 1000x800 stops at 2 (2000x1500), because 3000/4 = 750 is
        // below 800. Bytes that do not decode leave the size at 1.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height)
            sampleSize *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    private static byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = inputStream.read(buffer)) != -1)
            out.write(buffer, 0, read);
        // The given stream is closed here after a full read, so callers need not close it.
        inputStream.close();
        return out.toByteArray();
    }

    /**
     * The whole text of the file; "" when it is missing or unreadable.
     */
    public static String readStream(File file) {
        try (InputStream in = new java.io.FileInputStream(file)) {
            return new String(readBytes(in), "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Empties the file but keeps it.
     */
    public static void restFileContent(File file) {
        // Opening with append false truncates the file to zero length.
        try (FileWriter writer = new FileWriter(file, false)) {
            writer.write("");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void appendTextInAnalyticsFile(String text) {
        // Each entry becomes one line. The file is opened and closed on every call.
        writeContentInFile(DirectoryUtils.getAnalyticsLogFileObject().getParentFile(), DirectoryUtils.getAnalyticsLogFileObject(), text + "\n");
    }

    public static void appendTextInLocalyticsFile(String text) {
        writeContentInFile(DirectoryUtils.getLocalyticsLogFileObject().getParentFile(), DirectoryUtils.getLocalyticsLogFileObject(), text + "\n");
    }

    /**
     * Appends the text to the file, making its folder first.
     */
    public static void writeContentInFile(File directory, File file, String content) {
        directory.mkdirs();
        // Opens in append mode. A failure is only printed and is not reported to the caller.
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(content);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a saved article's file (html, json or a resource) at the given path.
     */
    public static void writeSavedFile(String path, String content, String identifier) {
        // The path is used as given, not under getRoot. Existing content is replaced.
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file, false)) {
            writer.write(content);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores a screenshot as a temporary PNG in the cache folder.
     */
    public static File saveImageInTempFile(Bitmap bitmap, String name) throws IOException {
        // The same folder and naming as getCropedImageFileName, so the crop works on this file.
        File file = new File(MyApplication.getAppContext().getCacheDir(), name + ".png");
        writeBitmap(bitmap, file);
        return file;
    }

    public static void deleteImageInTempFile(String name) {
        // The result of delete is not checked, so a missing file is ignored.
        new File(MyApplication.getAppContext().getCacheDir(), name + ".png").delete();
    }

    /**
     * The screenshot the crop screen crops in place (callers pass the same uri as source and output).
     */
    public static File getCropedImageFileName(String name) {
        return new File(MyApplication.getAppContext().getCacheDir(), name + ".png");
    }

    /**
     * Adds the cropped screenshot to the device's gallery.
     */
    public static void saveCropImageInGallery(Context context) {
        // Always reads the file named "screenshot", so the crop must have used that name. The
        // cache file is left in place after the gallery copy.
        File file = getCropedImageFileName("screenshot");
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap != null)
            MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, file.getName(), null);
    }
}
