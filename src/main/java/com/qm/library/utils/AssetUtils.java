package com.qm.library.utils;

import android.content.Context;

import java.io.InputStream;

/**
 * describe: assets 资源文件 工具类
 */

public class AssetUtils {

    /**
     * 从 assets 目录中，读取 txt 文本数据
     *
     * @param context  context
     * @param filename filename
     * @return  txt string info
     */
    public static String readAssetText(Context context, String filename) {
        // Returns null when the asset is missing or can't be read. Bytes are decoded with the
        // platform default charset.
        String result = null;
        try (InputStream inputStream = context.getResources().getAssets()
                    .open(filename)) {
            int length = inputStream.available();
            byte[] buffer = new byte[length];
            inputStream.read(buffer);
            result = new String(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
