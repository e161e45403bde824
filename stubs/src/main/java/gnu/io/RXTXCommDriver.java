/*
 * Stand-in for the RXTX serial driver of javax.comm, which no registry here serves. Its ports
 * are wired to the ADAM modules stand-in (adambus.AdamBus) instead of a UART.
 */
package gnu.io;

import javax.comm.CommDriver;
import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;

import adambus.AdamBus;

public class RXTXCommDriver implements CommDriver {
  public void initialize() {
    CommPortIdentifier.addPortName("/dev/ttyS0", this);
    CommPortIdentifier.addPortName("COM1", this);
  }

  public SerialPort getCommPort(String portName) {
    AdamBus bus = new AdamBus(System.getProperty("adam.modules"));
    SerialPort port = new SerialPort(portName, bus);
    bus.port = port;
    return port;
  }
}
