package com.branelia.wallsync.server;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * File name → absolute path of each file offered to another device. Written when a file is offered
 * and read by SharedFileHandler from the server's connection threads, so the map is synchronized.
 */
public final class SharedPathMap {
	public static final Map<String, String> paths = Collections
			.synchronizedMap(new HashMap<String, String>());
}
