/*
 * Reads or copies a file bundled in the app's assets, but only while the app's private files
 * directory holds no file of the same name. Both methods first check for that private file. Once
 * writeFile has produced it, every later readFile or writeFile call for that name does nothing. A
 * missing asset or a read error becomes a null result or a silent return, with only a printed
 * stack trace.
 */
package com.galvenia.maillibrary.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetsUtil {
	
	/** 
     * 当应用私有目录中还没有同名文件时，读取 assets 中该文件的内容
     * @param context 
     * @param fileName assets 中的文件名称
     */
    public static byte[] readFile(Context context, String fileName){
        String path = context.getFilesDir().getPath();
    	// A null return means either that the private copy already exists or that the asset could
    	// not be read, and callers cannot tell which.
    	if(new File(path + "/" + fileName).exists()){
    		/* 如果文件存在就拜拜了 */
    		return null;
    	}else{
    		AssetManager assetManager = context.getAssets();
            InputStream inputStream = null;
            try {
                // open throws if no asset has this name, which leaves inputStream null so the
                // check below ends the call.
                inputStream = assetManager.open(fileName);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (inputStream == null) {
                return null;
            }
            try {
                byte[] buffer = new byte[inputStream.available()];
                inputStream.read(buffer);
                inputStream.close();
                return buffer;
            } catch (IOException e) {
            }
    	}
		// Reached only after an IOException while reading the buffer.
		return null;
    }
    
    /** 
     * 当应用私有目录中还没有同名文件时，把 assets 中的该文件复制过去
     * @param context 
     * @param fileName 生成文件的名称
     */
    public static void writeFile(Context context, String fileName){
        String path = context.getFilesDir().getPath();
    	if(new File(path + "/" + fileName).exists()){
    		/* 如果文件存在就拜拜了 */
    	}else{
    		AssetManager assetManager = context.getAssets();
            InputStream inputStream = null;
            try {
                inputStream = assetManager.open(fileName);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (inputStream == null) {
                return;
            }
            try {
                // The asset is copied in 8192-byte chunks and never held whole in memory. Only the
                // d bytes actually read are written, so a 10000-byte asset is written as 8192
                // bytes and then 1808.
                byte[] buffer = new byte[8192];
                // MODE_PRIVATE creates or replaces the file in the same directory that
                // getFilesDir() returns, so this is the file the existence check above finds next
                // time.
                FileOutputStream fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                int d;
                while ((d = inputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer,0,d);
                }
                fileOutputStream.close();
                inputStream.close();
            } catch (IOException e) {
                // A partial copy would count as done on the next call.
                e.printStackTrace();
                context.deleteFile(fileName);
            }
    	}
    }

}
