/*
 * Stand-in for the USB-serial library's prober (the usb-serial-for-android API that
 * ConnectionManager was written against; that library is not served by Maven Central). Written from
 * ConnectionManager's calls only: getDefaultProber() and findAllDrivers(UsbManager). It lists the
 * attached USB devices through android.hardware.usb.UsbManager and keeps those that expose a bulk
 * IN and a bulk OUT endpoint (a CDC-ACM or vendor serial bridge such as the IR dongle).
 */
package com.lorvania.sremoconlite.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UsbSerialProber {

	private static UsbSerialProber defaultProber;

	public static synchronized UsbSerialProber getDefaultProber() {
		if (defaultProber == null) {
			defaultProber = new UsbSerialProber();
		}
		return defaultProber;
	}

	/**
	 * One driver per attached device that has a bulk IN/OUT endpoint pair; an empty list when none
	 * (or when usbManager is null).
	 */
	public List<UsbSerialDriver> findAllDrivers(UsbManager usbManager) {
		List<UsbSerialDriver> drivers = new ArrayList<UsbSerialDriver>();
		if (usbManager == null) {
			return drivers;
		}
		HashMap<String, UsbDevice> devices = usbManager.getDeviceList();
		if (devices == null) {
			return drivers;
		}
		for (UsbDevice device : devices.values()) {
			if (UsbSerialDriver.isSerialDevice(device)) {
				drivers.add(new UsbSerialDriver(device));
			}
		}
		return drivers;
	}
}
