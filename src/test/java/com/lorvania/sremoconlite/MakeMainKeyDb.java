package com.lorvania.sremoconlite;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

/**
 * Writes the TV hotkey database src/main/assets/mainkeydb.db (read by ActionDialog through
 * RemoconDatabase) from tools/tv-hotkeys.lircd.conf with the app's own LIRC reader: one row per
 * code set, the brand and priority from the remote's name BRAND_PRIORITY, and the POWER, VOL+,
 * VOL- and CH+ codes as RemoteCommand records in columns 3 to 6. Run with: mvn test -Dtest=MakeMainKeyDb
 */
@RunWith(RobolectricTestRunner.class)
public class MakeMainKeyDb {

    @Test
    public void write() throws Exception {
        AppHarness.start(4);
        ArrayList remotes = RemoteConfigParser.INSTANCE.loadRemoteFile(
                new File("tools/tv-hotkeys.lircd.conf").getAbsolutePath());
        File out = new File("src/main/assets/mainkeydb.db").getAbsoluteFile();
        out.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(out, null);
        db.execSQL("CREATE TABLE MyRemoconMainKeyDBTable (ID INTEGER PRIMARY KEY, Manufacturer TEXT,"
                + " Priority INTEGER, Power BLOB, VolumeUp BLOB, VolumeDown BLOB, ChannelUp BLOB)");
        String[] keys = {"POWER", "VOL+", "VOL-", "CH+"};
        for (Object o : remotes) {
            RemoconData remote = (RemoconData) o;
            String[] name = remote.name.trim().split("_");
            Object[] row = {name[0], Integer.parseInt(name[1]), null, null, null, null};
            for (int i = 0; i < remote.countEntries(); i++) {
                RemoconButton key = remote.getAt(i);
                for (int k = 0; k < keys.length; k++) {
                    if (keys[k].equals(key.getName())) {
                        ArrayByte bytes = new ArrayByte(key.getExtra().getSize());
                        key.getExtra().write(bytes);
                        row[2 + k] = bytes.getData();
                    }
                }
            }
            db.execSQL("INSERT INTO MyRemoconMainKeyDBTable (Manufacturer, Priority, Power, VolumeUp,"
                    + " VolumeDown, ChannelUp) VALUES (?, ?, ?, ?, ?, ?)", row);
        }
        db.close();
        System.out.println("wrote " + out + " with " + remotes.size() + " code sets");
    }
}
