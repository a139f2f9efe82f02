/*
 * Wraps one cover-call entry and a quantity string; when run, it parses the quantity, the entry's
 * amount and its existing cover quantity, then opens a CoverCallInputDialog. The dialog's confirm
 * callback compares the typed value against those three numbers and decides whether to reject it,
 * delete the cover order, leave it, add a new one or update it through RequestSender. All three
 * numbers are captured once in run, so the callback works on the values as they were when the
 * dialog opened.
 */
package com.evvevik.chief.fso.mtrader.covercall;

import app.trade.protocol.code.SpeedType;
import app.margin.LedgerEntry;
import app.api.response.RequestSender;

import com.evvevik.chief.fso.mtrader.dialog.CoverCallInputDialog;
import com.evvevik.top.chief.fso.mtrader.activity.R;

final class CoverCallSubmitter implements Runnable {
	final CoverCallActivity activity;
	final String quantity;
	final LedgerEntry coverCall;

	@Override
	public final void run() {
		final int qty = Integer.parseInt(this.quantity);
		final int maxQty = Integer.parseInt(this.coverCall.getAmount());
		// A missing cover quantity means there is no cover order yet; treating it as 0 sends a
		// later positive input to the add branch instead of update.
		final int coverQty = this.coverCall.getCoverQty() == null ? 0 : Integer.parseInt(this.coverCall.getCoverQty());

		new CoverCallInputDialog(this.activity, coverCall.getProductCode(), qty, maxQty, coverQty, coverCall.getStatus(), false, new CoverCallInputDialog.CoverCallInputListener() {
							
			@Override
			public void onInputConfirmed(String input) {
				// parse the input quantity
				int inputQty = Integer.parseInt(input);
				
				// check if input quantity is more than the allowed maximum
				// allowed maximum = min(max quantity, cover quantity + quantity)
				if(inputQty > Math.min(maxQty, coverQty + qty)) {
					// alert user for invalid input
					activity.showAlertDialog(
							activity.getString(R.string.confirm_button_label), 
							activity.getString(R.string.cover_call_request), 
							String.format(activity.getString(R.string.cover_call_input_dialog_max_quantity), Math.min(maxQty, coverQty + qty))
							);
					return;
				}

				// Zero asks to remove cover; a delete is sent only when an order exists (coverQty
				// non-zero), because with coverQty 0 there is nothing to delete.
				if(inputQty == 0) {
					// delete cover call order
					if(coverQty != 0) {
						RequestSender.getInstance().deleteCoverCallOrder(coverCall.getReference(), coverCall.getDescription(), coverCall.getProductCode(), SpeedType.MOBILE_SPEED);
					}
					return;
				}

				if(coverQty == inputQty) {
					// Do nothing. No request need send to server
					return;
				}
				
				if(coverQty == 0) {
					// new order
					RequestSender.getInstance().addCoverCallOrder(coverCall.getReference(), coverCall.getDescription(), coverCall.getProductCode(), String.valueOf(inputQty), SpeedType.MOBILE_SPEED);
				} else {
					// update cover call order
					RequestSender.getInstance().updateCoverCallOrder(coverCall.getReference(), coverCall.getDescription(), coverCall.getProductCode(), String.valueOf(inputQty), SpeedType.MOBILE_SPEED);
				}
			}
		}).show();
	}

	/**
	 * Only stores references; the strings are parsed in run, so a non-numeric quantity or amount
	 * raises NumberFormatException there, not here.
	 */
	CoverCallSubmitter(CoverCallActivity activity, String qty, LedgerEntry coverCall) {
		super();

		this.activity = activity;
		this.quantity = qty;
		this.coverCall = coverCall;
	}
}
