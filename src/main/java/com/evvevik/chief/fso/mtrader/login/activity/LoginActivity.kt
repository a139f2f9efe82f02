package com.evvevik.chief.fso.mtrader.login.activity

import android.content.DialogInterface
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat

import com.evvevik.chief.fso.mtrader.listeners.ConnectionListener
import app.session.Session as QuoteUserInfo
import app.market.cache.DataCache as QuoteDataCache
import app.cache.ConnectionManager as QuoteService
import app.cache.PushDispatcher as QuoteSessionManager
import app.trade.config.ClientConfig as ServerConfig
import app.trade.protocol.code.ExchangeType as Exchange
import app.trade.protocol.code.TimeSourceType as SystemSettingKey
import app.market.cache.DataCache as ProductDatabase
import app.market.cache.MarketState as TradingPlatformUserInfo
import app.listener2.AccountInfoListener as AccountDetailListener
import app.listener2.TradeResultListener as ChangePasswordResponseListener
import app.observer.AssetObserver as ErrorCodeListener
import app.listener2.PositionListener as GeneralSettingListener
import app.listener2.PasswordChangeListener as PublicKeyResponseListener
import app.listener2.AttributeMapListener as SystemSettingListener
import app.api.response.QuoteCache as ClientMarginManager
import app.api.response.ExchangeCache as CurrencyManager
import app.api.response.AssetConfig as ErrorCodeManager
import app.api.response.ExchangeCache2 as ExchangeRateManager
import app.api.response.DataManager as OrderBookManager
import app.api.response.NodeCache as PortfolioManager
import app.api.response.EventDispatcher as ResponseDispatcher
import app.api.response.RateCache as TradeCacheManager
import app.api.response.RequestSender as TradeRequestManager
import app.market.feed.xml.AccountInfoHandler as AccountDetailResponse
import app.market.feed.xml.TradeResultHandler as ChangePasswordResponse
import app.market.feed.xml.ClientMarginHandler as GeneralSettingResponse
import app.market.feed.xml.PasswordChangeResponseHandler as PublicKeyResponse
import app.market.feed.xml.AttributeMapHandler as SystemSettingResponse
import app.crypto.DateRange as DateOption
import app.crypto.DateFormatter as DateUtil
import app.time.ServerClock

import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity
import com.evvevik.chief.fso.mtrader.dialog.ChangePasswordDialog
import com.evvevik.chief.fso.mtrader.dialog.TradingServerResponseDialog
import com.evvevik.chief.fso.mtrader.core.state.GeneralSettings
import com.evvevik.chief.fso.mtrader.model.margin.SessionState as LoginState
import com.evvevik.chief.fso.mtrader.language.DebugLog
import com.evvevik.chief.fso.mtrader.language.Preferences as PreferenceHelper
import com.evvevik.chief.fso.mtrader.language.TimerManager as TimeoutTimer
import com.evvevik.chief.fso.mtrader.language.WatchlistManager
import com.evvevik.chief.fso.mtrader.menu.activity.AppMenuActivity
import com.evvevik.chief.fso.mtrader.optionmaster.activity.OptionMasterActivity
import com.evvevik.chief.fso.mtrader.tfa.dialog.DisclaimerDialog
import com.evvevik.chief.fso.mtrader.tfa.dialog.TfaMainDialogFragment
import com.evvevik.top.chief.fso.mtrader.activity.R

import java.io.IOException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.util.ArrayList
import java.util.concurrent.TimeUnit

import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.net.ssl.SSLHandshakeException

