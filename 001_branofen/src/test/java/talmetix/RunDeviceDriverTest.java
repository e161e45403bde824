package talmetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One run of RunDeviceDriver.main on a stand-in bus: the address passes take about three
 * minutes, then a cycle is printed every 30 s.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RunDeviceDriverTest {
  static ByteArrayOutputStream out = new ByteArrayOutputStream();
  static ByteArrayOutputStream err = new ByteArrayOutputStream();
  /**
   * The console pipe feeds System.in; bytes written here become the driver's console input.
   */
  static PipedOutputStream console = new PipedOutputStream();
  static String line;
  /**
   * The offset in out just after the last matched cycle, so that cycle is never returned again.
   */
  static int seen = 0;

  @BeforeClass
  public static void startDriver() throws Exception {
    File modules = File.createTempFile("modules", ".txt");
    modules.deleteOnExit();
    FileWriter w = new FileWriter(modules);
    // Module 2 is a 4017 with eight channels, and its channel 2 reads -10.000. Module 28 is a 4013
    // with no value, so the bus never answers it.
    w.write("1 4013 +025.40 # a comment\n"
        + "2 4017 +01.250 -10.000 +03.000 +04.000 +05.000 +06.000 +07.000 +08.000\n"
        + "3 4080 0000FF\n26 4052 FF\n27 4060 0000\n28 4013\n");
    w.close();
    System.setProperty("adam.modules", modules.getPath());
    System.setProperty("command.host", "127.0.0.1");
    System.setIn(new PipedInputStream(console));
    System.setOut(new PrintStream(out, true));
    System.setErr(new PrintStream(err, true));
    // Every printed line starts with the quoted host name, then "midam", then a timestamp.
    line = Pattern.quote(InetAddress.getLocalHost().getHostName())
        + " midam \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d ";
    RunDeviceDriver.main(new String[0]);
  }

  // The next cycle printed, from its first line to its last, waiting at most the given seconds.
  private static String nextCycle(int seconds) throws Exception {
    // The lazy (?s:.*?) matches the shortest span from a tmp1 line to the next tmp28 line.
    // MULTILINE makes ^ and $ match at each line.
    Pattern cycle = Pattern.compile("^" + line + "tmp1 (?s:.*?)^" + line + "tmp28 .*$", Pattern.MULTILINE);
    for (int i = 0; i < seconds * 10; i++) {
      Matcher m = cycle.matcher(out.toString());
      if (m.find(seen)) {
        seen = m.end();
        return m.group();
      }
      Thread.sleep(100);
    }
    throw new AssertionError("no cycle within " + seconds + " s:\n" + out);
  }

  private static void send(String command) throws Exception {
    Socket s = new Socket("127.0.0.1", 3313);
    s.getOutputStream().write((command + "\n").getBytes());
    s.setSoTimeout(5000);
    // read gives -1 once the peer closes the connection. If it has not closed within 5 seconds,
    // read throws SocketTimeoutException.
    assertEquals(-1, s.getInputStream().read());   // the receiver closes each connection
    s.close();
  }

  @Test
  public void a_pollingPrintsOneLinePerReading() throws Exception {
    String cycle = nextCycle(300);
    // For analog lines the channel digit comes before the address: anlg82 is channel 8 of module
    // 2.
    String[] expected = {"tmp1 \\+025.40", "anlg82 \\+08.000", "anlg12 \\+01.250", "cnt3 255",
        "dgt626 1", "rly27 0", "tmp28 -999"};
    for (int i = 0; i < expected.length; i++)
      assertTrue(expected[i] + " in\n" + cycle, Pattern.compile("^" + line + expected[i] + "$",
          Pattern.MULTILINE).matcher(cycle).find());
    // Channel 2 reads -10.000, so it is expected to be absent from the first cycle.
    assertTrue(cycle, cycle.indexOf("anlg22") < 0);
  }

  @Test
  public void b_relayCommandOverTcpSwitchesRelay() throws Exception {
    // A connection that sends no line at all comes first; the commands after it must still be
    // handled.
    new Socket("127.0.0.1", 3313).close();   // a connection that sends no line
    send("x on");
    send("2 on");
    String cycle = nextCycle(60);
    // Relay 2 switched on shows as 10 for module 27.
    assertTrue(cycle, Pattern.compile("^" + line + "rly27 10$", Pattern.MULTILINE).matcher(cycle).find());
    assertTrue(err.toString().contains("java.lang.NumberFormatException"));
  }

  @Test
  public void c_consoleSwitchesRelayOfChannelLastSet() throws Exception {
    // A bare "off" with no number must act on relay 2, the channel last set, bringing the value
    // back to 0.
    console.write("off\n".getBytes());
    console.flush();
    String cycle = nextCycle(60);
    assertTrue(cycle, Pattern.compile("^" + line + "rly27 0$", Pattern.MULTILINE).matcher(cycle).find());
  }

  @Test
  public void d_consoleEndOfInputEndsThePrompt() throws Exception {
    // Closing the pipe gives the console reader end of input. The test allows one second for any
    // NullPointerException from the prompt loop to appear.
    console.close();
    Thread.sleep(1000);
    assertFalse("console loop after end of input", err.toString().contains("NullPointerException"));
  }
}
