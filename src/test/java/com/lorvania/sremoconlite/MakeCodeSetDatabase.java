package com.lorvania.sremoconlite;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Writes the code-set search database src/main/assets/remocon_new.db (copied into place at the
 * app's first start) and the files of the code-set host stand-in under src/test/resources/codesets/,
 * from tools/code-sets.lircd.conf, with the app's own LIRC reader and file writer.
 * Run with: mvn test -Dtest=MakeCodeSetDatabase
 */
@RunWith(RobolectricTestRunner.class)
public class MakeCodeSetDatabase {

    // remote name (= file name), shown name, manufacturer, type, model, search tags, nation,
    // folder on the host ("" = not there), listed in the database
    static final String[][] CODE_SETS = {
            {"ACME_TV_AT100", "ACME TV AT-100", "ACME", "TV", "AT-100", "acme tv television at100", "US", "xe/remocon/version2", "y"},
            {"ACME_SETTOP_AS200", "ACME Set-top AS-200", "ACME", "SETTOP", "AS-200", "acme settop set-top cable box as200", "US", "Remocon/version2", "y"},
            {"NOVA_TV_N55", "NOVA TV N-55", "NOVA", "TV", "N-55", "nova tv television n55", "KR", "xe/remocon/version2", "y"},
            {"NOVA_LAMP_L1", "NOVA Lamp L-1", "NOVA", "LAMP", "L-1", "nova lamp light l1", "KR", "", "y"},
            {"ORBIT_FAN_F3", "ORBIT Fan F-3", "ORBIT", "FAN", "F-3", "orbit fan f3", "US", "xe/remocon/version2", "y"},
            {"ORBIT_PROJECTOR_P7", "ORBIT Projector P-7", "ORBIT", "PROJECTOR", "P-7", "", "US", "xe/remocon/version2", "n"},
    };

    @Test
    public void write() throws Exception {
        AppHarness.start(4);
        ArrayList remocons = RemoteConfigParser.INSTANCE.loadRemoteFile(
                new File("tools/code-sets.lircd.conf").getAbsolutePath());
        File dbFile = new File("src/main/assets/remocon_new.db");
        dbFile.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        db.execSQL("CREATE TABLE MyRemoconDBVersionTable (ID INTEGER PRIMARY KEY, Version TEXT)");
        db.execSQL("INSERT INTO MyRemoconDBVersionTable (ID, Version) VALUES (?, ?)", new Object[] {1, "1"});
        // the columns in the order RemoconDownloadDialog reads them: 1 file name, 2 shown name,
        // 3 picture, 4 manufacturer, 5 type, 6 model, 7 sample code (a RemoteCommand record with
        // every bit complemented), 9 nation (also the language shown)
        db.execSQL("CREATE TABLE MyRemoconsearchTable (ID INTEGER PRIMARY KEY, FileName TEXT, Name TEXT,"
                + " cover BLOB, Manufacturer TEXT, Type TEXT, ModelNo TEXT, SampleCode BLOB, tags TEXT,"
                + " nation TEXT, allcodeflag INTEGER)");
        for (String[] set : CODE_SETS) {
            RemoconData remocon = find(remocons, set[0]);
            remocon.setFromStrings(new String[] {set[0], set[2], set[3], set[4], "", "0", "0", "0"});
            if (set[7].length() > 0) {
                File file = new File("src/test/resources/codesets/" + set[7], set[0] + ".myk.pdf");
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(MyRemocon.getStore().toBytesOf(remocon));
                }
            }
            if (set[8].equals("y")) {
                ArrayByte sample = new ArrayByte();
                remocon.getAt(0).getExtra().write(sample);
                db.execSQL("INSERT INTO MyRemoconsearchTable (FileName, Name, cover, Manufacturer, Type, ModelNo,"
                        + " SampleCode, tags, nation, allcodeflag) VALUES (?, ?, NULL, ?, ?, ?, ?, ?, ?, 1)",
                        new Object[] {set[0], set[1], set[2], set[3], set[4],
                                RemoteCommand.invertBits(sample.getData()), set[5], set[6]});
            }
        }
        db.close();
        System.out.println("wrote " + dbFile.getAbsolutePath() + " (" + dbFile.length() + " bytes)");
    }

    private static RemoconData find(ArrayList remocons, String name) {
        for (Object o : remocons) {
            if (((RemoconData) o).cleanName().equals(name)) {
                return (RemoconData) o;
            }
        }
        throw new IllegalArgumentException("no remote " + name + " in tools/code-sets.lircd.conf");
    }
}
