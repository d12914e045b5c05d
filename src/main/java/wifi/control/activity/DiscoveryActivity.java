package wifi.control.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.cynolio.wifi.RemoteType;
import com.cynolio.wifi.WifiRemote;
import com.cynolio.wifi.callbacks.OnWifiDiscoveryListener;
import com.cynolio.wifi.generic.SharpTvWiFiRemote;
import com.cynolio.wifi.lgtv.LgTvWiFiRemote;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;

import wifi.control.R;
import wifi.control.model.Constants;
import wifi.control.model.WifiRemoteDetails;
import wifi.control.service.RemoteService;
import wifi.control.ui.InterstitialAdManager;

/**
 * Lists the TVs that the remotes of getRemoteTypesToDiscover() find, or takes one by hand. The
 * picked TV becomes the service's current remote; then the "remoteActivityClass" extra's activity
 * opens, or, when started for a result, RESULT_OK goes back to the caller. The service bound is
 * the "bindServiceClass" extra's.
 */
public abstract class DiscoveryActivity extends BaseActivity implements InterstitialAdManager.AdCloseListener {

    private static final long SEARCH_TIME_MS = 15000;

    private final List<WifiRemote> mDiscoveringRemotes = new ArrayList<WifiRemote>();
    private final List<WifiRemoteDetails> mFoundRemotes = new ArrayList<WifiRemoteDetails>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ArrayAdapter<String> mListAdapter;
    private ImageView mLoadingImg;
    private EditText mNameInput;
    private EditText mIpInput;
    private InterstitialAdManager mAdManager;

    private final Runnable mSearchTimeout = new Runnable() {
        @Override
        public void run() {
            stopDiscovery();
        }
    };

    protected abstract RemoteType[] getRemoteTypesToDiscover();

    /**
     * The details of a TV added by hand, all but its name and IP.
     */
    protected abstract WifiRemoteDetails getManualRemoteDetails();

    protected abstract void prepareForDiscovery();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discovery);
        mLoadingImg = findViewById(R.id.loading);
        mNameInput = findViewById(R.id.manual_remote_name);
        mIpInput = findViewById(R.id.manual_remote_ip);

        mListAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView list = findViewById(R.id.discovered_remotes_list);
        list.setAdapter(mListAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onRemotePicked(mFoundRemotes.get(position));
            }
        });
        findViewById(R.id.button_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDiscovery();
            }
        });
        findViewById(R.id.button_add_remote).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addManualRemote();
            }
        });
        mAdManager = new InterstitialAdManager(this, getSharedPreferences(Constants.WIFI_REMOTES, MODE_PRIVATE),
                R.string.interstitial_ad_unit_id, this, null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        startDiscovery();
    }

    @Override
    protected void onStop() {
        stopDiscovery();
        super.onStop();
    }

    /**
     * Forgets the TVs listed so far and searches with a fresh remote of every type.
     */
    private void startDiscovery() {
        stopDiscovery();
        mFoundRemotes.clear();
        mListAdapter.clear();
        mLoadingImg.setVisibility(View.VISIBLE);
        mLoadingImg.startAnimation(AnimationUtils.loadAnimation(this, R.anim.loading_rotate));
        prepareForDiscovery();
        OnWifiDiscoveryListener listener = new OnWifiDiscoveryListener() {
            @Override
            public void onWifiRemoteDiscovered(final String ip, final String port, final String macAddress,
                                               final String name, final RemoteType type, final String extraData) {
                // Discovery reports on its own threads; the list belongs to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onRemoteDiscovered(ip, port, macAddress, name, type, extraData);
                    }
                });
            }
        };
        for (RemoteType type : getRemoteTypesToDiscover()) {
            WifiRemote remote = type == RemoteType.SHARP_TV ? new SharpTvWiFiRemote(this) : new LgTvWiFiRemote(this);
            mDiscoveringRemotes.add(remote);
            remote.discoverDevices(this, listener);
        }
        mHandler.postDelayed(mSearchTimeout, SEARCH_TIME_MS);
    }

    private void stopDiscovery() {
        mHandler.removeCallbacks(mSearchTimeout);
        for (WifiRemote remote : mDiscoveringRemotes) {
            remote.stopDeviceDiscovery();
        }
        mDiscoveringRemotes.clear();
        mLoadingImg.clearAnimation();
        mLoadingImg.setVisibility(View.GONE);
    }

    /**
     * Lists a TV once, however often it answers.
     */
    private void onRemoteDiscovered(String ip, String port, String macAddress, String name, RemoteType type, String extraData) {
        for (WifiRemoteDetails found : mFoundRemotes) {
            if (found.getIp().equals(ip)) {
                return;
            }
        }
        WifiRemoteDetails details = new WifiRemoteDetails();
        details.setId(new Random().nextInt() + "");
        details.setName(name);
        details.setIp(ip);
        details.setPort(port);
        details.setMacAddress(macAddress);
        details.setType(type);
        details.setExtraData(extraData);
        mFoundRemotes.add(details);
        mListAdapter.add(name + " (" + ip + ")");
    }

    private void addManualRemote() {
        String ip = mIpInput.getText().toString().trim();
        if (ip.isEmpty()) {
            Toast.makeText(this, R.string.manual_ip_missing, Toast.LENGTH_SHORT).show();
            return;
        }
        WifiRemoteDetails details = getManualRemoteDetails();
        String name = mNameInput.getText().toString().trim();
        if (!name.isEmpty()) {
            details.setName(name);
        }
        details.setIp(ip);
        onRemotePicked(details);
    }

    /**
     * Saves the TV as the current one (a TV saved before with the same IP keeps its id and pairing
     * key), connects it and leaves once the interstitial is closed.
     */
    private void onRemotePicked(WifiRemoteDetails picked) {
        stopDiscovery();
        RemoteService service = (RemoteService) baseService;
        Set<WifiRemoteDetails> remotes = service.retrieveAllRemotesFromPreff();
        WifiRemoteDetails details = picked;
        for (WifiRemoteDetails saved : remotes) {
            if (picked.getIp().equals(saved.getIp())) {
                saved.setName(picked.getName());
                saved.setPort(picked.getPort());
                details = saved;
            }
        }
        remotes.add(details);
        service.putAllRemotesToPreff(remotes);
        service.putCurrentRemoteDetailsToPreff(details);
        service.disconnectCurrentRemote();
        service.connectRemote(details);
        mAdManager.showInterstitialAd(this);
    }

    @Override
    public void onAdClosed() {
        String remoteActivityClass = getIntent().getStringExtra("remoteActivityClass");
        if (remoteActivityClass != null && getCallingActivity() == null) {
            try {
                startActivity(new Intent(this, Class.forName(remoteActivityClass)));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        } else {
            setResult(RESULT_OK);
        }
        finish();
    }
}
