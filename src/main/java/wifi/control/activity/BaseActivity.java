package wifi.control.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import androidx.appcompat.app.AppCompatActivity;

import wifi.control.service.BaseService;

/**
 * Binds the activity's service and hands it over in onRemoteServiceConnected.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public static final String ACTIVITY_START_APP_PARAM = "startAppParam";
    public static final String ACTIVITY_START_CHANNEL_PARAM = "startChannelParam";
    public static final String ACTIVITY_START_REMOTE_PARAM = "startRemoteParam";

    protected BaseService baseService;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            baseService = ((BaseService.BaseBinder) binder).getServiceInstance();
            onRemoteServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            baseService = null;
        }
    };

    /**
     * The service named by the "bindServiceClass" extra, unless the activity names its own.
     */
    protected Class<? extends BaseService> getBindingServiceClass() {
        try {
            return Class.forName(getIntent().getStringExtra("bindServiceClass")).asSubclass(BaseService.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    protected void onRemoteServiceConnected() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindService(new Intent(this, getBindingServiceClass()), mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        unbindService(mServiceConnection);
        super.onDestroy();
    }

    /** The service's files through this activity's context, so they are there before the bind too. */
    private final BaseService mFiles = new BaseService() {
        {
            attachBaseContext(BaseActivity.this);
        }
    };

    public void savePersistentObject(String fileName, Object object) {
        mFiles.writeObjectToDisk(fileName, object);
    }

    public Object loadPersistentObject(String fileName) {
        return mFiles.readObjectFromDisk(fileName);
    }
}
