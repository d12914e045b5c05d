/*
 * Android service base that owns the app's private SharedPreferences file, offers typed read and
 * write helpers over it, and saves Java-serialized objects in a private "data" directory. onCreate
 * opens the preferences, turns on Debug when the device's Android ID appears in a fixed list, and
 * stores the instance in a static field. Clients that bind receive a BaseBinder and call
 * getServiceInstance, or pass a ServiceCommandExecutor to run code against the service. Every
 * preference helper needs onCreate to have run first, because preferences stays null until then.
 */
package wifi.control.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;

import com.cynolio.wifi.util.Debug;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import wifi.control.model.Constants;

public class BaseService extends Service {

    /**
     * Set to the most recently created instance in onCreate; null until a service has been
     * created.
     */
    public static BaseService iAmAHack;

    protected static Random rand = new Random();
    protected SharedPreferences preferences;
    /**
     * In-memory copy of the run counter; RemoteService loads it from preferences and writes it
     * back.
     */
    protected int runsCount;
    protected boolean askForRating = false;

    public int getRunsCount() {
        return runsCount;
    }

    public void setRunsCount(int runsCount) {
        this.runsCount = runsCount;
    }

    public boolean isAskForRating() {
        return askForRating;
    }

    public void setAskForRating(boolean askForRating) {
        this.askForRating = askForRating;
    }

    /**
     * Binder handed out by onBind; getServiceInstance goes through the overridable getInstance, so
     * a bound client receives whatever a subclass returns.
     */
    public class BaseBinder extends Binder {
        public BaseService getServiceInstance() {
            return getInstance();
        }
    }

    public BaseService getInstance() {
        return this;
    }

    /**
     * Android IDs compared with getRawUdid in onCreate; any match switches on Debug.
     */
    String[] DEBUG_UDIDS = new String[]{
            "f04da9168ce0f4b3",
            "4f7ff264b32a108a",
            "bf865b81a46d150a",
            "dd300b341c8784e0",
            "f1066a866dfa73e9",
            "3dabfd7cac5096b2",
            "ccf3a4f793eec959",
            "384c94b5124844cc",
            "e6628c1ab53f123",
            "bbf35487a1838832",
            "6a877ef2692a210e",
            "6bd40c7336c2867e",
            "339dcecf96f82c0f",
            "ff8f1dc56c3cfc0c",
            "cc6ffb1bc8d13e9a"
    };


    protected final IBinder mBinder = new BaseBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = getSharedPreferences(Constants.WIFI_REMOTES, MODE_PRIVATE);
        if (Arrays.asList(DEBUG_UDIDS).contains(getRawUdid())) {
            Debug.on();
        }
        iAmAHack = this;
    }

    /**
     * A missing key yields the empty string, so callers can call equals on the result without a
     * null check.
     */
    public String retrieveStringFromPreff(String key) {
        return preferences.getString(key, "");
    }

    public String retrieveStringFromPreff(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    /**
     * A missing key yields 0.
     */
    public int retrieveIntFromPreff(String key) {
        return preferences.getInt(key, 0);
    }

    /**
     * A missing key yields a new empty HashSet; SharedPreferences does not allow a returned set to
     * be modified, so callers that edit entries must work on a copy.
     */
    public Set<String> retrieveStringSetFromPreff(String key) {
        return preferences.getStringSet(key, new HashSet<String>());
    }


    /**
     * apply updates the in-memory map at once and writes to disk in the background, so a read
     * right after this sees the new value.
     */
    public void putStringToPreff(String key, String val) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(key, val);
        edit.apply();
    }


    public void putStringSetToPreff(String key, Set<String> set) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putStringSet(key, set);
        edit.apply();
    }

    public void putIntToPreff(String key, int val) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(key, val);
        edit.apply();
    }

    /**
     * Serializes the object into the private "data" directory under fileName, overwriting any
     * existing file; a non-Serializable graph raises an IOException that is only printed.
     */
    public void writeObjectToDisk(String fileName, Object remote) {
        final File suspend_f = new File(getDir("data", MODE_PRIVATE), fileName);
        try (FileOutputStream fos = new FileOutputStream(suspend_f);
             ObjectOutputStream oos = new ObjectOutputStream(fos)) {
            oos.writeObject(remote);
            oos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the file is missing or unreadable, or when it holds an unknown class; both
     * exceptions are swallowed, so these cases cannot be told apart from a stored null.
     */
    public Object readObjectFromDisk(String fileName) {
        Object object = null;
        final File suspend_f = new File(getDir("data", MODE_PRIVATE), fileName);
        try (FileInputStream fis = new FileInputStream(suspend_f);
             ObjectInputStream ois = new ObjectInputStream(fis)) {
            object = ois.readObject();
        } catch (IOException e) {
        } catch (ClassNotFoundException e) {
        }
        return object;
    }
    /**
     * Runs the callback at once on the caller's thread, with this service as the argument.
     */
    public void executeServiceCommand(ServiceCommandExecutor commandExecutor){
        commandExecutor.onCommand(this);
    }

    /**
     * Looks up the ANDROID_ID setting; onCreate compares this value against DEBUG_UDIDS.
     */
    public String getRawUdid(){
        return Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Builds a report of build properties followed by the whole logcat buffer; returns null if
     * starting the process or reading its output throws IOException.
     */
    public static String getLog(){
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("logcat -d");
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));

            StringBuilder log=new StringBuilder();
            String line;
            log.append("OS VERSION: ").append(System.getProperty("os.version")).append("\n")
                    .append("\nVERSION.RELEASE: ").append(Build.VERSION.RELEASE)
                    .append("\nVERSION.INCREMENTAL: ").append(Build.VERSION.INCREMENTAL)
                    .append("\nVERSION.SDK: ").append(Build.VERSION.CODENAME)
                    .append("\nBOARD: ").append(Build.BOARD)
                    .append("\nBRAND: ").append(Build.BRAND)
                    .append("\nDEVICE: ").append(Build.DEVICE)
                    .append("\nFINGERPRINT: ").append(Build.FINGERPRINT)
                    .append("\nHOST: ").append(Build.HOST)
                    .append("\nID: ").append(Build.ID)
                    .append("\n\n");

            // With -d, logcat dumps the buffer and exits, so readLine returns null and the loop
            // ends once that output is drained.
            while ((line = bufferedReader.readLine()) != null) {
                log.append(line).append("\n");
            }
            return log.toString();
        } catch (IOException e) {
        } finally {
            // Also closes the process's streams.
            if (process != null) {
                process.destroy();
            }
        }
        return null;
    }
}
