/*
 * Keeps a fixed in-memory catalog of four devices, each pairing a display name with a store page
 * address, built once by the constructor. Lookups go by list position, and the name and website
 * getters each read one field of getDevice's entry.
 */
package com.obdenix.notifiers.android4instockalarm.activity;

import java.util.ArrayList;
import java.util.List;

public class DevicesHelper {
	private ArrayList<DeviceInfo> devicesList;

	public class DeviceInfo {
		public String deviceName;
		public String deviceWebSite;

		public DeviceInfo(String deviceName, String deviceWebSite) {
			this.deviceName = deviceName;
			this.deviceWebSite = deviceWebSite;
		}
	}

	public DevicesHelper() {
		initDevicesList();
	}

	private void initDevicesList() {
		devicesList = new ArrayList<DeviceInfo>();
		devicesList.add(new DeviceInfo("Nexus 6 (32GB Midnight Blue)",
				"https://play.google.com/store/devices/details/?id=nexus_6_blue_32gb&hl=en"));
		devicesList.add(new DeviceInfo("Nexus 6 (32GB Cloud White)",
				"https://play.google.com/store/devices/details?id=nexus_6_white_32gb&hl=en"));
		devicesList.add(new DeviceInfo("Nexus 6 (64GB Midnight Blue)",
				"https://play.google.com/store/devices/details/?id=nexus_6_blue_64gb&hl=en"));
		devicesList.add(new DeviceInfo("Nexus 6 (64GB Cloud White)",
				"https://play.google.com/store/devices/details?id=nexus_6_white_64gb&hl=en"));
	}

	public DeviceInfo getDevice(int id) {
		return devicesList.get(id);
	}

	public String getDeviceWebsite(int id) {
		return getDevice(id).deviceWebSite;
	}

	public String getDeviceName(int id) {
		return getDevice(id).deviceName;
	}

	/**
	 * Names come out in catalog order, so a position picked from this list is the same index
	 * getDevice and the other getters expect; an index outside 0 to 3 throws from the list.
	 */
	public List<String> getDevicesNamesList() {
		List<String> devicesNamesList = new ArrayList<String>();
		for (DeviceInfo deviceInfo : devicesList) {
			devicesNamesList.add(deviceInfo.deviceName);
		}
		return devicesNamesList;
	}
}
