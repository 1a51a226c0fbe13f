/*
 * Lists the files directly inside one folder and turns those that fit a numeric category into file
 * records in a list the caller supplies. scanFolder filters entries by extension for categories 3
 * to 6 and takes every entry for 0. It then sets each record's state by comparing a number in that
 * name's cache record (read through Md5RecordStore from AppConfig.crashDir) with the current file
 * length. categoryDir maps the same category numbers to subfolders of AppConfig.storageDir, and
 * the private is* checks hold the extension tables. Diagnostic logging runs only while
 * AppUtils.isEnabled is set.
 */
package com.branelia.wallsync.files;

import android.util.Log;

import com.branelia.wallsync.net.AppConfig;
import com.branelia.wallsync.net.AppUtils;
import com.branelia.wallsync.transfer.FileRecord;

import java.io.File;
import java.util.List;

public final class FileScanner
{
    /**
     * Extension tables for the is* checks. The entries are lowercase and are matched with equals,
     * so case must match exactly: "REPORT.PDF" is not a document.
     */
    private static String[] docExtensions   = {
            "doc", "xlsx", "xls", "ppt", "pdf", "txt", "pps", "docx", "html", "chm"
    };
    private static String[] audioExtensions = { "mp3", "wma", "ogg", "wav", "m4a", "ape", "flac", "mid" };
    private static String[] videoExtensions = {
            "avi", "rmvb", "rm", "3gp", "flv", "mkv", "mp4", "wmv", "asf", "mov", "mpg", "mpeg", "swf", "asx"
    };
    private static String[] imageExtensions = { "jpg", "jpeg", "png", "bmp", "gif", "ico", "tiff", "pcx", "psd", "tga" };

    /**
     * Builds the folder path by plain concatenation onto AppConfig.storageDir, so storageDir must
     * end with a separator for the result to be a subfolder. Any number other than 0, 2, 3, 4, 5
     * or 6 gives null (1 does, for example), and callers must check for that before using the
     * path.
     */
    public static String categoryDir(int type)
    {
        String dir = null;
        switch (type)
        {
        case 0:
            dir = AppConfig.storageDir + "other";
            break;
        case 2:
            dir = AppConfig.storageDir + "software";
            break;
        case 3:
            dir = AppConfig.storageDir + "image";
            break;
        case 4:
            dir = AppConfig.storageDir + "video";
            break;
        case 5:
            dir = AppConfig.storageDir + "audio";
            break;
        case 6:
            dir = AppConfig.storageDir + "document";
            break;
        default:
            dir = null;
        }
        return dir;
    }

