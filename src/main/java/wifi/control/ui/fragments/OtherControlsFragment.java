/*
 * Builds the tab of extra buttons: digits, colour keys and several named keys, each sent to the
 * device as a WifiExtraKey through offer. The layout is inflated as is, with no sizing or state,
 * and all behaviour lives in the click mapping. Digit keys are built from the digit read off the
 * pressed button. Every other key uses a fixed integer and two fixed strings.
 */
package wifi.control.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cynolio.wifi.WifiExtraKey;
import com.cynolio.wifi.WifiRemote;

import wifi.control.R;
import wifi.control.events.RemoteCommandExecutor;

public class OtherControlsFragment extends MainRemoteFragment.RemoteTabFragment {
    @Override
    public View onTabSetup(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_other_controls, container, false);
    }

    @Override
    public void onControlClick(View view) {
        int id = view.getId();
        // All ten digit buttons share one branch. The digit comes from the button's label, not
        // from its id.
        if (id == R.id.button_digit_0 ||
                id == R.id.button_digit_1 ||
                id == R.id.button_digit_2 ||
                id == R.id.button_digit_3 ||
                id == R.id.button_digit_4 ||
                id == R.id.button_digit_5 ||
                id == R.id.button_digit_6 ||
                id == R.id.button_digit_7 ||
                id == R.id.button_digit_8 ||
                id == R.id.button_digit_9) {
            // Each digit button must be a FrameLayout whose first child is a TextView holding only
            // the digit, or the cast or Integer.valueOf throws. The digit is read at click time
            // and kept final so the executor below can capture it.
            final int digit = Integer.valueOf(((TextView) ((FrameLayout) view).getChildAt(0)).getText().toString());
            offer(new RemoteCommandExecutor() {
                @Override
                public void onCommand(WifiRemote remote) {
                    // For digit 7, the key is built from "digit_7".hashCode(), the label "7" and
                    // the name "digit_7". Because the ten strings differ only in their last
                    // character, each digit gets a different integer.
                    remote.sendExtraKey(new WifiExtraKey(("digit_" + digit).hashCode(), "" + digit, "digit_" + digit) {
                        {
                            // The instance initializer of this anonymous subclass runs right after
                            // the constructor, so the key also carries the digit as a number.
                            setValue(digit);
                        }
                    });
                }
            });
        } else if (id == R.id.button_red) {
            offer(new RemoteCommandExecutor() {
                @Override
                public void onCommand(WifiRemote remote) {
                    // Each fixed key passes a set integer, an uppercase label and the button's
                    // resource name. The integers are used as given.
                    remote.sendExtraKey(new WifiExtraKey(358884868, "RED", "button_red"));
                }
            });
        } else if (id == R.id.button_green) {
            offer(new RemoteCommandExecutor() {
                @Override
                public void onCommand(WifiRemote remote) {
                    remote.sendExtraKey(new WifiExtraKey(1281207222, "GREEN", "button_green"));
                }
            });
        } else if (id == R.id.button_yellow) {
            offer(new RemoteCommandExecutor() {
                @Override
                public void onCommand(WifiRemote remote) {
                    remote.sendExtraKey(new WifiExtraKey(1566252577, "YELLOW", "button_yellow"));
                }
            });
        } else if (id == R.id.button_blue) {
            offer(new RemoteCommandExecutor() {
                @Override
                public void onCommand(WifiRemote remote) {
                    remote.sendExtraKey(new WifiExtraKey(-1759940281, "BLUE", "button_blue"));
                }
            });
        } else if (id == R.id.button_dash) {
            offer(new RemoteCommandExecutor() {
                @Override
                public void onCommand(WifiRemote remote) {
                    remote.sendExtraKey(new WifiExtraKey(-1759891329, "DASH", "button_dash"));
                }
            });
        } else if (id == R.id.button_3d) {
            offer(new RemoteCommandExecutor() {
                @Override
                public void onCommand(WifiRemote remote) {
                    remote.sendExtraKey(new WifiExtraKey(11574974, "3D", "button_3d"));
                }
            });
        } else if (id == R.id.button_rec) {
            offer(new RemoteCommandExecutor() {
                @Override
                public void onCommand(WifiRemote remote) {
                    remote.sendExtraKey(new WifiExtraKey(358884867, "REC", "button_rec"));
                }
            });
        } else if (id == R.id.button_hulu) {
            offer(new RemoteCommandExecutor() {
                @Override
                public void onCommand(WifiRemote remote) {
                    remote.sendExtraKey(new WifiExtraKey(-1759753149, "HULU", "button_hulu"));
                }
            });
        } else if (id == R.id.button_youtube) {
            offer(new RemoteCommandExecutor() {
                @Override
                public void onCommand(WifiRemote remote) {
                    remote.sendExtraKey(new WifiExtraKey(1604036374, "YOUTUBE", "button_youtube"));
                }
            });
        } else if (id == R.id.button_netflix) {
            offer(new RemoteCommandExecutor() {
                @Override
                public void onCommand(WifiRemote remote) {
                    // This is the last branch, so a click on any id not listed in the chain sends
                    // nothing.
                    remote.sendExtraKey(new WifiExtraKey(143789957, "NETFLIX", "button_netflix"));
                }
            });
        }
    }
}
