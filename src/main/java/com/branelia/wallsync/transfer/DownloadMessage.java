/*
 * Download stages: starting, progress, complete, and two separate error kinds.
 */
package com.branelia.wallsync.transfer;

public enum DownloadMessage {
	MESSAGE_DOWNLOAD_STARTING, MESSAGE_DOWNLOAD_PROGRESS, MESSAGE_DOWNLOAD_COMPLETE, MESSAGE_DOWNLOAD_ERROR, MESSAGE_DOWNLOAD_NET_ERROR
}
