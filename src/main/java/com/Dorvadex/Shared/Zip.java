/*
 * Packs a list of files into one zip archive and unpacks an archive into a directory. Each returns
 * true on success and false after logging any exception. Compression stores each file under the
 * name FileUtils.getFileName gives for its path, and decompression recreates entry paths under the
 * target directory. getNextEntry reads a stream's next entry on a separate thread and gives up
 * after a wait measured in sleep ticks.
 */
package com.Dorvadex.Shared;

import android.text.TextUtils;

import com.Dorvadex.Shared.Log.ClassLogger;
import com.Dorvadex.Shared.Utils.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class Zip {

    private static final int BUFFER = 8192;


    public static boolean compress(ArrayList<String> files, String dest) {
        ClassLogger logger = new ClassLogger(Zip.class, "IO");
        try {
            FileOutputStream destStream = new FileOutputStream(dest);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(destStream));
            try {
                byte data[] = new byte[BUFFER];

                for (int i = 0; i < files.size(); i++) {
                    String file = files.get(i);
                    // Empty paths and paths with no file are skipped without error, so the archive
                    // may hold fewer entries than the list.
                    if (!TextUtils.isEmpty(file)) {
                        if ((new File(file).exists())) {
                            FileInputStream fi = new FileInputStream(file);
                            BufferedInputStream origin = new BufferedInputStream(fi, BUFFER);
                            try {
                                ZipEntry entry = new ZipEntry(FileUtils.getFileName(file));
                                // putNextEntry throws on a name already written, so two paths
                                // giving the same file name make the whole call return false.
                                out.putNextEntry(entry);
                                int count;

                                // Copies in 8192-byte chunks; read returns -1 at the end of each
                                // file.
                                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                                    out.write(data, 0, count);
                                }
                            } finally {
                                origin.close();
                            }
                        }
                    }
                }
            } finally {
                // Closing the zip stream writes the archive's closing records and also closes the
                // file stream beneath it.
                out.close();
            }
        } catch (Exception e) {
            // Any failure returns false; the streams opened before it are closed.
            logger.e("E during zip creation", e);
            return false;
        }
        return true;
    }

    public static boolean decompress(String zipFile, String location) {
        ClassLogger logger = new ClassLogger(Zip.class, "IO");
        try {
            byte[] data = new byte[BUFFER];
            ZipFile zip = new ZipFile(zipFile);
            Enumeration<? extends ZipEntry> entries = zip.entries();
            // The canonical form resolves links and .. parts, so the prefix check below compares
            // real locations.
            String basePath = new File(location, "").getCanonicalPath();

            try {
                while (entries.hasMoreElements()) {
                    ZipEntry ze = entries.nextElement();
                    if (ze.isDirectory()) {
                        ensureDirectory(location, ze.getName());
                    } else {

                        String name = ze.getName();
                        File f = new File(location, name);
                        // Skip entries that would be written outside the target directory
                        if (!f.getCanonicalPath().startsWith(basePath + File.separator)) {
                            continue;
                        }
                        int count;
                        // An existing file is left as it is, not overwritten.
                        if (!f.exists()) {
                            // an archive need not hold entries for the folders of its files
                            f.getParentFile().mkdirs();
                            FileOutputStream fOut = new FileOutputStream(f);
                            try {
                                InputStream zin = zip.getInputStream(ze);
                                while ((count = zin.read(data, 0, BUFFER)) != -1) {
                                    fOut.write(data, 0, count);
                                }
                            } finally {
                                fOut.close();
                            }
                        }
                    }
                }
            } finally {
                // Closed even when an entry fails, before the catch logs and returns false.
                zip.close();
            }
        } catch (Exception e) {
            logger.e("E during decompressing " + zipFile, e);
            return false;
        }
        return true;
    }

    private static ZipEntry getNextEntry(final ZipInputStream zin, int timeout) throws InterruptedException, IOException {
        final ZipEntry[] ze = {null};
        final boolean[] succeeded = {false};
        Thread th = new Thread(new Runnable() {

            public void run() {
                try {
                    ze[0] = zin.getNextEntry();
                    succeeded[0] = true;
                } catch (IOException e) {
                    succeeded[0] = false;
                }
            }
        });
        th.start();
        int sleepTick = 0;
        // timeout counts sleep ticks, not milliseconds. The sleep grows by one millisecond each
        // pass, so a timeout of 5 allows at most 0+1+2+3+4 = 10 ms of sleeping.
        while (sleepTick < timeout && th.isAlive()) {
            Thread.sleep(sleepTick);
            sleepTick++;
        }
        // A reader that is still running and a read that threw both end in the same IOException,
        // after the reader thread is interrupted.
        if (th.isAlive() || !succeeded[0]) {
            try {
                th.interrupt();
            } catch (Throwable e) {
                throw new IOException("Failed to complete getEntry with in timeout of " + timeout);
            }
            throw new IOException("Failed to complete getEntry with in timeout of " + timeout);
        }
        return ze[0];
    }

    private static void ensureDirectory(String rootPath, String dir) {
        // Directory entry names are resolved under rootPath and created together with every
        // missing parent.
        File parent = new File(rootPath, dir);
        if (!parent.isDirectory()) {
            parent.mkdirs();
        }
    }

}
