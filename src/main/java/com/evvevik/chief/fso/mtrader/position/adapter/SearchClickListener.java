/*
 * On click, forwards the view's product search key, optional copy quantity and exists flag to the
 * owner's controller through onItemRemoved.
 */
package com.evvevik.chief.fso.mtrader.position.adapter;

import android.view.View;

import com.evvevik.top.chief.fso.mtrader.activity.R;

class SearchClickListener implements View.OnClickListener {
	
	final PositionListAdapter owner;
	
	SearchClickListener(PositionListAdapter owner) {
		
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		
		// An absent copy-quantity tag becomes null, while the key and flag tags are required.
		final String copyQty = (v.getTag(R.string.tag_id_copy_qty) != null) 
				? v.getTag(R.string.tag_id_copy_qty).toString() : null;
		
		this.owner.controller.onItemRemoved(
				v.getTag(R.string.tag_id_product_search_key).toString(),
				copyQty,
				(boolean)v.getTag(R.string.tag_id_product_exist));
	}
}
