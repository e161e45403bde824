package branofen;

import talmetix.CommunicationAdamProtocol;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;

import org.osgi.framework.BundleContext;

/**
 * Sends messages to the ebox data server over TCP, each on a thread of its own; quit is set
 * when a message is done, sent or not. The server's address: the framework properties
 * ebox.host and ebox.port.
 */
public class Messenger implements Runnable
{
  public CommunicationAdamProtocol cap = null;
  public volatile boolean quit = true;
  public String host = "203.0.113.21";
  public int port = 3313;
  private Log log = null;
  private String message = null;
  private Thread thread = null;
  private boolean stopped = false;

  public Messenger(BundleContext bc, Log log)
  {
    this.log = log;
    if (bc.getProperty("ebox.host") != null)
      host = bc.getProperty("ebox.host");
    if (bc.getProperty("ebox.port") != null)
      port = Integer.parseInt(bc.getProperty("ebox.port"));
  }

  public synchronized void sendMsg(String msg)
  {
    if (stopped)
      return;
    message = msg;
    quit = false;
    thread = new Thread(this, "messenger");
    thread.start();
  }

  public void run()
  {
    try {
      Socket socket = new Socket(host, port);
      PrintWriter out = new PrintWriter(socket.getOutputStream());
      out.print(message);
      out.flush();
      out.close();
      socket.close();
    } catch (IOException e) {
      log.error("Sending to ebox " + host + ":" + port + " failed: " + e);
    }
    quit = true;
  }

  public synchronized void stopThread()
  {
    if (thread != null)
      thread.interrupt();
    thread = null;
  }

  public void stop()
  {
    stopThread();
    stopped = true;
    cap = null;
  }
}
