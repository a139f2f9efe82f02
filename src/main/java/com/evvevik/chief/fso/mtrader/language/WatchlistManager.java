/*
 * Keeps a watchlist of up to 20 distinct symbol codes in memory, in insertion order, and stores it
 * as JSON in SharedPreferences. One static lock guards the list, the membership set and the count.
 * loadSymbols replaces the contents from storage, copying a shared stored list into each account's
 * file once. It then asks the server about the loaded symbols and drops those the reply flags.
 * saveSymbols writes the current list back. addSymbol also shows a confirmation dialog or a
 * full-list dialog on the given activity.
 */
package com.evvevik.chief.fso.mtrader.language;

import android.content.Context;

import app.listener2.SymbolListListener;
import app.api.response.AccountStore;
import app.api.response.EventDispatcher;
import app.api.response.RequestSender;
import app.margin.SessionToken;
import app.market.cache.MarketState;
import app.market.feed.xml.SymbolListHandler;

import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.chief.fso.mtrader.dialog.InAppMessageDialog;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WatchlistManager {
    private static final WatchlistManager instance = new WatchlistManager();
    /**
     * Every method that touches the three fields below holds this lock.
     */
    private static final Object lock = new Object();
    /**
     * The list keeps order for index access and saving, symbolSet mirrors it for duplicate checks,
     * and count follows each add and remove.
     */
    private ArrayList<String> symbols = null;
    private HashSet<String> symbolSet = null;
    private int count = 0;

    private WatchlistManager() {
        symbols = new ArrayList<String>();
        symbolSet = new HashSet<String>();
    }

    public static WatchlistManager getInstance() {
        return instance;
    }

    public int addSymbol(BaseActivity context, String symbol) {
        synchronized (lock) {
            // Returns 0 when the symbol is added (with a confirmation dialog) and 1 when it is
            // already present (no dialog). Returns 2 when 20 symbols are already held (with a
            // full-list dialog), so the 21st distinct code returns 2.
            if (symbolSet.size() < 20) {
                if (symbolSet.add(symbol)) {
                    symbols.add(symbol);
                    count++;

                    InAppMessageDialog watchlistTrade = new InAppMessageDialog(context, context);
                    watchlistTrade.setCloseText(context.getString(R.string.btn_ok));
                    watchlistTrade.setTitleAndMessage("", context.getString(R.string.product_added_to_watchlist));
                    watchlistTrade.show();
                    return 0;
                }
            } else {
                InAppMessageDialog watchlistTrade = new InAppMessageDialog(context, context);
                watchlistTrade.setCloseText(context.getString(R.string.btn_ok));
                watchlistTrade.setTitleAndMessage("", context.getString(R.string.full_watchlist));
                watchlistTrade.show();
                return 2;
            }
            return 1;
        }
    }


    public boolean removeSymbol(String symbol) {
        synchronized (lock) {
            // The condition short-circuits: the set is touched only if the list held the symbol,
            // and count drops only when both removals succeed.
            if (symbols.remove(symbol) && symbolSet.remove(symbol)) {
                count--;
                return true;
            }
        }
        return false;
    }


    public void saveSymbols(Context context) {
        synchronized (lock) {
            JSONArray jsonArray = new JSONArray();
            int size = symbols.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // Each entry is an object with one key, for example
                        // {"SharePreferenceKey.KEY_JSON_WATCHLIST_ITEM_KEY":"700"}, which is the
                        // same key loadSymbols reads.
                        jsonObject.put("SharePreferenceKey.KEY_JSON_WATCHLIST_ITEM_KEY", symbols.get(i));
                        jsonArray.put(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The file name here comes from MarketState.getLanguage(), while loadSymbols takes
                // its file name from the caller, so the two must match for a saved list to load.
                Preferences.getInstance().putString(context, MarketState.getInstance().getLanguage(), "SharePreferenceKey.KEY_WATCHLIST", jsonArray.toString());
            } else {
                // An empty list writes null, which removes the key, so a later load finds no
                // stored list.
                Preferences.getInstance().putString(context, MarketState.getInstance().getLanguage(), "SharePreferenceKey.KEY_WATCHLIST", null);
            }
        }
    }

    public void loadSymbols(Context context, String sharePreferenceName) {
        synchronized (lock) {
            // The contents are cleared first, so a missing entry leaves an empty watchlist. A
            // parse error partway through keeps the entries read before it.
            symbols.clear();
            symbolSet.clear();
            count = 0;
            String jsonArrStr = Preferences.getInstance().getString(context, sharePreferenceName, "SharePreferenceKey.KEY_WATCHLIST", null);


            if (jsonArrStr == null) {
                // Falls back to the shared preferences file when this one has no list. The
                // COPIED_WATCHLIST flag makes the copy into each account's file, named by
                // account.getCc(), happen only once.
                jsonArrStr = Preferences.getInstance().getString(context, "com.evvevik.chief.fso.mtrader.common.constants.SharePreferenceKey.SHARE_PREF_NAME", "SharePreferenceKey.KEY_WATCHLIST", null);
                if (jsonArrStr != null && !Preferences.getInstance().getBoolean2(context, "com.evvevik.chief.fso.mtrader.common.constants.SharePreferenceKey.SHARE_PREF_NAME", "COPIED_WATCHLIST", false)) {

                    // copy the shared watchlist into every account's preferences
                    for (Map.Entry<String, AccountStore.Account> entry : AccountStore.getInstance().getAccounts().entrySet()) {
                        AccountStore.Account account = entry.getValue();
                        Preferences.getInstance().putString(context, account.getCc(), "SharePreferenceKey.KEY_WATCHLIST", jsonArrStr);
                    }
                    Preferences.getInstance().putBoolean(context, "com.evvevik.chief.fso.mtrader.common.constants.SharePreferenceKey.SHARE_PREF_NAME", "COPIED_WATCHLIST", true);
                }
            }

            if (jsonArrStr != null) {
                try {
                    JSONArray jsonArr = new JSONArray(jsonArrStr);
                    int size = jsonArr.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject jsonObj = jsonArr.getJSONObject(i);
                        String code = (String) jsonObj.get("SharePreferenceKey.KEY_JSON_WATCHLIST_ITEM_KEY");
                        symbols.add(code);
                        symbolSet.add(code);
                        count++;
                    }

                    // The listener is registered before the request and removes itself on the
                    // first reply. It drops each returned symbol whose user id is "1" by calling
                    // removeSymbol, which takes the lock again.
                    EventDispatcher.getInstance().addReportListener(new SymbolListListener() {

                        @Override
                        public void onSymbolList(SymbolListHandler response) {
                            EventDispatcher.getInstance().removeReportListener(this);
                            for (int i = 0; i < response.getSymbols().size(); i++) {
                                if (((SessionToken) response.getSymbols().get(i)).getUserId().equals("1")) {
                                    WatchlistManager.getInstance().removeSymbol(((SessionToken) response.getSymbols().get(i)).getToken());
                                }
                            }
                        }
                    });

                    // Passes the live list rather than a copy.
                    RequestSender.getInstance().requestSymbolList(symbols);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Any exception, such as a negative or too-large index, yields null.
     */
    public String getSymbol(int index) {

        synchronized (lock) {
            try {
                return symbols.get(index);
            } catch (Exception e) {
                // index out of range
            }
        }

        return null;
    }

    /**
     * Returns the internal list itself, so later adds and removes are visible to the caller.
     */
    public ArrayList<String> getSymbols() {
        synchronized (lock) {
            return symbols;
        }
    }

    public boolean containsSymbol(String projectCodeTc) {
        synchronized (lock) {
            return symbolSet.contains(projectCodeTc);
        }
    }
}
