/*
 * Serializable holder for one device's identity and address: uuid, IP, MAC, name, id, port,
 * version, a numeric type code and a platform enum. Every member only stores or returns its field,
 * with no validation. It sits in FileRecord.fromDevice, so it is serialized along with that
 * record.
 */
package com.branelia.wallsync.transfer;

import java.io.Serializable;

public final class DeviceInfo implements Serializable {

	private String uuid;
	private String ip;
	private String mac;
	private String deviceName;
	private int deviceId;
	private int port;
	private int version;
	/**
	 * The white_list device_type column: 1 Android, 2 PC.
	 */
	private int type;
	/**
	 * Set independently of type; nothing here keeps the enum and the numeric code in agreement, so
	 * code that changes one must set the other too.
	 */
	private DeviceType platform;

	public final int getPort() {
		return this.port;
	}

	public final void setPort(int param) {
		this.port = param;
	}

	public final void setPlatform(DeviceType param) {
		this.platform = param;
	}

	public final void setDeviceName(String param) {
		this.deviceName = param;
	}

	public final String getDeviceName() {
		return this.deviceName;
	}

	public final void setDeviceId(int param) {
		this.deviceId = param;
	}

	public final void setIp(String param) {
		this.ip = param;
	}

	public final String getIp() {
		return this.ip;
	}

	public final void setVersion(int param) {
		this.version = param;
	}

	public final void setMac(String param) {
		this.mac = param;
	}

	public final DeviceType getPlatform() {
		return platform;
	}

	public final void setUuid(String param) {
		this.uuid = param;
	}

	public final int getDeviceId() {
		return this.deviceId;
	}

	public final String getMac() {
		return this.mac;
	}

	public final String getUuid() {
		return this.uuid;
	}

	public final int getVersion() {
		return this.version;
	}

	public final void setType(int param) {
		this.type = param;
	}

	public final int getType() {
		return this.type;
	}

}
