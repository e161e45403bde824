/*
 * Bundle activator that wires the driver into the OSGi framework. start sets up logging and builds
 * the Adam object, which opens the port and waits for its start message. It then registers that
 * object as a service under the Adam class name, and only after that starts a thread on its run
 * method. stop reverses this by shutting the driver down, unregistering the service and closing
 * the log.
 */
package branofen;

import java.util.Hashtable;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

public class AdamBA
    implements BundleActivator {

    private Adam adam;
    private ServiceReference logServiceReference;
    private ServiceRegistration serviceRegistration;
    private Thread adamThread;
    private Log log = null;
	

    /**
     * Adds all the necessary initialization code when the bundle is started.
     *
     * @param bc BundleContext
     * @exception BundleException if the Adam service cannot be registered
     */
    public void start(BundleContext bc) throws BundleException {
        String startMessage = "Started Adam driver!";
        // The static log is initialised with the bundle context before any Log instance is
        // created.
        Log.init(bc);
        Log.setDebug(true);
        log = new Log(" EnTrak socket 1.0 2004-02-27");
        try {
            Hashtable properties = new Hashtable(2);
            adam = new Adam(bc,log);
            serviceRegistration = bc.registerService(
                                                Adam.class.getName(),
                                                 adam, // register this object
                                                 properties);
            log.info(startMessage);
        } catch (Exception ex) {
          // Any failure while building or registering Adam is rethrown as a BundleException, so
          // the thread below is never started.
          throw new BundleException("Failed to register Adam class. check the package name"+ex);
        }
	  adamThread = new Thread( adam, "midam 2.0");	
	adamThread.start();	
    }
   
    /**
     * Adds all the necessary cleanup code when the bundle is stopped.
     *
     * @param bc BundleContext
     * @exception BundleException not thrown.
     */
    public void stop(BundleContext bc) throws BundleException {
        String stopMessage = "Stopped Midam driver !!";
        logServiceReference = null;
        try {
            adam.shutdown();
            adam.adamThread = null;
            serviceRegistration.unregister();
        } catch (Exception e) {log.error("Failed  unregister :"+e.getMessage());
            // The error path repeats the normal cleanup and returns early, still logging the stop
            // message before Log.close.
            adamThread = null;
            adam = null;
            serviceRegistration = null;
            log.info(stopMessage);
            Log.close();
            log = null;
            stopMessage = null;
            return;
        }
        adam = null;
        // The message is written before Log.close, and log is cleared only afterwards, so no call
        // here uses a closed or null log.
        log.info(stopMessage);
        Log.close();
        log = null;
        stopMessage = null;
        serviceRegistration = null;
    }
}
