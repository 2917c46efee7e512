/*
 * Keeps process-wide state for the remocon app in static fields and routes remocon data between
 * files and one shared RemoconStore. Directory getters join a folder name either to the external
 * app folder (getStorageRoot, then getAppDir) or to the private dataDir, create the folder when
 * missing, and return it with a trailing slash so callers can append a file name. Load methods
 * read a whole file into a byte array and hand it to the store: parseFile gives one remocon,
 * loadHotList replaces the list, appendRecord adds an import. Save methods serialize through the
 * store and write the bytes. initStore must run before any method that uses remoconStore.
 */
package com.lorvania.sremoconlite;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Extends base.BaseApplication so that onCreate can replace the default dataDir with the installed
 * package's real data directory.
 */
public class MyRemocon extends base.BaseApplication {
    /**
     * getAppDir creates this folder under the storage root, and every external subfolder below
     * (Image, Icon, Remocon, Lirc, Send, Log and the rest) is made inside it.
     */
    public static String appFolderName = "MyRemocon";
    /** The app's private data folder, where the backup and the widget file live. */
    public static String dataDir = "/data/data/com.lorvania.sremoconlite/";
    /**
     * Folder names that the matching get*Dir methods join to a base path. remoconFolder is used
     * twice: under the external app folder by getRemoconStorageDir and under dataDir by
     * getRemoconDir.
     */
    public static String imageFolder = "Image";
    public static String iconFolder = "Icon";
    public static String remoconFolder = "Remocon";
    public static String lircFolder = "Lirc";
    public static String bgButtonFolder = "Remocon_bgbtn";
    public static String reservedButtonFolder = "ReservedBtn";
    public static String remoconBgFolder = "Remocon_bg";
    public static String logFolder = "Log";
    public static String sendFolder = "Send";
    public static String widgetFolder = "Widget";
    /**
     * backupRemocon writes the main backup on every call and loadBackupFile reads it first. The
     * second backup is written only when AppUtil.isBackupDue(3L) holds, and it serves as the
     * fallback.
     */
    public static String backupFileName = "remoconbackup.rmg";
    public static String secondBackupFileName = "remoconbackup_second.rmg";

    public static boolean initialized = false;
    public static String pendingText = "";
    public static String pendingPath = "";
    /**
     * Reset to 0 by loadRemoconFile, loadRemoconFromPath and loadBackupFile whenever a new remocon
     * list is loaded.
     */
    public static int savedScrollY = 0;
    /**
     * Set to true by importRemocon and by every load-from-file method before reading, even if the
     * read then fails. No method in this class clears it.
     */
    public static boolean loadRequested = false;
    public static boolean saving = false;
    public static boolean busy = false;
    public static boolean useDefault = true;
    // Write-only "screen open" flags: DataTransferActivity clears remoconActive when it starts,
    // UploadRemoconKeysActivity clears editMode when it starts.
    public static boolean remoconActive = false;
    public static boolean editMode = false;
    // Write-only "screen open" flags of the learn, new-remocon and cut-image screens (set in onCreate, cleared in onDestroy).
    public static boolean detectKeysActive = false, makeNewActive = false, active = false;
    /**
     * isSpecialMode treats values 4, 5 and 6 as special, so the starting value -1 counts as not
     * special.
     */
    public static int mode = -1;

    public static boolean optionFlag = false;
    public static boolean flagS = false;
    public static boolean flagT = false;
    public static boolean flagU = false;
    public static int maxCount = 20;
    public static boolean widgetEnabled = false;
    static RemoconButton2 helper;
    public static int loadedChecksum = 0;
    public static int savedChecksum = 0;
    public static boolean voiceActive = false;
    public static boolean backupDone = false;

