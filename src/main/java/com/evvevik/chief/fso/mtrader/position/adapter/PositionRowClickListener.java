/*
 * Remembers one row index and, when clicked, sends that row's position and quote info from the
 * owning list adapter to its controller's onDataReceived.
 */
package com.evvevik.chief.fso.mtrader.position.adapter;

import android.view.View;

class PositionRowClickListener implements View.OnClickListener {
	
	final PositionListAdapter owner;

	final int position;
	
	PositionRowClickListener(PositionListAdapter owner, int position) {
		
		this.owner = owner;
		this.position = position;
	}
	
	@Override
	public void onClick(View v) {
		
		owner.controller.onDataReceived(
				owner.getPosition(this.position), owner.getQuoteInfo(this.position));
	}
}
