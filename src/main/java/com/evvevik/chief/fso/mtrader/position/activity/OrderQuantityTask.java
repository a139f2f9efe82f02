/*
 * Shows the cover-call quantity dialog for one position and turns the confirmed quantity into an
 * add, update or delete cover-call request. run parses the existing cover quantity, the copied
 * quantity and the open quantity, and builds a "quantity@price" label. It then opens
 * CoverCallInputDialog with these values. The confirm listener compares the entered value with the
 * existing cover quantity, and the dismiss listener resets the activity's product-data-requested
 * flag. If anything throws while the dialog is being prepared, the stack trace is printed and no
 * dialog is shown.
 */
package com.evvevik.chief.fso.mtrader.position.activity;

import android.content.DialogInterface;

import app.api.response.RequestSender;
import app.market.cache.DataCache;
import app.trade.protocol.code.SpeedType;
import app.margin.PositionItem;
import app.margin.TradeRecord;

import com.evvevik.chief.fso.mtrader.dialog.CoverCallInputDialog;
import com.evvevik.chief.fso.mtrader.util.NumberFormatter;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.util.Arrays;

final class OrderQuantityTask implements Runnable {
	final PositionOrderListActivity activity;
	final PositionItem position;
	final String copyQuantity;

	@Override
	public final void run() {
		String    productType;

		try {
			// A null cover quantity counts as 0, meaning no cover-call order exists yet, which
			// later chooses add over update.
			int coverQuantity = position.getCoverQty() != null ? Integer.parseInt(position.getCoverQty()) : 0;
			int copyQty = copyQuantity != null ? Integer.parseInt(copyQuantity) : 0;
			int maX = Integer.parseInt(position.getOpenQty());
			TradeRecord tradeRecord = DataCache.getInstance().getTickById(activity.requestNewSession());
			NumberFormatter.getPrecisionWithSign(tradeRecord, false);

			// The open quantity is shown as stored when getBuySell() is "1" and negated otherwise,
			// e.g. "5" becomes 5@price or -5@price.
			if ("1".equals(position.getBuySell())) {
				productType = String.format("%s@%s", Arrays.copyOf(
						new Object[]{position.getOpenQty(), NumberFormatter.formatPriceForDisplay(activity, tradeRecord, position.getOpenPrice(), true, true, true)},
						2));
			} else {
				productType = String.format("%s@%s", Arrays.copyOf(
						new Object[]{Integer.valueOf(-Integer.parseInt(position.getOpenQty())),
								NumberFormatter.formatPriceForDisplay(activity, tradeRecord, position.getOpenPrice(), true, true, true)},
						2));
			}
			CoverCallInputDialog coverCallInputDialog = new CoverCallInputDialog(activity, position.getSymbol(),
					copyQty, maX, coverQuantity, productType, true, new CoverCallInputDialog.CoverCallInputListener() {
				@Override
				public final void onInputConfirmed(String input) {
					int y = Integer.parseInt(input);
					// The limit is the smaller of the open quantity and cover plus copied
					// quantity; e.g. maX 10, cover 3, copy 4 gives 7, so entering 8 shows the
					// alert citing 7 and sends nothing.
					if (y > Math.min(maX, coverQuantity + copyQty)) {
						PositionOrderListActivity positionOrderListActivity = activity;
						String title = activity.getString(R.string.confirm_button_label);
						String message = activity.getString(R.string.cover_call_request);
						String maxQuantityFormat = activity.getString(R.string.cover_call_input_dialog_max_quantity);
						Object[] formatArgs = new Object[1];
						formatArgs[0] = Integer.valueOf(Math.min(maX, coverQuantity +
								copyQty));
						positionOrderListActivity.showAlertDialog(title, message, String
								.format(maxQuantityFormat, Arrays.copyOf(formatArgs, formatArgs.length)));
					} else if (y == 0) {
						// Zero deletes the cover call, but only when one exists; with
						// coverQuantity 0 nothing is sent.
						if (coverQuantity != 0) {
							RequestSender.getInstance().deleteCoverCallOrder(position.getOrderNo(), position.getTradeNo(), position.getSymbol(), SpeedType.MOBILE_SPEED);
						}
					} else if (coverQuantity != y) {
						// A changed non-zero quantity adds an order when none exists and updates
						// the existing one otherwise; an unchanged quantity sends no request.
						if (coverQuantity == 0) {
							RequestSender.getInstance().addCoverCallOrder(position.getOrderNo(), position.getTradeNo(), position.getSymbol(), String.valueOf(y), SpeedType.MOBILE_SPEED);
						} else {
							RequestSender.getInstance().updateCoverCallOrder(position.getOrderNo(), position.getTradeNo(), position.getSymbol(), String.valueOf(y), SpeedType.MOBILE_SPEED);
						}
					}
				}
			});
			coverCallInputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public final void onDismiss(DialogInterface dialog) {
					// Runs on every dismissal, confirmed or cancelled, so the flag is reset either
					// way.
					activity.setProductDataRequested(false);
				}
			});
			coverCallInputDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	OrderQuantityTask(PositionOrderListActivity positionOrderListActivity, PositionItem positionItem, String quantity) {
		this.activity = positionOrderListActivity;
		this.position = positionItem;
		this.copyQuantity = quantity;
	}
}
