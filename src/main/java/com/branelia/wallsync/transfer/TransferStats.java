package com.branelia.wallsync.transfer;

/**
 * Not Serializable, so FileRecord.dr must be null whenever that record is serialized, for example
 * inside a TransferTask Intent extra. One download's result: count is the result code, totalBytes
 * the bytes received (reported as progress) and errors the time the download took, in seconds
 * (reported as TimeCost).
 */
public final class TransferStats {

	private long totalBytes;
	private int count;
	private int errors;

	public final int getCount() {
		return this.count;
	}

	public final void setCount(int param) {
		this.count = param;
	}

	public final void setTotalBytes(long param) {
		this.totalBytes = param;
	}

	public final long getTotalBytes() {
		return this.totalBytes;
	}

	public final void setErrors(int param) {
		this.errors = param;
	}

	public final int getErrors() {
		return this.errors;
	}

	public final int getTimeCost() {
		return this.errors;
	}

	public final long getProgress() {
		return this.totalBytes;
	}

}
