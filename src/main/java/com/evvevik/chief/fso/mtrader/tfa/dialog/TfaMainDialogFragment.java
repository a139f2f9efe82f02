/*
 * A full-screen, uncancelable dialog fragment hosts the two-factor screens as child fragments in
 * layout_content and serves as their RequestCallback. onCreateView styles the window, turns Back
 * into finishing the host activity, and requests the landing screen. onViewCreated then fills in
 * the language toggle and version label and wires the settings and language controls. onRequest
 * picks a child for each TfaScreen; login, registration and unregister are folded into the landing
 * fragment plus a target argument. Views are found through findCachedView, whose cache is cleared
 * in onDestroyView.
 */
package com.evvevik.chief.fso.mtrader.tfa.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evvevik.chief.fso.mtrader.language.LocaleManager;
import com.evvevik.chief.fso.mtrader.login.activity.SelectServerActivity;
import com.evvevik.chief.fso.mtrader.language2.LanguageDialog;
import com.evvevik.chief.fso.mtrader.tfa.listener.RequestCallback;
import com.evvevik.chief.fso.mtrader.tfa.dialog2.TfaBaseFragment;
import com.evvevik.chief.fso.mtrader.tfa.dialog2.TfaForceChangePinFragment;
import com.evvevik.chief.fso.mtrader.tfa.dialog2.TfaLandingFragment;
import com.evvevik.chief.fso.mtrader.tfa.dialog2.TfaOtpFragment;
import com.evvevik.chief.fso.mtrader.tfa.state.TfaScreen;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

public final class TfaMainDialogFragment extends DialogFragment implements RequestCallback, View.OnClickListener {

    /**
     * Static holder whose create method returns a new instance with no arguments attached.
     */
    public static final Factory Companion = new Factory();

    /**
     * The screen last requested, used to drop repeated requests for the screen already showing.
     */
    private TfaScreen currentScreen;
    /**
     * The child last placed in the container; refreshCurrent forwards to it.
     */
    private TfaBaseFragment currentFragment;

    /**
     * Raw map from view id to View, filled lazily by findCachedView.
     */
    private HashMap viewCache;

    @Override
    public void onRequest(TfaScreen screen, Bundle args) {
        // A repeat request for the current screen is ignored, so the child is not replaced. Folded
        // screens record LANDING, so LOGIN after LANDING goes ahead, and so does a second LOGIN,
        // but LANDING after LOGIN is skipped.
        if (currentScreen != null && currentScreen == screen)
            return;

        currentScreen = screen;

        switch (screen) {
            case LANDING:
                currentFragment = new TfaLandingFragment();
                break;
            case REGISTRATION_OTP:
                currentFragment = new TfaOtpFragment();
                break;
            case FORCE_CHANGE_PIN:
                currentFragment = new TfaForceChangePinFragment();
                break;
            case LOGIN:
            case REGISTRATION:
            case UNREGISTER:
                // These screens are reached through the landing fragment
                currentScreen = TfaScreen.LANDING;
                currentFragment = new TfaLandingFragment();
                if (args == null)
                    args = new Bundle();
                // Stores screen.name(), for example "REGISTRATION", under this key. A caller's
                // bundle gets the key added to it; a null bundle is replaced by a new one first.
                args.putString("BUNDLE_KEY_TFA_TAGET_FRAGMENT", screen.name());
                break;
        }

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Gives this RequestCallback to the new child before it is attached.
        currentFragment.setNavigator(this);
        if (args != null) {
            Fragment fragment = currentFragment;
            fragment.setArguments(args);
        }

        // replace removes whatever child is in the container. commit is asynchronous, so the new
        // child appears on a later main-thread pass.
        transaction.replace(R.id.layout_content, currentFragment).commit();
    }

