/*
 * Builds the on-disk locations for downloaded issue content and deletes folders of it. Every path
 * helper starts from getFilesDir. That method picks an external app directory on debug builds with
 * mounted storage and internal storage otherwise, so all paths for one build share a single root.
 * Media, related audio and video file names are an MD5 hex digest of the URL plus its trailing
 * extension, while podcast names reuse the last URL segment. The path helpers return null when any
 * argument is null and never create the directories they name.
 */
package com.torlelor.bbwa.cache;

import android.content.Context;
import android.os.Environment;

import com.torlelor.bbwa.app.BusinessweekApplication;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class CacheUtils {

    /**
     * Root for every path helper below. On a debug build with external storage mounted it is the
     * app's external Downloads directory, otherwise internal storage, so files saved under one
     * choice are not found under the other.
     */
    public static File getFilesDir() {
        Context appContext = BusinessweekApplication.getInstance().getApplicationContext();
        File fileDirectory;
        //noinspection ConstantConditions
        if (BusinessweekApplication.isDebugBuild() && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            fileDirectory = appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        } else {
            fileDirectory = appContext.getFilesDir();
        }
        return fileDirectory;
    }

    /**
     * Applies the same debug-and-mounted rule as getFilesDir, so on a debug build both roots are
     * on external storage.
     */
    public static File getCacheDir() {
        Context appContext = BusinessweekApplication.getInstance().getApplicationContext();
        File cacheDirectory;
        //noinspection ConstantConditions
        if (BusinessweekApplication.isDebugBuild() && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheDirectory = appContext.getExternalCacheDir();
        } else {
            cacheDirectory = appContext.getCacheDir();
        }
        return cacheDirectory;
    }

    /**
     * Works depth first because File.delete fails on a non-empty directory, so children must go
     * before their parent. Failures are ignored, and anything that cannot be deleted also keeps
     * its parents in place. If listFiles returns null (not a directory, or unreadable), only the
     * final delete is tried.
     */
    public static void deleteFolder(File folder) {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteFolder(f);
                } else {
                    //noinspection ResultOfMethodCallIgnored
                    f.delete();
                }
            }
        }
        //noinspection ResultOfMethodCallIgnored
        folder.delete();
    }

    /**
     * Deletes the files directly inside folder unless their exact name is in filesToSkip.
     * Subdirectories go through the one-argument overload and are removed whole, so skipped names
     * protect only top-level files.
     */
    public static void deleteFolder(File folder, ArrayList<String> filesToSkip) {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteFolder(f);
                } else if (!filesToSkip.contains(f.getName())) {
                    //noinspection ResultOfMethodCallIgnored
                    f.delete();
                }
            }
        }
        // The folder itself is removed only when the skip list is empty. With any names to skip it
        // is kept, even if none of those files existed.
        if (filesToSkip.size() == 0) {
            //noinspection ResultOfMethodCallIgnored
            folder.delete();
        }
    }

    /**
     * Returns the issue's folder under getFilesDir without checking that it exists; a null id
     * gives null.
     */
    public static File getIssueDirectory(String issueId) {
        File file = null;
        if (issueId != null) {
            File filesDir = CacheUtils.getFilesDir();
            file = new File(filesDir, issueId);
        }
        return file;
    }

    /**
     * Example: for a URL ending in "/photos/a1.jpg", the extension is ".jpg", taken from the last
     * dot in the URL to its end. The result is the 32-character hex digest of the full URL
     * followed by ".jpg". With no dot at all, only the digest is returned.
     */
    public static String getMediaFilename(String url) {
        String filename = null;
        if (url != null) {
            String extension = null;
            int extensionIndex = url.lastIndexOf(".");
            if (extensionIndex != -1) {
                extension = url.substring(extensionIndex, url.length());
            }
            filename = CacheUtils.computeMD5Hash(url);
            if (extension != null) {
                filename += extension;
            }
        }
        return filename;
    }

    /**
     * Layout is root/issueId/storyId/hashed name, the same file name getRelatedAudioPath uses for
     * non-clipping audio.
     */
    public static String getMediaPath(String mediaUrl, String issueId, String storyId) {
        String path = null;
        if (mediaUrl != null && issueId != null && storyId != null) {
            String filesDir = getFilesDir().getAbsolutePath();
            String mediaFilename = CacheUtils.getMediaFilename(mediaUrl);
            path = filesDir + "/"
                   + issueId + "/"
                   + storyId + "/"
                   + mediaFilename;
        }
        return path;
    }

    /**
     * The extension is appended as given, so it must include its dot: ".spd" with issue I1 and
     * story S1 gives root/Clippings/I1/S1/note-S1.spd.
     */
    public static String getNoteFilePath(String extension, String issueId, String storyId) {
        String path = null;
        if (extension != null && issueId != null && storyId != null) {
            String filesDir = getFilesDir().getAbsolutePath();
            path = filesDir + "/"
                   + "Clippings" + "/"
                   + issueId + "/"
                   + storyId + "/"
                   + "note-" + storyId + extension;
        }
        return path;
    }

    /**
     * Repeats the getNoteFilePath layout with the extension fixed to ".spd". Both must change
     * together, or existing notes stop being found.
     */
    public static boolean hasNoteFile(String issueId, String storyId) {
        boolean result = false;
        if (issueId != null && storyId != null) {
            String filesDir = getFilesDir().getAbsolutePath();
            String path = filesDir + "/"
                          + "Clippings" + "/"
                          + issueId + "/"
                          + storyId + "/"
                          + "note-" + storyId + ".spd";
            File noteFile = new File(path);
            if (noteFile.exists()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Example: ".../shows/ep1.mp3" gives "ep1.mp3". A URL with no slash, or one ending in a slash,
     * falls back to the MD5 digest of the whole URL, with no extension added.
     */
    public static String getPodcastFilename(String url) {
        String filename = null;
        if (url != null) {
            int separatorIndex = url.lastIndexOf("/");
            if (separatorIndex != -1 && separatorIndex != url.length() - 1) {
                filename = url.substring(separatorIndex + 1, url.length());
            } else {
                filename = CacheUtils.computeMD5Hash(url);
            }
        }
        return filename;
    }

    /**
     * Podcasts sit directly in the issue folder with no story level, so two podcast URLs with the
     * same last segment map to the same file.
     */
    public static String getPodcastPath(String podcastUrl, String issueId) {
        String path = null;
        if (podcastUrl != null && issueId != null) {
            String filesDir = getFilesDir().getAbsolutePath();
            String podcastFilename = CacheUtils.getPodcastFilename(podcastUrl);
            path = filesDir + "/"
                   + issueId + "/"
                   + podcastFilename;
        }
        return path;
    }

    /**
     * With fromClippings the file goes under a Clippings folder; otherwise the layout matches
     * getMediaPath.
     */
    public static String getRelatedAudioPath(String audioUrl, String issueId, String storyId, boolean fromClippings) {
        String path = null;
        if (audioUrl != null && issueId != null && storyId != null) {
            String filesDir = getFilesDir().getAbsolutePath();
            String audioFilename = CacheUtils.getMediaFilename(audioUrl);
            path = filesDir + "/";
            if (fromClippings) {
                path += "/Clippings/";
            }
            path += issueId + "/"
                   + storyId + "/"
                   + audioFilename;
        }
        return path;
    }

    /**
     * Gets video path on disk
     */
    public static String getVideoPath(String videoUrl, String issueId) {
        // Videos are stored at issue level, using the same hashed name as other media.
        String path = null;
        if (videoUrl != null && issueId != null) {
            String filesDir = getFilesDir().getAbsolutePath();
            String videoFilename = CacheUtils.getMediaFilename(videoUrl);
            path = filesDir + "/"
                   + issueId + "/"
                   + videoFilename;
        }
        return path;
    }

    /**
     * Returns the MD5 digest as lowercase hex, two characters per byte, so 32 characters in all.
     */
    private static String computeMD5Hash(String string) {
        StringBuffer buf = new StringBuffer();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(string.getBytes("utf-8"), 0, string.length());
            byte buffer[] = md.digest();

            for (byte b : buffer) {
                // Each byte is written high nibble first. The loop body runs twice: two_halfs
                // switches to the low nibble after the first pass and breaks after the second.
                // Example: byte 0xAF is sign-extended when promoted to int, but the shift and the
                // 0x0F mask still give 0xA and then 0xF, written as "af".
                for (int two_halfs = 0, halfbyte = (b >>> 4) & 0x0F; true; halfbyte = (b & 0x0F)) {
                    if (halfbyte >= 0 && halfbyte <= 9) {
                        buf.append((char) ('0' + halfbyte));
                    } else {
                        buf.append((char) ('a' + (halfbyte - 10)));
                    }
                    if (two_halfs++ < 1) {
                        halfbyte = b & 0x0F;
                    } else {
                        break;
                    }
                }
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Every Java platform must provide MD5 and UTF-8, so the catches are not expected to run.
        // If one did, only what was appended before the failure would be returned.
        return buf.toString();
    }
}
