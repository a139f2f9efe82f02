/*
 * Shows the first page of the app menu, where each feature can be reached through both a Button
 * and its TextView label, plus a disclaimer label. onViewCreated wires every such view to this
 * fragment, and onClick matches the tapped view against them. navigateTo then starts the target
 * activity with a flip animation and finishes the host activity. Views are looked up through
 * findCachedView, which fills a lazily created id-to-view map that onDestroyView clears.
 * refreshLanguage reloads the label texts from resources so they follow the current locale.
 */
package com.evvevik.chief.fso.mtrader.menu

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.evvevik.chief.fso.mtrader.accountinfo.activity.AccountInfoActivity
import com.evvevik.chief.fso.mtrader.cash.activity.CashActivity
import com.evvevik.chief.fso.mtrader.cashvoucher.activity.CashVoucherActivity
import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity
import com.evvevik.chief.fso.mtrader.covercall.CoverCallActivity
import com.evvevik.chief.fso.mtrader.dialog.DisclaimerDialog
import com.evvevik.chief.fso.mtrader.fragment.BaseFragment
import com.evvevik.chief.fso.mtrader.marketprice.activity.MarketPriceActivity
import com.evvevik.chief.fso.mtrader.optionmaster.activity.OptionMasterActivity
import com.evvevik.chief.fso.mtrader.orderhistory.activity.OrderHistoryActivity
import com.evvevik.chief.fso.mtrader.position.activity.PositionActivity
import com.evvevik.chief.fso.mtrader.stockholding.activity.StockHoldingActivity
import com.evvevik.chief.fso.mtrader.todayorder.activity.TodayOrderActivity
import com.evvevik.chief.fso.mtrader.trade.activity.TradeProductSearchActivity
import com.evvevik.top.chief.fso.mtrader.activity.R
import java.util.HashMap

/**
 * 这是menu第一页的Fragment。
 */
class AppMenuFragment : BaseFragment(), View.OnClickListener {

    /**
     * One Intent is reused for every navigation, and navigateTo only replaces its target class, so
     * anything else put on it would carry over to later navigations.
     */
    private val intent = Intent()
    /**
     * Keyed by view id; the map is created on the first lookup in findCachedView and cleared
     * together with the view hierarchy.
     */
    private var viewCache: HashMap<Int, View>? = null

    /**
     * Clearing here stops findCachedView from returning views of a destroyed hierarchy once the
     * fragment's view is created again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // 清除视图缓存
        viewCache?.clear()
    }

    /**
     * Re-reads each label from string resources through the host activity, so the text follows
     * whatever locale the activity now uses.
     */
    override fun refreshLanguage() {
        findCachedView<TextView>(R.id.tv_menu_market_price).text = activity.getString(R.string.menu_market_price)
        findCachedView<TextView>(R.id.tv_menu_account_info).text = activity.getString(R.string.menu_account_info)
        findCachedView<TextView>(R.id.tv_menu_position).text = activity.getString(R.string.menu_position)
        findCachedView<TextView>(R.id.tv_menu_today_order).text = activity.getString(R.string.menu_today_order)
        findCachedView<TextView>(R.id.tv_menu_place_order).text = activity.getString(R.string.menu_place_order)
        findCachedView<TextView>(R.id.tv_menu_cash).text = activity.getString(R.string.menu_cash)
        findCachedView<TextView>(R.id.tv_menu_order_history).text = activity.getString(R.string.menu_order_history)
        findCachedView<TextView>(R.id.tv_menu_option_master).text = activity.getString(R.string.menu_option_master)
        findCachedView<TextView>(R.id.tv_menu_cash_voucher).text = activity.getString(R.string.menu_cash_voucher)
        findCachedView<TextView>(R.id.tv_menu_stock_holding).text = activity.getString(R.string.menu_stock_holding)
        findCachedView<TextView>(R.id.tv_disclaimer).text = activity.getString(R.string.Disclaimer)
    }

