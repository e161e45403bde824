/*
 * Stand-in for javax.comm, which no registry here serves: the members this project calls.
 */
package javax.comm;

import java.util.EventListener;

public interface SerialPortEventListener extends EventListener {
  public void serialEvent(SerialPortEvent ev);
}
