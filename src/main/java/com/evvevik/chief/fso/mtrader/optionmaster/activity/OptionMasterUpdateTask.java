/*
 * Pushes the activity's current option selection into its option list fragment when run. The
 * product, product code, expiry label, strikes and call/put info are read from the activity
 * through its static accessors at run time, not at construction, and are passed together with the
 * ExchangeType given to the constructor.
 */
package com.evvevik.chief.fso.mtrader.optionmaster.activity;

import app.trade.protocol.code.ExchangeType;
import app.margin.LabelledFlag;
import app.margin.TradeRecord;
import com.evvevik.chief.fso.mtrader.optionmaster.OptionMasterFragment;

/**<br>
 * A runnable for updating values in option master
 */
final class OptionMasterUpdateTask implements Runnable {
	
	private final OptionMasterActivity outerActivity;
	private final ExchangeType item;

	OptionMasterUpdateTask(OptionMasterActivity activity,
			ExchangeType item) {
		this.outerActivity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		OptionMasterFragment fragment = OptionMasterActivity.getOptionListFragment(outerActivity);
		// If the activity has no option list fragment when the task runs, the task does nothing.
		if (fragment != null) {
			TradeRecord selectedProduct = OptionMasterActivity.getSelectedProduct(outerActivity);
			String productCode = OptionMasterActivity.getProductCode(outerActivity);
			// A missing expiry date is passed on as a null label, and the update still goes ahead.
			LabelledFlag expiryDate = OptionMasterActivity.getExpiryDate(outerActivity);
			fragment.setOptionData(selectedProduct,
					productCode, expiryDate != null ? expiryDate.getLabel() : null, item, OptionMasterActivity.getStrikes(outerActivity), OptionMasterActivity
							.getCallOptionInfo(outerActivity), OptionMasterActivity.getPutOptionInfo(outerActivity));
		}
	}
}
