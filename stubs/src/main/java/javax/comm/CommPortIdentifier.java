/*
 * Stand-in for javax.comm, which no registry here serves: the members this project calls.
 */
package javax.comm;

import java.util.Hashtable;
import java.util.Vector;

/**
 * One port name that a driver has added, and who owns the port while it is open.
 */
public class CommPortIdentifier {
  private static Hashtable ports = new Hashtable();
  private String name;
  private CommDriver driver;
  private String owner = null;
  private Vector listeners = new Vector();

  static {
    // As javax.comm does, the serial driver is loaded the first time ports are asked for.
    try {
      ((CommDriver) Class.forName("gnu.io.RXTXCommDriver").newInstance()).initialize();
    } catch (Exception e) {
    }
  }

  private CommPortIdentifier(String name, CommDriver driver) {
    this.name = name;
    this.driver = driver;
  }

  /**
   * Called by a driver's initialize(); a name already added keeps its port.
   */
  public static synchronized void addPortName(String name, CommDriver driver) {
    if (!ports.containsKey(name))
      ports.put(name, new CommPortIdentifier(name, driver));
  }

  public static synchronized CommPortIdentifier getPortIdentifier(String name) throws NoSuchPortException {
    CommPortIdentifier id = (CommPortIdentifier) ports.get(name);
    if (id == null)
      throw new NoSuchPortException("No such port: " + name);
    return id;
  }

  public SerialPort open(String appName, int timeout) throws PortInUseException {
    synchronized (this) {
      if (owner != null) {
        fire(CommPortOwnershipListener.PORT_OWNERSHIP_REQUESTED);
        throw new PortInUseException(name + " is owned by " + owner);
      }
      owner = appName;
    }
    SerialPort port = driver.getCommPort(name);
    port.id = this;
    fire(CommPortOwnershipListener.PORT_OWNED);
    return port;
  }

  // Called by SerialPort.close().
  void release() {
    synchronized (this) {
      owner = null;
    }
    fire(CommPortOwnershipListener.PORT_UNOWNED);
  }

  private void fire(int type) {
    Object[] all = listeners.toArray();
    for (int i = 0; i < all.length; i++)
      ((CommPortOwnershipListener) all[i]).ownershipChange(type);
  }

  public void addPortOwnershipListener(CommPortOwnershipListener listener) {
    listeners.addElement(listener);
  }

  public void removePortOwnershipListener(CommPortOwnershipListener listener) {
    listeners.removeElement(listener);
  }
}
