/*
 * The setters store the size limits, format, quality and target directory, and return the instance
 * for chaining; all of them are needed before compressToFile. That method reads the EXIF
 * orientation and measures the image without decoding it. It then decodes with a power-of-two
 * sample size, scales and rotates in one matrix, and compresses into the target directory.
 */
package com.galvenia.mailui.util.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Scales an image down to fit maxWidth x maxHeight (keeping its ratio and its EXIF rotation) and
 * writes it in the chosen format into the destination directory under the source file name.
 */
public class Compressor {
    private int maxWidth;
    private int maxHeight;
    private Bitmap.CompressFormat compressFormat;
    private int quality;
    private String destinationDirectoryPath;

    public Compressor(Context context) {
    }

    public Compressor setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        return this;
    }

    public Compressor setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        return this;
    }

    public Compressor setCompressFormat(Bitmap.CompressFormat compressFormat) {
        this.compressFormat = compressFormat;
        return this;
    }

    public Compressor setQuality(int quality) {
        this.quality = quality;
        return this;
    }

    public Compressor setDestinationDirectoryPath(String destinationDirectoryPath) {
        this.destinationDirectoryPath = destinationDirectoryPath;
        return this;
    }

    public File compressToFile(File imageFile) throws IOException {
        String path = imageFile.getAbsolutePath();
        int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        // Any other EXIF orientation, including the mirrored ones, is treated as no rotation.
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        // the limits apply to the image as shown, i.e. after the rotation
        int width = degrees % 180 == 0 ? maxWidth : maxHeight;
        int height = degrees % 180 == 0 ? maxHeight : maxWidth;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // decode at the largest power-of-two reduction that still leaves the target size
        float scale = Math.min(1f, Math.min((float) width / options.outWidth, (float) height / options.outHeight));
        options.inSampleSize = 1;
        // Example: a 4000 x 3000 photo tagged 90 degrees with limits 1280 x 720 uses stored-image
        // limits 720 x 1280, so scale = min(0.18, 0.43) = 0.18; 2 x 0.18 and 4 x 0.18 are at most
        // 1 but 8 x 0.18 is not, so inSampleSize is 4 and the decode is 1000 x 750.
        while (options.inSampleSize * 2 * scale <= 1) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("cannot decode " + path);
        }
        // Recomputed from the decoded size, which can differ from the sampled estimate; in the
        // example, min(0.72, 1.71) gives 720 x 540, shown as 540 x 720 after rotating. The cap at
        // 1f means a smaller image is never enlarged.
        scale = Math.min(1f, Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight()));
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postRotate(degrees);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        File dir = new File(destinationDirectoryPath);
        dir.mkdirs();
        // The output takes the source's file name, so a file of that name already in the directory
        // is replaced.
        File file = new File(dir, imageFile.getName());
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(compressFormat, quality, out);
        } finally {
            out.close();
        }
        return file;
    }
}