    public static int voiceMode = 0;
    public static boolean pendingChange = false;
    public static int smallWidth = 480;
    public static int largeWidth = 720;
    public static RemoconButton viewState = null;
    public static int margin = 100;
    public static boolean debugMode = false;
    public static int screenWidth = 720;
    public static int screenHeight = 720;
    public static int smallHeight = 380;
    public static boolean ready = false;
    public static int largeHeight = 740;
    /**
     * Starts at 660, which is the default screenHeight of 720 minus 60.
     */
    public static int usableHeight = 720 - 60;

    /**
     * selectRemocon sets this to true exactly when the selected index is
     * RemoconPanel2.REMOCON_HOT.
     */
    public static boolean isDefault = false;

    /**
     * Either an index into the store's remocon list or RemoconPanel2.REMOCON_HOT for the hot
     * remocon. getCurrentRemocon turns it into data and falls back to the hot remocon when it
     * resolves to nothing.
     */
    public static int currentRemoconId = 0;
    public static boolean useMode = true;
    /**
     * restoreRemocon and resetAndLoadBackup reset these together with currentRemoconId and
     * useMode.
     */
    public static int secondIndex = 0;
    public static int thirdIndex = 0;
    public static boolean keyRepeating = false;
    /** full-screen layout (no remocon list); MainLayout.relayout sets it, ExitDialog saves it as pref ScreenIsFull */
    public static boolean largeLayout = false;
    /** ExitDialog: the downloaded ad image i (AdLinkImage[_0|_1].png) is shown on its button */
    public static boolean hasAdImage = false, hasAdImage0 = false, hasAdImage1 = false;
    /** MainScreenView title button: true shows the current remocon's name (tap = remocon list), false the device temperature */
    public static boolean hotRemocon = true;
    /** RemoconData layout: true places the buttons on the old, wider grid (oldPoints/oldStepX) */
    public static boolean noLayout = false;
    /** AppUtil.openPopupLink*: the ad link i was downloaded into pref sAdPopupLink[_0|_1] and is opened instead of the home page */
    public static boolean adPopupLinkEnabled = false, adPopupLink0Enabled = false, adPopupLink1Enabled = false;

    /**
     * Stays null until initStore runs, so every accessor in this class depends on initStore having
     * been called first.
     */
    static RemoconStore remoconStore;
    static ConnectionManager usbConnection;

    /**
     * Set through setHandler. While it is null, sendMessage drops the message instead of queuing
     * it.
     */
    public static Handler messageHandler;

    /**
     * From API 30 the external folders live under the public Documents directory; below that they
     * live under the root of external storage. The result is the base for every getAppDir-based
     * folder.
     */
    public static String getStorageRoot() {
        File storageDir;
        if (android.os.Build.VERSION.SDK_INT >= 30) {
            storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        } else {
            storageDir = Environment.getExternalStorageDirectory();
        }
        return storageDir.getPath();
    }

    /**
     * Builds a copy by serializing msg into a buffer sized by byteSize and reading that buffer
     * into a fresh RemoconData(0).
     */
    public static RemoconData cloneRemocon(RemoconData msg) {
        int msize = msg.byteSize();
        ArrayByte tmp = new ArrayByte(msize);
        msg.writeTo(tmp);
        RemoconData copy = new RemoconData(0);
        // Rewinds the buffer that writeTo has just filled, so that readFrom starts at the first
        // serialized byte and not at the end of the data.
        tmp.setPosition(0);
        copy.readFrom(tmp);
        return copy;
    }

    /**
     * Reserved-button folder on external storage under the app folder. getLocalReservedDir gives
     * the matching folder inside the private Remocon directory.
     */
    public static String getReservedDir() {
        String dirPath = getAppDir();
        File dir = new File(dirPath, reservedButtonFolder);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + "/";
    }

    /**
     * Creates the selection lazily. When the store has no selected remocon, an empty one is
     * registered as selected, so later calls return that same object.
     */
    public static RemoconData getOrCreateRemocon() {
        RemoconData data = remoconStore.getSelected();
        if (data == null) {
            data = new RemoconData(0);
            remoconStore.setSelected(data);
        }
        return data;
    }

