/*
 * Backs a ListView of LedgerEntry rows, each row with its own request button. setCoverCalls
 * replaces the whole list and notifies the view. getView inflates a row or reuses a recycled one
 * through a ViewHolder tag, then stripes the background, fills the text fields and points the
 * button at that row's entry through the listener.
 */
package com.evvevik.chief.fso.mtrader.covercall.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity
import com.evvevik.chief.fso.mtrader.common.custom.view.AutoResizeTextView
import com.evvevik.top.chief.fso.mtrader.activity.R
import app.margin.LedgerEntry

class CoverCallAdapter(private val activity: BaseActivity, private val listener: OnCoverCallRequestClickListener) :
    BaseAdapter() {
    /**
     * The adapter's own list, which only setCoverCalls changes.
     */
    private val coverCalls: MutableList<LedgerEntry> = ArrayList()

    override fun getCount(): Int {
        return coverCalls.size
    }

    /**
     * getView reads rows straight from coverCalls, so nothing here depends on getItem.
     */
    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        val rowView: View
        // A fresh row is inflated with parent but attachToRoot false, so the ListView adds it
        // itself, and its holder is kept in the tag for reuse.
        if (convertView == null) {
            holder = ViewHolder()
            val inflater =
                activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            rowView = inflater.inflate(R.layout.layout_row_cover_call, parent, false)
            holder.layout = rowView.findViewById<View>(R.id.layout_row) as RelativeLayout
            holder.symbol = rowView.findViewById<View>(R.id.tv_symbol) as AutoResizeTextView
            holder.orderNo = rowView.findViewById<View>(R.id.tv_order_no) as AutoResizeTextView
            holder.tradeNo = rowView.findViewById<View>(R.id.tv_trade_no) as AutoResizeTextView
            holder.qty = rowView.findViewById<View>(R.id.tv_qty) as AutoResizeTextView
            holder.coverShare = rowView.findViewById<View>(R.id.tv_cover_share) as AutoResizeTextView
            holder.coverQty = rowView.findViewById<View>(R.id.tv_cover_qty) as AutoResizeTextView
            holder.button = rowView.findViewById<View>(R.id.btn_cover_call_request) as Button
            rowView.tag = holder
        } else {
            rowView = convertView
            holder = rowView.tag as ViewHolder
        }
        // Colours are set on every bind because a recycled row keeps its old colour. Positions 0
        // and 2 get the odd-row colour and position 1 the even-row one.
        if (position % 2 == 0) {
            holder.layout.setBackgroundColor(ContextCompat.getColor(activity, R.color.bg_list_odd_row_dialog))
        } else {
            holder.layout.setBackgroundColor(ContextCompat.getColor(activity, R.color.bg_list_even_row_dialog))
        }
        val coverCall = coverCalls[position]
        // productCode, reference and description fill the symbol, order number and trade number
        // fields.
        holder.symbol.setTextAndResize(coverCall.productCode)
        holder.orderNo.setTextAndResize(coverCall.reference)
        holder.tradeNo.setTextAndResize(coverCall.description)
        // A null or empty status shows "0". Empty date and coverQty show "-" instead.
        val qty = coverCall.status
        holder.qty.setTextAndResize(
            if (qty.isNullOrEmpty()) {
                "0"
            } else {
                qty
            }
        )
        val coverShare = coverCall.date
        holder.coverShare.setTextAndResize(
            if (coverShare.isNullOrEmpty()) {
                "-"
            } else {
                coverShare
            }
        )
        val coverQty = coverCall.coverQty
        holder.coverQty.setTextAndResize(
            if (coverQty.isNullOrEmpty()) {
                "-"
            } else {
                coverQty
            }
        )
        // The click listener is replaced on every bind, so a recycled row's button reports the
        // entry it now shows. A row without the button gets no listener.
        holder.button?.setOnClickListener {
            listener.onTradeUpdate(coverCall)
        }
        return rowView
    }

    /**
     * Entries are copied into the adapter's list, so later changes to the caller's list don't show
     * until the next call.
     */
    fun setCoverCalls(orders: List<LedgerEntry>) {
        coverCalls.clear()
        coverCalls.addAll(orders)
        notifyDataSetChanged()
    }

    /**
     * Every lateinit field is set when a row is inflated, and reading one before that would throw.
     */
    private class ViewHolder {
        var button: Button? = null
        lateinit var layout: RelativeLayout
        lateinit var symbol: AutoResizeTextView
        lateinit var orderNo: AutoResizeTextView
        lateinit var tradeNo: AutoResizeTextView
        lateinit var qty: AutoResizeTextView
        lateinit var coverShare: AutoResizeTextView
        lateinit var coverQty: AutoResizeTextView
    }

    /**
     * CoverCallActivity implements this and passes itself when it creates the adapter.
     */
    interface OnCoverCallRequestClickListener {
        fun onTradeUpdate(coverCall: LedgerEntry)
    }
}
