/*
 * Builds the media controls tab. It inflates an arrow pad, an arrow button container and a media
 * button container, sizes them once layout gives the arrow pad's parent its height, and maps each
 * button click to one WifiFeature key sent through offer. Sizes are fixed percentages of that
 * parent height, so the controls scale with the space the tab gets. onStart registers the one-shot
 * layout observer, so sizing runs again on every start.
 */
package wifi.control.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.cynolio.wifi.WifiFeature;
import com.cynolio.wifi.WifiRemote;

import wifi.control.R;
import wifi.control.events.RemoteCommandExecutor;

public class MediaControlsFragment extends MainRemoteFragment.RemoteTabFragment {

    private FrameLayout mArrowPad;
    private RelativeLayout mArrowsContainer;
    private RelativeLayout mMediaControlsContainer;

    @Override
    public View onTabSetup(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mediaControlsLayout = inflater.inflate(R.layout.fragment_media_controls, container, false);

        mArrowPad = mediaControlsLayout.findViewById(R.id.arrow_pad);
        mArrowsContainer = mediaControlsLayout.findViewById(R.id.arrows_container);
        mMediaControlsContainer = mediaControlsLayout.findViewById(R.id.media_controls_container);


        return mediaControlsLayout;
    }

    @Override
    public void onStart() {
        // The parent must be a RelativeLayout or this cast throws. Its height, not the pad's own,
        // drives every size below.
        View arrowPadParent = (RelativeLayout) mArrowPad.getParent();
        // Registered here rather than in onTabSetup so that sizing repeats on each start, because
        // the observer removes itself after one call.
        setupLayoutObserverForView(arrowPadParent);
        super.onStart();
    }

    @Override
    protected void onSizeChanged(View v, int w, int h) {

        // The pad is square at 90% of the parent height, truncated by integer division. For
        // example, h = 333 gives 29970 / 100 = 299 px per side.
        int arrowPadDimension = (h * 90) / 100;
        resizeView(mArrowPad, arrowPadDimension, arrowPadDimension);
        // Each child keeps its measured size unless its id is matched below. Unmatched views are
        // set back to their current size.
        for (int i = 0; i < mArrowsContainer.getChildCount(); i++) {
            View view = mArrowsContainer.getChildAt(i);
            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();
            int id = view.getId();
            if (id == R.id.button_arrow_down
                    || id == R.id.button_arrow_left
                    || id == R.id.button_arrow_up
                    || id == R.id.button_arrow_right) {
                // With h = 400, each arrow becomes 100 x 100 and the OK button below becomes 120 x
                // 120.
                width = height = (h * 25) / 100;
            } else if (id == R.id.button_ok) {
                width = height = (h * 30) / 100;
            }
            resizeView(view, width, height);
        }


        // With h = 400, the back, menu, smart and exit buttons become 108 x 108. The other buttons
        // here keep their measured size.
        for (int i = 0; i < mMediaControlsContainer.getChildCount(); i++) {
            View view = mMediaControlsContainer.getChildAt(i);
            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();

            int id = view.getId();
            if (id == R.id.button_back
                    || id == R.id.button_menu
                    || id == R.id.button_smart
                    || id == R.id.button_exit) {
                width = height = (h * 27) / 100;
            }

            // If the arrow pad is a direct child of this container it is skipped, so the 90% size
            // set above is not overwritten with its measured size.
            if (view.getId() != R.id.arrow_pad) {
                resizeView(view, width, height);
            }
        }
    }

    @Override
    public void onControlClick(View view) {
        // Each listed id maps to one key, and ids not listed send nothing. Each command is wrapped
        // in an executor and handed to offer, which drops it when the fragment is detached.
        int id = view.getId();
        if (id == R.id.button_exit) {
            offer(new RemoteCommandExecutor() {
                @Override
                public void onCommand(WifiRemote remote) {
                    remote.sendButtonKey(WifiFeature.KEY_EXIT);
                }
            });
        } else if (id == R.id.button_back) {
            offer(new RemoteCommandExecutor() {
                @Override
                public void onCommand(WifiRemote remote) {
                    remote.sendButtonKey(WifiFeature.KEY_BACK);
                }
            });
        } else if (id == R.id.button_menu) {
            offer(new RemoteCommandExecutor() {
                @Override
                public void onCommand(WifiRemote remote) {
                    remote.sendButtonKey(WifiFeature.KEY_MENU);
                }
            });
        } else if (id == R.id.button_smart) {
            offer(new RemoteCommandExecutor() {
                @Override
                public void onCommand(WifiRemote remote) {
                    // The smart button sends the home key.
                    remote.sendButtonKey(WifiFeature.KEY_HOME);
                }
            });
        } else if (id == R.id.button_arrow_up) {
            offer(new RemoteCommandExecutor() {
                @Override
                public void onCommand(WifiRemote remote) {
                    remote.sendButtonKey(WifiFeature.KEY_ARROW_UP);
                }
            });
        } else if (id == R.id.button_arrow_left) {
            offer(new RemoteCommandExecutor() {
                @Override
                public void onCommand(WifiRemote remote) {
                    remote.sendButtonKey(WifiFeature.KEY_ARROW_LEFT);
                }
            });
        } else if (id == R.id.button_arrow_right) {
            offer(new RemoteCommandExecutor() {
                @Override
                public void onCommand(WifiRemote remote) {
                    remote.sendButtonKey(WifiFeature.KEY_ARROW_RIGHT);
                }
            });
        } else if (id == R.id.button_arrow_down) {
            offer(new RemoteCommandExecutor() {
                @Override
                public void onCommand(WifiRemote remote) {
                    remote.sendButtonKey(WifiFeature.KEY_ARROW_DOWN);
                }
            });
        } else if (id == R.id.button_ok) {
            offer(new RemoteCommandExecutor() {
                @Override
                public void onCommand(WifiRemote remote) {
                    remote.sendButtonKey(WifiFeature.KEY_SELECT);
                }
            });
        } else if (id == R.id.button_rew) {
            // Rewind and fast forward send the fast backward and fast forward keys. Play, pause
            // and stop each send a separate key.
            offer(new RemoteCommandExecutor() {
                @Override
                public void onCommand(WifiRemote remote) {
                    remote.sendButtonKey(WifiFeature.KEY_FAST_BACKWARD);
                }
            });
        } else if (id == R.id.button_play) {
            offer(new RemoteCommandExecutor() {
                @Override
                public void onCommand(WifiRemote remote) {
                    remote.sendButtonKey(WifiFeature.KEY_PLAY);
                }
            });
        } else if (id == R.id.button_pause) {
            offer(new RemoteCommandExecutor() {
                @Override
                public void onCommand(WifiRemote remote) {
                    remote.sendButtonKey(WifiFeature.KEY_PAUSE);
                }
            });
        } else if (id == R.id.button_stop) {
            offer(new RemoteCommandExecutor() {
                @Override
                public void onCommand(WifiRemote remote) {
                    remote.sendButtonKey(WifiFeature.KEY_STOP);
                }
            });
        } else if (id == R.id.button_ffwd) {
            offer(new RemoteCommandExecutor() {
                @Override
                public void onCommand(WifiRemote remote) {
                    remote.sendButtonKey(WifiFeature.KEY_FAST_FORWARD);
                }
            });
        }
    }
}
