/*
 * Drives the logon chain and the session heartbeat once a connection exists. A session reply
 * stores the session token and sends a LogonRequest. The encryption-token reply then sends an
 * EncryptedPasswordRequest, and the logon-info reply copies the logon details into MarketState,
 * starts polling and tells status listeners. Each step registers with EventDispatcher for the next
 * reply before sending, and each handler removes its own registration first. Error codes
 * disconnect and go to onTradingPlatformLoginFailed. Polling runs a RequestLauncher on a
 * one-thread scheduler at the configured heartbeat interval.
 */
package app.api.response;

import app.trade.protocol.code.ClientPlatform;
import app.listener2.ErrorListener;
import app.api.listener.EncryptionTokenListener;
import app.listener2.ExchangeQuoteRequest;
import app.api.listener.LogonInfoListener;
import app.api.listener.LogonStatusListener;
import app.listener2.ServiceStatusListener;
import app.listener2.LoginErrorListener;
import app.api.listener.SystemStatusListener;
import app.market.feed.xml.ServiceStatusHandler;
import app.market.feed.xml.EncryptionTokenHandler;
import app.market.feed.xml.LogonInfoHandler;
import app.market.feed.xml.SessionHandler;
import app.portfolio.xmlparse.SystemStatusHandler;
import app.rules.errors.LibraryNotLoadedException;
import app.feed.stream.RequestLauncher;
import app.trade.config.ClientConfig;
import app.trade.config.holder.ConfigHolder;
import app.market.cache.MarketState;
import app.util.ClassInfoFormatter;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.spongycastle.jce.provider.BouncyCastleProvider;

public class SessionManager implements ErrorListener,LoginErrorListener,EncryptionTokenListener,LogonInfoListener {

    private final static SessionManager instance=new SessionManager();
    private String userName     = null;
    private String serverHost      = null;
    private String serverPort     = null;


    private ClientPlatform credentials=null;


    /**
     * Has a single core thread, so heartbeat runs execute one at a time on the same thread.
     */
    private ScheduledThreadPoolExecutor scheduler=null;

    private RequestLauncher pollTask=null;
    private Future          pollFuture=null;

    private Set<LogonStatusListener> statusListeners=null;
    private Set<SystemStatusListener> dataListeners=null;
    private Set<ExchangeQuoteRequest> sessionListeners=null;
    private Set<ServiceStatusListener> eventListeners=null;



    private SessionManager() {

        // SpongyCastle registers under the name "SC". Checking first keeps the provider from being
        // inserted twice, and position 1 makes it the most preferred provider.
        if(Security.getProvider("SC")==null){
            Security.insertProviderAt(new BouncyCastleProvider(),1);
        }



        this.statusListeners=ClassInfoFormatter.newSet();
        this.dataListeners=ClassInfoFormatter.newSet();
        this.sessionListeners=ClassInfoFormatter.newSet();
        this.eventListeners=ClassInfoFormatter.newSet();


        scheduler=new ScheduledThreadPoolExecutor(1);

    }


    public static final SessionManager getInstance(){
        return instance;
    }



    /**
     * The null check makes repeated calls harmless. onLogonInfo calls this and then notifyLoggedOn
     * calls it again, and only the first call schedules a task.
     */
    private synchronized void startPolling() throws LibraryNotLoadedException {

        if(pollTask==null){

            pollTask=new RequestLauncher(sessionListeners);
            // An initial delay of 0 runs the first heartbeat at once. With heartbeatSeconds of 30
            // it runs again at 30 s, 60 s and so on. A period of zero or less makes
            // scheduleAtFixedRate throw IllegalArgumentException.
            pollFuture=scheduler.scheduleAtFixedRate(pollTask, 0, ((ClientConfig) ConfigHolder.getInstance().getConfig()).heartbeatSeconds,
                    TimeUnit.SECONDS);

        }
    }




