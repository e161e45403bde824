/*
 * Stand-in for javax.comm, which no registry here serves: the members this project calls.
 */
package javax.comm;

import java.util.EventObject;

public class SerialPortEvent extends EventObject {
  public static final int DATA_AVAILABLE = 1;
  private int eventType;

  public SerialPortEvent(SerialPort source, int eventType) {
    super(source);
    this.eventType = eventType;
  }

  public int getEventType() {
    return eventType;
  }
}
