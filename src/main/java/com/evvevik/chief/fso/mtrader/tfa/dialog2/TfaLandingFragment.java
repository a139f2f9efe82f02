/*
 * Hosts a radio-button row that chooses between login, registration and unregister screens, and
 * swaps the matching child fragment into R.id.layout_content. onRequest is the one entry for
 * screen changes. The radio listener calls it, and so do child fragments, since each child gets
 * this fragment as its navigator. Targets it does not host go up to its own navigator. Entering
 * login, registration or unregister first stops session polling and disconnects. The login and
 * unregister buttons only take effect when AccountStore holds at least one account; otherwise the
 * selection falls back to register.
 */
package com.evvevik.chief.fso.mtrader.tfa.dialog2;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.api.response.AccountStore;
import app.api.response.ConnectionManager;
import app.api.response.SessionManager;
import com.evvevik.chief.fso.mtrader.tfa.listener.RequestCallback;
import com.evvevik.chief.fso.mtrader.tfa.state.TfaScreen;
import com.evvevik.top.chief.fso.mtrader.activity.R;

public class TfaLandingFragment extends TfaBaseFragment implements RequestCallback, RadioGroup.OnCheckedChangeListener {

    private FrameLayout contentFrame = null;

    private RadioGroup targetGroup = null;
    private RadioButton loginButton = null;
    private RadioButton registerButton = null;
    private RadioButton unregisterButton = null;

    /**
     * Last requested screen, used to ignore a repeated request for the same screen.
     */
    private TfaScreen target = null;
    private TfaBaseFragment currentFragment = null;

    @Override
    public void onRequest(final TfaScreen target, Bundle bundle) {
        // Example: two LOGIN requests in a row build only one TfaLoginFragment. The target is
        // stored before the switch, so a passed-up target is also recorded, and the same target
        // passed up again is ignored.
        if (this.target != null && this.target == target)
            return;

        this.target = target;

        // Failures in teardown are printed and the screen change still goes on.
        if (this.target == TfaScreen.LOGIN || this.target == TfaScreen.REGISTRATION || this.target == TfaScreen.UNREGISTER) {
            try {
                SessionManager.getInstance().stopPolling();
                ConnectionManager.getInstance().disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Made visible again here because REGISTRATION_OTP hides it.
        contentFrame.setVisibility(View.VISIBLE);
        // The listener is detached so that checking a button here does not re-enter onCheckedChanged
        switch (target) {
            case LOGIN:
                targetGroup.setOnCheckedChangeListener(null);
                loginButton.setChecked(true);
                targetGroup.setOnCheckedChangeListener(this);
                currentFragment = new TfaLoginFragment();
                break;
            case REGISTRATION:
                targetGroup.setOnCheckedChangeListener(null);
                registerButton.setChecked(true);
                targetGroup.setOnCheckedChangeListener(this);
                currentFragment = new TfaRegistrationFragment();
                break;
            case UNREGISTER:
                targetGroup.setOnCheckedChangeListener(null);
                unregisterButton.setChecked(true);
                targetGroup.setOnCheckedChangeListener(this);
                currentFragment = new TfaUnregisterFragment();
                break;

            case REGISTRATION_OTP:
                // The OTP screen hides contentFrame and checks no button.
                this.contentFrame.setVisibility(View.GONE);
                currentFragment = new TfaOtpFragment();
                break;

            default :
                // Screens not hosted here are handed up and nothing is committed; navigator must
                // be set before such a request arrives.
                this.navigator.onRequest(target, bundle);
                return;
        }
        FragmentTransaction ft = this.getChildFragmentManager().beginTransaction();
        // The child reports back to this fragment, so its own requests pass through onRequest.
        currentFragment.setNavigator(this);
        // replace removes the previous child before adding the new one.
        ft.replace(R.id.layout_content, currentFragment).commit();
    }
    /**
     * Forwards to the current child; does nothing before the first child is built.
     */
    public void refresh() {
        if (currentFragment != null) {
            currentFragment.refresh();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkID) {
        if (checkID == R.id.rb_login) {
            // With no accounts, checking registerButton fires this listener again with
            // rb_register, which opens registration instead of login.
            if (loginButton.isChecked() && AccountStore.getInstance().getAccounts().size() > 0) {
                onRequest(TfaScreen.LOGIN, null);
            }
            else {
                registerButton.setChecked(true);
            }

        }
        else if (checkID == R.id.rb_register) {
            onRequest(TfaScreen.REGISTRATION, null);
        }
        else if (checkID == R.id.rb_unregister) {
            // Same account rule as login: with no accounts the selection falls back to register.
            if (unregisterButton.isChecked() && AccountStore.getInstance().getAccounts().size() > 0) {
                onRequest(TfaScreen.UNREGISTER, null);
            }
            else {
                registerButton.setChecked(true);
            }
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dialog_tfa_landing, container, false);
        contentFrame = (FrameLayout)v.findViewById(R.id.fl_rgb_landing);
        targetGroup = (RadioGroup)v.findViewById(R.id.rbg_landing);
        // Attached before the initial setChecked calls below, so the initial selection itself runs
        // onRequest and loads the first child.
        targetGroup.setOnCheckedChangeListener(this);

        loginButton = (RadioButton)v.findViewById(R.id.rb_login);
        registerButton = (RadioButton)v.findViewById(R.id.rb_register);
        unregisterButton = (RadioButton)v.findViewById(R.id.rb_unregister);

        String targetFragmentName = null;
        if (getArguments() != null) {
            targetFragmentName = getArguments().getString("BUNDLE_KEY_TFA_TAGET_FRAGMENT");

        }
        if (targetFragmentName != null) {
            // valueOf throws for a name that is not a TfaScreen constant. Any target other than
            // LOGIN or UNREGISTER, such as REGISTRATION_OTP, opens registration here.
            TfaScreen target = TfaScreen.valueOf(targetFragmentName);
            if (target == TfaScreen.LOGIN) {
                loginButton.setChecked(true);
            }
            else if (target == TfaScreen.UNREGISTER) {
                unregisterButton.setChecked(true);
            }
            else {
                registerButton.setChecked(true);
            }
        }
        else {
            // With no stored target, accounts decide the first screen: login if any exist,
            // registration otherwise.
            if (AccountStore.getInstance().getAccounts().size() > 0) {
                loginButton.setChecked(true);
            }
            else {
                registerButton.setChecked(true);
            }
        }
        return v;
    }

    @Override
    public void onShown() {

    }

    @Override
    public void onHidden() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
