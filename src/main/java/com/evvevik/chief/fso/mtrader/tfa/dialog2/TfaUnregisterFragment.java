/*
 * Shows the accounts from AccountStore in a list and removes them one at a time, or all at once,
 * after confirmation in a DeregConfirmDialog. After any removal it checks what remains. With
 * accounts left it refreshes the list; otherwise it asks navigator for the REGISTRATION screen.
 * The list is refilled from AccountStore on every onResume.
 */
package com.evvevik.chief.fso.mtrader.tfa.dialog2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.evvevik.chief.fso.mtrader.login.adapter.AccountAdapter;
import com.evvevik.chief.fso.mtrader.tfa.dialog.DeregConfirmDialog;
import com.evvevik.chief.fso.mtrader.tfa.listener.TfaListener;
import com.evvevik.chief.fso.mtrader.tfa.state.TfaScreen;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import app.api.response.AccountStore;

import java.util.ArrayList;
import java.util.Map;

public class TfaUnregisterFragment extends TfaBaseFragment implements View.OnClickListener, TfaListener {

    private ListView listView = null;
    private AccountAdapter adapter = null;
    private Button unregisterAllButton = null;

    /**
     * A null account means remove every account; a non-null one removes only that account's lid.
     * Cancel does nothing.
     */
    private void showUnregisterDialog(final AccountStore.Account account) {
        try {
            DeregConfirmDialog dialog = new DeregConfirmDialog(getActivity(), account, new DeregConfirmDialog.DeregListener() {
                @Override
                public void onConfirm() {
                    try {
                        if (account != null) {
                            //deregister the selected account
                            AccountStore.getInstance().removeAccount(getActivity(), account.getLid());

                            // Checked after the removal: with accounts remaining, the fragment
                            // stays on this screen and redraws the list.
                            if (AccountStore.getInstance().getAccounts().size() > 0) {
                                //Still have accounts, stay in unregistration state
                                refreshAccounts();

                            } else {
                                //No more accounts available, back to registration screen
                                navigator.onRequest(TfaScreen.REGISTRATION, null);

                            }

                        } else {
                            //deregister all account
                            while (!AccountStore.getInstance().getAccounts().isEmpty()) {
                                // Takes the first entry on each pass and removes it by key. The
                                // loop runs until the map is empty, and a failing removal is
                                // rethrown to leave it.
                                Map.Entry<String, AccountStore.Account> acc = AccountStore.getInstance().getAccounts().firstEntry();
                                try {
                                    AccountStore.getInstance().removeAccount(getActivity(), acc.getKey());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    throw e;
                                }
                            }

                            //No more accounts available, back to registration screen
                            navigator.onRequest(TfaScreen.REGISTRATION, null);
                        }
                    } catch (Exception e) {
                        // Whatever failed, the same remaining-accounts check decides between
                        // refreshing and returning to registration, so a partial removal still
                        // updates the screen.
                        e.printStackTrace();

                        if (AccountStore.getInstance().getAccounts().size() > 0) {
                            //Still have accounts, stay in unregistration state
                            refreshAccounts();

                        } else {
                            //No more accounts available, back to registration screen
                            navigator.onRequest(TfaScreen.REGISTRATION, null);

                        }
                    }
                }

                @Override
                public void onCancel() {
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshAccounts() {
        // Copies the map's values, in key order, into a new list, so the adapter does not hold the
        // store's live collection.
        this.adapter.setAccounts(new ArrayList<>(AccountStore.getInstance().getAccounts().values()));
    }

    @Override
    public void refresh() {
    }

    @Override
    public void onClick(View v) {
        if (v == this.unregisterAllButton) {
            showUnregisterDialog(null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_tfa_unregister, container, false);

        this.listView = view.findViewById(R.id.lv_unregister);

        this.adapter = new AccountAdapter(getActivity(), this);

        this.listView.setAdapter(this.adapter);

        this.unregisterAllButton = (Button) view.findViewById(R.id.btn_unreigster_all);
        this.unregisterAllButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Relies on onCreateView having created the adapter; the fragment lifecycle runs
        // onCreateView before onResume.
        refreshAccounts();
    }

    @Override
    public void onShown() {

    }

    @Override
    public void onHidden() {

    }

    /**
     * Ignores null, because passing null on would mean removing every account.
     */
    public void unregisterAccount(AccountStore.Account account) {
        if (account != null) {
            showUnregisterDialog(account);
        }
    }
}
