/*
 * Holds the settings for opening the serial port. Defaults are 9600 baud, 8 data bits, 1 stop bit,
 * no parity and no flow control in either direction. The int setters store any value without a
 * check; an out-of-range value such as 9 data bits is only refused later, when the port is opened.
 * The word setters use exact, case-sensitive equals checks, so "even" or "8 " are ignored, and a
 * null word throws NullPointerException.
 */
package talmetix;

import javax.comm.SerialPort;

/**
 * Settings of the serial connection, kept as javax.comm constants. The String setters take the
 * words of a settings dialog; a word they don't know leaves the setting as it was.
 */
public class SerialParameters {
  /**
   * Stays empty until setPortName is called; no port is picked here.
   */
  private String portName = "";
  private int baudRate = 9600;
  private int databits = SerialPort.DATABITS_8;
  private int stopbits = SerialPort.STOPBITS_1;
  private int parity = SerialPort.PARITY_NONE;
  private int flowControlIn = SerialPort.FLOWCONTROL_NONE;
  private int flowControlOut = SerialPort.FLOWCONTROL_NONE;

  public SerialParameters() {
  }

  public void setPortName(String portName) {this.portName = portName;}
  public String getPortName() {return portName;}

  public void setBaudRate(int baudRate) {this.baudRate = baudRate;}
  /**
   * Unlike the word setters, this throws NumberFormatException for text that is not a plain
   * integer, such as "" or "9600 ", instead of keeping the old rate.
   */
  public void setBaudRate(String baudRate) {this.baudRate = Integer.parseInt(baudRate);}
  public int getBaudRate() {return baudRate;}

  /**
   * Any int is kept as given; CommunicationAdamProtocolTest stores 9 here and expects the open to
   * be refused.
   */
  public void setDatabits(int databits) {this.databits = databits;}
  public void setDatabits(String databits) {
    if (databits.equals("5")) this.databits = SerialPort.DATABITS_5;
    if (databits.equals("6")) this.databits = SerialPort.DATABITS_6;
    if (databits.equals("7")) this.databits = SerialPort.DATABITS_7;
    if (databits.equals("8")) this.databits = SerialPort.DATABITS_8;
  }
  public int getDatabits() {return databits;}

  public void setStopbits(int stopbits) {this.stopbits = stopbits;}
  public void setStopbits(String stopbits) {
    if (stopbits.equals("1")) this.stopbits = SerialPort.STOPBITS_1;
    if (stopbits.equals("1.5")) this.stopbits = SerialPort.STOPBITS_1_5;
    if (stopbits.equals("2")) this.stopbits = SerialPort.STOPBITS_2;
  }
  public int getStopbits() {return stopbits;}

  public void setParity(int parity) {this.parity = parity;}
  public void setParity(String parity) {
    if (parity.equals("None")) this.parity = SerialPort.PARITY_NONE;
    if (parity.equals("Even")) this.parity = SerialPort.PARITY_EVEN;
    if (parity.equals("Odd")) this.parity = SerialPort.PARITY_ODD;
  }
  public int getParity() {return parity;}

  /**
   * Flow control has only word setters. The In and Out words differ, so "RTS/CTS Out" given here
   * matches nothing and the value stays as it was.
   */
  public void setFlowControlIn(String flowControlIn) {
    if (flowControlIn.equals("None")) this.flowControlIn = SerialPort.FLOWCONTROL_NONE;
    if (flowControlIn.equals("RTS/CTS In")) this.flowControlIn = SerialPort.FLOWCONTROL_RTSCTS_IN;
    if (flowControlIn.equals("Xon/Xoff In")) this.flowControlIn = SerialPort.FLOWCONTROL_XONXOFF_IN;
  }
  public int getFlowControlIn() {return flowControlIn;}

  public void setFlowControlOut(String flowControlOut) {
    if (flowControlOut.equals("None")) this.flowControlOut = SerialPort.FLOWCONTROL_NONE;
    if (flowControlOut.equals("RTS/CTS Out")) this.flowControlOut = SerialPort.FLOWCONTROL_RTSCTS_OUT;
    if (flowControlOut.equals("Xon/Xoff Out")) this.flowControlOut = SerialPort.FLOWCONTROL_XONXOFF_OUT;
  }
  public int getFlowControlOut() {return flowControlOut;}
}
