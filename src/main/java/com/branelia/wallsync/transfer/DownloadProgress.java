/*
 * Serializable snapshot of one file's download: its name, a percent, and downloaded and total
 * counts, each set on its own.
 */
package com.branelia.wallsync.transfer;

import java.io.Serializable;

public final class DownloadProgress implements Serializable {

	private String fileName;
	/**
	 * Never derived here; callers compute it, e.g. 512 of 1024 gives 50.
	 */
	private int percent;
	private int downloaded;
	private int total;

	public final String getFileName() {
		return this.fileName;
	}

	public final void setPercent(int param) {
		this.percent = param;
	}

	public final void setFileName(String param) {
		this.fileName = param;
	}

	public final int getPercent() {
		return this.percent;
	}

	public final void setDownloaded(int param) {
		this.downloaded = param;
	}

	public final int getDownloaded() {
		return this.downloaded;
	}

	public final void setTotal(int param) {
		this.total = param;
	}

	public final int getTotal() {
		return this.total;
	}

}
