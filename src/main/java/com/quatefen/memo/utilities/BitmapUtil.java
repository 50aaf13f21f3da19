/*
 * Loads images scaled down to at most 480 pixels per side and writes bitmaps as JPEG files at
 * quality 80.
 */
package com.quatefen.memo.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {
    private static final String TAG = "BitmapUtil";
    //缩略图的最大边长
    private static final int MAX_SIZE = 480;

    /**
     * 先读取图片尺寸，再按2的幂缩小解码
     */
    public static Bitmap revitionImageSize(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        FileInputStream in = new FileInputStream(path);
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        int sampleSize = 1;
        // The file is read twice, first for bounds only and then for pixels. sampleSize doubles
        // until both scaled sides fit: 2000x1500 gives 1000x750 at 2 and 500x375 at 4, still over
        // 480, so 8 gives 250x187.
        while (options.outWidth / sampleSize > MAX_SIZE || options.outHeight / sampleSize > MAX_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        in = new FileInputStream(path);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        return bitmap;
    }

    /**
     * 把图片存为JPEG文件
     *
     * @return 文件路径；没有文件时为空串
     */
    public static String bitmapToJpeg(Bitmap bitmap, File file) {
        if (file == null) {
            return "";
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "bitmapToJpeg failed", e);
        }
        // An IOException is only logged, so the path is returned even when writing failed.
        return file.getAbsolutePath();
    }
}
