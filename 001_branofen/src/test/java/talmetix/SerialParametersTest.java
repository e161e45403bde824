/*
 * Checks the defaults and how each word maps to a javax.comm constant, including words that must
 * leave a setting unchanged.
 */
package talmetix;

import static org.junit.Assert.assertEquals;

import javax.comm.SerialPort;

import org.junit.Test;

public class SerialParametersTest {
  @Test
  public void wordsBecomeCommConstants() {
    SerialParameters p = new SerialParameters();
    assertEquals(9600, p.getBaudRate());
    assertEquals(SerialPort.DATABITS_8, p.getDatabits());
    assertEquals(SerialPort.STOPBITS_1, p.getStopbits());
    assertEquals(SerialPort.PARITY_NONE, p.getParity());
    // FLOWCONTROL_NONE is 0, and the OR of the two values is 0 only when both are 0.
    assertEquals(SerialPort.FLOWCONTROL_NONE, p.getFlowControlIn() | p.getFlowControlOut());

    p.setBaudRate("19200");
    p.setDatabits("7");
    p.setStopbits("1.5");
    p.setParity("Even");
    p.setFlowControlIn("RTS/CTS In");
    p.setFlowControlOut("Xon/Xoff Out");
    assertEquals(19200, p.getBaudRate());
    assertEquals(SerialPort.DATABITS_7, p.getDatabits());
    assertEquals(SerialPort.STOPBITS_1_5, p.getStopbits());
    assertEquals(SerialPort.PARITY_EVEN, p.getParity());
    assertEquals(SerialPort.FLOWCONTROL_RTSCTS_IN, p.getFlowControlIn());
    assertEquals(SerialPort.FLOWCONTROL_XONXOFF_OUT, p.getFlowControlOut());

    // A word of another kind changes nothing.
    p.setStopbits("3");
    p.setParity("Mark");
    p.setFlowControlIn("RTS/CTS Out");
    assertEquals(SerialPort.STOPBITS_1_5, p.getStopbits());
    assertEquals(SerialPort.PARITY_EVEN, p.getParity());
    assertEquals(SerialPort.FLOWCONTROL_RTSCTS_IN, p.getFlowControlIn());

    // The words setParameters() uses.
    p.setDatabits("8");
    p.setStopbits("1");
    p.setParity("None");
    p.setFlowControlIn("None");
    assertEquals(SerialPort.DATABITS_8, p.getDatabits());
    assertEquals(SerialPort.STOPBITS_1, p.getStopbits());
    assertEquals(SerialPort.PARITY_NONE, p.getParity());
    assertEquals(SerialPort.FLOWCONTROL_NONE, p.getFlowControlIn());
  }
}
