/*
 * Sets up a serial port and a socket-based connection as soon as it is constructed, then runs that
 * connection's sendLoop on whatever thread calls run. The constructor picks the port name from the
 * operating system and builds a ConnectionAdamViaSocket, which blocks until its start message has
 * been handled. It then opens the port, and shutdown later tears down both the connection and its
 * Messenger.
 */
package branofen;

import talmetix.SerialConnectionException;
import talmetix.SerialParameters;

import java.util.Properties;

import org.osgi.framework.BundleContext;

public class Adam implements Runnable
{  
  private BundleContext bc = null;
  private SerialParameters parameters = null;
  private ConnectionAdamViaSocket connection = null;
  
  private Properties props = null;
  
  private static final int ONE_SECOND = 1000;
  Thread adamThread = null;
  Log log = null;
	
  public Adam(BundleContext bc, Log log) 
  {
    this.log = log;
    this.bc = bc;
    openSerialConnection();
  }

  public void run() 
  {					
	 connection.sendLoop();
  }
  
  public void portClosed()
  {
	  connection.closeConnection();
  }
  
  private void openSerialConnection() 
  {
	parameters = new SerialParameters();
    if (System.getProperty("os.name").startsWith("Win")) 
    {
	    parameters.setPortName("COM1");
    } 
    else 
    {
	    parameters.setPortName("/dev/ttyS0");
    }
	
	connection = new ConnectionAdamViaSocket(parameters,log,bc);
	
	// A port that is already open is closed first, so openConnection always starts from a closed
	// port.
	if (connection.isOpen())  
	{
	   connection.closeConnection();
    }
		    
	try 
	{
		connection.openConnection();
		log.info(" Serial port opened.");
	}
	catch (SerialConnectionException e) 
	{
		// An open failure is only logged, so the object is still built and run can still be
		// called.
		log.error("Error Opening Port!"+ e.getMessage());
	}
  }
 
  public void shutdown() 
  {
	connection.closeConnection();
	// The Messenger is reached through connection, so it has to be stopped before connection is
	// cleared.
	connection.ms.stop();
	connection.ms = null;
	connection = null;
	bc = null;
	
	props = null;
  }
  
	
  /**
   * Forces COM1 whatever the operating system, together with fixed line settings of 9600 baud and
   * 8N1 with no flow control.
   */
  public void setParameters()
  {
	parameters.setPortName("COM1");
	parameters.setBaudRate("9600");
    parameters.setFlowControlIn("None");
	parameters.setFlowControlOut("None");
    parameters.setDatabits("8");
    parameters.setStopbits("1");
    parameters.setParity("None");  
  }
  
  public static void main(String[] args) {
  }
}