    /**
     * Casts the host to BaseActivity and keeps it for navigation, label refresh and the disclaimer
     * dialog; a host of any other type throws ClassCastException here.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        this.activity = activity as BaseActivity
    }

    /**
     * Compares v by reference against the cached views in a fixed order and acts on the first
     * match; a view that matches none does nothing. Each feature accepts a tap on either its
     * Button or its TextView.
     */
    override fun onClick(v: View) {

        if (v == findCachedView<Button>(R.id.btn_menu_market_price) || v == findCachedView<TextView>(R.id.tv_menu_market_price)) {
            navigateTo(MarketPriceActivity::class.java)
        }

        // 户口资料
        else if (v == findCachedView<Button>(R.id.btn_menu_account_info) || v == findCachedView<TextView>(R.id.tv_menu_account_info)) {
           navigateTo(AccountInfoActivity::class.java)
        }

        // 头寸
        else if (v == findCachedView<Button>(R.id.btn_menu_position) || v == findCachedView<TextView>(R.id.tv_menu_position)) {
            navigateTo(PositionActivity::class.java)
        }

        // 今日盘单
        else if (v == findCachedView<Button>(R.id.btn_menu_today_order) || v == findCachedView<TextView>(R.id.tv_menu_today_order)) {
            navigateTo(TodayOrderActivity::class.java)
        }

        // 落盘买卖下订
        else if (v == findCachedView<Button>(R.id.btn_menu_place_order) || v == findCachedView<TextView>(R.id.tv_menu_place_order)) {
            navigateTo(TradeProductSearchActivity::class.java)
        }

        // 现金
        else if (v == findCachedView<Button>(R.id.btn_menu_cash) || v == findCachedView<TextView>(R.id.tv_menu_cash)) {
            navigateTo(CashActivity::class.java)
        }

        // 历史盘单
        else if (v == findCachedView<Button>(R.id.btn_menu_order_history) || v == findCachedView<TextView>(R.id.tv_menu_order_history)) {
            navigateTo(OrderHistoryActivity::class.java)
        }

        // Option Master
        else if (v == findCachedView<Button>(R.id.btn_menu_option_master) || v == findCachedView<TextView>(R.id.tv_menu_option_master)) {
            navigateTo(OptionMasterActivity::class.java)
        }

        // 现金券
        else if (v == findCachedView<Button>(R.id.btn_menu_cash_voucher) || v == findCachedView<TextView>(R.id.tv_menu_cash_voucher)) {
            navigateTo(CashVoucherActivity::class.java)
        }

        // 股票持仓
        else if (v == findCachedView<Button>(R.id.btn_menu_stock_holding) || v == findCachedView<TextView>(R.id.tv_menu_stock_holding)) {
            navigateTo(StockHoldingActivity::class.java)
        }

        // 免责声明
        else if (v == findCachedView<TextView>(R.id.tv_disclaimer)) {
            // A failure to build or show the disclaimer is printed and swallowed, so the menu
            // stays usable.
            try {
                DisclaimerDialog(activity).show()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        // Cover Call
        else if (v == findCachedView<Button>(R.id.btn_menu_cover_call) || v == findCachedView<TextView>(R.id.tv_menu_cover_call)) {
            navigateTo(CoverCallActivity::class.java)
        }
    }

    /**
     * attachToRoot is false because the fragment framework adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_app_menu_first_page, container, false)
    }

    /**
     * Listeners are set here rather than in onCreateView because findCachedView searches the
     * fragment's view, which is only available once onCreateView has returned.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        findCachedView<Button>(R.id.btn_menu_market_price).setOnClickListener(this)
        findCachedView<TextView>(R.id.tv_menu_market_price).setOnClickListener(this)

        findCachedView<Button>(R.id.btn_menu_account_info).setOnClickListener(this)
        findCachedView<TextView>(R.id.tv_menu_account_info).setOnClickListener(this)

        findCachedView<Button>(R.id.btn_menu_position).setOnClickListener(this)
        findCachedView<TextView>(R.id.tv_menu_position).setOnClickListener(this)

        findCachedView<Button>(R.id.btn_menu_today_order).setOnClickListener(this)
        findCachedView<TextView>(R.id.tv_menu_today_order).setOnClickListener(this)

        findCachedView<Button>(R.id.btn_menu_place_order).setOnClickListener(this)
        findCachedView<TextView>(R.id.tv_menu_place_order).setOnClickListener(this)

        findCachedView<Button>(R.id.btn_menu_cash).setOnClickListener(this)
        findCachedView<TextView>(R.id.tv_menu_cash).setOnClickListener(this)

        findCachedView<Button>(R.id.btn_menu_order_history).setOnClickListener(this)
        findCachedView<TextView>(R.id.tv_menu_order_history).setOnClickListener(this)

        findCachedView<Button>(R.id.btn_menu_option_master).setOnClickListener(this)
        findCachedView<TextView>(R.id.tv_menu_option_master).setOnClickListener(this)

        findCachedView<Button>(R.id.btn_menu_cash_voucher).setOnClickListener(this)
        findCachedView<TextView>(R.id.tv_menu_cash_voucher).setOnClickListener(this)

        findCachedView<Button>(R.id.btn_menu_stock_holding).setOnClickListener(this)
        findCachedView<TextView>(R.id.tv_menu_stock_holding).setOnClickListener(this)

        findCachedView<TextView>(R.id.tv_disclaimer).setOnClickListener(this)

        findCachedView<Button>(R.id.btn_menu_cover_call).setOnClickListener(this)
        findCachedView<TextView>(R.id.tv_menu_cover_call).setOnClickListener(this)
    }

    /**
     * Finishing the host after starting the destination removes the host from the back stack, so
     * Back from the destination does not return to this menu. The transition override must follow
     * startActivity to apply to that launch.
     */
    private fun navigateTo(destination: Class<*>) {
        intent.setClass(activity, destination)
        activity.startActivity(intent)
        activity.overridePendingTransition(R.anim.anim_filp_right_in, R.anim.anim_filp_left_out)
        activity.finish()
    }

    /**
     * Returns the cached view for id, or finds it in the fragment's view and caches it; a lookup
     * that finds nothing is not cached and is tried again on the next call. Because of type
     * erasure the cast to T is unchecked, so the caller must request the real view class, for
     * example Button for btn_menu_cash.
     */
    private fun <T : View> findCachedView(id: Int): T {
        // Creates and stores the map on the first call; later calls reuse it, including calls made
        // after onDestroyView has cleared it.
        return with (viewCache ?: HashMap<Int, View>().also { viewCache = it } ) {
            val v = get(id) ?: view?.findViewById<View>(id)?.also{ put(id, it) }
            v as T
        }
    }
}
