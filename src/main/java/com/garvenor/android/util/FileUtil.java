/*
 * Chooses cache and data directories by whether external storage is mounted, measures and formats
 * file sizes, deletes and copies files, copies an app database to external files, and reads asset
 * text. getCachePath depends on isSDCardAvailable and, when storage is unmounted, on getDataPath,
 * which then returns the internal cache directory. The two getFileLength overloads pair up: one
 * sums bytes recursively and the other turns a byte count into a short label. Most I/O errors are
 * printed and absorbed, giving null or empty results instead of exceptions.
 */
package com.garvenor.android.util;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.DecimalFormat;

/**
 * 文件操作工具类</br>
 */
public class FileUtil {

    public static boolean isSDCardAvailable() {
        // Only MEDIA_MOUNTED counts; a read-only mount returns false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 获得数据cache路径,sd卡不可用时使用数据目录下的cache</br>
     *
     */
    public static File getCachePath(Context context) {
        File file = null;
        if (isSDCardAvailable()) {
            // External case gives <app external cache dir>/cache; otherwise getDataPath yields the
            // internal cache dir, so the result is <cacheDir>/cache.
            file = new File(context.getExternalCacheDir().getPath() + "/cache");
        } else {
            file = new File(FileUtil.getDataPath(context) + "/cache");
        }
        // 同名文件则删除,目录不存在则创建
        if (file.isFile()) {
            file.delete();
        } else if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * 获得内部cache 路径</br>
     */
    public static File getInternalCachePath(Context context) {
        File file = context.getCacheDir();
        if (!file.isDirectory()) {
            file.mkdirs();
        }
        return file;
    }

    public static String getDataPath(Context context) {
        if (isSDCardAvailable()) {
            // Gives <external root>/Android/data/<package>; the unmounted branch gives the
            // internal cache directory.
            return Environment.getExternalStorageDirectory()
                    .getPath() + "/Android/data/" + context.getPackageName();
        } else {
            return context.getCacheDir().getPath();
        }
    }

    /**
     * 删除所有内容, 包括文件以及目录
     *
     * @param file
     *            删除的目标文件或者文件夹
     * @return true/false 成功/失败
     *
     */
    public static boolean deleteAll(File file) {
        boolean result = true;
        // A path that does not exist counts as success.
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] children = file.listFiles();
                // listFiles returns null on an I/O error, which is treated as no children.
                int length = (children == null ? 0 : children.length);
                for (int i = 0; i < length; i++) {
                    // Children go depth-first so the directory is empty before its own delete;
                    // their results are ignored, so only the final delete decides the return
                    // value, and it fails if a child remained.
                    deleteAll(children[i]);
                }
            }
            result = file.delete();
        }
        return result;
    }

    /**
     * 获取文件长度
     *
     * @param file
     * @return
     */
    public static long getFileLength(File file) {
        long result = 0L;
        // Null, and paths that are neither directory nor file, such as nonexistent ones, give 0.
        if (file == null) {
            return result;
        }

        if (file.isDirectory()) {
            File[] children = file.listFiles();
            int length = (children == null ? 0 : children.length);
            for (int i = 0; i < length; i++) {
                // Sums file sizes through all subdirectories; directory entries add nothing
                // themselves.
                result += getFileLength(children[i]);
            }
        } else if (file.isFile()) {
            result = file.length();
        }

        return result;
    }

    /**
     * 获取文件可显示的内容大小</br>
     *
     * @param fileLength
     * @return
     *
     */
    public static String getFileLength(long fileLength) {
        String result = "";
        char unit = 0;
        DecimalFormat myformat = new DecimalFormat("0.#");
        // Under 1 KB the byte count is shown as is, e.g. 500 gives "500B"; negative values also
        // land here.
        if (fileLength < 1024) {
            unit = 'B';
            result = String.valueOf(fileLength) + unit;
        } else if (fileLength < 1024 * 1024) {
            unit = 'K';
            // Truncates to whole KB, e.g. 1,536 bytes give "1K".
            result = String.valueOf(fileLength / 1024) + unit;
        } else if (fileLength < 10 * 1024 * 1024) {
            unit = 'M';
            // Under 10 MB one decimal is kept by the "0.#" pattern, e.g. 1,572,864 bytes give
            // "1.5M" and 5,242,880 give "5M".
            result = myformat.format(fileLength / 1024.0 / 1024.0) + unit;
        } else if (fileLength < 1024 * 1024 * 1024) {
            unit = 'M';
            // From 10 MB up to 1 GB whole MB are shown, e.g. 15,728,640 bytes give "15M".
            result = String.valueOf(fileLength / 1024 / 1024) + unit;
        } else if (fileLength < 0x80000000L) {
            unit = 'G';
            // Between 1 GB and 2 GB one decimal is kept, e.g. 1,610,612,736 bytes give "1.5G".
            result = myformat.format(fileLength / 1024.0 / 1024.0 / 1024.0) + unit;// int最大是0x7FFFFFFF
        } else {
            unit = 'G';
            // From 2 GB up whole GB are shown, e.g. 3,758,096,384 bytes give "3G".
            result = String.valueOf(fileLength / 1024 / 1024 / 1024) + unit;
        }
        return result;
    }

    /***
     * 根据扩展名返回文件类型</br>
     *
     * @param ex
     * @return
     *
     */
    public static String getMimeType(String ex) {
        String mime = null;
        // Accepts the extension with or without the leading dot; any other value, including null,
        // gives null.
        if (".apk".equals(ex) || "apk".equals(ex)) {
            mime = "application/vnd.android.package-archive";
        }
        return mime;
    }

    public static void copy(File src, File tar) {
        if (src.exists()) {
            // Missing parent directories are created so the output stream can open the target.
            if (!tar.getParentFile().exists()) {
                tar.getParentFile().mkdirs();
            }
            InputStream input = null;
            OutputStream output = null;
            try {
                input = new FileInputStream(src);
                output = new FileOutputStream(tar);
                byte[] buf = new byte[1024 * 4];
                int bytesRead;
                // Copies in 4 KB chunks and writes only the bytes read, so the last short chunk is
                // not padded.
                while ((bytesRead = input.read(buf)) != -1) {
                    output.write(buf, 0, bytesRead);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Both streams reach SafeUtil.close whether or not copying failed; a missing
                // source does nothing, and an error mid-copy leaves a partial target.
                SafeUtil.close(output);
                SafeUtil.close(input);
            }
        }
    }

    /**
     * 将应用的数据库文件复制到外部存储的db目录
     *
     * @param context
     * @param fileName 数据库文件名,目标已存在时先删除
     * @return 复制后的文件路径,失败返回null
     */
    public static String copyDb(Context context, String fileName) {
        // Source is <data dir>/data/<package>/databases/<fileName>.
        File dbFile = new File(Environment.getDataDirectory().getPath() + "/data/" + context.getPackageName() + "/databases/" + fileName);
        String dbFilePath = null;
        if (dbFile.exists()) {
            // Target is <external files dir>/db/<fileName>; an existing target is deleted first,
            // otherwise the db directory is created if absent.
            File targetFile = new File(context.getExternalFilesDir(null) + "/db", fileName);
            if (targetFile.exists()) {
                targetFile.delete();
            } else if (!targetFile.getParentFile().exists()) {
                targetFile.getParentFile().mkdirs();
            }
            InputStream input;
            try {
                input = new FileInputStream(dbFile);
                OutputStream output = new FileOutputStream(targetFile);
                byte[] buf = new byte[1024 * 4];
                int bytesRead;
                while ((bytesRead = input.read(buf)) != -1) {
                    output.write(buf, 0, bytesRead);
                }
                output.flush();
                output.close();
                input.close();
                // Set only after the whole copy and both closes succeed, so any exception returns
                // null.
                dbFilePath = targetFile.getPath();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return dbFilePath;
    }

    public static String loadAssetsFileAsText(Context context, String fileName) {
        String result = "";
        try {
            InputStreamReader isr = new InputStreamReader(context.getResources().getAssets().open(fileName));
            BufferedReader br = new BufferedReader(isr);
            String line;
            while ((line = br.readLine()) != null) {
                // readLine strips line terminators and lines are joined with nothing between, so
                // an asset holding lines "a" and "b" yields "ab".
                result = result + line;
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
            // A read error, including a missing asset, discards any partial text and returns
            // empty.
            result = "";
        }
        return result;
    }
}
