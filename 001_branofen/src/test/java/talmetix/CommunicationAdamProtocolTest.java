/*
 * Drives CommunicationAdamProtocol without real hardware. The tests write its public fields (os,
 * is, activ_addr, addr_ident and others) directly and call sendData, makeDataStream or
 * serialEvent. They cover refused opens, hex addresses in commands, how readings become values,
 * and dropped replies. Each test builds its own protocol object, so only the fields set in that
 * test matter.
 */
package talmetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;

import org.junit.Test;

public class CommunicationAdamProtocolTest {
  /**
   * Passes only when SerialConnectionException is thrown. The AssertionError from fail is not that
   * type, so it is not caught.
   */
  private static void refusedOpen(SerialParameters parameters) {
    try {
      new CommunicationAdamProtocol(parameters).openConnection();
      fail("opened " + parameters.getPortName());
    } catch (SerialConnectionException e) {
    }
  }

  @Test
  public void openConnectionFaultsBecomeSerialConnectionException() throws Exception {
    SerialParameters parameters = new SerialParameters();
    // No driver adds /dev/ttyS9, so the lookup fails before any open is tried.
    parameters.setPortName("/dev/ttyS9");
    refusedOpen(parameters);

    parameters.setPortName("COM1");
    parameters.setBaudRate(19200);
    // The port's setSerialPortParams rejects more than 8 data bits, so the open fails after the
    // port name is found.
    parameters.setDatabits(9);
    refusedOpen(parameters);
    // Expects the refused open to reset the parameters to 9600 baud and 8 data bits, even though
    // 19200 was set.
    assertEquals(9600, parameters.getBaudRate());
    assertEquals(SerialPort.DATABITS_8, parameters.getDatabits());

    // The refused open left the port free; while one owner holds it, another open fails.
    CommunicationAdamProtocol owner = new CommunicationAdamProtocol(parameters);
    // The first open records an owner; the second open of COM1 then fails with PortInUseException.
    owner.openConnection();
    assertTrue(owner.isOpen());
    refusedOpen(parameters);
    owner.closeConnection();
  }

  @Test
  public void addressDigitsAboveNineAreHexLetters() {
    CommunicationAdamProtocol cap = new CommunicationAdamProtocol(new SerialParameters());
    ByteArrayOutputStream written = new ByteArrayOutputStream();
    cap.os = written;
    cap.wait_data = false;
    // The name query goes to the next address: 25 + 1 = 26, written as the upper-case hex 1A.
    cap.inc_addr_test = 25;
    cap.sendData();
    assertEquals("$1AM\r", written.toString());

    written.reset();
    cap.send_test = false;
    // With module 27 marked as a 4060, the next query after 26 is "$1B6": 27 is hex 1B, followed
    // by the command 6.
    cap.activ_addr = 26;
    cap.addr_arr[27] = true;
    cap.addr_type[27] = 4060;
    cap.sendData();
    assertEquals("$1B6\r", written.toString());

    written.reset();
    // Expects relay 2 switched on to go to address 1B as the digits 1101.
    cap.setRelaySwitch(2, true);
    cap.sendControlData();
    assertEquals("#1B1101\r", written.toString());
  }

  /**
   * Returns only the text after the last space, meaning the value and its newline, or "" when
   * makeDataStream appended nothing. Clearing dataToSend first keeps an earlier line from being
   * read again.
   */
  private static String line(CommunicationAdamProtocol cap, String ident, String reply) {
    cap.dataToSend = null;
    cap.addr_ident = ident;
    cap.makeDataStream(reply);
    if (cap.dataToSend.length() == 0)
      return "";
    String text = cap.dataToSend.toString();
    return text.substring(text.lastIndexOf(' ') + 1);
  }

  @Test
  public void valueRules() {
    CommunicationAdamProtocol cap = new CommunicationAdamProtocol(new SerialParameters());
    cap.activ_addr = 5;
    assertEquals("1\n", line(cap, "dgt6", "FF00"));
    // The reply 0A00 becomes 1010, which is hex 0A written in binary.
    assertEquals("1010\n", line(cap, "rly", "0A00"));

    // The counter's hex reply is read by serialEvent and printed in decimal.
    cap.send_test = false;
    cap.addr_ident = "cnt";
    cap.is = new ByteArrayInputStream(">0000FF\r".getBytes());
    // The event is passed in directly, so the port needs no line. The counter reply 0000FF is
    // printed as 255.
    cap.serialEvent(new SerialPortEvent(new SerialPort("COM1", null), SerialPortEvent.DATA_AVAILABLE));
    assertTrue(cap.dataToSend.toString(), cap.dataToSend.toString().endsWith(" cnt5 255\n"));

    // In the first cycle an open analog channel is left out; a channel connected then reports
    // later open readings as disconnected.
    cap.activ_chann = 3;
    // With check_chann still at its default, -10.000 on channel 3 is left out of the data
    // entirely.
    assertEquals("", line(cap, "anlg3", "-10.000"));
    cap.activ_chann = 4;
    assertEquals("+04.000\n", line(cap, "anlg4", "+04.000"));
    cap.check_chann = false;
    // Once channel 4 has been seen connected and check_chann is false, -0.01 is reported as -9991.
    assertEquals("-9991\n", line(cap, "anlg4", "-0.01"));
  }

  @Test
  public void badOrLateRepliesAreDroppedAndPollingGoesOn() {
    CommunicationAdamProtocol cap = new CommunicationAdamProtocol(new SerialParameters());
    SerialPortEvent data = new SerialPortEvent(new SerialPort("COM1", null), SerialPortEvent.DATA_AVAILABLE);
    // An error reply to the name query.
    cap.inc_addr_test = 1;
    // An error reply to the name query must leave serial_recieve false.
    cap.is = new ByteArrayInputStream("?01\r".getBytes());
    cap.serialEvent(data);
    assertFalse(cap.serial_recieve);

    // A reply after the data line was built, when addr_ident is cleared.
    cap.send_test = false;
    cap.is = new ByteArrayInputStream(">+025.40\r".getBytes());
    cap.serialEvent(data);
    assertFalse(cap.serial_recieve);
  }
}
