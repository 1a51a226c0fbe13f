/*
 * Serializable description of one transfer, carried by TaskQueue to DialogActivity as the task
 * extra. It holds a user id, the source address and port, the file's URL, name, sign and md5, and
 * the FileRecord it fills. Apart from the two one-way flags, every field is a plain setter and
 * getter pair.
 */
package com.branelia.wallsync.transfer;

import java.io.Serializable;
import java.net.InetAddress;

public final class TransferTask implements Serializable {

	private String userId;
	private int taskId;
	private String url;
	/**
	 * Travels inside the task extra; see FileRecord for the rule that stats must be null.
	 */
	private FileRecord record;
	private String fileName;
	private String sign;
	private String md5;
	/**
	 * Only markTrusted writes it, and only to true, so it never returns to false on this object.
	 */
	private boolean trusted;
	/**
	 * Only setTypeToOne writes it, so it reads 0 or 1.
	 */
	private int type;
	/**
	 * java.net.InetAddress is Serializable, so the task can still go into an Intent.
	 */
	private InetAddress address;
	private int port;
	private int osid;

	public final String getUserId() {
		return this.userId;
	}

	public final void setTaskId(int param) {
		this.taskId = param;
	}

	public final void setRecord(FileRecord param) {
		this.record = param;
	}

	public final void setUserId(String param) {
		this.userId = param;
	}

	public final void setAddress(InetAddress param) {
		this.address = param;
	}

	public final int getTaskId() {
		return this.taskId;
	}

	public final void setPort(int param) {
		this.port = param;
	}

	public final void setUrl(String param) {
		this.url = param;
	}

	public final String getUrl() {
		return this.url;
	}

	public final void setOsid(int param) {
		this.osid = param;
	}

	public final void setFileName(String param) {
		this.fileName = param;
	}

	public final FileRecord getRecord() {
		return this.record;
	}

	public final void setSign(String param) {
		this.sign = param;
	}

	public final String getFileName() {
		return this.fileName;
	}

	public final void setMd5(String param) {
		this.md5 = param;
	}

	public final String getSign() {
		return this.sign;
	}

	public final String getMd5() {
		return this.md5;
	}

	public final boolean isTrusted() {
		return trusted;
	}

	public final void markTrusted() {
		this.trusted = true;
	}

	public final int getType() {
		return this.type;
	}

	public final void setTypeToOne() {
		this.type = 1;
	}

	public final InetAddress getAddress() {
		return this.address;
	}

	public final int getPort() {
		return this.port;
	}

	public final int getOsid() {
		return this.osid;
	}

	@Override
	public final String toString() {
		// Embeds record.toString and prints trusted under the label isTrust.
		return "Task [userId=" + this.userId + ", taskId=" + this.taskId
				+ ", url=" + this.url + ", record=" + this.record
				+ ", fileName=" + this.fileName + ", sign=" + this.sign
				+ ", md5=" + this.md5 + ", isTrust=" + this.trusted + ", type="
				+ this.type + ", address=" + this.address + ", port="
				+ this.port + ", osid=" + this.osid + "]";
	}

}
