package com.galsavan.cloud.cache;

/**
 * 设备信息：线程池按CPU核数确定大小
 */
public class DeviceInfo {
    private static DeviceInfo instance;

    /** Processors available to the VM, read once when the instance is made. */
    public final int cpuCount;

    private DeviceInfo() {
        cpuCount = Runtime.getRuntime().availableProcessors();
    }

    public static synchronized DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }
}
