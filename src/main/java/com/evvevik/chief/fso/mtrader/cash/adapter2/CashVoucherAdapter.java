/*
 * Shows a list of cash vouchers, one row per voucher with amount, approval status, voucher number
 * and date. setRecords swaps in the list and caches its size as count, which getCount reports.
 * clear zeroes count without dropping the list, so the ListView asks for no rows until the next
 * setRecords. getView inflates a row only when there is no recycled view, caches the row's text
 * views in a VoucherViewHolder tag, and refills them from records at the given position. Each
 * field is filled in its own try block, so a field that fails falls back to blank or "-" and the
 * rest of the row still fills.
 */
package com.evvevik.chief.fso.mtrader.cash.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import app.margin.CashVoucher;
import app.trade.protocol.code.CashDirection;
import app.time.ServerClock;

import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.chief.fso.mtrader.common.custom.view.AutoResizeTextView;
import com.evvevik.chief.fso.mtrader.util.NumberFormatter;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.math.BigDecimal;
import java.util.ArrayList;

public class CashVoucherAdapter extends BaseAdapter {
	private BaseActivity activity = null;
	private LayoutInflater inflater = null;
	/**
	 * Row count reported to the ListView; kept apart from records so clear can hide all rows
	 * without touching the list.
	 */
	private int count;
	private ArrayList<CashVoucher> records = null;
	public CashVoucherAdapter(BaseActivity activity) {
		super();
		this.activity = activity;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		records = new ArrayList<CashVoucher>();
	}


	/**
	 * Keeps the caller's list reference, not a copy, and fixes count at its size at this call; a
	 * null list throws on size().
	 */
	public void setRecords(ArrayList<CashVoucher> records) {
		this.records = records;
		count = records.size();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Returns null only when the list is empty; any other out-of-range position still throws
		// from ArrayList.get.
		if (records.size() > 0) {
			return records.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VoucherViewHolder viewHolder = null;
		// A null convertView means no row to recycle: inflate one and cache its views in the tag
		// so later binds skip findViewById.
		if (convertView == null) {
			viewHolder = new VoucherViewHolder();

			convertView = inflater.inflate(R.layout.layout_row_cash_voucher, parent, false);
			viewHolder.layoutRow = (LinearLayout) convertView.findViewById(R.id.layout_row);
			viewHolder.amountView = (AutoResizeTextView) convertView.findViewById(R.id.tv_voucher_amt);
			viewHolder.approvalView = (AutoResizeTextView) convertView.findViewById(R.id.tv_approval);

			viewHolder.labelVoucherNo = (AutoResizeTextView) convertView.findViewById(R.id.tv_label_voucher_no);
			viewHolder.voucherNoView = (AutoResizeTextView) convertView.findViewById(R.id.tv_voucher_no);
			viewHolder.labelDate = (AutoResizeTextView) convertView.findViewById(R.id.tv_label_date);
			viewHolder.dateView = (AutoResizeTextView) convertView.findViewById(R.id.tv_date);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (VoucherViewHolder) convertView.getTag();
		}

		// Positions count from 0, so position 0, the first row on screen, takes the odd-row colour
		// and position 1 the even-row colour.
		if (position % 2 == 0) {
			viewHolder.layoutRow.setBackgroundColor(ContextCompat.getColor(activity , R.color.bg_list_odd_row));
		} else {
			viewHolder.layoutRow.setBackgroundColor(ContextCompat.getColor(activity , R.color.bg_list_even_row));
		}
		// Labels are set again on every bind, recycled rows included.
		viewHolder.labelVoucherNo.setTextAndResize(activity.getString(R.string.cash_voucher_voucher_no));
		viewHolder.labelDate.setTextAndResize(activity.getString(R.string.cash_voucher_date));


		CashVoucher record = records.get(position);
		try {
			// The amount is formatted to 2 decimal digits, then wrapped with the currency in a
			// withdrawal or deposit string, passed currency first and amount second; any voucher
			// type other than withdrawal gets the deposit colour and wording.
			String formattedAmt = NumberFormatter.formatWithDigits(new BigDecimal(record.getAmount()),
					2, true);
			if(CashDirection.WITHDRAWAL.equals(record.getVoucherType())) {
				viewHolder.amountView.setTextColor(activity.getResources().getColor(R.color.lable_withdrawal));
				formattedAmt = String.format(activity.getString(R.string.cash_voucher_withdrawal_amt_with_ccy), record.getCurrency(), formattedAmt);
			}else{
				viewHolder.amountView.setTextColor(activity.getResources().getColor(R.color.lable_deposit));

				formattedAmt = String.format(activity.getString(R.string.cash_voucher_deposit_amt_with_ccy), record.getCurrency(), formattedAmt);
			}

			viewHolder.amountView.setTextAndResize(formattedAmt);
		} catch (Exception e) {
			viewHolder.amountView.setTextAndResize("");
		}

		try {
			String status = null;
			// Maps the three known statuses to their strings; the text colour follows the voucher
			// direction, as for the amount.
			switch (record.getVoucherStatus()) {
				case WAITING:
					status = activity.getString(R.string.cash_voucher_status_waiting);
					break;
				case APPROVAL:
					status = activity.getString(R.string.cash_voucher_status_approval);
					break;
				case REJECTED:
					status = activity.getString(R.string.cash_voucher_status_rejected);
					break;
				default:
					viewHolder.approvalView.setTextAndResize("-");
					break;
			}
			if(CashDirection.WITHDRAWAL.equals(record.getVoucherType())) {
				viewHolder.approvalView.setTextColor(activity.getResources().getColor(R.color.lable_withdrawal));
			}else
				viewHolder.approvalView.setTextColor(activity.getResources().getColor(R.color.lable_deposit));

			viewHolder.approvalView.setTextAndResize(status);
		} catch (Exception e) {
			viewHolder.approvalView.setTextAndResize("-");
		}

		try {
			viewHolder.voucherNoView.setTextAndResize(record.getVoucherNo());
		} catch (Exception e) {
			viewHolder.voucherNoView.setTextAndResize("");
		}

		try {
			// Voucher dates arrive as year-to-millisecond digits and are cut down to
			// year-month-day; a value that fails to convert leaves the cell blank.
			String voucherDate = ServerClock.getInstance().convertDateFormat(record.getVoucherDate(),
					"yyyyMMddHHmmssSSS", "yyyy-MM-dd");
			viewHolder.dateView.setTextAndResize(voucherDate);
		} catch (Exception e) {
			viewHolder.dateView.setTextAndResize("");
		}
		return convertView;
	}

	/**
	 * Only count is reset; records keeps its contents, and getItem can still return entries from
	 * it.
	 */
	public void clear() {
		count = 0;
		notifyDataSetChanged();
	}

	/**
	 * Holds one row's views, stored as that row's tag.
	 */
	private static class VoucherViewHolder {
		private LinearLayout layoutRow;
		private AutoResizeTextView amountView;
		private AutoResizeTextView approvalView;

		private AutoResizeTextView labelVoucherNo;
		private AutoResizeTextView voucherNoView;
		private AutoResizeTextView labelDate;
		private AutoResizeTextView dateView;
	}
}
