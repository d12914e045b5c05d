/*
 * Drives the LG remote screen on top of the shared RemoteActivity. It initializes DiscoveryManager
 * and ads on create, and tears DiscoveryManager down on destroy. Touchpad mode shows the TV's
 * mouse cursor before the touchpad opens and hides it when the touchpad returns. Every activity
 * started for a result carries the LG service class, so child screens bind to the same
 * LGRemoteService.
 */
package wifi.control.lg;

import android.content.Intent;
import android.os.Bundle;

import com.connectsdk16.discovery.DiscoveryManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.cynolio.wifi.WifiRemote;
import com.cynolio.wifi.lgtv.LgTvWiFiRemote;

import wifi.control.activity.RemoteActivity;
import wifi.control.activity.TouchpadActivity;
import wifi.control.events.RemoteCommandExecutor;
import wifi.control.lg.service.LGRemoteService;
import wifi.control.service.BaseService;

public class LgRemoteActivity extends RemoteActivity {

    @Override
    public void launchTouchpad() {
        // The cursor command runs through the service, so the touchpad opens only once a connected
        // remote has accepted the command.
        executeRemoteCommand(new RemoteCommandExecutor() {
            @Override
            public void onCommand(WifiRemote wifiLgRemote) {
                ((LgTvWiFiRemote) wifiLgRemote).showMouseCursor();
                Intent touch = new Intent(LgRemoteActivity.this, TouchpadActivity.class);
                startActivityForResult(touch, 0);
            }
        });
    }


    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is reserved for the touchpad, so the cursor is hidden whatever result
        // code comes back.
        if (requestCode == 0) {
            executeRemoteCommand(new RemoteCommandExecutor() {
                @Override
                public void onCommand(WifiRemote wifiLgRemote) {
                    ((LgTvWiFiRemote) wifiLgRemote).hideMouseCursor();

                }
            });
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before anything calls DiscoveryManager.getInstance, which onDestroy relies on.
        DiscoveryManager.init(getApplicationContext());
        MobileAds.initialize(this.getApplicationContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest request = builder.build();
        // The ad view is inherited from the base activity and may be absent, so the ad loads only
        // when one exists.
        if (mAdView != null) {
            mAdView.loadAd(request);
        }


    }


    protected void onDestroy() {
        // Stops scanning before destroy releases the shared manager, which LGRemoteService also
        // destroys when it goes away.
        DiscoveryManager.getInstance().stop();
        DiscoveryManager.destroy();
        super.onDestroy();
    }

    @Override
    protected void startRemoteDiscovery(int requestCode) {
        Intent disco = new Intent(this, LgDiscoveryActivity.class);
        startActivityForResult(disco, requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Applies to the touchpad and discovery launches above, as both go through this override.
        intent.putExtra("bindServiceClass", LGRemoteService.class.getCanonicalName());
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    protected Class<? extends BaseService> getBindingServiceClass() {
        return LGRemoteService.class;
    }
}
