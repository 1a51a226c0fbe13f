/*
 * Mutable record of one file: the device it came from, its full and received sizes, a state code,
 * its URLs and local path, a reason text, optional download stats, and display fields such as
 * priority, checked and progress. Every accessor only stores or returns its field. Nothing checks
 * one field against another, and only state gets a non-default starting value.
 */
package com.branelia.wallsync.transfer;

import java.io.Serializable;

/**
 * Serializable because TransferTask carries it in an Intent extra. Every non-null field must then
 * be serializable, so stats (a TransferStats) must be null at that point. Renaming fields changes
 * the serialized form.
 */
public final class FileRecord implements Serializable {

	private int id;
	private String softwareName;
	private String fileName;
	/**
	 * Holds -1 from the constructor until setState runs, while every other numeric field starts at
	 * 0.
	 */
	private int state;
	/**
	 * Serialized along with the record, which works because DeviceInfo is Serializable and holds
	 * only strings, ints and an enum.
	 */
	private DeviceInfo fromDevice;
	private long time;
	private long fileSize;
	private long receiveSize;
	private int isShare;
	private String fileUrl;
	private String fileDeciveUrl;
	private int fileType;
	private String filePath;
	private String reason;
	/**
	 * Clear it with setStats(null) before wrapping the record in a TransferTask that will be put
	 * into an Intent.
	 */
	private TransferStats stats;
	private int priority;
	private boolean checked;
	/**
	 * Stored as given and never computed from receiveSize and fileSize, e.g. 250 of 1000 bytes
	 * only shows 25 if a caller sets 25.
	 */
	private int progress;

	/**
	 * Sets the only explicit default; all other fields keep Java's zero, false or null.
	 */
	public FileRecord() {
		this.state = -1;
	}

	public final String getFileDeciveUrl() {
		return this.fileDeciveUrl;
	}

	public final void setPriority(int param) {
		this.priority = param;
	}

	public final void setFileSize(long param) {
		this.fileSize = param;
	}

	public final void setFromDevice(DeviceInfo param) {
		this.fromDevice = param;
	}

	public final void setStats(TransferStats param) {
		this.stats = param;
	}

	public final void setFileDeciveUrl(String param) {
		this.fileDeciveUrl = param;
	}

	public final void setChecked(boolean param) {
		this.checked = param;
	}

	public final int getPriority() {
		return this.priority;
	}

	public final void setIsShare(int param) {
		this.isShare = param;
	}

	public final void setReceiveSize(long param) {
		this.receiveSize = param;
	}

	public final void setFileUrl(String param) {
		this.fileUrl = param;
	}

	public final void setId(int param) {
		this.id = param;
	}

	public final void setTime(long param) {
		this.time = param;
	}

	public final void setSoftwareName(String param) {
		this.softwareName = param;
	}

	public final boolean isChecked() {
		return this.checked;
	}

	public final long getFileSize() {
		return this.fileSize;
	}

	public final void setProgress(int param) {
		this.progress = param;
	}

	public final void setFileName(String param) {
		this.fileName = param;
	}

	public final long getReceiveSize() {
		return this.receiveSize;
	}

	public final void setFileType(int param) {
		this.fileType = param;
	}

	public final void setFilePath(String param) {
		this.filePath = param;
	}

	public final int getIsShare() {
		return this.isShare;
	}

	public final void setState(int param) {
		this.state = param;
	}

	public final void setReason(String param) {
		this.reason = param;
	}

	public final String getFileUrl() {
		return this.fileUrl;
	}

	public final String getSoftwareName() {
		return this.softwareName;
	}

	public final String getFileName() {
		return this.fileName;
	}

	public final DeviceInfo getFromDevice() {
		return this.fromDevice;
	}

	public final long getTime() {
		return this.time;
	}

	public final int getId() {
		return this.id;
	}

	public final int getProgress() {
		return this.progress;
	}

	public final int getFileType() {
		return this.fileType;
	}

	public final String getFilePath() {
		return this.filePath;
	}

	public final int getState() {
		return this.state;
	}

	public final String getReason() {
		return this.reason;
	}

	public final TransferStats getStats() {
		return this.stats;
	}

	/**
	 * Fields print in declaration order, unset strings print as null, and a fresh record shows
	 * state=-1.
	 */
	@Override
	public final String toString() {
		// priority is not printed. fromDevice and stats use Object.toString, since
		// neither class overrides it, so they show as class name and hash.
		return "FileRecord [id=" + this.id + ", softwareName="
				+ this.softwareName + ", fileName=" + this.fileName
				+ ", state=" + this.state + ", fromDevice=" + this.fromDevice
				+ ", time=" + this.time + ", fileSize=" + this.fileSize
				+ ", receiveSize=" + this.receiveSize + ", isShare="
				+ this.isShare + ", fileUrl=" + this.fileUrl
				+ ", fileDeciveUrl=" + this.fileDeciveUrl + ", fileType="
				+ this.fileType + ", filePath=" + this.filePath + ", reason="
				+ this.reason + ", stats=" + this.stats + ", checked=" + this.checked
				+ ", progress=" + this.progress + "]";
	}

}
