/*
 * On click, forwards the view's product search key, optional copy quantity and exists flag to the
 * owning adapter's controller through onItemUpdated.
 */
package com.evvevik.chief.fso.mtrader.position.adapter;

import android.view.View;

import com.evvevik.top.chief.fso.mtrader.activity.R;

class AddClickListener implements View.OnClickListener {
	
	final PositionListAdapter owner;
	
	AddClickListener(PositionListAdapter owner) {
		
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		
		// Only the copy-quantity tag may be absent; a missing key or flag tag throws when it is
		// converted.
		final String copyQty = (v.getTag(R.string.tag_id_copy_qty) != null) 
				? v.getTag(R.string.tag_id_copy_qty).toString() : null;
		
		this.owner.controller.onItemUpdated(
				v.getTag(R.string.tag_id_product_search_key).toString(), 
				copyQty,
				(boolean)v.getTag(R.string.tag_id_product_exist));
	}
}