    public synchronized void handleSystemStatus(SystemStatusHandler response){


        String            text="";
        String            timestamp="";
        SystemStatusListener listener=null;
        Iterator<SystemStatusListener> it=null;

        // A null status ends the method without notifying anyone.
        if(response.getSystemStatus()!=null){

            // Dispatch goes by KickOffReason ordinal: 0 is a duplicated login, 1 a forced logout, 2 a data
            // feed disconnect, and any other value passes its text through. Reordering the enum constants
            // changes which callback fires.
            switch(response.getSystemStatus().ordinal()){

                case 0:
                    timestamp=response.getTimestamp();
                    for(it=dataListeners.iterator();it.hasNext();){
                        listener=(SystemStatusListener)it.next();
                        listener.onDuplicatedLogin(timestamp);
                    }

                    break;
                case 1:

                    timestamp=response.getTimestamp();
                    for(it=dataListeners.iterator();it.hasNext();){
                        listener=(SystemStatusListener)it.next();
                        listener.onForceLogout(timestamp);
                    }

                    break;
                case 2:

                    timestamp=response.getTimestamp();
                    for(it=dataListeners.iterator();it.hasNext();){
                        listener=(SystemStatusListener)it.next();
                        listener.onDataFeedDisconnect(timestamp);
                    }

                    break;
                // Only this branch reads getSystemStatusText. The other three branches pass just
                // the timestamp.
                default:
                    text    =response.getSystemStatusText();
                    timestamp=response.getTimestamp();

                    for(it=dataListeners.iterator();it.hasNext();){
                        listener=(SystemStatusListener)it.next();
                        listener.onUnknownSystemStatus(text,timestamp);
                    }
            }


        }
    }

    public void removeDataListener(SystemStatusListener change){
        dataListeners.remove(change);

    }

    /**
     * Nothing happens when no task is running.
     */
    public synchronized void stopPolling(){

        if(pollTask==null){
            return;
        }

        if(pollFuture!=null){

            // Passing true interrupts a heartbeat that is in progress, not just future runs.
            pollFuture.cancel(true);
            pollFuture=null;
        }

        // Clearing pollTask lets a later startPolling schedule a fresh RequestLauncher.
        scheduler.remove(pollTask);
        pollFuture=null;
        pollTask=null;

    }

    public void removeStatusListener(LogonStatusListener status){
        statusListeners.remove(status);

    }


    public void removeSessionListener(ExchangeQuoteRequest status){
        sessionListeners.remove(status);

    }

    public void removeEventListener(ServiceStatusListener status){
        eventListeners.remove(status);

    }


    public void addDataListener(SystemStatusListener change){
        dataListeners.add(change);

    }

    public void addStatusListener(LogonStatusListener status){
        statusListeners.add(status);

    }

    public void addSessionListener(ExchangeQuoteRequest status){
        sessionListeners.add(status);

    }

    public void addEventListener(ServiceStatusListener status){
        eventListeners.add(status);

    }


    /**
     * Opens a connection to the server
     *
     * @param host
     * @param port
     */
    public void saveServer(String host, int port){

        // Only forwards to ConnectionManager. The port stays an int and is not stored here.
        ConnectionManager.getInstance().connect(host, port);

    }


    /**
     * Starts polling and notifies listeners of a successful logon
     *
     */
    public void notifyLoggedOn() throws LibraryNotLoadedException {

        // Polling starts before listeners are told, so heartbeats are already scheduled when
        // onTradingPlatformLoginSuccess runs.
        startPolling();

        Iterator<LogonStatusListener> it=null;
        LogonStatusListener listener=null;
        for (it=statusListeners.iterator();it.hasNext();){

            listener=(LogonStatusListener)it.next();
            listener.onTradingPlatformLoginSuccess();

        }

    }




    private void notifyError(Exception exp){

        // Disconnects before listeners hear of the failure, so they run with the connection
        // already being torn down. notifyErrors below follows the same order.
        ConnectionManager.getInstance().disconnect();

        Iterator<LogonStatusListener> it=null;
        LogonStatusListener listener=null;
        for (it=statusListeners.iterator();it.hasNext();){

            listener=(LogonStatusListener)it.next();
            listener.onTradingPlatformLoginFailedWithException(exp);

        }

    }


    private void notifyErrors(ArrayList<String> codes){

        ConnectionManager.getInstance().disconnect();

        Iterator<LogonStatusListener> it=null;
        LogonStatusListener listener=null;
        for (it=statusListeners.iterator();it.hasNext();){

            listener=(LogonStatusListener)it.next();
            listener.onTradingPlatformLoginFailed(codes);

        }

    }


    /**
     * Notifies heartbeat listeners
     *
     */
    public void notifyHeartbeat() {

        Iterator<ExchangeQuoteRequest> it=null;
        ExchangeQuoteRequest           listener=null;
        for (it=sessionListeners.iterator();it.hasNext();){

            listener=(ExchangeQuoteRequest)it.next();
            listener.request();

        }
    }



