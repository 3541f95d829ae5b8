/*
 * Maps a file path to the drawable resource for its file-type icon. getFileIconResId takes the
 * text after the last dot of the file name from getFileSuffix and passes it to getFileType.
 * getFileType tests that text against the extension groups below in a fixed order and returns a
 * TYPE_ constant, which getFileIconResId turns into a drawable. Matching is exact and
 * case-sensitive, so "photo.JPG" gets TYPE_NORMAL_FILE and the default icon. The class holds no
 * state beyond its constant tables.
 */
package com.galvenia.mailui.fileexplorer.utils;

import android.text.TextUtils;

import com.galvenia.mailui.R;

import java.io.File;

public class FileIconUtil {

    /**
     * These are the type codes returned by getFileType; getFileIconResId gives both
     * TYPE_NORMAL_FILE and TYPE_UNKNOWN the default icon, so only the codes from TYPE_IMAGE on
     * select a specific drawable.
     */
    public static final int TYPE_NORMAL_FILE = 1;
    public static final int TYPE_UNKNOWN = 2;
    public static final int TYPE_IMAGE = 3;
    public static final int TYPE_VIDEO = 4;
    public static final int TYPE_ZIP = 5;
    public static final int TYPE_MUSIC = 6;

    public static final int TYPE_EXCEL = 7;
    public static final int TYPE_WORD = 8;
    public static final int TYPE_PPT = 9;
    public static final int TYPE_TXT = 10;
    public static final int TYPE_PDF = 11;

    //图片
    private static final String[] IMAGES = {"bmp", "jpg", "jpeg", "png", "tiff", "gif", "pcx", "tga", "exif", "fpx",
            "svg", "psd", "cdr", "pcd", "dxf", "ufo", "eps", "ai", "raw", "wmf"};
    //视频
    private static final String[] VIDEOS = {"mp4", "avi", "mov", "wmv", "asf", "navi", "3gp", "mkv", "f4v", "rmvb",
            "webm"};
    //压缩包
    private static final String[] ZIPS = {"jar", "zip", "rar", "7z", "tar"};
    //音频
    private static final String[] MUSICS = {"mp3", "amr", "wma", "wav", "mod", "ra", "cd", "md", "asf", "aac", "vqf",
            "ape", "mid", "ogg", "m4a", "vqf", "flac"};

    //excel
    private static final String[] EXCELS = {"xlsx", "xlsm", "xlsb", "xltx", "xltm", "xls", "xlt", "xls"};

    //word
    private static final String[] WORDS = {"doc", "docx", "docm", "dotx", "dotm"};

    //ppt
    private static final String[] PPTS = {"ppt", "pptx", "pptm", "potx", "potm", "ppam", "ppsx", "ppsm", "sldx",
            "sldm"};

    //txt
    private static final String TXT = "txt";
    /**
     * TXT and PDF are single strings compared directly with equals, unlike the array groups that
     * the other helpers scan.
     */
    private static final String PDF = "pdf";