    /**
     * Looks the remocon up by currentRemoconId. If the lookup throws or returns null, it uses the
     * hot remocon, creates an empty one when the store has none, and moves the selection to
     * REMOCON_HOT. selectRemocon calls back into this method, but that nested call finds the hot
     * remocon, so the recursion stops. Example: with id 7 and no remocon at 7, the result is the
     * hot remocon, currentRemoconId becomes REMOCON_HOT, and isDefault becomes true.
     */
    public static RemoconData getCurrentRemocon() {
        RemoconData data;
        try {
            data = getRemoconById(currentRemoconId);
        } catch (Throwable e) {
            data = remoconStore.getHotRemocon();
            selectRemocon(RemoconPanel2.REMOCON_HOT);
        }
        if (data == null) {
            data = remoconStore.getHotRemocon();
            if (data == null) {
                data = new RemoconData();
                remoconStore.setHotRemocon(data);
            }
            selectRemocon(RemoconPanel2.REMOCON_HOT);
        }
        return data;
    }

    /**
     * Sends REMOCON_HOT to the store's hot remocon and any other id to getRemocon. What happens
     * for an id outside the list is left to the store.
     */
    public static RemoconData getRemoconById(int id) {
        RemoconData data = null;
        if (RemoconPanel2.REMOCON_HOT == id) {
            data = remoconStore.getHotRemocon();
        } else {
            data = remoconStore.getRemocon(id);
        }
        return data;
    }

    /**
     * Three ad images are kept in the private Remocon folder as AdLinkImage.png, AdLinkImage_0.png
     * and AdLinkImage_1.png. Each has a read method and a save method that use the same file name.
     */
    public static byte[] readAdImage() {
        String bgImagePath = getRemoconPath("AdLinkImage.png");
        return AppUtil.readFileBytes(bgImagePath);
    }

    public static byte[] readAdImage0() {
        String bgImagePath = getRemoconPath("AdLinkImage_0.png");
        return AppUtil.readFileBytes(bgImagePath);
    }

    public static byte[] readAdImage1() {
        String bgImagePath = getRemoconPath("AdLinkImage_1.png");
        return AppUtil.readFileBytes(bgImagePath);
    }

