package com.branelia.wallsync.net;

import android.os.Environment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AppConfig {
	
    public static int serverPort = 7777;
    public static final String storageDir = Environment.getExternalStorageDirectory()
            + "/tb_sync/";
    public static final String crashDir = storageDir + "crash/";

    public static Map sessionMap = new HashMap();
    public static Map entryMap = new HashMap();
    public static Map downloadTasks = new HashMap();
    public static List pendingList = new ArrayList();
    public static List finishedList = new ArrayList();

    public static boolean enabled = true;
}