    @Override
    public void onClick(View view) {
        // Compares the clicked view by identity with the cached lookups.
        if (view == (ImageView) findCachedView(R.id.iv_setting)) {
            SelectServerActivity.launcher.launch(getActivity());
        } else if (view == (TextView) findCachedView(R.id.tv_lang)) {
            try {
                Activity activity = getActivity();
                LanguageDialog.OnLanguageChangedListener languageListener = new LanguageDialog.OnLanguageChangedListener() {
                    @Override
                    public void onLanguageChanged() {
                        // After a language change, the host activity is finished and started again
                        // with the intent that launched it, which rebuilds every screen.
                        Activity current = TfaMainDialogFragment.this.getActivity();
                        current.finish();
                        current = TfaMainDialogFragment.this.getActivity();
                        Activity source = TfaMainDialogFragment.this.getActivity();
                        current.startActivity(source.getIntent());
                    }
                };
                LanguageDialog languageDialog = new LanguageDialog(activity, languageListener);
                languageDialog.show();
            } catch (Exception e) {
                // Failures while building or showing the language dialog are printed and
                // swallowed.
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back is handled by the key listener in onCreateView instead of by cancelling the dialog.
        setCancelable(false);
        // Full-screen theme with no title bar.
        setStyle(0, android.R.style.Theme_Black_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_tfa_main, container, false);
        // Status-bar styling runs only on API 23 and above; older versions keep the default look.
        if (Build.VERSION.SDK_INT >= 23) {
            // Opaque status bar with dark icons, coloured by the dialog
            Dialog dialog = this.getDialog();
            Window window = dialog.getWindow();
            window.clearFlags(67108864);
            window.addFlags(-2147483648);
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(8192);
            window.setStatusBarColor(ContextCompat.getColor(this.getActivity(), R.color.light_gold));
        }

        Dialog dialog = this.getDialog();
        dialog.getWindow().clearFlags(2);
        dialog = this.getDialog();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Back finishes the whole host activity, not only this dialog. Other keys return false and
        // fall through to default handling.
        this.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    TfaMainDialogFragment.this.getActivity().finish();
                    return true;
                } else {
                    return false;
                }
            }
        });
        // LANDING is requested before the view is returned, so currentScreen is already LANDING
        // when onViewCreated runs. The child transaction itself commits later.
        this.onRequest(TfaScreen.LANDING, (Bundle) null);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The cached views belong to the destroyed view tree. Clearing the cache forces fresh
        // lookups against the next view.
        if (viewCache != null)
            viewCache.clear();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LocaleManager languageManager = LocaleManager.getInstance();
        String language = languageManager.getLanguage();
        // The toggle shows the language to switch to. A stored value of zh_TW or zh_CN shows ENG;
        // anything else shows the Chinese label.
        if (!Locale.TRADITIONAL_CHINESE.toString().equals(language) &&
                !Locale.SIMPLIFIED_CHINESE.toString().equals(language)) {
            TextView langView = (TextView) this.findCachedView(R.id.tv_lang);
            langView.setText((CharSequence) "中文");
        } else {
            TextView langView = (TextView) this.findCachedView(R.id.tv_lang);
            langView.setText((CharSequence) "ENG");
        }

        ((ImageView) this.findCachedView(R.id.iv_setting)).setOnClickListener(this);
        ((TextView) this.findCachedView(R.id.tv_lang)).setOnClickListener(this);

        try {
            Activity activity = this.getActivity();
            PackageManager packageManager = activity.getPackageManager();
            activity = this.getActivity();
            PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
            TextView versionView = (TextView) this.findCachedView(R.id.tv_version);
            Object[] formatArgs = new Object[]{this.getActivity().getString(R.string.version), packageInfo.versionName};
            // Joins the localized version label and the package versionName with a single space.
            String versionText = String.format("%s %s", Arrays.copyOf(formatArgs, formatArgs.length));
            versionView.setText((CharSequence) versionText);
        } catch (Exception e) {
            // If the package lookup or formatting throws, the label is blanked instead of keeping
            // its layout text.
            TextView versionView = (TextView) this.findCachedView(R.id.tv_version);
            versionView.setText((CharSequence) "");
        }

    }

    public final void refreshCurrent() {
        if (currentFragment != null) {
            // Does nothing until the first onRequest has placed a child.
            currentFragment.refresh();
        }

    }

    /**
     * The first call for an id searches the fragment's root view and stores the result. A miss
     * stores null, but a null from the map triggers a new search, so misses are retried on later
     * calls.
     */
    public View findCachedView(int id) {
        if (viewCache == null)
            viewCache = new HashMap();

        View view = (View) viewCache.get(id);

        if (view == null) {
            View root = getView();
            // Before the view exists, or after it is gone, there is no root, so null is returned
            // and nothing is cached.
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            viewCache.put(id, view);
        }

        return view;
    }

    public static final class Factory {
        private Factory() {
        }

        public final TfaMainDialogFragment create() {
            return new TfaMainDialogFragment();
        }
    }

}
