/*
 * Maps a path or URL to a MIME type by its extension. If the URL parser finds no extension, the
 * text after the last dot is used. The extension is lowercased, so "slide.PPT" is looked up as
 * "ppt".
 */
package com.rallevel.knowledge.util;

import android.webkit.MimeTypeMap;

public class MimeUtils {

    /**
     * 根据文件后缀取 MIME 类型，未知类型为 null
     */
    public static String getMimeType(String path) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        if (extension == null || extension.isEmpty()) {
            int dot = path.lastIndexOf('.');
            extension = dot >= 0 ? path.substring(dot + 1) : "";
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }
}
