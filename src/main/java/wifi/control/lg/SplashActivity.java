/*
 * Routes the app's first screen once the remote service is bound. With a current remote saved it
 * opens the remote screen. Otherwise it promotes the first saved remote to current and opens the
 * remote screen, or opens discovery when nothing is saved. The splash always finishes itself, then
 * shows the GDPR prompt if needed.
 */
package wifi.control.lg;

import android.content.Intent;
import android.util.Log;

import com.cynolio.wifi.util.Gdpr;

import java.util.Set;

import wifi.control.activity.BaseActivity;
import wifi.control.lg.service.LGRemoteService;
import wifi.control.model.WifiRemoteDetails;
import wifi.control.service.BaseService;
import wifi.control.service.RemoteService;

public class SplashActivity extends BaseActivity {

    @Override
    protected void onRemoteServiceConnected() {
        Log.e("SplashActivity", "onRemoteServiceConnected: " + baseService);
        Set<WifiRemoteDetails> remotes = ((RemoteService) baseService).retrieveAllRemotesFromPreff();
        WifiRemoteDetails remoteDetails = ((RemoteService) baseService).retrieveCurrentRemoteFromPreff();
        // Example: no current remote but two saved ones means whichever the set yields first
        // becomes current, so the choice follows the set's iteration order.
        if (remoteDetails != null) {
            Intent i = new Intent(this, LgRemoteActivity.class);
            startActivity(i);
            finish();
        } else if (remotes.size() > 0) {
            ((RemoteService) baseService).putCurrentRemoteDetailsToPreff(remotes.iterator().next());
            Intent i = new Intent(this, LgRemoteActivity.class);
            startActivity(i);
            finish();
        } else {
            // Discovery gets the remote activity and service class as extras, because there is no
            // remote screen underneath to hand them over.
            Intent i = new Intent(this, LgDiscoveryActivity.class);
            i.putExtra("remoteActivityClass", LgRemoteActivity.class.getCanonicalName());
            i.putExtra("bindServiceClass", LGRemoteService.class.getCanonicalName());
            startActivity(i);
            finish();
        }

        // Runs after finish because finish only marks the activity to close; this method still
        // runs to the end.
        Gdpr.showIfNeeded(this);
    }

    @Override
    protected Class<? extends BaseService> getBindingServiceClass() {
        return LGRemoteService.class;
    }

}
