/*
 * Shows the cover-call list and sends a request for the entry the user picks. registerListeners
 * subscribes this activity to EventDispatcher and to the CoverCallManager singleton, then
 * refreshes the manager; onOrderList stores error-free orders in the manager, and onChanged copies
 * the manager's items into the adapter on the UI thread. A row button tap reaches onTradeUpdate,
 * which records the entry and sends a request by product code; onPosition matches the reply's
 * symbol to that entry and runs CoverCallSubmitter. onIdle, onAck and onResultCode show any server
 * error codes and close the progress dialog.
 */
package com.evvevik.chief.fso.mtrader.covercall

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity
import com.evvevik.chief.fso.mtrader.covercall.adapter.CoverCallAdapter
import com.evvevik.chief.fso.mtrader.covercall.adapter.CoverCallAdapter.OnCoverCallRequestClickListener
import com.evvevik.chief.fso.mtrader.dialog.TradingServerResponseDialog
import com.evvevik.chief.fso.mtrader.menu.activity.AppMenuActivity
import com.evvevik.top.chief.fso.mtrader.activity.R
import app.listener2.OrderResultListener as AckListener
import app.listener2.OrderEventListener
import app.listener2.IdleListener as PositionListener
import app.listener2.OrderListListener as ResponseListener
import app.listener2.ResultCodeListener
import app.api.response.RateCache as CoverCallManager
import app.api.response.RateCache.RateCacheListener
import app.api.response.EventDispatcher
import app.api.response.RequestSender
import app.margin.LedgerEntry
import app.market.feed.xml.AckParser
import app.market.feed.xml.IdleParser
import app.market.feed.xml.OrderListHandler
import app.market.feed.xml.PositionHandler
import app.market.feed.xml.ResultCodeParser