class LoginActivity : BaseActivity(), DialogInterface.OnShowListener, DialogInterface.OnDismissListener,
        ChangePasswordDialog.ChangePasswordListener, DisclaimerDialog.DisclaimerListener, ConnectionListener,
        PublicKeyResponseListener, ChangePasswordResponseListener, ErrorCodeListener, OrderBookManager.Refreshable,
        AccountDetailListener, ProductDatabase.Listener, CurrencyManager.ExchangeListener,
        ClientMarginManager.ReadyListener, SystemSettingListener, GeneralSettingListener {

    override fun loadSessionState() {
    }
    override fun pauseServices() {
    }
    override fun stopServices() {

    }

    companion object {
        private var sActive: Boolean = true

        fun isAutoBioLogin(): Boolean {
            return sActive
        }

        fun setAutoBioLogin(active: Boolean) {
            sActive = active
        }
    }

    private var loginFragment: TfaMainDialogFragment? = null

    private var serverIp: String? = null
    private var tradePort: Int? = null
    private var quotePort: Int? = null

    private var progressValue: Int = 0
    private var progressBar: ProgressBar? = null
    private var progressMessageView: TextView? = null

    private var loginPageLayout: RelativeLayout? = null

    private var disclaimerDialog: DisclaimerDialog? = null

    private var disclaimerAgreed: Boolean = false
    private var pendingError: Boolean = false

    private var loginStartMillis: Long = 0
    private var loginEndMillis: Long = 0

    private var awaitingLogin: Boolean = false
    private var passwordDialog: ChangePasswordDialog? = null
    private var loginId : String? = null
    private var oldPassword: String? = null
    private var newPassword: String? = null

    private var resumeHandled: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Light status bar icons need API 23. The translucent flag is cleared and system bar
        // backgrounds enabled so statusBarColor takes effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // light status bar mode
            val window = window
            window.clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.statusBarColor = ContextCompat.getColor(this, R.color.light_gold)
        }
        OptionMasterActivity.clearSavedState()
    }

    /**
     * The static flag goes back to true when this activity is destroyed.
     */
    override fun onDestroy() {
        sActive = true
        super.onDestroy()
    }

    /**
     * Dialogs are dismissed so they do not outlive the paused window. A login still in progress is
     * dropped unless LoginState reports paused.
     */
    override fun onPause() {
        super.onPause()
        if (disclaimerDialog != null) {
            disclaimerDialog!!.dismiss()
        }
        if (passwordDialog != null) {
            passwordDialog!!.dismiss()
        }
        if (awaitingLogin && !LoginState.getInstance().isPaused()) {
            resetLoginState()
        }
    }

    /**
     * References are cleared on dismiss because the null checks in onTradingPlatformLoginSuccess,
     * requestNewSession and showLoginFragment decide whether to create a new dialog.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (dialog === loginFragment?.dialog) {
            loginFragment = null
        } else if (dialog === disclaimerDialog) {
            disclaimerDialog = null
        } else if (dialog === passwordDialog) {
            passwordDialog = null
        }
    }

    override fun onShow(dialog: DialogInterface) {}

    private fun trackProgress(message: String) {
        DebugLog.getInstance().logWarning(LoginActivity::class.java.simpleName, "[trackProgress] $message", Log.DEBUG)

        // Login completes only when all ten steps have added 10 each (10 × 10 = 100 = max set in
        // initViews), the disclaimer is agreed, and LoginState is not yet connected. Adding or
        // removing a step without changing the increments breaks this equality. ProgressBar clamps
        // progress to max, so a step that fires twice can reach 100 early.
        if (progressBar!!.progress == progressBar!!.max && disclaimerAgreed && !LoginState.getInstance().isConnected()) {
            // An error dialog is still showing: stay on the login page
            if (errorDialog != null && errorDialog!!.isShowing) {
                return
            }

            DebugLog.getInstance().logWarning(LoginActivity::class.java.simpleName, "[trackProgress] Login Succeed!", Log.DEBUG)

            // setConnected(true) below makes the !isConnected() check fail until the logout clears it, so
            // AppMenuActivity is started at most once per login.
            awaitingLogin = false
            LoginState.getInstance().setConnected(true)
            LoginState.getInstance().setUpdating(false)

            loginEndMillis = System.currentTimeMillis()
            DebugLog.getInstance().logWarning(LoginActivity::class.java.simpleName, "[Login Succeed] endTimeMillis = $loginEndMillis", Log.DEBUG)

            val timeMs = loginEndMillis - loginStartMillis
            DebugLog.getInstance().logWarning(LoginActivity::class.java.simpleName,
                    "[Login Succeed] Login progress time = " + TimeUnit.MILLISECONDS.toSeconds(timeMs)
                            + "s (" + timeMs + "ms)", Log.DEBUG)

            val i = Intent()
            i.setClass(this, AppMenuActivity::class.java)
            startActivity(i)
            finish()
            overridePendingTransition(R.anim.anim_filp_right_in, R.anim.anim_filp_left_out)
        }
    }

    override fun onCancel2() {
        resetLoginState()
    }

    /**
     * The listener is removed before handling, so only one public-key response is processed per
     * request.
     */
    override fun onPasswordChange(response: PublicKeyResponse) {
        ResponseDispatcher.getInstance().removeTradeListener(this)
        uiHandler.post {
            if (response.hasErrors()) {
                dismissProgressDialog()
                showServerMessages(TradingServerResponseDialog.ServerResponseAction.MESSAGE_ONLY, response.getErrorCodes())
                requestNewSession()
            } else {
                if(response.isSuccess()){
                    ResponseDispatcher.getInstance().addBookListener(this)
                    try {
                        // The passwords are sent together with the server's modulus and exponent.
                        // If one of the exceptions below is caught, no change-password request is
                        // sent.
                        TradeRequestManager.getInstance().requestPasswordChange(response.getErndChangePwd(),response.getEsess(),oldPassword,newPassword)
                    } catch (e: InvalidKeyException) {
                        e.printStackTrace()
                    } catch (e: NoSuchAlgorithmException) {
                        e.printStackTrace()
                    } catch (e: NoSuchPaddingException) {
                        e.printStackTrace()
                    } catch (e: IllegalBlockSizeException) {
                        e.printStackTrace()
                    } catch (e: BadPaddingException) {
                        e.printStackTrace()
                    } catch (e: NoSuchProviderException) {
                        e.printStackTrace()
                    }
                }else{
                    dismissProgressDialog()
                    showAlertDialog(getString(R.string.btn_ok),"",getString(R.string.chg_pwd_failure))
                    requestNewSession()
                }
            }

        }
    }

    override fun onAccountInfo(response: AccountDetailResponse) {
        if (response.hasErrors()) {
            uiHandler.post {
                resetLoginState()
                showServerMessages(TradingServerResponseDialog.ServerResponseAction.MESSAGE_ONLY, response.getErrorCodes())
            }
        } else {
            uiHandler.post {
                // Only the progress update goes through the handler. The product database and
                // currency list are requested right away and load in parallel.
                progressValue += 10
                progressBar!!.progress = progressValue
                trackProgress("2d. Account Detail List is loaded")
            }
            ProductDatabase.getInstance().addListener(this)
            ProductDatabase.getInstance().refresh()
            CurrencyManager.getInstance().addListener(this)
            CurrencyManager.getInstance().refreshHk()
        }
    }

    override fun onTradeResult(response: ChangePasswordResponse) {
        ResponseDispatcher.getInstance().removeBookListener(this)
        uiHandler.post {
            dismissProgressDialog()
            if (response.hasErrors()) {
                showServerMessages(TradingServerResponseDialog.ServerResponseAction.MESSAGE_ONLY, response.getErrorCodes())
                requestNewSession()
            } else {
                // On success the password dialog is closed and the user returns to the login page
                // to sign in again. On failure the dialog is reused with cleared fields.
                if (response.isSuccess()) {
                    passwordDialog?.dismiss()
                    resetLoginState()
                    showAlertDialog(getString(R.string.btn_ok),"",getString(R.string.chg_pwd_success))
                } else {
                    showAlertDialog(getString(R.string.btn_ok),"",getString(R.string.chg_pwd_failure))
                    requestNewSession()
                }

            }

        }
    }

    override fun onDataChanged() {
        ProductDatabase.getInstance().removeListener(this)

        uiHandler.post {
            progressValue += 10
            progressBar!!.progress = progressValue
            trackProgress("3a. Product Database is loaded")
        }
    }

    override fun onItemsLoaded() {
        CurrencyManager.getInstance().removeListener(this)
        uiHandler.post {
            progressValue += 10
            progressBar!!.progress = progressValue
            trackProgress("3b. Currency List is received")
        }

        // Portfolio and exchange-rate requests add no progress. Only the margin values, via
        // onHeartBeatReceived, count as a step.
        PortfolioManager.getInstance().requestNodes()
        ClientMarginManager.getInstance().addReadyListener(this)
        ClientMarginManager.getInstance().requestInitialQuotes()
        ExchangeRateManager.getInstance().fetchAll()
    }

    override fun onLoaded() {

    }
    /**
     * Either this or the last progress step can be the final condition to arrive, so both call
     * trackProgress. The stored yyyyMMdd date, keyed by user id, stops the disclaimer from showing
     * again that day.
     */
    override fun onAgree() {
        disclaimerAgreed = true
        PreferenceHelper.getInstance().putString(this, TradingPlatformUserInfo.getInstance().getAuthToken(), "LAST_SHOWED_DISCLAIMER_DATE",
                DateUtil.instance.formatRange(DateOption.TODAY, "yyyyMMdd"))

        trackProgress("Agreed Broker Disclaimer")
    }

    override fun onDisagree() {
        resetLoginState()
        LoginState.getInstance().setConnected(false)
    }

    /**
     * An open dialog is reused with cleared fields, so a repeated failure never stacks a second
     * dialog.
     */
    private fun requestNewSession() {
        try {
            if(passwordDialog == null){
                passwordDialog = ChangePasswordDialog(this,this)
                passwordDialog!!.setOnDismissListener(this)
                passwordDialog!!.show()
            }else{
                passwordDialog!!.clearFields()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Listeners are removed before session services stop.
     * This stops late responses from advancing progress on the login page. progressBar must
     * already exist, so this cannot run before initViews.
     */
    private fun resetLoginState() {
        disclaimerAgreed = false
        pendingError = false
        awaitingLogin = false

        unregisterListeners()
        stopSessionServices(true)

        progressValue = 0

        progressBar!!.progress = 0
        progressBar!!.visibility = View.INVISIBLE
        progressMessageView!!.visibility = View.INVISIBLE

        showLoginFragment()
    }

    override fun onHeartBeat() {
        super.onHeartBeat()
        uiHandler.post {
            resetLoginState()
        }
    }

    fun checkPendingError() {
        if (pendingError) {
            throw NullPointerException()
        }
    }

    override fun onItemUpdated(exchange: Exchange, currency: String) {}

    override fun onTradingPlatformLoginSuccess() {
        super.onTradingPlatformLoginSuccess()
        // This runnable runs later on the handler, after the synchronous clears and requests
        // below. `this@LoginActivity` is needed because `this` here is the Runnable.
        uiHandler.post(object : Runnable {
            override fun run() {
                progressBar!!.visibility = View.VISIBLE
                progressValue += 10
                progressBar!!.progress = progressValue
                trackProgress("1. Login Trading Server successfully")

                // The fragment must still be set when this runs. resetLoginState would recreate it
                // through showLoginFragment.
                loginFragment!!.dismiss()
                loginFragment = null

                // The disclaimer shows only when none is open and the date stored by onAgree
                // differs from today. Otherwise agreement is taken as given at once.
                if (disclaimerDialog == null
                        && PreferenceHelper.getInstance().getString(this@LoginActivity, TradingPlatformUserInfo.getInstance().getAuthToken(),
                                "LAST_SHOWED_DISCLAIMER_DATE", "") !=
                        DateUtil.instance.formatRange(DateOption.TODAY, "yyyyMMdd")) {
                    DebugLog.getInstance().logWarning(
                            javaClass.simpleName, "[onTradingPlatformLoginSuccess] Show Broker Disclaimer", Log.DEBUG)
                    // First login of today: show the broker disclaimer
                    try {
                        disclaimerDialog = DisclaimerDialog(this@LoginActivity, this@LoginActivity)
                        disclaimerDialog!!.setOnDismissListener(this@LoginActivity)
                        disclaimerDialog!!.show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } else {
                    onAgree()
                }
            }
        })

        // Caches left from a previous session are cleared before listeners are registered and new
        // data is requested. Otherwise stale data could be counted as loaded.
        ProductDatabase.getInstance().clear()
        PortfolioManager.getInstance().clearNodes()
        OrderBookManager.getInstance().clearCaches()
        CurrencyManager.getInstance().clear()
        ClientMarginManager.getInstance().reset()
        GeneralSettings.getInstance().clear()
        ExchangeRateManager.getInstance().clear()
        TradeCacheManager.getInstance().clear()
        registerListeners()
        WatchlistManager.getInstance().loadSymbols(applicationContext, TradingPlatformUserInfo.getInstance().getAuthToken())
        ProductDatabase.getInstance().pendingCodes = WatchlistManager.getInstance().getSymbols()
        serverIp = ServerConfig().primaryHost
        // The saved server IP overrides ServerConfig's default. Ports fall back to 9000 (trade)
        // and 9001 (quote) when nothing is saved.
        serverIp = PreferenceHelper.getInstance().getString(applicationContext,
                "com.evvevik.chief.fso.mtrader.common.constants.SharePreferenceKey.SHARE_PREF_NAME",
                "SharePreferenceKey.KEY_SERVER_IP", serverIp)

        tradePort = PreferenceHelper.getInstance().getInteger(applicationContext,
                "com.evvevik.chief.fso.mtrader.common.constants.SharePreferenceKey.SHARE_PREF_NAME",
                "KEY_SERVER_PORT_TRADE",
                9000)
        quotePort = PreferenceHelper.getInstance().getInteger(applicationContext,
                "com.evvevik.chief.fso.mtrader.common.constants.SharePreferenceKey.SHARE_PREF_NAME",
                "KEY_SERVER_PORT_QUOTE",
                9001)


        val cache = QuoteDataCache.getInstance()
        val userInfo = TradingPlatformUserInfo.getInstance()
        val username = userInfo.getUserName()
        val serverAddress = serverIp
        val serverPort = quotePort!!

        cache.clear()

        // The quote link is closed, and the quote session value (sent with the quote login that
        // the connect triggers) set to the trade session token, before it connects again.
        // onComplete2 later reports the quote login as step 2a.
        QuoteService.getInstance().disconnect()
        QuoteUserInfo.getInstance().setValue(userInfo.getSessionTokenValue())
        QuoteService.getInstance().connect(serverAddress, serverPort)
        ErrorCodeManager.getInstance().refresh()

        OrderBookManager.getInstance().setSyncDone(false)
        OrderBookManager.getInstance().requestUpdateCheck()
        // Each listener is added before its request is sent, so a fast response is not missed. The
        // callbacks remove their own listener.
        ResponseDispatcher.getInstance().addAccountListener(this as SystemSettingListener)
        TradeRequestManager.getInstance().requestQueryName(SystemSettingKey.CLOCK)
        ResponseDispatcher.getInstance().addTradeStatusListener(this as GeneralSettingListener)
        TradeRequestManager.getInstance().requestContracts()


    }

    override fun onError(e: Exception) {
        super.onError(e)
        uiHandler.post { resetLoginState() }
    }

    override fun onTradingPlatformLoginFailedWithException(e: Exception) {
        super.onTradingPlatformLoginFailedWithException(e)
        DebugLog.getInstance().logWarning(LoginActivity::class.java.simpleName, "[onTradingPlatformLoginFailed]", Log.ERROR)
        e.printStackTrace()

        uiHandler.post {
            Toast.makeText(applicationContext, e.message, Toast.LENGTH_LONG).show()
            resetLoginState()
            LoginState.getInstance().setConnected(false)
        }
    }

    override fun onSymbolsReceived(errorCodes: ArrayList<String>) {
        super.onSymbolsReceived(errorCodes)
        DebugLog.getInstance().logWarning(LoginActivity::class.java.simpleName,
                "[onQuoteServiceLoginFailed] errorCodes = $errorCodes", Log.ERROR)

        uiHandler.post {
            showServerMessages(TradingServerResponseDialog.ServerResponseAction.MESSAGE_ONLY, errorCodes)
            resetLoginState()
            LoginState.getInstance().setConnected(false)
        }
    }

    override fun onSystemMessage(loginID: String) {
        super.onSystemMessage(loginID)
        loginId = loginID
        uiHandler.post{
            requestNewSession()
        }
    }

    override fun onComplete2() {
        super.onComplete2()

        uiHandler.post {
            progressValue += 10
            progressBar!!.progress = progressValue
            trackProgress("2a. Login Quote Server successfully")
            QuoteSessionManager.getInstance().startPolling()
        }
    }

    /**
     * Both passwords are kept until the public key arrives. The key request uses loginId stored by
     * onSystemMessage. The timeout started here is stopped by the key or change-password
     * response.
     */
    override fun onPasswordConfirmed(oldPassword: String, newPassword: String) {
        showProgressDialog(TimeoutTimer.TimerDuration.DEFAULT_SHORT)
        this.oldPassword = oldPassword
        this.newPassword = newPassword
        ResponseDispatcher.getInstance().addTradeListener(this as PublicKeyResponseListener)
        TradeRequestManager.getInstance().requestUserLogon(loginId)
    }

    override fun onChange() {
        uiHandler.post {
            progressValue += 10
            progressBar!!.progress = progressValue
            trackProgress("2b. Error Code Map is updated")
        }
    }

    override fun onTradingPlatformLoginFailed(errorCodes: ArrayList<String>) {
        super.onTradingPlatformLoginFailed(errorCodes)

        DebugLog.getInstance().logWarning(LoginActivity::class.java.simpleName,
                "[onTradingPlatformLoginFailed] errorCodes = $errorCodes", Log.ERROR)

        uiHandler.post {
            showServerMessages(TradingServerResponseDialog.ServerResponseAction.MESSAGE_ONLY, errorCodes)
            resetLoginState()
            LoginState.getInstance().setConnected(false)
        }
    }

    override fun onReady() {
        ClientMarginManager.getInstance().removeReadyListener(this)
        uiHandler.post {
            progressValue += 10
            progressBar!!.progress = progressValue
            trackProgress("All Client Margin Values Lists are received")
        }
    }

    override fun refresh() {
        uiHandler.post {
            progressValue += 10
            progressBar!!.progress = progressValue
            trackProgress("2c. Order Book is loaded completely")

            // Account details are requested only after the order book has loaded. Their response
            // starts the product and currency loads, so these steps run in a fixed order.
            TradeRequestManager.getInstance().requestAccountInfo()
        }
        val orderBook = OrderBookManager.getInstance()
        val map = orderBook.getOrders()
        DebugLog.getInstance().logWarning(LoginActivity::class.java.simpleName, "[ORDER_BOOK] # of Order Book: " + map.size, Log.DEBUG)
    }

    override fun onAttributeMap(response: SystemSettingResponse) {
        ResponseDispatcher.getInstance().removeAccountListener(this as SystemSettingListener)
        uiHandler.post(object : Runnable {
            override fun run() {
                if(response.hasErrors()){
                    resetLoginState()
                    showServerMessages(TradingServerResponseDialog.ServerResponseAction.MESSAGE_ONLY, response.getErrorCodes())
                }else{
                    DebugLog.getInstance().logWarning(javaClass.simpleName,
                            "[onRecvSystemSettingQueryResponse] Trade Server Time: " + (response.getAttributes().get(SystemSettingKey.CLOCK) as String?), Log.DEBUG)

                    // The trade server's CLOCK setting is passed to ServerClock before the step is
                    // counted. An error response resets the login instead.
                    ServerClock.getInstance().syncTime(response.getAttributes().get(SystemSettingKey.CLOCK) as String?)
                    progressValue += 10
                    progressBar!!.progress = progressValue
                    trackProgress("2e. Syetem Setting Response is received")
                }
            }
        })
    }

    override fun onDismissServerResponseDialog(responseType: TradingServerResponseDialog.ServerResponseAction) {
        DebugLog.getInstance().logWarning(LoginActivity::class.java.simpleName, "[onDismissServerResponseDialog]", Log.ERROR)
        super.onDismissServerResponseDialog(responseType)

        // A network disconnect returns to the login page. A forced password change opens the
        // change-password dialog. Other types leave the state as it is.
        when (responseType) {
            TradingServerResponseDialog.ServerResponseAction.NETWORK_DISCONNECTED -> {
                resetLoginState()
            }
            TradingServerResponseDialog.ServerResponseAction.FORCE_CHANGE_PASSWORD -> {
                requestNewSession()
            }
            else -> {
                // Do nothing
            }
        }

    }

    override fun onClientMargin(response: GeneralSettingResponse) {
        ResponseDispatcher.getInstance().removeTradeStatusListener(this as GeneralSettingListener)
        uiHandler.post {
            if(response.hasErrors()){
                showServerMessages(TradingServerResponseDialog.ServerResponseAction.MESSAGE_ONLY, response.getErrorCodes())
            }else{
                GeneralSettings.getInstance().setClientMargin(response.getClientMargin())
            }
            // Unlike the system-setting step, this step counts even when the response is an error.
            // The error is shown, but login is not reset.
            progressValue += 10
            progressBar!!.progress = progressValue
            trackProgress("2f. Syetem GENERAL Setting Response is received")
        }
    }

    override fun resume() {
        super.resume()
        dismissServerConnectionDialog()
    }

    override fun onTradingPlatformSocketClosed(e: Exception) {
        super.onTradingPlatformSocketClosed(e)

        uiHandler.post{
            // An SSL handshake failure gets its own error dialog. Other reconnect causes only
            // reset the login.
            if(e is SSLHandshakeException ) {
                errorDialog = TradingServerResponseDialog(this,this)
                errorDialog!!.configure(TradingServerResponseDialog.ServerResponseLevel.ERROR,TradingServerResponseDialog.ServerResponseAction.MESSAGE_ONLY,getString(R.string.err_trade_server_ssl_01))
                errorDialog!!.show()
            }
            if (loginFragment != null) {
                loginFragment!!.refreshCurrent()
            }
            resetLoginState()

        }
    }

    override fun onResumeSession() {
        super.onResumeSession()

        awaitingLogin = false
        DebugLog.getInstance().logWarning(
                LoginActivity::class.java.simpleName, "[onResumeFragments] BG Timeout? ${LoginState.getInstance().isReady()}", Log.ERROR)

        // Session services are stopped only on the first resume of this activity instance.
        if (!resumeHandled) {
            resumeHandled = true

            stopSessionServices(true)
        }

        if (LoginState.getInstance().isReady()) {
            LoginState.getInstance().setReady(false)
        }

        // Show the login dialog in case it is not showing
        if (progressBar != null && progressBar!!.progress < progressBar!!.max) {
            showLoginFragment()
            progressBar!!.progress = progressValue
            progressBar!!.visibility = View.INVISIBLE
        }
        progressMessageView!!.visibility = View.INVISIBLE

        try {
            ErrorCodeManager.getInstance().loadAsset(this, "error_code_list.xml")
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    override fun initViews() {
        setContentView(R.layout.activity_login)

        loginPageLayout = findViewById<View>(R.id.activity_layout_login_page) as RelativeLayout
        progressBar = loginPageLayout!!.findViewById<View>(R.id.pb_login) as ProgressBar
        progressBar!!.progressDrawable.setColorFilter(
                resources.getColor(R.color.progress_bar), PorterDuff.Mode.SRC_IN)
        // 100 matches ten steps of 10 each, as checked in trackProgress.
        progressBar!!.max = 100

        progressMessageView = loginPageLayout!!.findViewById<View>(R.id.tv_login_progress_msg) as TextView

        progressMessageView!!.visibility = View.INVISIBLE

        (progressBar!!.layoutParams as RelativeLayout.LayoutParams).leftMargin = resources.displayMetrics.widthPixels / 5
        (progressBar!!.layoutParams as RelativeLayout.LayoutParams).rightMargin = resources.displayMetrics.widthPixels / 5
    }

    override fun registerListeners() {
        ErrorCodeManager.getInstance().addObserver(this)
        OrderBookManager.getInstance().addRefreshable(this)
        ResponseDispatcher.getInstance().addCandleListener(this as AccountDetailListener)
    }

    /**
     * The margin, public-key and change-password listeners are not removed here. Their own
     * callbacks remove them.
     */
    override fun unregisterListeners() {
        ErrorCodeManager.getInstance().removeObserver(this)
        OrderBookManager.getInstance().removeRefreshable(this)
        ResponseDispatcher.getInstance().removeCandleListener(this as AccountDetailListener)
        ProductDatabase.getInstance().removeListener(this)
        CurrencyManager.getInstance().removeListener(this)
        ResponseDispatcher.getInstance().removeAccountListener(this as SystemSettingListener)
        ResponseDispatcher.getInstance().removeTradeStatusListener(this as GeneralSettingListener)
    }


    /**
     * Only one login fragment exists at a time. A showing error dialog is dismissed first, which
     * also unblocks trackProgress.
     */
    private fun showLoginFragment() {
        if (loginFragment == null) {
            if (errorDialog != null && errorDialog!!.isShowing) {
                errorDialog!!.dismiss()
                errorDialog = null
            }

            serverIp = ServerConfig().primaryHost
            serverIp = PreferenceHelper.getInstance().getString(applicationContext,
                    "com.evvevik.chief.fso.mtrader.common.constants.SharePreferenceKey.SHARE_PREF_NAME",
                    "SharePreferenceKey.KEY_SERVER_IP",
                    serverIp)

            tradePort = PreferenceHelper.getInstance().getInteger(applicationContext,
                    "com.evvevik.chief.fso.mtrader.common.constants.SharePreferenceKey.SHARE_PREF_NAME",
                    "KEY_SERVER_PORT_TRADE", 9000)

            quotePort = PreferenceHelper.getInstance().getInteger(applicationContext,
                    "com.evvevik.chief.fso.mtrader.common.constants.SharePreferenceKey.SHARE_PREF_NAME",
                    "KEY_SERVER_PORT_QUOTE", 9001)

            // A dialog cannot be shown on a destroyed or finishing activity, so the method stops
            // here before starting a transaction.
            if (isDestroyed || isFinishing) {
                return
            }

            val fm = fragmentManager
            // Remove any existing fragments in the same container
            val fragmentTransaction = fm?.beginTransaction()

            val fragment = fragmentManager?.findFragmentByTag("dialog")

            // Any fragment tagged "dialog" is removed in the same transaction, so two login
            // dialogs never stack.
            if (fragment != null && fragmentTransaction != null) {
                fragmentTransaction.remove(fragment)
            }
            fragmentTransaction?.addToBackStack(null)
            loginFragment = TfaMainDialogFragment.Companion.create()


            if (!isFinishing) {
                loginFragment!!.show(fragmentTransaction, "dialog")
            }
        }
    }
}
