/*
 * On click, passes the view's product search key and exists flag tags to the owner's controller
 * through onItemChanged; both tags must be present or the conversion throws.
 */
package com.evvevik.chief.fso.mtrader.position.adapter;

import android.view.View;

import com.evvevik.top.chief.fso.mtrader.activity.R;

class RemoveClickListener implements View.OnClickListener {
	
	final PositionListAdapter owner;
	
	RemoveClickListener(PositionListAdapter owner) {
		
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		
		this.owner.controller.onItemChanged(
				v.getTag(R.string.tag_id_product_search_key).toString(),
				(boolean)v.getTag(R.string.tag_id_product_exist));
	}
}
