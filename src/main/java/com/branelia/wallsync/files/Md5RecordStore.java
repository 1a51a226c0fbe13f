/*
 * Reads and writes small text records under AppConfig.crashDir. Each record lives in a file named
 * after the text before the first dot of a file name plus ".txt", so names that share that prefix
 * share one record. Records are '/'-separated "key=value" segments. readCacheMap and readCacheKeys
 * parse them from any given file, readCacheEntry and hasTotalEntry read one name's whole record,
 * and appendToCache, createCacheFile and deleteCacheFile maintain it. I/O failures are printed and
 * become empty, null or false results instead of being thrown. Bytes and text are converted with
 * the platform default charset in both directions.
 */
package com.branelia.wallsync.files;

import com.branelia.wallsync.net.AppConfig;
import com.branelia.wallsync.net.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Md5RecordStore
{
    /**
     * Each '/'-separated segment that holds '=' is split at its first '=' into key and value, so
     * "a=1=2/b=3/" gives a→"1=2" and b→"3". Segments without '=' are dropped, and a repeated key
     * keeps its last value. A missing, empty or unreadable file gives an empty map.
     */
    public static Map readCacheMap(File file)
    {
        String cacheContent = null;
        try
        {
            if (file.exists() && file.length() > 0L)
            {
                FileInputStream fis = new FileInputStream(file);
                byte[] buf = new byte[(int) file.length()];

                // The whole file is read, so records past the first kilobyte are found too. The
                // size check above keeps the count from being -1.
                int count = fis.read(buf);
                cacheContent = new String(buf, 0, count);
                fis.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Map map = new HashMap();
        if (cacheContent != null){
            String[] out = cacheContent.split("/");
            if ((out != null) && (out.length > 0)){
                for (String contents : out) {
                	if (contents.contains("="))
                        map.put(contents.substring(0, contents.indexOf("=")), contents.substring(contents.indexOf("=") + 1));
        		}
            }
        }
        return map;
    }

    /**
     * Appends to the record for fileName's base name, so "photo.jpg" writes to crashDir +
     * "photo.txt". Nothing is written when external storage is not mounted, and content is written
     * exactly as given, with no separator added.
     */
    public static void appendToCache(String content, String fileName)
    {
        FileOutputStream fos = null;
        String baseName = fileName.indexOf(".") < 0 ? fileName : fileName.substring(0, fileName.indexOf("."));
        File cacheFile = new File(AppConfig.crashDir + baseName + ".txt");
    	if (AppUtils.isExternalStorageMounted())
        {
        	try
            {
            	if(cacheFile.exists()){
                    fos = new FileOutputStream(cacheFile, true);
                    fos.write(content.getBytes());
                    fos.flush();
                    fos.close();	
            	}else if(createCacheFile(baseName)){
            		// Retries once the file exists. Passing baseName + "." keeps indexOf(".") valid,
            		// so the same base name is derived again and the recursion stops at the exists
            		// branch.
            		appendToCache(content, baseName + ".");
            	}
            }
            catch (Exception e)
            {	
            	e.printStackTrace();       	
            } 
        }
    }

    /**
     * Returns the loaded record split on '=', so index 1 is the text between the first and second
     * '='. Returns null when the base name has no record or its record is empty.
     */
    public static String[] readCacheEntry(String fileName)
    {
        String cacheContent = null;
        FileInputStream in = null;
        String baseName = fileName.indexOf(".") < 0 ? fileName : fileName.substring(0, fileName.indexOf("."));
        File cacheFile = new File(AppConfig.crashDir + baseName + ".txt");
        try
        {
            if (cacheFile.exists())
            {
                long size = cacheFile.length();
                if (size > 0)
                {
                    in = new FileInputStream(cacheFile);
                    byte[] buf = new byte[(int) size];

                    int count = in.read(buf);
                    cacheContent = new String(buf, 0, count);
                    in.close();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // The split runs over the whole record text and ignores '/'. A record "photo.jpg=4096"
        // gives ["photo.jpg", "4096"], but "a=12/b=5/" gives "12/b" at index 1.
        if (cacheContent != null)
        {
            return cacheContent.split("=");
        }
        return null;
    }

    /**
     * Collects the text before '=' in each '/'-separated record. The list is empty when the file
     * is absent or empty.
     */
    public static List readCacheKeys(File file)
    {
        String cacheContent = null;
    	// Keys keep their file order, and duplicates are kept. PartialFileEntity only tests
    	// membership with contains.
    	List md5Keys = new ArrayList();
        try
        {
        	if (file.exists()) {
                long size = file.length();
                if(size > 0){
                FileInputStream fis = new FileInputStream(file);
                byte[] buf = new byte[(int) size];
                int count = fis.read(buf);
                cacheContent = new String(buf, 0, count);
                fis.close();
                }
        	}
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if ((cacheContent != null) && (!(cacheContent.length() <= 0)))
        {
        	String[] out = cacheContent.split("/");
            if ((out != null) && (out.length > 0))
            {
                for (String contents : out)
                {
                    if (contents.contains("="))
                        md5Keys.add(contents.substring(0, contents.indexOf("=")));
                }
            }
        }
        return md5Keys;
    }

    /**
     * Reports whether the base name's record text contains the character 总 anywhere.
     */
    public static boolean hasTotalEntry(String fileName)
    {
        String cacheContent = null;
        boolean hasTotal = false;
        FileInputStream in = null;
        
        String baseName = fileName.indexOf(".") < 0 ? fileName : fileName.substring(0, fileName.indexOf("."));
        File cacheFile = new File(AppConfig.crashDir + baseName + ".txt");

        
        try
        {
            if (cacheFile.exists())
            {
                
                long size = cacheFile.length();
                if (size > 0)
                {

                    in = new FileInputStream(cacheFile);
                    byte[] buf = new byte[(int) size];

                    int count = in.read(buf);
                    cacheContent = new String(buf, 0, count);
                    in.close();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // A missing, empty or unreadable record leaves the result false.
        if (cacheContent != null)
        {
            hasTotal = cacheContent.contains("总");
        }
        return hasTotal;
    }
    /**
     * Returns true only when the file did not exist before the call and createNewFile ran without
     * throwing; an existing file gives false. mkdir creates only the last path level, so the
     * folder above crashDir must already exist, or createNewFile throws and false is returned.
     */
    public static boolean createCacheFile(String baseName){
    	boolean isNewFileCreated = false; 
    	File cacheFile = new File(AppConfig.crashDir + baseName + ".txt");
    	if(!cacheFile.exists()){
    		File cachePath = new File(AppConfig.crashDir);
    		if(!cachePath.exists() && !cachePath.isDirectory())
    			cachePath.mkdir();
    		try {
				cacheFile.createNewFile();
				isNewFileCreated = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    	return isNewFileCreated;
    }
    
    /**
     * Removes the record for fileName's base name, which is the record shared by every name with
     * the same text before the first dot. A missing file is left alone, and the result of delete
     * is not checked.
     */
    public static void deleteCacheFile(String fileName){
    	String baseName = fileName.indexOf(".") < 0 ? fileName : fileName.substring(0, fileName.indexOf("."));
    	File cacheFile = new File(AppConfig.crashDir + baseName + ".txt");
    	if(cacheFile.exists()){
    		try{
    			cacheFile.delete();
    		}catch(Exception ex){
    			ex.printStackTrace();
    		}
    	}
    }
}
