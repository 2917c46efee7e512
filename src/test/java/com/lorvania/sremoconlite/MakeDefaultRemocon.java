package com.lorvania.sremoconlite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Writes the default remocon asset with the app's own LIRC reader and file writer, from
 * tools/default-remocon.lircd.conf. Run with: mvn test -Dtest=MakeDefaultRemocon
 */
@RunWith(RobolectricTestRunner.class)
public class MakeDefaultRemocon {

    @Test
    public void write() throws Exception {
        AppHarness.start(4);
        ArrayList remocons = RemoteConfigParser.INSTANCE.loadRemoteFile(
                new File("tools/default-remocon.lircd.conf").getAbsolutePath());
        RemoconData remocon = (RemoconData) remocons.get(0);
        File out = new File("src/main/assets/myk/MYMEDIA_V22_MmUNIVa001_SETTOP.myk.pdf");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            fos.write(MyRemocon.getStore().toBytesOf(remocon));
        }
        System.out.println("wrote " + out.getAbsolutePath() + " with " + remocon.countEntries() + " keys");
    }
}
