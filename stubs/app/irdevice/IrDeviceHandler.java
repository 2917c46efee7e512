/*
 * Stand-in for irdevice.IrDeviceHandler, the vendor IR-device SDK that IrTransmitter can send
 * through (IrTransmitter.irDevice with deviceMode). That SDK is not available to this build and
 * nothing in the app assigns irDevice, so only the one call IrTransmitter makes is declared here:
 * transmit(carrier frequency in Hz, alternating on/off durations in microseconds).
 */
package irdevice;

public interface IrDeviceHandler {
	void transmit(int carrierFrequency, int[] pattern);
}
