/*
 * Keeps one process-wide TLS socket to a host and port, opened on a background thread by connect,
 * with a StreamReader thread consuming its input and the buffered output stream handed to callers
 * through getOutputStream. When a first attempt or a later drop needs recovery, a retry loop (in
 * connect's failure path, or reconnectTask started by startReconnect) waits, tears the old socket
 * down with disconnect, and tries again, giving up after three attempts. Registered ErrorListeners
 * hear of connection, reconnection progress and errors through the synchronized notify methods.
 * The socket, stream and reader fields are shared by these threads and cleared together in
 * disconnect.
 */
package app.api.response;

import app.crypto.IssuerCheckingSocketFactory;
import app.feed.stream.StreamReader;
import app.listener2.ErrorListener;
import app.rules.errors.LibraryNotLoadedException;
import app.trade.config.ClientConfig;
import app.trade.config.holder.ConfigHolder;
import app.util.ClassInfoFormatter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLSocket;

public class ConnectionManager
{
  private int port;

  public enum ReconnectState
  {
    RECONNECT_INIT,
    RECONNECT_SUCCEED,
    RECONNECT_FAILED,
    RECONNECT_REACHED_MAX_TRAILS,
    RECONNECTING,
    RECONNECT_INTERRUPTED;
  }

  private static ConnectionManager instance = new ConnectionManager();
  private Set<ErrorListener> listeners = null;
  private InputStream inputStream = null;
  private OutputStream outputStream = null;

  private SSLSocket socket = null;
  private StreamReader reader = null;
  private Thread readerThread = null;
  private boolean connected = false;
  private String host = null;

  private Thread reconnectThread = null;
  /**
   * Held true for the duration of one attempt so two retry loops cannot overlap; a loop that finds
   * it already set records RECONNECTING and exits.
   */
  private AtomicBoolean reconnecting = new AtomicBoolean(false);
  /**
   * True while a reconnect thread started by startReconnect is owned; isReconnecting reports it,
   * and resetReconnect clears it when a run ends so startReconnect can launch a new thread.
   */
  private AtomicBoolean running = new AtomicBoolean(false);
  /**
   * True only while disconnect is tearing down, readable through isDisconnecting.
   */
  private boolean disconnecting = false;

  /**
   * Outcome of the latest retry loop; each loop repeats only while it equals RECONNECT_FAILED, and
   * nothing outside the loops reads it.
   */
  private ReconnectState state = ReconnectState.RECONNECT_INIT;
  /**
   * Attempts in the current retry run: 1 means a 1 ms wait, 2 and 3 a 10 s wait, and a value above
   * 3 ends the run, so at most three connections are tried per run; resetReconnect returns it to
   * 0.
   */
  private int reconnectCount = 0;

  /**
   * Trace with every connection failing: count 1 waits 1 ms, disconnects and tries; counts 2 and 3
   * wait 10 s each and try; count 4 waits 10 s more, then resets, reports the max-trial error and
   * stops. An interrupt during a wait, as from stopReconnect, ends the loop as
   * RECONNECT_INTERRUPTED.
   */
  private final Runnable reconnectTask = new Runnable()
  {
    @Override
    public void run()
    {
      do
      {
        // only one reconnect attempt may run at a time
        if (reconnecting.compareAndSet(false, true))
        {
          reconnectCount++;
          try
          {
            Thread.sleep(reconnectCount == 1 ? 1 : 1000 * 10);
          }
          catch (InterruptedException e)
          {
            state = ReconnectState.RECONNECT_INTERRUPTED;
            connected = false;
            reconnecting.set(false);
            break;
          }

          if (reconnectCount <= 3)
          {
            // Closes any previous socket and stops the old reader before a new socket replaces the
            // shared fields.
            disconnect();
          }
          else
          {
            resetReconnect();
            // notifyError itself disconnects again before telling each listener the socket closed
            // with this exception.
            notifyError(new Exception("[TRADE] Reconnection Failure: reached max trail count (RECONNECT_REACHED_MAX_TRAILS)."));
            state = ReconnectState.RECONNECT_REACHED_MAX_TRAILS;
            break;
          }
        }
        else
        {
          state = ReconnectState.RECONNECTING;
          break;
        }

        try
        {
          notifyReconnecting();
          IssuerCheckingSocketFactory factory = new IssuerCheckingSocketFactory("");
          socket = (SSLSocket) factory.createSocket(host, port);
          // Both streams are buffered with a size read from the config's portNumber field.
          inputStream = new BufferedInputStream(socket.getInputStream(), ((ClientConfig) ConfigHolder.getInstance().getConfig()).portNumber);
          outputStream = new BufferedOutputStream(socket.getOutputStream(), ((ClientConfig) ConfigHolder.getInstance().getConfig()).portNumber);
          connected = true;
          // The count is reset once the reader has started, so a later drop starts again with the 1
          // ms wait.
          startReader();
          resetReconnect();
          state = ReconnectState.RECONNECT_SUCCEED;
          notifyReconnected();
        }
        catch (Exception e)
        {
          // Clearing reconnecting lets the next iteration's compareAndSet succeed, which the loop
          // needs in order to retry.
          connected = false;
          reconnecting.set(false);
          state = ReconnectState.RECONNECT_FAILED;
        }
      } while (state.equals(ReconnectState.RECONNECT_FAILED));
    }
  };

  private ConnectionManager()
  {
    listeners = ClassInfoFormatter.newSet();
  }

  public static ConnectionManager getInstance()
  {
    return instance;
  }

  private void resetReconnect()
  {
    reconnectCount = 0;
    reconnecting.set(false);
    running.set(false);
  }

