/*
 * Takes a file's name from a path and reads a whole file into a UTF-8 string.
 */
package com.Dorvadex.Shared.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * File name and content helpers.
 */
public class FileUtils {
    /**
     * The last part of a path, e.g. "/etc/build.prop" gives "build.prop".
     */
    public static String getFileName(String path) {
        return new File(path).getName();
    }

    public static String readAllText(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            // read may return fewer bytes than asked, so this loops until the buffer is full or
            // the stream ends with -1; if the file shrank, only the bytes read are decoded.
            while (read < data.length) {
                int count = in.read(data, read, data.length - read);
                if (count < 0) {
                    break;
                }
                read += count;
            }
            return new String(data, 0, read, "UTF-8");
        } finally {
            in.close();
        }
    }
}
