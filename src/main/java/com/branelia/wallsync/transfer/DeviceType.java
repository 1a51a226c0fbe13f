/*
 * Platform values held in DeviceInfo.platform, separate from its numeric type code.
 */
package com.branelia.wallsync.transfer;

public enum DeviceType {
	PC, ANDROID, IOS, UNKNOW
}