  /**
   * Wraps whatever inputStream holds now, so it must run after the streams are assigned; the
   * reader runs on its own thread until disconnect stops it.
   */
  private void startReader() throws LibraryNotLoadedException
  {
    reader = new StreamReader(inputStream);
    readerThread = new Thread(reader);
    readerThread.start();
  }

  public final void removeListener(ErrorListener errListener)
  {
    listeners.remove(errListener);
  }

  public void startReconnect()
  {
    // A call while running is already true does nothing; running is cleared again by stopReconnect
    // or resetReconnect.
    if (running.compareAndSet(false, true))
    {
      reconnectThread = new Thread(reconnectTask);
      reconnectThread.start();
    }
  }

  public void stopReconnect()
  {
    // The interrupt ends a wait inside reconnectTask; the reset and disconnect then drop the count
    // and any open socket.
    if (running.compareAndSet(true, false))
    {
      reconnectThread.interrupt();
      reconnectThread = null;
      resetReconnect();
      disconnect();
    }
  }

  public OutputStream getOutputStream()
  {
    return outputStream;
  }

  public boolean isDisconnecting()
  {
    return disconnecting;
  }

  public boolean isReconnecting()
  {
    return running.get();
  }

  public boolean isConnected()
  {
    return connected;
  }

  public final void addListener(ErrorListener listener)
  {
    listeners.add(listener);
  }

  public synchronized void notifyConnected()
  {
    for (ErrorListener el : listeners)
    {
      el.onSocketConnected();
    }
  }

  /**
   * Disconnects before notifying, so listeners handling the error already see isConnected as
   * false.
   */
  public synchronized void notifyError(Exception e)
  {
    disconnect();
    for (ErrorListener el : listeners)
    {
      el.onTradingPlatformSocketClosed(e);
    }
  }

  private synchronized void notifyReconnecting()
  {
    for (ErrorListener el : listeners)
    {
      el.onReconnecting(reconnectCount);
    }
  }

  private synchronized void notifyReconnected()
  {
    for (ErrorListener el : listeners)
    {
      el.onReconnected();
    }
  }

  /**
   * Returns at once; the attempt runs on a new thread. host and port are stored first because the
   * retry loops read them later.
   */
  public void connect(String host, final int port)
  {
    this.host = host;
    this.port = port;
    new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        disconnect();
        try
        {
          IssuerCheckingSocketFactory factory = new IssuerCheckingSocketFactory("");
          SSLSocket s = (SSLSocket) factory.createSocket(ConnectionManager.this.host, ConnectionManager.this.port);
          socket = s;
          inputStream = new BufferedInputStream(socket.getInputStream(), ((ClientConfig) ConfigHolder.getInstance().getConfig()).portNumber);
          outputStream = new BufferedOutputStream(socket.getOutputStream(), ((ClientConfig) ConfigHolder.getInstance().getConfig()).portNumber);
          connected = true;
          startReader();
          notifyConnected();
        }
        catch (Exception e)
        {
          e.printStackTrace();
          connected = false;
          // A refused connection (ConnectException) is reported to listeners and not retried; any
          // other failure enters the same three-attempt retry loop used by reconnectTask.
          if (e instanceof ConnectException)
          {
            notifyError(e);
            return;
          }

          do
          {
            // only one reconnect attempt may run at a time
            if (reconnecting.compareAndSet(false, true))
            {
              reconnectCount++;
              try
              {
                Thread.sleep(reconnectCount == 1 ? 1 : 1000 * 10);
              }
              catch (InterruptedException e1)
              {
                state = ReconnectState.RECONNECT_INTERRUPTED;
                connected = false;
                reconnecting.set(false);
                break;
              }

              if (reconnectCount <= 3)
              {
                disconnect();
              }
              else
              {
                resetReconnect();
                notifyError(new Exception("[TRADE] Reconnection Failure: reached max trail count (RECONNECT_REACHED_MAX_TRAILS)."));
                state = ReconnectState.RECONNECT_REACHED_MAX_TRAILS;
                break;
              }
            }
            else
            {
              state = ReconnectState.RECONNECTING;
              break;
            }

            try
            {
              notifyReconnecting();
              IssuerCheckingSocketFactory factory = new IssuerCheckingSocketFactory("");
              socket = (SSLSocket) factory.createSocket(ConnectionManager.this.host, ConnectionManager.this.port);
              inputStream = new BufferedInputStream(socket.getInputStream(), ((ClientConfig) ConfigHolder.getInstance().getConfig()).portNumber);
              outputStream = new BufferedOutputStream(socket.getOutputStream(), ((ClientConfig) ConfigHolder.getInstance().getConfig()).portNumber);
              connected = true;
              resetReconnect();
              startReader();
              state = ReconnectState.RECONNECT_SUCCEED;
              notifyReconnected();
            }
            catch (Exception e1)
            {
              connected = false;
              reconnecting.set(false);
              state = ReconnectState.RECONNECT_FAILED;
            }
          } while (state.equals(ReconnectState.RECONNECT_FAILED));
        }
      }
    }).start();
  }

  /**
   * Every step tolerates null fields, so calling it with nothing open only stops polling and
   * resets the flags.
   */
  public void disconnect()
  {
    disconnecting = true;
    SessionManager.getInstance().stopPolling();

    if (reader != null)
    {
      reader.stop();
      reader = null;
    }

    if (readerThread != null)
    {
      readerThread.interrupt();
      readerThread = null;
    }

    if (socket != null)
    {
      try
      {
        // Close errors are ignored; the socket and both streams are cleared regardless so the next
        // connect starts from empty fields.
        socket.close();
      }
      catch (Exception e)
      {
      }
      socket = null;
      inputStream = null;
      outputStream = null;
    }

    connected = false;
    disconnecting = false;
  }
}
