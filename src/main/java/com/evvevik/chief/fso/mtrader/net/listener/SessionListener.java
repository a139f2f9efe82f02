package com.evvevik.chief.fso.mtrader.net.listener;

/**
 * Callbacks of the quick order panels: hit tick and quantity steps, AHFT mode and option, hit buy /
 * hit sell, and the confirmed quick order.
 */
public interface SessionListener {
	void onHitTickIncrease();
	void onHitTickDecrease();		
	void onAhftOptionChanged(boolean isChecked);
	void onHitQtyIncrease();
	void onHitBuy(String hitBuyPrice);
	void onAhftModeChanged(boolean enabled);
	void onHitSell(String hitSellPrice);
    void onHitQtyDecrease();
    void onPlaceQuickOrderConfirmed(String hitPrice, boolean isHitBuy, boolean isOrderReconfirm);
}
