/*
 * Event kinds, each tied to a fixed text label that getLabel returns, e.g. GET_FILE_FAIL gives
 * GetFileFailure.
 */
package com.branelia.wallsync.transfer;

public enum EventType {
	START("Start"), NORMAL_EXIT("Exit"), USE_TIME("Use"), BREAK_DOWN(
			"Breakdown"), GET_FILE("GetFileStart"), GET_FILE_SUCCESS(
			"GetFileSuccess"), GET_FILE_FAIL("GetFileFailure"), OPEN_FILE(
			"OpenFile"), DELETE_FILE("DeleteFile"), PUSH_FILE("PushFile");

	private String label;

	private EventType(String label) {
		this.label = label;
	}

	public final String getLabel() {
		return this.label;
	}
}