    /**
     * Passes on the result of writeBytes, so the method returns false for null bytes or a failed
     * write.
     */
    public static boolean saveAdImage(byte[] bAdImage) {
        String bgImagePath = getRemoconPath("AdLinkImage.png");
        if (writeBytes(bgImagePath, bAdImage)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean saveAdImage0(byte[] bAdImage) {
        String bgImagePath = getRemoconPath("AdLinkImage_0.png");
        if (writeBytes(bgImagePath, bAdImage)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean saveAdImage1(byte[] bAdImage) {
        String bgImagePath = getRemoconPath("AdLinkImage_1.png");
        if (writeBytes(bgImagePath, bAdImage)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the whole file by looping until the file's length in bytes has been read, then parses
     * it as a single remocon. An IOException makes it return null.
     */
    public static RemoconData loadRemoconFromFile(String path) {
        byte[] buffer = null;
        RemoconData msg = null;
        try {
            File f = new File(path);
            boolean exists = f.exists();
            if (exists) {
                FileInputStream fin = new FileInputStream(f);
                int flen = (int) f.length();
                buffer = new byte[flen];
                int size = flen;
                int offset = 0;
                try {
                    while (size > 0) {
                        int nbytes = fin.read(buffer, offset, size);
                        offset += nbytes;
                        size -= nbytes;
                    }
                } finally {
                    fin.close();
                }
            }

            // This also runs when the file does not exist, in which case parseFile receives a null
            // buffer and its own handling decides the result.
            msg = RemoconStore.parseFile(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Adds the file's bytes to the store as a new record and selects the last index. Example: with
     * 3 remocons, the append makes the count 4 and selectRemocon(3) selects the import. If the
     * file cannot be read, the store and the selection stay as they were.
     */
    public static void importRemocon(String path) {
        loadRequested = true;
        File f = null;
        try {
            f = new File(path);
            FileInputStream fin = new FileInputStream(f);
            byte[] buffer;
            try {
                int flen = (int) f.length();
                buffer = new byte[flen];
                int size = flen;
                int offset = 0;
                while (size > 0) {
                    int nbytes = fin.read(buffer, offset, size);
                    offset += nbytes;
                    size -= nbytes;
                }
            } finally {
                fin.close();
            }

            // The raw file bytes go to appendRecord unparsed, so the store decides whether they
            // form a valid record.
            remoconStore.appendRecord(buffer);
            int recordCount = getRemoconCount();
            selectRemocon(recordCount - 1);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static RemoconData readRemocon(String path) {
        return loadRemoconFromFile(path);
    }

    /**
     * Reads the bundled default remocon from the app assets. This needs MyRemoconActivity.instance
     * to be set. The buffer is sized from available() and filled by one read before it is parsed.
     */
    public static RemoconData loadDefaultRemocon() {
        RemoconData msg = null;
        InputStream is = null;
        byte[] budf = null;
        AssetManager asset = MyRemoconActivity.instance.getAssets();
        try {
            is = asset.open(AppUtil.isKorean() ? "myk/MYMEDIA_V22_MmUNIVa001_SETTOP.myk.pdf" : "myk/MYMEDIA_V22_MmUNIVa001_SETTOP.myk.pdf");
            budf = new byte[is.available()];
            is.read(budf);
            is.close();
            msg = RemoconStore.parseFile(budf);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Copies msg2 into msg in place, so existing references to msg see the new content. The second
     * argument is the source.
     */
    public static void copyRemocon(RemoconData msg, RemoconData msg2) {
        int msize = msg2.byteSize();
        ArrayByte tmp = new ArrayByte(msize);

        // msg2 => tmp array
        msg2.writeTo(tmp);
        tmp.setPosition(0);
        // array => msg copying
        msg.clearAll();
        msg.readFrom(tmp);
    }

    public static RemoconStore getStore() {
        return remoconStore;
    }

    public static void setSelectedRemocon(RemoconData data) {
        remoconStore.setSelected(data);
    }

    /**
     * One remocon, serialized by its position in the store's list. saveRemoconItem uses it.
     */
    private static byte[] getRemoconBytes(int virtualIndex) {
        return remoconStore.toBytesAt(virtualIndex);
    }

    /**
     * The whole store serialized as one buffer. exportRemocon and backupRemocon use it, and the
     * load methods read this form back through loadHotList.
     */
    private static byte[] getStoreBytes() {
        return remoconStore.toBytesAll();
    }

    /**
     * Serializes one given remocon, which need not be in the list. The send and widget files use
     * it.
     */
    private static byte[] serializeRemocon(RemoconData msg) {
        return remoconStore.toBytesOf(msg);
    }

    /**
     * Must run before any method that touches remoconStore. Calling it again replaces the store
     * and drops every remocon held.
     */
    public static void initStore() {
        remoconStore = new RemoconStore();
        remoconStore.reset();
    }

    /**
     * Empties the store and resets the selection, then loads the file as the new list.
     * loadRemoconFile sets currentRemoconId to REMOCON_HOT straight away, so the 0 assigned here
     * does not last.
     */
    public static void restoreRemocon(String path) {
        remoconStore.reset();
        currentRemoconId = 0;
        secondIndex = 0;
        thirdIndex = 0;
        useMode = true;
        loadRemoconFile(path);
    }

    /**
     * Resets the selection only. The store's contents are replaced by whatever loadHotList loads
     * from the backup chain. If no backup can be loaded, the current contents stay.
     */
    public static void resetAndLoadBackup() {
        currentRemoconId = 0;
        secondIndex = 0;
        thirdIndex = 0;
        useMode = true;
        loadBackupFile(backupFileName);
    }

    /**
     * Writes the whole store to the external Remocon folder. An IOException ends the write without
     * telling the caller.
     */
    public static void exportRemocon(String filename) {
        try {
            String path = getRemoconStorageDir() + filename;
            File f = new File(path);
            byte[] buffer = getStoreBytes();
            FileOutputStream fos = new FileOutputStream(f);
            try {
                fos.write(buffer);
            } finally {
                fos.close();
            }
        } catch (IOException e) {
        }
    }

    /**
     * Reserved-button folder inside the private Remocon directory. Compare getReservedDir on
     * external storage.
     */
    public static String getLocalReservedDir() {
        String dirPath = getRemoconDir();
        File dir = new File(dirPath, reservedButtonFolder);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + "/";
    }

    public static void setHandler(Handler h) {
        messageHandler = h;
    }

    /**
     * Sends an empty message whose what field is type to the registered handler.
     */
    public static void sendMessage(int type) {
        if (messageHandler != null)
            messageHandler.sendEmptyMessage(type);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Replaces the hard-coded default path, so getRemoconDir, getWidgetDir and the backups use
        // this install's actual data directory.
        dataDir = getApplicationInfo().dataDir + "/";
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public static int getCurrentRemoconId() {
        return currentRemoconId;
    }

    public static int getRemoconCount() {
        return remoconStore.getCount();
    }

    /**
     * Records the index, with isDefault true only for REMOCON_HOT, then resolves it through
     * getCurrentRemocon. If the index resolves to nothing, that call moves the selection back to
     * REMOCON_HOT.
     */
    public static void selectRemocon(int index) {
        if (RemoconPanel2.REMOCON_HOT == index) {
            isDefault = true;
        } else {
            isDefault = false;
        }
        currentRemoconId = index;

        RemoconData msg = getCurrentRemocon();
        double scale = msg.scale;
        String keyName = msg.cleanName();
        String country = Locale.getDefault().getCountry();
        // Formats with the default locale and one decimal. Example: scale 1.25 gives "1.3", or
        // "1,3" in a locale that uses a decimal comma.
        String strScale = String.format("%.1f", scale);
        String phoneModel = android.os.Build.MODEL;
        // The pref key is the remocon's cleaned name, and a missing pref reads as -1. The write
        // happens only when the stored value is not already 5, so after the call the pref holds 5.
        int selectedVRemocon = AppUtil.getIntPrefOrDefault(keyName, -1);
        if (selectedVRemocon != 5) {
            AppUtil.saveIntPref(keyName, 5);
        }
    }

    /**
     * Reads a widget remocon from the private Widget folder. A missing file or a read error
     * returns null; otherwise the result of parseFile is returned.
     */
    public static RemoconData loadWidgetRemocon(String filename) {
        String path = getWidgetDir() + filename;
        RemoconData msg = null;
        try {
            File f = new File(path);
            FileInputStream fin = new FileInputStream(f);
            int flen = (int) f.length();
            byte[] buffer = new byte[flen];
            int size = flen;
            int offset = 0;
            try {
                while (size > 0) {
                    int nbytes = fin.read(buffer, offset, size);
                    offset += nbytes;
                    size -= nbytes;
                }
            } finally {
                fin.close();
            }

            msg = RemoconStore.parseFile(buffer);
            return msg;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True only for mode values 4, 5 and 6.
     */
    public static boolean isSpecialMode() {
        if (mode == 4 || mode == 5 || mode == 6)
            return true;
        return false;
    }

    /**
     * Returns false for null bytes or any IOException. The stream is closed even when write throws.
     */
    public static boolean writeBytes(String path, byte[] bytes) {
        boolean isValid = false;
        if (bytes == null)
            return isValid;
        try {
            File f = new File(path);
            FileOutputStream fos = new FileOutputStream(f);
            try {
                fos.write(bytes);
            } finally {
                fos.close();
            }
            // Set only after both write and close have succeeded, so an exception from close also
            // makes the method return false.
            isValid = true;
        } catch (IOException e) {
        }
        return isValid;
    }

    /**
     * Writes the remocon at the given list position to the external Remocon folder. Any existing
     * file with that name is overwritten.
     */
    public static void saveRemoconItem(String filename, int index) {
        String path = getRemoconStorageDir() + filename;
        try {
            File f = new File(path);
            byte[] buffer = getRemoconBytes(index);
            FileOutputStream fos = new FileOutputStream(f);
            try {
                fos.write(buffer);
            } finally {
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Send files go to external storage under the app folder, unlike widget files, which stay in
     * the private data directory.
     */
    public static void saveSendFile(String filename, RemoconData msg) {
        String path = getSendDir() + filename;
        try {
            File f = new File(path);
            byte[] buffer = serializeRemocon(msg);
            FileOutputStream fos = new FileOutputStream(f);
            try {
                fos.write(buffer);
            } finally {
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void saveWidgetFile(String filename, RemoconData msg) {
        String path = getWidgetDir() + filename;
        try {
            File f = new File(path);
            byte[] buffer = serializeRemocon(msg);
            FileOutputStream fos = new FileOutputStream(f);
            try {
                fos.write(buffer);
            } finally {
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Resolves a name in the private Remocon directory, which is where the ad images are kept.
     */
    public static String getRemoconPath(String filename) {
        return getRemoconDir() + filename;
    }

    /**
     * Like each folder getter below, it creates the folder when it is missing and returns the
     * absolute path ending in a slash.
     */
    public static String getSendDir() {
        String dirPath = getAppDir();
        File dir = new File(dirPath, sendFolder);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + "/";
    }

    /**
     * Based on dataDir and not on external storage, so widget files need no storage permission.
     */
    public static String getWidgetDir() {
        File dir = new File(dataDir, widgetFolder);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + "/";
    }

    /**
     * The external Remocon folder. It holds exports, single saved items and the external copy of
     * the second backup.
     */
    public static String getRemoconStorageDir() {
        String dirPath = getAppDir();
        File dir = new File(dirPath, remoconFolder);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + "/";
    }

    public static String getBgDir() {
        String dirPath = getAppDir();
        File dir = new File(dirPath, remoconBgFolder);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + "/";
    }

    public static String getBgButtonDir() {
        String dirPath = getAppDir();
        File dir = new File(dirPath, bgButtonFolder);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + "/";
    }

    public static String getLircDir() {
        String dirPath = getAppDir();
        File dir = new File(dirPath, lircFolder);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + "/";
    }

    public static String getImageDir() {
        String dirPath = getAppDir();
        File dir = new File(dirPath, imageFolder);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + "/";
    }

    public static String getIconDir() {
        String dirPath = getAppDir();
        File dir = new File(dirPath, iconFolder);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + "/";
    }

    /**
     * The root of every external folder. Example: on API 30 and later it returns the Documents
     * directory with MyRemocon/ appended.
     */
    public static String getAppDir() {
        String rootPath = getStorageRoot();
        File dir = new File(rootPath, MyRemocon.appFolderName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + "/";
    }

    /**
     * The remocon and widget directories are in the app's private data folder, not external storage.
     * That is why backups here do not need the storage permission.
     */
    public static String getRemoconDir() {
        // dataDir holds the hard-coded default until onCreate replaces it.
        File dir = new File(dataDir, remoconFolder);

        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + "/";
    }


    public static String getLogDir() {
        String dirPath = getAppDir();
        File dir = new File(dirPath, logFolder);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + "/";
    }

    /**
     * Serializes the store once and writes the same bytes to up to three places. The main backup
     * in the private folder is written on every call. When AppUtil.isBackupDue(3L) holds, the
     * second backup is also written privately and, if storage permission is granted, to the
     * external Remocon folder. An IOException on an earlier write skips the later ones.
     */
    public static void backupRemocon(String path) {
        String backupPath = getRemoconDir() + path;
        String fixBackupPath = getRemoconDir() + secondBackupFileName;
        String sdcardBackupPath = getRemoconStorageDir() + secondBackupFileName;
        try {
            byte[] buffer = getStoreBytes();

            File f2 = new File(backupPath);
            FileOutputStream fos2 = new FileOutputStream(f2);
            try {
                fos2.write(buffer);
            } finally {
                fos2.close();
            }

            if (AppUtil.isBackupDue(3L)) {
                File f3 = new File(fixBackupPath);
                FileOutputStream fos3 = new FileOutputStream(f3);
                try {
                    fos3.write(buffer);
                } finally {
                    fos3.close();
                }
                // Recorded after the private second copy is written and before the external copy
                // is tried. A failure on the external write therefore still counts as a completed
                // backup for the next due check.
                AppUtil.saveBackupTime();

                // The permission check uses MyRemoconActivity.instance as its context, so that
                // activity must exist when a due backup runs.
                if (ContextCompat.checkSelfPermission(MyRemoconActivity.instance, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    File f4 = new File(sdcardBackupPath);
                    FileOutputStream fos4 = new FileOutputStream(f4);
                    try {
                        fos4.write(buffer);
                    } finally {
                        fos4.close();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Moves the selection to the hot remocon and resets the scroll before reading, then replaces
     * the list with the file's contents through loadHotList. The boolean that loadHotList returns
     * is not checked here.
     */
    public static void loadRemoconFile(String path) {
        currentRemoconId = RemoconPanel2.REMOCON_HOT;
        savedScrollY = 0;
        loadRequested = true;
        try {
            File f = new File(path);
            FileInputStream fin = new FileInputStream(f);
            int flen = (int) f.length();
            byte[] buffer = new byte[flen];
            int size = flen;
            int offset = 0;
            try {
                while (size > 0) {
                    int nbytes = fin.read(buffer, offset, size);
                    offset += nbytes;
                    size -= nbytes;
                }
            } finally {
                fin.close();
            }

            remoconStore.loadHotList(buffer);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Goes through the same steps as loadRemoconFile: hot selection, scroll reset, full read, then
     * loadHotList.
     */
    public static void loadRemoconFromPath(String path) {
        currentRemoconId = RemoconPanel2.REMOCON_HOT;
        savedScrollY = 0;
        loadRequested = true;
        try {
            File f = new File(path);
            FileInputStream fin = new FileInputStream(f);
            int flen = (int) f.length();
            byte[] buffer = new byte[flen];
            int size = flen;
            int offset = 0;
            try {
                while (size > 0) {
                    int nbytes = fin.read(buffer, offset, size);
                    offset += nbytes;
                    size -= nbytes;
                }
            } finally {
                fin.close();
            }

            remoconStore.loadHotList(buffer);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Falls back to the second backup, then to its copy on external storage.
    public static void loadBackupFile(String backupFileName) {
        // The chain is main backup, then the private second backup, then its external copy. Each
        // step runs only when the file before it is missing or loadHotList returns false for it.
        // Example: if the main backup exists but will not parse, the private second backup is
        // tried next. The external copy is read only when storage permission is granted.
        String backupPath = getRemoconDir() + backupFileName;
        String fixBackupPath = getRemoconDir() + secondBackupFileName;
        String sdcardBackupPath = getRemoconStorageDir() + secondBackupFileName;
        currentRemoconId = RemoconPanel2.REMOCON_HOT;
        savedScrollY = 0;
        loadRequested = true;
        try {
            File f = new File(backupPath);
            if (f.exists()) {
                FileInputStream fin = new FileInputStream(f);
                int flen = (int) f.length();
                byte[] buffer = new byte[flen];
                int size = flen;
                int offset = 0;
                try {
                    while (size > 0) {
                        int nbytes = fin.read(buffer, offset, size);
                        offset += nbytes;
                        size -= nbytes;
                    }
                } finally {
                    fin.close();
                }

                // A false result means the store did not accept the main backup's bytes, which
                // sends the load on to the private second backup.
                boolean isLoaded = remoconStore.loadHotList(buffer);
                if (!isLoaded) {
                    File f2 = new File(fixBackupPath);
                    if (f2.exists()) {
                        FileInputStream fin2 = new FileInputStream(f2);
                        int flen2 = (int) f2.length();
                        byte[] buffer2 = new byte[flen2];
                        size = flen2;
                        offset = 0;
                        try {
                            while (size > 0) {
                                int nbytes = fin2.read(buffer2, offset, size);
                                offset += nbytes;
                                size -= nbytes;
                            }
                        } finally {
                            fin2.close();
                        }

                        isLoaded = remoconStore.loadHotList(buffer2);
                        if (!isLoaded) {
                            // If the external copy does not exist at this point, opening it throws
                            // FileNotFoundException, which is caught below and ends the load.
                            if (ContextCompat.checkSelfPermission(MyRemoconActivity.instance, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && f2.exists()) {
                                f2 = new File(sdcardBackupPath);
                                FileInputStream fin3 = new FileInputStream(f2);
                                int flen3 = (int) f2.length();
                                byte[] buffer3 = new byte[flen3];
                                size = flen3;
                                offset = 0;
                                try {
                                    while (size > 0) {
                                        int nbytes = fin3.read(buffer3, offset, size);
                                        offset += nbytes;
                                        size -= nbytes;
                                    }
                                } finally {
                                    fin3.close();
                                }

                                // This is the last step in the chain, so its result is not
                                // checked.
                                remoconStore.loadHotList(buffer3);
                            }
                        }
                    }
                }
            } else {
                File f2 = new File(fixBackupPath);
                if (f2.exists()) {
                    FileInputStream fin2 = new FileInputStream(f2);
                    int flen2 = (int) f2.length();
                    byte[] buffer2 = new byte[flen2];
                    int size = flen2;
                    int offset = 0;
                    try {
                        while (size > 0) {
                            int nbytes = fin2.read(buffer2, offset, size);
                            offset += nbytes;
                            size -= nbytes;
                        }
                    } finally {
                        fin2.close();
                    }

                    // The same check as above: only a refused second backup leads on to the
                    // external copy.
                    boolean isLoaded = remoconStore.loadHotList(buffer2);
                    if (!isLoaded) {
                        if (ContextCompat.checkSelfPermission(MyRemoconActivity.instance, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            f2 = new File(sdcardBackupPath);
                            if (f2.exists()) {
                                FileInputStream fin3 = new FileInputStream(f2);
                                int flen3 = (int) f2.length();
                                byte[] buffer3 = new byte[flen3];
                                size = flen3;
                                offset = 0;
                                try {
                                    while (size > 0) {
                                        int nbytes = fin3.read(buffer3, offset, size);
                                        offset += nbytes;
                                        size -= nbytes;
                                    }
                                } finally {
                                    fin3.close();
                                }

                                remoconStore.loadHotList(buffer3);
                            }
                        }
                    }
                } else {
                    // Neither private backup exists. The external copy is the only one left, and
                    // it needs storage permission.
                    if (ContextCompat.checkSelfPermission(MyRemoconActivity.instance, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        f2 = new File(sdcardBackupPath);
                        if (f2.exists()) {
                            FileInputStream fin3 = new FileInputStream(f2);
                            int flen3 = (int) f2.length();
                            byte[] buffer3 = new byte[flen3];
                            int size = flen3;
                            int offset = 0;
                            try {
                                while (size > 0) {
                                    int nbytes = fin3.read(buffer3, offset, size);
                                    offset += nbytes;
                                    size -= nbytes;
                                }
                            } finally {
                                fin3.close();
                            }

                            remoconStore.loadHotList(buffer3);
                        }
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
