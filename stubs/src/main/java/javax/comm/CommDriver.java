/*
 * Stand-in for javax.comm, which no registry here serves: the members this project calls.
 */
package javax.comm;

/**
 * A serial driver: initialize() adds its port names to CommPortIdentifier, which opens
 * its ports through getCommPort.
 */
public interface CommDriver {
  public void initialize();

  public SerialPort getCommPort(String portName);
}
