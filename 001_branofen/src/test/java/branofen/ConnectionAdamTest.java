/*
 * Tests ConnectionAdam, Messenger and AdamBA against a Felix framework that is initialised but
 * never started. Its bundle context supplies ebox.host and ebox.port for a ServerSocket on
 * 127.0.0.1. Each test gets a new socket and framework through @Before and @After. The Log
 * subclass collects error messages so a test can expect none, or expect a specific failure.
 */
package branofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import org.apache.felix.framework.Felix;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

import talmetix.SerialParameters;

public class ConnectionAdamTest {
  private ServerSocket ebox;
  private Felix felix;
  private StringBuffer errors = new StringBuffer();
  /**
   * Only error is overridden; info still prints to standard output whenever debug is on.
   */
  private Log log = new Log("test") {
    public void error(String message) {
      errors.append(message);
    }
  };

  @Before
  public void startFramework() throws Exception {
    ebox = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
    Map config = new HashMap();
    config.put("ebox.host", "127.0.0.1");
    config.put("ebox.port", String.valueOf(ebox.getLocalPort()));
    config.put(Constants.FRAMEWORK_STORAGE, "target/felix-test-cache");
    config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
    felix = new Felix(config);
    // init gives a usable bundle context without starting the framework.
    felix.init();
  }

  @After
  public void stopFramework() throws Exception {
    ebox.close();
    felix.stop();
  }

  /**
   * Waits up to 10 seconds for one connection and reads until the sender closes it.
   */
  private String received() throws Exception {
    ebox.setSoTimeout(10000);
    Socket s = ebox.accept();
    InputStream in = s.getInputStream();
    String text = new String(in.readAllBytes());
    s.close();
    return text;
  }

  @Test
  public void sendsStartFlagAndDataThroughMessenger() throws Exception {
    ConnectionAdam connection = new ConnectionAdam(new SerialParameters(), log, felix.getBundleContext());
    // Only the constructor runs before this, so the start message must be sent from the
    // constructor itself.
    assertTrue(received().matches("midam \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d start -1111\n"));

    assertTrue(connection.putDataStream("box midam 2024-01-01 00:00:00 tmp1 +025.40\n"));
    String data = received();
    // The sent line must be followed by either a debug memory line or a reboot line.
    assertTrue(data, data.matches("box midam 2024-01-01 00:00:00 tmp1 \\+025.40\n"
        + "(debug \\S+ \\S+ mem \\d+|reboot \\S+ \\S+ [tm] -999)\n"));
    assertEquals("", errors.toString());
  }

  @Test
  public void messengerSetsQuitWhenEboxIsUnreachable() throws Exception {
    ebox.close();
    Messenger ms = new Messenger(felix.getBundleContext(), log);
    ms.sendMsg("box midam 2024-01-01 00:00:00 tmp1 +025.40\n");
    // Polls every 50 ms, 100 times, so it waits at most 5 seconds for quit.
    for (int i = 0; i < 100 && !ms.quit; i++)
      Thread.sleep(50);
    assertTrue(ms.quit);
    assertTrue(errors.toString(), errors.toString().contains("Connection refused"));
  }

  @Test
  public void stopEndsWhenShutdownFails() throws Exception {
    BundleContext bc = felix.getBundleContext();
    AdamBA activator = new AdamBA();
    activator.start(bc);
    // shut down once through the service, so the shutdown in stop throws
    ((Adam) bc.getService(bc.getServiceReference("branofen.Adam"))).shutdown();
    // There is no assertion, so the test fails only if stop throws or never returns.
    activator.stop(bc);
  }
}
