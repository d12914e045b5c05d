/*
 * Collects a PIN for the remote given by setRemote, stores it as that remote's password and asks
 * the RemoteActivity to connect. The keyboard send action and the send button follow the same
 * path. The keyboard is shown on resume and hidden on detach, and detaching also drops the remote.
 */
package wifi.control.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.cynolio.wifi.WifiRemote;

import wifi.control.R;
import wifi.control.activity.RemoteActivity;

public class PinFragment extends Fragment {

    private TextInputEditText mPinInput;

    private WifiRemote mRemote;

    /**
     * Must be called before the user sends. With no remote set, both send paths do nothing.
     */
    public void setRemote(WifiRemote remote) {
        mRemote = remote;
    }

    @Override
    public void onResume() {
        // Once the field takes focus, any PIN left from an earlier visit is cleared before the
        // keyboard is toggled.
        if (mPinInput.requestFocus()) {
            mPinInput.setText(null);
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // toggleSoftInput flips the keyboard state rather than forcing it shown. onDetach
            // hides it.
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pin, container, false);
        final FrameLayout sendButton = view.findViewById(R.id.button_send_pin);
        mPinInput = view.findViewById(R.id.pin_entry);
        mPinInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the IME send action is handled. Other actions return false, so the editor
                // applies its default handling.
                if (mRemote != null && actionId == EditorInfo.IME_ACTION_SEND) {
                    mRemote.setPassword(mPinInput.getText().toString());
                    ((RemoteActivity) getActivity()).connectRemoteAfterPinEntry(mRemote);
                    handled = true;
                }
                return handled;
            }
        });

        // Takes the same steps as the editor's send action, for a tap on the button.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRemote != null) {
                    mRemote.setPassword(mPinInput.getText().toString());
                    ((RemoteActivity) getActivity()).connectRemoteAfterPinEntry(mRemote);
                }
            }
        });
        return view;
    }

    @Override
    public void onDetach() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's window token hides the keyboard whichever view in the window has focus.
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        // Cleared so that sends after detach are ignored until setRemote is called again.
        mRemote = null;
        super.onDetach();
    }
}
