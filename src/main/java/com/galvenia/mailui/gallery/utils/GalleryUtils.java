/*
 * Reads the device media store to build a photo gallery and a video list, and starts the system
 * camera. getAllPhotoFolder walks every external image, newest first. It puts each readable file
 * into a synthetic "all photos" folder and also into a folder for its media bucket. getAllVideo
 * returns external videos, newest by date added, keeping only those under 50 MB. takePhoto writes
 * no image itself: it prepares temp.jpg under the app root path and asks the camera to fill it,
 * and the result arrives at the calling activity under CAMERA_REQUEST_CODE.
 */
package com.galvenia.mailui.gallery.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.galvenia.maillibrary.utils.FileUtils;
import com.galvenia.maillibrary.utils.MailDirUtils;
import com.galvenia.mailui.R;
import com.galvenia.mailui.gallery.entity.PhotoFolderInfo;
import com.galvenia.mailui.gallery.entity.PhotoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GalleryUtils {
    /**
     * The three request codes differ so that onActivityResult can tell which launched screen is
     * answering; takePhoto uses the camera one.
     */
    public final static int CAMERA_REQUEST_CODE = 1000;
    public final static int GALLERY_REQUEST_CODE = 1001;
    public final static int VIDEO_REQUEST_CODE = 1002;
    /**
     * takePhoto always reuses this one name, so each capture replaces the previous file.
     */
    public static final String PHOTO_NAME = "temp.jpg";
    public static final String KEY_RESULT = "result";

    /**
     * Returns the all-photos folder at index 0, then one folder per bucket in the order its newest
     * photo is met. For example, photos A (bucket 5), B (bucket 7) and C (bucket 5) yield [all: A,
     * B, C], [5: A, C] and [7: B], with A and B as the bucket covers. Each PhotoInfo object is
     * shared between the all-photos list and its bucket list.
     */
    public static List<PhotoFolderInfo> getAllPhotoFolder(Context context) {

        String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.Images.Media.DATA};

        List<PhotoFolderInfo> list = new ArrayList<PhotoFolderInfo>();
        List<PhotoFolderInfo> mPhotoFolders = new ArrayList<PhotoFolderInfo>();
        // Maps a bucket id to its folder, so later photos of a bucket join the folder created for
        // its first photo.
        Map<Integer, PhotoFolderInfo> bucket = new HashMap<Integer, PhotoFolderInfo>();

        //虚假文件夹，加入所有照片
        PhotoFolderInfo allImagesFolder = new PhotoFolderInfo();

        allImagesFolder.setFolderId(0);
        allImagesFolder.setFolderName(context.getResources().getString(R.string.mailui_all_photos));
        allImagesFolder.setPhotoList(new ArrayList<PhotoInfo>());
        mPhotoFolders.add(0, allImagesFolder);

        Cursor cursor = null;
        try {
            // An empty selection with no arguments selects all images. Ordering by date taken,
            // descending, makes the first photo seen in any folder its newest, which the cover
            // logic relies on.
            cursor = MediaStore.Images.Media.query(context.getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "", null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
            if (cursor != null) {
                int bucketNameIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
                int bucketIdIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
                while (cursor.moveToNext()) {
                    int bucketId = cursor.getInt(bucketIdIndex);
                    String bucketName = cursor.getString(bucketNameIndex);
                    int dataIdIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    int photoId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    String photoPath = cursor.getString(dataIdIndex);
                    File imageFile = new File(photoPath);
                    //没保存到一半的文件，长度为0，总显示也不友好
                    if (!imageFile.exists() || imageFile.length() <= 0) {
                        continue;
                    }

                    //添加虚假默认文件夹封面
                    PhotoInfo photoInfo = new PhotoInfo();
                    photoInfo.setPhotoId(photoId);
                    photoInfo.setPhotoPath(photoPath);
                    //将所有照片塞入
                    PhotoFolderInfo photoFolder = allImagesFolder;
                    // Only the first kept photo, which is the newest, becomes the all-photos
                    // cover.
                    if (photoFolder.getCoverPhoto() == null) {
                        //将首张图片设置成封面
                        photoFolder.setCoverPhoto(photoInfo);
                    }
                    photoFolder.getPhotoList().add(photoInfo);

                    photoFolder = bucket.get(bucketId);
                    if (photoFolder == null) {
                        photoFolder = new PhotoFolderInfo();
                        photoFolder.setPhotoList(new ArrayList<PhotoInfo>());
                        photoFolder.setFolderId(bucketId);
                        photoFolder.setFolderName(bucketName);
                        photoFolder.setCoverPhoto(photoInfo);

                        bucket.put(bucketId, photoFolder);
                        mPhotoFolders.add(photoFolder);
                    }

                    photoFolder.getPhotoList().add(photoInfo);
                }
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        list.addAll(mPhotoFolders);
        return list;
    }

    /**
     * 获取视频列表
     *
     * @param context 上下文
     * @return 视频列表
     */
    public static List<PhotoInfo> getAllVideo(Context context) {
        String[] videoColumn = {
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.SIZE
        };
        List<PhotoInfo> videos = new ArrayList<>();
        String selection = "";
        String[] selectionArgs = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoColumn, selection,
                    selectionArgs, MediaStore.Video.Media.DATE_ADDED + " DESC ");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // The size is read first, so rows that are dropped need no further column
                    // lookups.
                    long filesize = cursor.getLong(cursor
                            .getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                    // 只保留小于 50 MB 的视频
                    if (filesize < 52428800L) {
                        PhotoInfo video = new PhotoInfo();
                        String filePath = cursor.getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                        long duration = cursor.getInt(cursor
                                .getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)); // 时常
                        video.setPhotoPath(filePath);
                        video.setDuration(duration);
                        video.setSize(filesize);
                        videos.add(video);
                    }
                }
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return videos;
    }

    public static void takePhoto(Activity context) {
        //文件file的路径
        String path = MailDirUtils.getAppRootPath(context);

        File file = new File(path, PHOTO_NAME);//传入存储路径，以及文件名
        // Deleting and then recreating the file leaves an empty temp.jpg, so the file holds no
        // earlier picture when the camera starts.
        FileUtils.deleteFile(file);
        FileUtils.createOrExistsFile(file);
        // With this file URI set as EXTRA_OUTPUT, the camera app writes its full image to the file
        // instead of returning a thumbnail in the result intent.
        Uri imageUri = Uri.fromFile(file);//得到Uri

        //第一步：构建一个意图
        Intent intent = new Intent();

        //第二步：设置action
        intent.setAction("android.media.action.IMAGE_CAPTURE");//设置action

        //第三步：将拍摄的照片存放到imageUri这个路径下
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        //第四步：开启一个Activity（照相的Activity）
        context.startActivityForResult(intent, CAMERA_REQUEST_CODE);
    }

}
