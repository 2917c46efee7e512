/*
 * Stand-in for the phone's IR emitter (a device): a Robolectric shadow of ConsumerIrManager that
 * needs no system service, reports an emitter and keeps each code it is asked to transmit.
 * Registered for every Robolectric run in src/test/resources/robolectric.properties.
 */
package devices;

import android.content.Context;
import android.hardware.ConsumerIrManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(ConsumerIrManager.class)
public class IrEmitterShadow {

    /** One transmitted code: the carrier in Hz, the on/off durations in microseconds, when (ms). */
    public static final class Transmission {
        public final int carrierFrequency;
        public final int[] pattern;
        public final long atMillis = System.currentTimeMillis();

        Transmission(int carrierFrequency, int[] pattern) {
            this.carrierFrequency = carrierFrequency;
            this.pattern = pattern;
        }
    }

    public static final List<Transmission> transmitted = new ArrayList<>();
    public static boolean present = true;

    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected boolean hasIrEmitter() {
        return present;
    }

    @Implementation
    protected void transmit(int carrierFrequency, int[] pattern) {
        synchronized (transmitted) {
            transmitted.add(new Transmission(carrierFrequency, pattern.clone()));
            transmitted.notifyAll();
        }
    }

    @Implementation
    protected ConsumerIrManager.CarrierFrequencyRange[] getCarrierFrequencies() {
        return new ConsumerIrManager.CarrierFrequencyRange[0];
    }
}