class CoverCallActivity : BaseActivity(), View.OnClickListener,
    ResponseListener, AckListener, PositionListener, ResultCodeListener,
    OrderEventListener, RateCacheListener, OnCoverCallRequestClickListener {
    private var backButton: Button? = null

    private var adapter: CoverCallAdapter? = null
    private var selectedCoverCall: LedgerEntry? = null

    /**
     * The adapter is touched only inside runOnUiThread, and if initViews has not yet created it,
     * redirectToLogin returns null and the update is dropped.
     */
    override fun onChanged() {
        runOnUiThread {
            val adapter = redirectToLogin() ?: return@runOnUiThread
            adapter.setCoverCalls(CoverCallManager.getInstance().items)
        }
    }

    override fun onIdle(message: IdleParser?) {
        // The !! throws on a null message, unlike onPosition, which returns quietly.
        if (message!!.hasErrors()) {
            runOnUiThread {
                showServerMessages(TradingServerResponseDialog.ServerResponseAction.MESSAGE_ONLY, message.errorCodes)
            }
        }
        dismissProgressDialog()
    }

    /**
     * The manager's items are replaced only for a non-null, error-free message, but the server
     * connection dialog is dismissed in every case, failures included.
     */
    override fun onOrderList(message: OrderListHandler?) {
        if (message != null && !message.hasErrors()) {
            CoverCallManager.getInstance().items = message.orders
        }
        dismissServerConnectionDialog()
    }

    override fun onResumeSession() {
        super.onResumeSession()

        // RequestSender is refreshed only after the base class has done its own resume work.
        RequestSender.getInstance().refresh()
    }

    /**
     * Both action-bar buttons send clicks to onClick, and the back button starts hidden. The
     * adapter gets this activity as both context and click listener, which is how a row button tap
     * reaches onTradeUpdate.
     */
    override fun initViews() {
        setContentView(R.layout.activity_cover_call)
        menuButton = findViewById<View>(R.id.btn_action_bar_app_menu) as Button
        menuButton.setOnClickListener(this)
        backButton = findViewById<View>(R.id.btn_action_bar_back) as Button
        backButton?.setOnClickListener(this)
        backButton?.visibility = View.GONE

        val tvNoTransaction = findViewById<View>(R.id.tv_no_record) as TextView?
        tvNoTransaction?.visibility = View.GONE

        adapter = CoverCallAdapter(this, this)
        val listView = findViewById<View>(R.id.cover_call_list) as ListView
        listView.adapter = adapter
    }

    /**
     * Each of these six registrations has a matching removal in unregisterListeners, so the two
     * lists must change together. The manager is refreshed only after addListener(this) has run.
     */
    override fun registerListeners() {
        EventDispatcher.getInstance().addBalanceListener(this)
        CoverCallManager.getInstance().addListener(this)
        EventDispatcher.getInstance().addWatchListener(this)
        EventDispatcher.getInstance().addSplitListener(this)
        EventDispatcher.getInstance().addDividendListener(this)
        EventDispatcher.getInstance().addVolumeListener(this)

        CoverCallManager.getInstance().refresh()
    }

    /**
     * Back and menu both lead to AppMenuActivity. FLAG_ACTIVITY_CLEAR_TOP clears any activities
     * above an existing menu instance, and finish drops this screen.
     */
    override fun onClick(view: View?) {
        if ((view == backButton) || (view == menuButton)) {
            val intent = Intent(this@CoverCallActivity, AppMenuActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out)
            finish()
        }
    }

    /**
     * The non-null cast throws if the title view is not in the layout once super.onCreate returns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val tvTitle = findViewById<View>(R.id.tv_page_title_bar_title) as TextView
        tvTitle.text = getString(R.string.cover_call_request)
    }

    /**
     * The back key is consumed and shows the info dialog instead of leaving, and every other key
     * goes to the base class.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showInfoDialog()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * The manager is force-refreshed only after this activity has stopped listening to it.
     */
    override fun unregisterListeners() {
        EventDispatcher.getInstance().removeBalanceListener(this)
        CoverCallManager.getInstance().removeListener(this)
        EventDispatcher.getInstance().removeWatchListener(this)
        EventDispatcher.getInstance().removeSplitListener(this)
        EventDispatcher.getInstance().removeDividendListener(this)
        EventDispatcher.getInstance().removeVolumeListener(this)

        CoverCallManager.getInstance().forceRefresh()
    }

    override fun pauseServices() {
    }

    override fun stopServices() {
    }

    override fun loadSessionState() {
    }

    /**
     * Returns the adapter, which stays null until initViews has run.
     */
    fun redirectToLogin(): CoverCallAdapter? {
        return adapter
    }

    /**
     * A null message is ignored. An error reply only shows its codes, and a success reply may
     * start a submission.
     */
    override fun onPosition(message: PositionHandler?) {
        if (message == null) {
            return
        }
        if (message.hasErrors()) {
            runOnUiThread {
                showServerMessages(TradingServerResponseDialog.ServerResponseAction.MESSAGE_ONLY, message.errorCodes)
            }
        } else {
            val availableQty = message.availableQty
            // Only the position of the cover call the user picked is submitted
            if ((selectedCoverCall != null) && (selectedCoverCall!!.productCode == message.symbol)) {
                try {
                    // Exceptions thrown while posting the submitter, or while running it when
                    // already on the UI thread, are printed and do not leave onPosition.
                    runOnUiThread(CoverCallSubmitter(this, availableQty, selectedCoverCall!!))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Works like onIdle: errors are shown on the UI thread, and the progress dialog is dismissed
     * whether or not errors came back.
     */
    override fun onAck(message: AckParser?) {
        if (message!!.hasErrors()) {
            runOnUiThread {
                showServerMessages(TradingServerResponseDialog.ServerResponseAction.MESSAGE_ONLY, message.errorCodes)
            }
        }
        dismissProgressDialog()
    }

    /**
     * Works like onAck, but for result-code replies.
     */
    override fun onResultCode(code: ResultCodeParser?) {
        if (code!!.hasErrors()) {
            runOnUiThread {
                showServerMessages(TradingServerResponseDialog.ServerResponseAction.MESSAGE_ONLY, code.errorCodes)
            }
        }
        dismissProgressDialog()
    }

    /**
     * Stored before the request goes out so onPosition can match the reply to this entry. A
     * second tap before the reply replaces it, and only the newest entry is matched.
     */
    override fun onTradeUpdate(coverCall: LedgerEntry) {
        selectedCoverCall = coverCall
        // The request carries only the product code, which is why onPosition compares the reply's
        // symbol to the stored entry.
        RequestSender.getInstance().sendRequest(coverCall.productCode)
    }
}
