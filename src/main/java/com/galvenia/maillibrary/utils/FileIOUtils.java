/*
 * Whole-file reads and writes through FileChannel. Every writer ends in
 * writeFileFromBytesByChannel(File, ...), which first makes sure the parent folder exists with
 * FileUtils.createOrExistsDir and then writes the bytes. Every reader ends in
 * readFile2BytesByChannel(File), and readFile2String decodes the bytes it returns as UTF-8.
 */
package com.galvenia.maillibrary.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;

/**
 * Reads and writes whole files. Writes replace the file and create its parent folders; reads
 * return null when the file cannot be read.
 */
public class FileIOUtils {

    public static boolean writeFileFromBytesByChannel(File file, byte[] bytes, boolean isForce) {
        if (!FileUtils.createOrExistsDir(file.getParentFile())) {
            return false;
        }
        // FileOutputStream truncates an existing file, so the old content is replaced, not
        // appended to; try-with-resources closes the channel on success and on failure.
        try (FileChannel fc = new FileOutputStream(file).getChannel()) {
            fc.write(ByteBuffer.wrap(bytes));
            // force(true) also pushes metadata to the storage device before returning; with false
            // the system decides when to flush.
            if (isForce) {
                fc.force(true);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean writeFileFromBytesByChannel(String filePath, byte[] bytes, boolean isForce) {
        return writeFileFromBytesByChannel(new File(filePath), bytes, isForce);
    }

    public static boolean writeFileFromString(String filePath, String content) {
        return writeFileFromBytesByChannel(new File(filePath), content.getBytes(StandardCharsets.UTF_8), false);
    }

    public static byte[] readFile2BytesByChannel(File file) {
        try (FileChannel fc = new RandomAccessFile(file, "r").getChannel()) {
            // One read call may fill only part of the buffer, so the loop repeats until the buffer
            // is full or the end of the file is reached.
            ByteBuffer buffer = ByteBuffer.allocate((int) fc.size());
            while (buffer.hasRemaining() && fc.read(buffer) != -1) {
            }
            return buffer.array();
        } catch (IOException e) {
            return null;
        }
    }

    public static byte[] readFile2BytesByChannel(String filePath) {
        return readFile2BytesByChannel(new File(filePath));
    }

    public static String readFile2String(String filePath) {
        byte[] bytes = readFile2BytesByChannel(filePath);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }
}
