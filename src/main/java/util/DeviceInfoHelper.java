package util;

import app.util.DeviceInfo;

/**
 * DeviceInfo's helpers under the name these screens import.
 */
public class DeviceInfoHelper extends DeviceInfo {
}
