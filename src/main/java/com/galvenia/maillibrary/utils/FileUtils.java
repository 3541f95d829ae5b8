/*
 * File and folder helpers built on java.io.File that mostly return false or null rather than
 * throw. deleteDir and deleteAllInDir call each other to remove a tree depth first, and
 * getDirLength recurses the same way to sum sizes.
 */
package com.galvenia.maillibrary.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * File helpers on local paths.
 */
public class FileUtils {

    public static boolean createOrExistsDir(File file) {
        // True if the folder already exists or mkdirs made it along with its parents; false for
        // null or for a path that is an existing file.
        return file != null && (file.exists() ? file.isDirectory() : file.mkdirs());
    }

    public static boolean createOrExistsFile(File file) {
        if (file.exists()) {
            return file.isFile();
        }
        if (!createOrExistsDir(file.getParentFile())) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes the file or the folder with everything in it. True when nothing is left.
     */
    public static boolean deleteDir(File dir) {
        // Children go first because File.delete removes only empty folders. For a plain file
        // listFiles returns null, so deleteAllInDir does nothing and the file itself is deleted.
        deleteAllInDir(dir.getPath());
        // The exists check counts a path that was already gone as success.
        return dir.delete() || !dir.exists();
    }

    public static boolean deleteDir(String dirPath) {
        return deleteDir(new File(dirPath));
    }

    public static boolean deleteFile(File file) {
        // True when nothing exists at the path; a folder at the path is left in place and gives
        // false.
        return file != null && (!file.exists() || file.isFile() && file.delete());
    }

    public static boolean deleteFile(String srcFilePath) {
        return deleteFile(new File(srcFilePath));
    }

    /**
     * Empties the folder and keeps it.
     */
    public static boolean deleteAllInDir(String dirPath) {
        boolean ok = true;
        File[] files = new File(dirPath).listFiles();
        if (files != null) {
            for (File file : files) {
                // &= keeps deleting after a failure so as much as possible is removed, while the
                // result stays false if any child remained.
                ok &= deleteDir(file);
            }
        }
        return ok;
    }

    /**
     * Total size of the files in the folder and its subfolders, 0 when it does not exist.
     */
    public static long getDirLength(String dirPath) {
        long len = 0;
        File[] files = new File(dirPath).listFiles();
        if (files != null) {
            for (File file : files) {
                // A folder counts by the sizes of its contents, not by the length of the folder
                // entry itself.
                len += file.isDirectory() ? getDirLength(file.getPath()) : file.length();
            }
        }
        return len;
    }

    /**
     * MD5 of the file's content as upper-case hex, null when it cannot be read.
     */
    public static String getFileMD5ToString(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                md.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                // %02X keeps leading zeros, so the 16 digest bytes always give 32 characters; e.g.
                // byte 0x0a becomes "0A".
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isFileExists(String filePath) {
        return new File(filePath).exists();
    }

    public static String getFileName(String filePath) {
        // Only File.separatorChar counts as a separator; with none, lastIndexOf gives -1 and the
        // whole string is returned.
        return filePath.substring(filePath.lastIndexOf(File.separatorChar) + 1);
    }

    /**
     * The text after the last dot of the file name, "" when there is none.
     */
    public static String getFileExtension(String filePath) {
        String name = getFileName(filePath);
        int dot = name.lastIndexOf('.');
        // Only the name part is searched, so a dot in a folder name is ignored; "a.tar.gz" gives
        // "gz".
        return dot == -1 ? "" : name.substring(dot + 1);
    }

    public static String getFileNameNoExtension(String filePath) {
        String name = getFileName(filePath);
        int dot = name.lastIndexOf('.');
        return dot == -1 ? name : name.substring(0, dot);
    }

    public static long getFileLength(String filePath) {
        return new File(filePath).length();
    }

    /**
     * e.g. 0.00B, 1.50KB, 2.25MB, 1.00GB.
     */
    public static String byte2FitMemorySize(long byteNum) {
        String[] units = {"B", "KB", "MB", "GB"};
        double size = byteNum;
        int i = 0;
        // E.g. 1536 divides once to 1.5 and prints 1.50KB; GB is the last unit, so 2048 GB stays
        // 2048.00GB.
        while (size >= 1024 && i < units.length - 1) {
            size /= 1024;
            i++;
        }
        return String.format(Locale.getDefault(), "%.2f%s", size, units[i]);
    }
}
