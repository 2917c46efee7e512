/*
 * Stand-in for the USB-serial library's driver type (usb-serial-for-android API as ConnectionManager
 * calls it: getDevice() and getPorts()). One driver stands for one attached UsbDevice with a bulk
 * IN/OUT endpoint pair; it has a single UsbSerialPort.
 */
package com.lorvania.sremoconlite.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UsbSerialDriver {

	private final UsbDevice device;
	private final List<UsbSerialPort> ports;

	public UsbSerialDriver(UsbDevice device) {
		this.device = device;
		List<UsbSerialPort> list = new ArrayList<UsbSerialPort>();
		list.add(new UsbSerialPort(this));
		this.ports = Collections.unmodifiableList(list);
	}

	public UsbDevice getDevice() {
		return device;
	}

	public List<UsbSerialPort> getPorts() {
		return ports;
	}

	/** The interface that carries the serial data: the first one with a bulk IN and a bulk OUT endpoint. */
	static UsbInterface findDataInterface(UsbDevice device) {
		if (device == null) {
			return null;
		}
		for (int i = 0; i < device.getInterfaceCount(); i++) {
			UsbInterface intf = device.getInterface(i);
			if (findBulkEndpoint(intf, UsbConstants.USB_DIR_IN) != null
					&& findBulkEndpoint(intf, UsbConstants.USB_DIR_OUT) != null) {
				return intf;
			}
		}
		return null;
	}

	/** The CDC communication (control) interface, or null for a vendor bridge that has none. */
	static UsbInterface findControlInterface(UsbDevice device) {
		for (int i = 0; i < device.getInterfaceCount(); i++) {
			UsbInterface intf = device.getInterface(i);
			if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_COMM) {
				return intf;
			}
		}
		return null;
	}

	static UsbEndpoint findBulkEndpoint(UsbInterface intf, int direction) {
		for (int j = 0; j < intf.getEndpointCount(); j++) {
			UsbEndpoint ep = intf.getEndpoint(j);
			if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && ep.getDirection() == direction) {
				return ep;
			}
		}
		return null;
	}

	static boolean isSerialDevice(UsbDevice device) {
		return findDataInterface(device) != null;
	}
}
