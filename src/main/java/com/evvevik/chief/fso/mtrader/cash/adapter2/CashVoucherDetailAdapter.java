/*
 * Fills a fixed nine-row detail list for a single cash voucher, each row a label and a value. The
 * static labels map ties positions 0 to 8 to label strings, and count comes from its size, so
 * adding a row means adding a label and a matching case in getView. setRecord only stores the
 * voucher; rows pick it up the next time getView runs for them. While the record is null each row
 * gets its label and background but its value view is left untouched. getItem returns null for
 * every position, so callers keep the voucher they passed in.
 */
package com.evvevik.chief.fso.mtrader.cash.adapter2;

import android.app.Activity;
import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import app.margin.CashVoucher;
import app.trade.protocol.code.CashDirection;
import app.time.ServerClock;

import com.evvevik.chief.fso.mtrader.common.custom.view.AutoResizeTextView;
import com.evvevik.chief.fso.mtrader.util.NumberFormatter;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.math.BigDecimal;

public class CashVoucherDetailAdapter extends BaseAdapter {
	/**
	 * Position-to-label-resource map; its keys match the cases in getView.
	 */
	private static final SparseIntArray labels = new SparseIntArray();
	static {
		labels.put(0, R.string.cash_voucher_detail_voucher_no);
		labels.put(1, R.string.cash_voucher_detail_date);
		labels.put(2, R.string.cash_voucher_detail_acc_type);
		labels.put(3, R.string.cash_voucher_detail_details);
		labels.put(4, R.string.cash_voucher_detail_currency);
		labels.put(5, R.string.cash_voucher_detail_withdrawal);
		labels.put(6, R.string.cash_voucher_detail_deposit);
		labels.put(7, R.string.cash_voucher_detail_status);
		labels.put(8, R.string.cash_voucher_detail_remark);

	}
	/**
	 * Taken once per instance from the label map, giving 9 rows.
	 */
	private final int count = labels.size();
	private Activity activity = null;

	private CashVoucher record = null;

	public CashVoucherDetailAdapter(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Does not call notifyDataSetChanged; the caller decides when the list redraws.
	 */
	public void setRecord(CashVoucher record) {
		this.record = record;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DetailViewHolder viewHolder = null;
		// Inflates a row and caches its label and value views in the tag only when no recycled
		// view is given.
		if (convertView == null) {
			viewHolder = new DetailViewHolder();

			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.layout_row_cash_detail,
					parent, false);

			viewHolder.layoutRow = (LinearLayout) convertView
					.findViewById(R.id.layout_row);
			viewHolder.labelView = (AutoResizeTextView) convertView
					.findViewById(R.id.tv_field_label);
			viewHolder.valueView = (AutoResizeTextView) convertView
					.findViewById(R.id.tv_field_value);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (DetailViewHolder) convertView.getTag();
		}

		// Position 0 takes the dialog odd-row colour, position 1 the even-row colour, alternating
		// from there.
		if (position % 2 == 0) {
			viewHolder.layoutRow.setBackgroundColor(ContextCompat.getColor(activity, R.color.bg_list_odd_row_dialog));
		} else {
			viewHolder.layoutRow.setBackgroundColor(ContextCompat.getColor(activity, R.color.bg_list_even_row_dialog));
		}

		// The label is set before the record check, so rows show their labels even with no record.
		viewHolder.labelView.setTextAndResize(activity.getString(labels
				.get(position)));

		if (record != null) {
			switch (position) {
			case 0:
				try {
					viewHolder.valueView.setTextAndResize(record
							.getVoucherNo());
				} catch (Exception e) {

					viewHolder.valueView.setTextAndResize("");

				}
				break;
			case 1:
				try {
					// Cuts the year-to-millisecond digits down to year-month-day; a value that
					// fails to convert leaves the cell blank.
					String voucherDate = ServerClock.getInstance().convertDateFormat(
							record.getVoucherDate(), "yyyyMMddHHmmssSSS",
							"yyyy-MM-dd");
					viewHolder.valueView.setTextAndResize(voucherDate);
				} catch (Exception e) {

					viewHolder.valueView.setTextAndResize("");

				}
				break;
			case 2:
				try {
					// A null account type throws inside the try and ends as a blank value.
					viewHolder.valueView.setTextAndResize(record.getAccountType().getCode());
				} catch (Exception e) {

					viewHolder.valueView.setTextAndResize("");

				}
				break;
			case 3:
				try {
					// The details row always shows an empty value.
					viewHolder.valueView.setTextAndResize("");
				} catch (Exception e) {

					viewHolder.valueView.setTextAndResize("");

				}
				break;
			case 4:
				try {
					viewHolder.valueView.setTextAndResize(record
							.getCurrency());
				} catch (Exception e) {

					viewHolder.valueView.setTextAndResize("");

				}
				break;
			case 5:
				try {
					// Rows 5 and 6 split the amount by direction: a withdrawal voucher of 1500
					// shows the 2-digit formatted 1500 in row 5 and "-" in row 6.
					if (CashDirection.WITHDRAWAL.equals(record
							.getVoucherType())) {
						String formattedAmt = NumberFormatter.formatWithDigits(
								new BigDecimal(record.getAmount()),
								2, true);
						viewHolder.valueView.setTextAndResize(formattedAmt);
					} else {

						viewHolder.valueView.setTextAndResize("-");
					}

				} catch (Exception e) {

					viewHolder.valueView.setTextAndResize("");

				}
				break;
			case 6:
				try {
					// Row 6 checks DEPOSIT on its own, so a voucher type that is neither
					// withdrawal nor deposit shows "-" in both amount rows.
					if (CashDirection.DEPOSIT.equals(record
							.getVoucherType())) {
						String formattedAmt = NumberFormatter.formatWithDigits(
								new BigDecimal(record.getAmount()),
								2, true);
						viewHolder.valueView.setTextAndResize(formattedAmt);
					} else {
						viewHolder.valueView.setTextAndResize("-");

					}
				} catch (Exception e) {

					viewHolder.valueView.setTextAndResize("");
				}

				break;
			case 7:
				try {
					String status = null;
					// Status text comes from the voucher status and its colour from the direction,
					// with anything other than withdrawal taking the deposit colour.
					switch (record.getVoucherStatus()) {
					case WAITING:
						status = activity
								.getString(R.string.cash_voucher_status_waiting);
						break;
					case APPROVAL:
						status = activity
								.getString(R.string.cash_voucher_status_approval);
						break;
					case REJECTED:
						status = activity
								.getString(R.string.cash_voucher_status_rejected);
						break;
					default:
						viewHolder.valueView.setTextAndResize("-");
						break;
					}
					//需要顏色情況
					if (CashDirection.WITHDRAWAL.equals(record.getVoucherType())) {
						viewHolder.valueView.setTextColor(activity.getResources().getColor(R.color.lable_withdrawal));
					}else viewHolder.valueView.setTextColor(activity.getResources().getColor(R.color.lable_deposit));

					viewHolder.valueView.setTextAndResize(status);

				} catch (Exception e) {
					viewHolder.valueView.setTextAndResize("");

				}
				break;
			case 8:
				try {
					viewHolder.valueView.setTextAndResize(record
							.getRemark());
				} catch (Exception e) {

					viewHolder.valueView.setTextAndResize("");

				}
				break;

			default:
				break;

			}
		}

		return convertView;
	}

	/**
	 * Row view cache kept in each row's tag.
	 */
	public static class DetailViewHolder {
		private LinearLayout layoutRow;
		private AutoResizeTextView labelView;
		private AutoResizeTextView valueView;
	}
}