    /**
     * Forwards the service status to listeners
     *
     */
    public void notifyServiceStatus(ServiceStatusHandler bb){

        Iterator<ServiceStatusListener> it=null;
        ServiceStatusListener           listener=null;
        for (it=eventListeners.iterator();it.hasNext();){

            listener=(ServiceStatusListener)it.next();
            listener.onServiceStatus(bb);

        }

    }


    /**
     * When logon transaction has succeeded or failed
     *
     */
    public void onLogonInfo(LogonInfoHandler request) {

        // stop listening for logon info response
        EventDispatcher.getInstance().removeDepthListener(this);

        // Logon details are copied into MarketState only when there are no errors. Otherwise
        // nothing is stored and the connection is dropped.
        if(!request.hasErrors()){

            MarketState.getInstance().setLogonTime(request.getLogonTime());
            MarketState.getInstance().setLogonId(request.getLogonId());
            MarketState.getInstance().setAccountId(request.getAccountId());
            MarketState.getInstance().setFirstLogon(request.getFirstLogon());
            MarketState.getInstance().setUpgradeServer(request.getUpgradeServer());
            MarketState.getInstance().setUpgradePort(request.getUpgradePort());

            try{

                startPolling();

                // The literal is on the left, so a null first-logon value counts as "not first". A
                // first logon reports onSystemMessage with the logon id instead of onTradingPlatformLoginSuccess, but
                // polling has started in both cases.
                if("1".equals(MarketState.getInstance().getFirstLogon())){

                    String status=request.getLogonId();

                    Iterator<LogonStatusListener> it=null;
                    LogonStatusListener           listener=null;
                    for (it=statusListeners.iterator();it.hasNext();){

                        listener=(LogonStatusListener)it.next();
                        listener.onSystemMessage(status);

                    }



                } else{

                    notifyLoggedOn();
                }


            } catch(LibraryNotLoadedException exp){
                // A LibraryNotLoadedException from polling or notifyLoggedOn is only printed here,
                // and status listeners receive no success or failure callback.
                exp.printStackTrace();
            }



        } else{
            notifyErrors(request.getErrorCodes());
        }


    }

    /**
     * When the encryption token request has succeeded or failed
     *
     */
    public void onEncryptionToken(EncryptionTokenHandler request) {

        // stop listening for encryption token response
        EventDispatcher.getInstance().removeQuoteListener(this);

        // The depth listener is registered before the password request is built, so it is already
        // waiting when the logon-info reply comes back.
        if(!request.hasErrors()){

            // set up login request
            EventDispatcher.getInstance().addDepthListener(this);

            try {

                // A crypto failure while building the request disconnects and reports it through
                // onTradingPlatformLoginFailedWithException.
                RequestSender.getInstance().requestEncryptedPassword(request.getErnd(),request.getEsess(),userName);

            } catch(InvalidKeyException e){
                notifyError(e);
                e.printStackTrace();
            } catch(NoSuchAlgorithmException e){
                notifyError(e);
                e.printStackTrace();
            } catch(NoSuchPaddingException e){
                notifyError(e);
                e.printStackTrace();
            } catch(IllegalBlockSizeException e){
                notifyError(e);
                e.printStackTrace();
            } catch(BadPaddingException e){
                notifyError(e);
                e.printStackTrace();
            } catch(NoSuchProviderException e){
                notifyError(e);
                e.printStackTrace();
            }




        } else{
            notifyErrors(request.getErrorCodes());
        }


    }


    /**
     * When hello has succeeded or failed
     *
     */
    @Override
    public void onSessionResponse(SessionHandler request) {

        // stop listening for session response
        EventDispatcher.getInstance().removeOrderListener(this);

        if(!request.hasErrors()){

            MarketState.getInstance().setSessionToken(request.getSession());

            // listen for the encryption token response
            EventDispatcher.getInstance().addQuoteListener(this);
            // Registration for the encryption-token reply above comes before this send, which runs
            // asynchronously.
            RequestSender.getInstance().requestLogon(serverHost, serverPort, credentials);

        } else{
            notifyErrors(request.getErrorCodes());
        }

    }

    //------------------------------------------------------------------------------------------------------------------
    // skeletal implementation of other listener methods that aren't used
    //------------------------------------------------------------------------------------------------------------------

    @Override
    public void onReconnecting(int state) {
    }

    /**
     * A closed socket gets no handling in this class, so status listeners hear nothing from it.
     */
    @Override
    public void onTradingPlatformSocketClosed(Exception exp) {

    }

    @Override
    public void onSocketConnected() {
    }

    @Override
    public void onReconnected() {
    }




}