    /**
     * Empties backupList and refills that same instance, which is also returned; subfolders are
     * not searched. When dstPath is not a directory, or listFiles returns null, the list comes
     * back empty. Category 2 has a folder in categoryDir but no case here, so it and any other
     * unlisted number add nothing.
     */
    public static List scanFolder(List backupList, String dstPath, int type)
    {
        backupList.clear();
        FileRecord fileRecord = new FileRecord();
        String filePath = "";
        File folder = new File(dstPath);
        if (folder.isDirectory())
        {
            if (AppUtils.isEnabled)
                Log.i("tom", "sam=========" + "isLog");
            // No sorting is done, so the records keep whatever order listFiles gives.
            File[] files = folder.listFiles();
            if ((files != null) && (AppUtils.isEnabled))
            {
                for (int j = 0; j < files.length; j++)
                {
                    Log.i("tom", "sam=========" + "filePath" + files[j]);
                }
            }
            for (int i = 0; files != null && i < files.length; i++)
            {
                filePath = files[i].getAbsolutePath();
                // The name is the text after the last '/', so "/sdcard/x/clip.mp4" gives
                // "clip.mp4". It is the key for both the extension test and the cache lookup.
                String fileName = filePath.substring(1 + filePath.lastIndexOf("/"));
                if (AppUtils.isEnabled)
                {
                    Log.i("tom", "sam=========" + "filePath" + filePath);
                    Log.i("tom", "sam=========" + "fileName" + fileName);
                }
                switch (type)
                {
                case 3:
                {
                    if (!isImage(fileName))
                        continue;
                    // The record is built by AppUtils from the file and category, and dstFile is
                    // rebuilt from the record's own name, so the length compared below is that of
                    // the file under that name in dstPath.
                    fileRecord = AppUtils.createFileItem(files[i], type);
                    File dstFile = new File(dstPath + "/" + fileRecord.getFileName());
                    // The base name is the text before the first dot (the whole name when it has
                    // none), while the extension check uses the last dot. So "a.b.jpg" uses cache
                    // file "a.txt", and "photo.jpg" and "photo.png" share "photo.txt".
                    String baseName = fileName.indexOf(".") < 0 ? fileName : fileName.substring(0, fileName.indexOf("."));
                    File cacheFile = new File(AppConfig.crashDir + baseName + ".txt");
                    // State is 2 only when the cache text has a second '='-separated field whose
                    // number differs from the current length: record "photo.jpg=2048" against a
                    // 4096-byte file gives 2. A missing, empty or one-field record gives 0. A
                    // non-numeric second field makes Long.parseLong throw NumberFormatException
                    // out of scanFolder.
                    if (cacheFile.exists())
                    {
                        String[] entry = Md5RecordStore.readCacheEntry(fileName);
                        if ((entry != null) && (entry.length > 1) && (Long.parseLong(entry[1]) != dstFile.length()))
                            fileRecord.setState(2);
                        else
                            fileRecord.setState(0);
                    }
                    else
                    {
                        fileRecord.setState(0);
                    }
                    // Only entries that passed the filter reach this add, because continue skips
                    // the rest of the loop body for the others.
                    backupList.add(fileRecord);
                    break;
                }

                // Same steps as the image case, with videoExtensions as the filter.
                case 4:
                {
                    if ((!isVideo(fileName)))
                        continue;
                    fileRecord = AppUtils.createFileItem(files[i], type);
                    File dstFile = new File(dstPath + "/" + fileRecord.getFileName());
                    String baseName = fileName.indexOf(".") < 0 ? fileName : fileName.substring(0, fileName.indexOf("."));
                    File cacheFile = new File(AppConfig.crashDir + baseName + ".txt");
                    if (cacheFile.exists())
                    {
                        String[] entry = Md5RecordStore.readCacheEntry(fileName);
                        if ((entry != null) && (entry.length > 1) && (Long.parseLong(entry[1]) != dstFile.length()))
                            fileRecord.setState(2);
                        else
                            fileRecord.setState(0);
                    }
                    else
                    {
                        fileRecord.setState(0);
                    }
                    backupList.add(fileRecord);
                    break;
                }

                // Same steps as the image case, with audioExtensions as the filter.
                case 5:
                {
                    if ((!isAudio(fileName)))
                        continue;
                    fileRecord = AppUtils.createFileItem(files[i], type);
                    File dstFile = new File(dstPath + "/" + fileRecord.getFileName());
                    String baseName = fileName.indexOf(".") < 0 ? fileName : fileName.substring(0, fileName.indexOf("."));
                    File cacheFile = new File(AppConfig.crashDir + baseName + ".txt");
                    if (cacheFile.exists())
                    {
                        String[] entry = Md5RecordStore.readCacheEntry(fileName);
                        if ((entry != null) && (entry.length > 1) && (Long.parseLong(entry[1]) != dstFile.length()))
                            fileRecord.setState(2);
                        else
                            fileRecord.setState(0);
                    }
                    else
                    {
                        fileRecord.setState(0);
                    }
                    backupList.add(fileRecord);
                    break;
                }
                // Same steps as the image case, with docExtensions as the filter.
                case 6:
                {
                    if ((!isDocument(fileName)))
                        continue;
                    fileRecord = AppUtils.createFileItem(files[i], type);
                    File dstFile = new File(dstPath + "/" + fileRecord.getFileName());
                    String baseName = fileName.indexOf(".") < 0 ? fileName : fileName.substring(0, fileName.indexOf("."));
                    File cacheFile = new File(AppConfig.crashDir + baseName + ".txt");
                    if (cacheFile.exists())
                    {
                        String[] entry = Md5RecordStore.readCacheEntry(fileName);
                        if ((entry != null) && (entry.length > 1) && (Long.parseLong(entry[1]) != dstFile.length()))
                            fileRecord.setState(2);
                        else
                            fileRecord.setState(0);
                    }
                    else
                    {
                        fileRecord.setState(0);
                    }
                    backupList.add(fileRecord);
                    break;
                }
                // Category 0 has no extension filter, so every listed entry, subdirectories
                // included, becomes a record.
                case 0:
                {
                    fileRecord = AppUtils.createFileItem(files[i], type);
                    File dstFile = new File(dstPath + "/" + fileRecord.getFileName());
                    String baseName = fileName.indexOf(".") < 0 ? fileName : fileName.substring(0, fileName.indexOf("."));
                    File cacheFile = new File(AppConfig.crashDir + baseName + ".txt");
                    if (cacheFile.exists())
                    {
                        String[] entry = Md5RecordStore.readCacheEntry(fileName);
                        if ((entry != null) && (entry.length > 1) && (Long.parseLong(entry[1]) != dstFile.length()))
                            fileRecord.setState(2);
                        else
                            fileRecord.setState(0);
                    }
                    else
                    {
                        fileRecord.setState(0);
                    }
                    backupList.add(fileRecord);
                    break;
                }

                default:
                    break;
                }
            }
            return backupList;
        }
        return backupList;
    }

    private static boolean isDocument(String fileName)
    {
        boolean isDocument = false;
        // The extension is the text after the last dot. With no dot, lastIndexOf gives -1 and the
        // whole name is used, so a file named "pdf" counts as a document. A name that ends in a
        // dot gives an empty extension and never matches.
        String extension = fileName.substring(1 + fileName.lastIndexOf("."));
        for (int i = 0; i < docExtensions.length; i++)
        {
            if (docExtensions[i].equals(extension))
            {
                isDocument = true;
                break;
            }
        }
        return isDocument;
    }

    private static boolean isAudio(String fileName)
    {
        boolean isAudio = false;
        // Same last-dot rule as isDocument, checked against audioExtensions.
        String extension = fileName.substring(1 + fileName.lastIndexOf("."));
        for (int i = 0; i < audioExtensions.length; i++)
        {
            if (audioExtensions[i].equals(extension))
            {
                isAudio = true;
                break;
            }
        }
        return isAudio;
    }

    private static boolean isImage(String fileName)
    {
        boolean isImage = false;
        // Same last-dot rule as isDocument, checked against imageExtensions.
        String extension = fileName.substring(1 + fileName.lastIndexOf("."));
        for (int i = 0; i < imageExtensions.length; i++)
        {
            if (imageExtensions[i].equals(extension))
            {
                isImage = true;
                break;
            }
        }
        return isImage;
    }

    private static boolean isVideo(String fileName)
    {
        boolean isVideo = false;
        // Same last-dot rule as isDocument, checked against videoExtensions.
        String extension = fileName.substring(1 + fileName.lastIndexOf("."));
        for (int i = 0; i < videoExtensions.length; i++)
        {
            if (videoExtensions[i].equals(extension))
            {
                isVideo = true;
                break;
            }
        }
        return isVideo;
    }
}