    /**
     * A null or empty path returns the default icon before any parsing, because new File(null)
     * inside getFileSuffix would throw a NullPointerException. Example: "/sdcard/a/report.pdf"
     * gives suffix "pdf", then TYPE_PDF, then the pdf icon.
     */
    public static int getFileIconResId(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return R.drawable.mailui_icon_file_type_default;
        }
        int fileType = getFileType(getFileSuffix(filePath));
        if (fileType == TYPE_IMAGE) {
            return R.drawable.mailui_icon_file_type_pic;
        } else if (fileType == TYPE_VIDEO) {
            return R.drawable.mailui_icon_file_type_video;
        } else if (fileType == TYPE_ZIP) {
            return R.drawable.mailui_icon_file_type_zip;
        } else if (fileType == TYPE_MUSIC) {
            return R.drawable.mailui_icon_file_type_audio;
        } else if (fileType == TYPE_EXCEL) {
            return R.drawable.mailui_icon_file_type_excel;
        } else if (fileType == TYPE_WORD) {
            return R.drawable.mailui_icon_file_type_word;
        } else if (fileType == TYPE_PPT) {
            return R.drawable.mailui_icon_file_type_ppt;
        } else if (fileType == TYPE_TXT) {
            return R.drawable.mailui_icon_file_type_txt;
        } else if (fileType == TYPE_PDF) {
            return R.drawable.mailui_icon_file_type_pdf;
        } else {
            return R.drawable.mailui_icon_file_type_default;
        }
    }

    /**
     * Only the last path segment is examined, so dots in directory names are ignored:
     * "/x.y/readme" gives null, and "/d/a.tar.gz" gives "gz", which no group lists, so it becomes
     * TYPE_NORMAL_FILE. A name ending in a dot gives "", and ".nomedia" gives "nomedia".
     */
    public static String getFileSuffix(String filePath) {
        String s = new File(filePath).getName();
        String suffix = null;
        int index = s.lastIndexOf(".");
        if (index != -1) {
            suffix = s.substring(index + 1);
        }
        return suffix;
    }

    /**
     * A null or "" suffix returns TYPE_UNKNOWN, and a suffix not found in any group returns
     * TYPE_NORMAL_FILE; the empty check also protects isTXT and isPDF, which call equals on the
     * suffix itself.
     */
    public static int getFileType(String fileSuffix) {
        if (TextUtils.isEmpty(fileSuffix)) {
            return TYPE_UNKNOWN;
        }
        // The checks run in order and the first match wins, so "asf", which is listed in both
        // VIDEOS and MUSICS, always resolves to TYPE_VIDEO and never reaches the audio check.
        if (isImage(fileSuffix)) {
            return TYPE_IMAGE;
        }
        if (isVideo(fileSuffix)) {
            return TYPE_VIDEO;
        }
        if (isZip(fileSuffix)) {
            return TYPE_ZIP;
        }
        if (isMusic(fileSuffix)) {
            return TYPE_MUSIC;
        }
        if (isExcel(fileSuffix)) {
            return TYPE_EXCEL;
        }
        if (isWORD(fileSuffix)) {
            return TYPE_WORD;
        }
        if (isPPT(fileSuffix)) {
            return TYPE_PPT;
        }
        if (isTXT(fileSuffix)) {
            return TYPE_TXT;
        }
        if (isPDF(fileSuffix)) {
            return TYPE_PDF;
        }
        return TYPE_NORMAL_FILE;
    }

    /**
     * Each array helper scans its table in order and returns at the first equal entry, so repeated
     * entries such as "xls" in EXCELS do not change the outcome.
     */
    private static boolean isImage(String fileSuffix) {
        for (String image : IMAGES) {
            if (image.equals(fileSuffix)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isVideo(String fileSuffix) {
        for (String video : VIDEOS) {
            if (video.equals(fileSuffix)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isZip(String fileSuffix) {
        for (String zip : ZIPS) {
            if (zip.equals(fileSuffix)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isMusic(String fileSuffix) {
        for (String music : MUSICS) {
            if (music.equals(fileSuffix)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isExcel(String fileSuffix) {
        for (String excel : EXCELS) {
            if (excel.equals(fileSuffix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Calls equals on the suffix rather than on the constant, so it depends on getFileType having
     * already rejected null.
     */
    private static boolean isPDF(String fileSuffix) {
        if (fileSuffix.equals(PDF)) {
            return true;
        }
        return false;
    }

    private static boolean isPPT(String fileSuffix) {
        for (String ppt : PPTS) {
            if (ppt.equals(fileSuffix)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isTXT(String fileSuffix) {
        if (fileSuffix.equals(TXT)) {
            return true;
        }
        return false;
    }

    private static boolean isWORD(String fileSuffix) {
        for (String word : WORDS) {
            if (word.equals(fileSuffix)) {
                return true;
            }
        }
        return false;
    }
}
