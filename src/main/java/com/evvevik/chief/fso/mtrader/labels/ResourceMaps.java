/*
 * Holds static lookup tables that map protocol values to Android string resource ids. They are
 * filled once in the static initializer when the class first loads. Exchange market states map to
 * status texts. Password-change and login-id-change result codes, keyed as strings, map to result
 * texts.
 */
package com.evvevik.chief.fso.mtrader.labels;

import android.util.SparseIntArray;

import app.protocol.types.MarketStatus;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.util.HashMap;

public class ResourceMaps {

	/**
	 * SparseIntArray maps int keys to int resource ids without boxing; only key 0 is filled here.
	 */
	public static final SparseIntArray messageIds = new SparseIntArray();
	
	/**
	 * Each listed MarketStatus has one entry. A status not listed makes get return null, so
	 * unboxing that result to int would throw.
	 */
	public static final HashMap<MarketStatus, Integer> EXCHANGE_STATE_MESSAGES;
	
	/**
	 * Keys are result codes as strings, such as "8"; codes other than "0", "8" and "9" have no
	 * entry.
	 */
	public static final HashMap<String, Integer> PASSWORD_RESULT_MESSAGES;
	
	public static final HashMap<String, Integer> LOGIN_ID_RESULT_MESSAGES;
	
	static{
		
		messageIds.put(0, R.string.condition_standard);
		
		EXCHANGE_STATE_MESSAGES = new HashMap<MarketStatus, Integer>();
		
		EXCHANGE_STATE_MESSAGES.put(MarketStatus.UNDEFINED, R.string.exchg_state_undefined);
		EXCHANGE_STATE_MESSAGES.put(MarketStatus.OPEN_ALLOCATION, R.string.exchg_state_open_allocation);
		EXCHANGE_STATE_MESSAGES.put(MarketStatus.CLOSE, R.string.exchg_state_close);
		EXCHANGE_STATE_MESSAGES.put(MarketStatus.OPEN, R.string.exchg_state_open);
		EXCHANGE_STATE_MESSAGES.put(MarketStatus.PRE_OPEN, R.string.exchg_state_pre_open);
		EXCHANGE_STATE_MESSAGES.put(MarketStatus.PRE_OPEN_ALLOCATION, R.string.exchg_state_pre_open_allocation);
		EXCHANGE_STATE_MESSAGES.put(MarketStatus.PAUSE, R.string.exchg_state_pause);
		EXCHANGE_STATE_MESSAGES.put(MarketStatus.PRE_MARKET_ACTIVITIES, R.string.exchg_state_pre_market_activities);
		EXCHANGE_STATE_MESSAGES.put(MarketStatus.CLEARING_START, R.string.exchg_state_clearing_start);
		EXCHANGE_STATE_MESSAGES.put(MarketStatus.CLEARING_CLOSE, R.string.exchg_state_clearing_close);
		
		PASSWORD_RESULT_MESSAGES = new HashMap<String, Integer>();

		PASSWORD_RESULT_MESSAGES.put("0", R.string.change_pwd_fail_0);
		PASSWORD_RESULT_MESSAGES.put("8", R.string.change_pwd_fail_8);
		PASSWORD_RESULT_MESSAGES.put("9", R.string.change_pwd_fail_9);
		
		LOGIN_ID_RESULT_MESSAGES = new HashMap<String, Integer>();
		
		// Only the codes "0" and "1" are mapped; any other key returns null from get.
		LOGIN_ID_RESULT_MESSAGES.put("0", R.string.change_login_id_result_0);
		LOGIN_ID_RESULT_MESSAGES.put("1", R.string.change_login_id_result_1);
		
	}

}
