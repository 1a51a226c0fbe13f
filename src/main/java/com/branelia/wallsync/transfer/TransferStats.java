package com.branelia.wallsync.transfer;

/**
 * Not Serializable, so FileRecord.stats must be null whenever that record is serialized, for example
 * inside a TransferTask Intent extra. One download's result: the result code, the bytes received
 * (reported as progress) and the time the download took, in seconds (reported as TimeCost).
 */
public final class TransferStats {

	private long totalBytes;
	private int resultCode;
	private int timeCost;

	public final int getResultCode() {
		return this.resultCode;
	}

	public final void setResultCode(int param) {
		this.resultCode = param;
	}

	public final void setTotalBytes(long param) {
		this.totalBytes = param;
	}

	public final long getTotalBytes() {
		return this.totalBytes;
	}

	public final void setTimeCost(int param) {
		this.timeCost = param;
	}

	public final int getTimeCost() {
		return this.timeCost;
	}

	public final long getProgress() {
		return this.totalBytes;
	}

}
