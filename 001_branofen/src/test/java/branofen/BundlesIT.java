/*
 * Runs the built comm and branofen jars inside an embedded Felix, with ebox.host and ebox.port
 * pointing at a local ServerSocket. The test follows one driver lifetime in order: the start
 * message, a cycle that fails while the socket is closed, a cycle that arrives after the socket is
 * reopened on the same port, and then stop. Standard output and error are redirected into buffers
 * before the framework starts, and await searches those buffers for the driver's log lines.
 */
package branofen;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import org.apache.felix.framework.Felix;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

/**
 * The two built bundles in an embedded Felix, with a ServerSocket on 127.0.0.1 as the ebox.
 */
public class BundlesIT {
  /**
   * These replace System.out and System.err for the whole JVM and are never reset, so await
   * searches everything printed since the test began.
   */
  private static ByteArrayOutputStream out = new ByteArrayOutputStream();
  private static ByteArrayOutputStream err = new ByteArrayOutputStream();

  /**
   * This accepts one connection and reads until the sender closes it. If nothing connects within
   * the given seconds, accept throws SocketTimeoutException.
   */
  private static String received(ServerSocket ebox, int seconds) throws Exception {
    ebox.setSoTimeout(seconds * 1000);
    Socket s = ebox.accept();
    String text = new String(s.getInputStream().readAllBytes());
    s.close();
    return text;
  }

  /**
   * Checks ten times per second, so 300 seconds means up to 3000 checks. It then asserts once and
   * prints the whole buffer when the text is missing.
   */
  private static void await(ByteArrayOutputStream stream, String text, int seconds) throws Exception {
    for (int i = 0; i < seconds * 10 && !stream.toString().contains(text); i++)
      Thread.sleep(100);
    assertTrue(text + " in\n" + stream, stream.toString().contains(text));
  }

  /**
   * Returns the first jar whose name starts with the prefix. Because listFiles gives no set order,
   * each prefix must match only one jar. A missing folder makes listFiles return null, and the
   * loop then throws NullPointerException.
   */
  private static String bundle(String prefix) {
    File[] jars = new File("target/felix/bundle").listFiles();
    for (int i = 0; i < jars.length; i++)
      if (jars[i].getName().startsWith(prefix))
        return jars[i].toURI().toString();
    throw new AssertionError("no bundle " + prefix);
  }

  @Test
  public void startCycleAndStop() throws Exception {
    File modules = File.createTempFile("modules", ".txt");
    modules.deleteOnExit();
    FileWriter w = new FileWriter(modules);
    // Module 1 is a 4013 reading +025.40, and module 27 is a 4060 whose relay value starts at
    // 0300.
    w.write("1 4013 +025.40\n27 4060 0300\n");
    w.close();
    // This must be set before the bundles start, because the port driver reads adam.modules each
    // time a port is opened.
    System.setProperty("adam.modules", modules.getPath());
    System.setOut(new PrintStream(out, true));
    System.setErr(new PrintStream(err, true));

    ServerSocket ebox = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
    int port = ebox.getLocalPort();
    Map config = new HashMap();
    config.put("ebox.host", "127.0.0.1");
    config.put("ebox.port", String.valueOf(port));
    config.put(Constants.FRAMEWORK_STORAGE, "target/felix-it-cache");
    // Cleaning the storage on first init stops bundles cached by an earlier run from being reused.
    config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
    Felix felix = new Felix(config);
    felix.start();
    BundleContext context = felix.getBundleContext();
    Bundle comm = context.installBundle(bundle("comm-"));
    Bundle adam = context.installBundle(bundle("branofen-"));

    // start
    comm.start();
    adam.start();
    assertTrue(received(ebox, 10).matches("midam \\S+ \\S+ start -1111\n"));
    await(out, "Serial port opened.", 10);
    assertNotNull(context.getAllServiceReferences("branofen.Adam", null));

    // each cycle: the first finds no ebox, the next reaches it
    ebox.close();
    // Waits up to 300 seconds for a cycle to hit the closed socket and log exactly this
    // refused-connection text.
    await(err, "java.net.ConnectException: Connection refused  ===here===", 300);
    // Reopens on the same port because the messenger reads host and port once, when it is created.
    ebox = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
    String host = InetAddress.getLocalHost().getHostName();
    String cycle = received(ebox, 60);
    String time = " \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d ";
    // \Q and \E quote the host name. The expected cycle is two reading lines, then a space-led
    // debug or reboot line, then an empty line.
    assertTrue(cycle, cycle.matches("\\Q" + host + "\\E midam" + time + "tmp1 \\+025.40\n"
        + "\\Q" + host + "\\E midam" + time + "rly27 11\n"
        + " \\Q" + host + "\\E (debug" + time + "mem \\d+|reboot" + time + "[tm] -999)\n\n"));
    ebox.close();

    // stop
    adam.stop();
    await(out, "Stopped Midam driver !!", 10);
    assertNull(context.getAllServiceReferences("branofen.Adam", null));
    // Reflection is needed because javax.comm is loaded by the comm bundle's class loader. The
    // open succeeds only if stopping the driver released /dev/ttyS0. Otherwise the
    // PortInUseException arrives wrapped in InvocationTargetException.
    Object id = comm.loadClass("javax.comm.CommPortIdentifier").getMethod("getPortIdentifier", String.class)
        .invoke(null, "/dev/ttyS0");
    Object port0 = id.getClass().getMethod("open", String.class, int.class).invoke(id, "test", 0);
    port0.getClass().getMethod("close").invoke(port0);
    felix.stop();
  }
}
