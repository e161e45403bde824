/*
 * Stand-in for javax.comm, which no registry here serves: the members this project calls.
 */
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TooManyListenersException;

/**
 * A serial port whose line is a stream given by its driver: what is written goes to the
 * line, and what the line sends back arrives through receive().
 */
public class SerialPort {
  public static final int DATABITS_5 = 5;
  public static final int DATABITS_6 = 6;
  public static final int DATABITS_7 = 7;
  public static final int DATABITS_8 = 8;
  public static final int STOPBITS_1 = 1;
  public static final int STOPBITS_2 = 2;
  public static final int STOPBITS_1_5 = 3;
  public static final int PARITY_NONE = 0;
  public static final int PARITY_ODD = 1;
  public static final int PARITY_EVEN = 2;
  public static final int FLOWCONTROL_NONE = 0;
  public static final int FLOWCONTROL_RTSCTS_IN = 1;
  public static final int FLOWCONTROL_RTSCTS_OUT = 2;
  public static final int FLOWCONTROL_XONXOFF_IN = 4;
  public static final int FLOWCONTROL_XONXOFF_OUT = 8;

  CommPortIdentifier id;
  private String name;
  private OutputStream line;
  private int baudRate = 9600, dataBits = DATABITS_8, stopBits = STOPBITS_1, parity = PARITY_NONE;
  private int flowControl = FLOWCONTROL_NONE;
  private int receiveTimeout = 0;
  private StringBuffer received = new StringBuffer();
  private SerialPortEventListener listener = null;
  private boolean notifyData = false, closed = false;

  public SerialPort(String name, OutputStream line) {
    this.name = name;
    this.line = line;
  }

  /**
   * Bytes that the line sends to the port.
   */
  public synchronized void receive(byte[] data) {
    for (int i = 0; i < data.length; i++)
      received.append((char) (data[i] & 0xFF));
    notifyAll();
  }

  public synchronized void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity)
      throws UnsupportedCommOperationException {
    // Parity above PARITY_EVEN is refused here. javax.comm also defines PARITY_MARK and
    // PARITY_SPACE, which this stub neither defines nor accepts.
    if (baudRate <= 0 || dataBits < DATABITS_5 || dataBits > DATABITS_8 || stopBits < STOPBITS_1
        || stopBits > STOPBITS_1_5 || parity < PARITY_NONE || parity > PARITY_EVEN)
      throw new UnsupportedCommOperationException("Unsupported: " + baudRate + " " + dataBits + " "
          + stopBits + " " + parity);
    this.baudRate = baudRate;
    this.dataBits = dataBits;
    this.stopBits = stopBits;
    this.parity = parity;
  }

  public int getBaudRate() { return baudRate; }
  public int getDataBits() { return dataBits; }
  public int getStopBits() { return stopBits; }
  public int getParity() { return parity; }
  public int getFlowControlMode() { return flowControl; }

  public void setFlowControlMode(int mode) throws UnsupportedCommOperationException {
    if ((mode & ~15) != 0)
      throw new UnsupportedCommOperationException("Unsupported flow control: " + mode);
    flowControl = mode;
  }

  public void enableReceiveTimeout(int ms) throws UnsupportedCommOperationException {
    receiveTimeout = ms;
  }

  public void notifyOnDataAvailable(boolean enable) { notifyData = enable; }
  // The line it is wired to sends no breaks.
  public void notifyOnBreakInterrupt(boolean enable) { }

  public OutputStream getOutputStream() throws IOException {
    return line;
  }

  public InputStream getInputStream() throws IOException {
    return new InputStream() {
      public int read() throws IOException {
        synchronized (SerialPort.this) {
          long end = System.currentTimeMillis() + receiveTimeout;
          while (received.length() == 0) {
            long left = end - System.currentTimeMillis();
            if (closed || (receiveTimeout > 0 && left <= 0))
              return -1;
            try {
              SerialPort.this.wait(receiveTimeout > 0 ? left : 0);
            } catch (InterruptedException e) {
              return -1;
            }
          }
          int b = received.charAt(0);
          received.deleteCharAt(0);
          return b;
        }
      }
    };
  }

  /**
   * Only one listener; it is called from the port's own thread each time bytes have arrived.
   */
  public void addEventListener(SerialPortEventListener l) throws TooManyListenersException {
    if (listener != null)
      throw new TooManyListenersException();
    listener = l;
    Thread events = new Thread(new Runnable() {
      public void run() {
        while (waitForData())
          listener.serialEvent(new SerialPortEvent(SerialPort.this, SerialPortEvent.DATA_AVAILABLE));
      }
    }, name + " events");
    events.setDaemon(true);
    events.start();
  }

  private synchronized boolean waitForData() {
    while (!closed && (received.length() == 0 || !notifyData)) {
      try {
        wait(100);
      } catch (InterruptedException e) {
        return false;
      }
    }
    return !closed;
  }

  /**
   * Holds the line in break for the given time.
   */
  public void sendBreak(int ms) {
    // This stub only sleeps for the given time and puts nothing on the line, unlike javax.comm,
    // where a break signal is sent.
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
    }
  }

  public void close() {
    synchronized (this) {
      if (closed)
        return;
      closed = true;
      notifyAll();
    }
    id.release();
  }
}
