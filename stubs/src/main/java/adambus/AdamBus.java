/*
 * Stand-in for the ADAM modules on the RS-485 bus (a device that can't be had here). It reads its
 * modules from a file, one a line: "<address> <type> <value>...", the address in decimal, the type
 * as the 4-digit module name, each value as the module answers it after its one-character prefix
 * (a 4017 lists its 8 channels, channel 1 first); '#' starts a comment. No file: an empty bus.
 */
package adambus;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.comm.SerialPort;

/**
 * The bus as its port sees it: commands written to it, each ended by '\r', are answered at once
 * through the port, and a command that no module answers gets no reply.
 */
public class AdamBus extends OutputStream {
  public SerialPort port;
  private Hashtable modules = new Hashtable();   // address -> Vector of type and values
  private StringBuffer command = new StringBuffer();

  public AdamBus(String fileName) {
    if (fileName == null)
      return;
    try {
      BufferedReader in = new BufferedReader(new FileReader(fileName));
      String line;
      while ((line = in.readLine()) != null) {
        if (line.indexOf('#') >= 0)
          line = line.substring(0, line.indexOf('#'));
        StringTokenizer st = new StringTokenizer(line);
        if (!st.hasMoreTokens())
          continue;
        Integer address = Integer.valueOf(st.nextToken());
        Vector module = new Vector();
        while (st.hasMoreTokens())
          module.addElement(st.nextToken());
        modules.put(address, module);
      }
      in.close();
    } catch (IOException e) {
      System.err.println("ADAM bus: " + e);
    }
  }

  public synchronized void write(int b) {
    if (b != '\r') {
      command.append((char) b);
      return;
    }
    String reply = answer(command.toString());
    command.setLength(0);
    if (reply != null)
      port.receive((reply + "\r").getBytes());
  }

  private String answer(String c) {
    if (c.length() < 3)
      return null;
    Vector module;
    try {
      module = (Vector) modules.get(Integer.valueOf(c.substring(1, 3), 16));
    } catch (NumberFormatException e) {
      return null;
    }
    if (module == null || module.isEmpty())
      return null;
    String type = (String) module.elementAt(0);
    String rest = c.substring(3);
    if (c.charAt(0) == '$' && rest.equals("M"))
      return "!" + c.substring(1, 3).toUpperCase() + type;
    if (c.charAt(0) == '$' && rest.equals("6") && "4052 4152 4252 4060".indexOf(type) >= 0)
      return value(module, 1, "!");
    if (c.charAt(0) != '#')
      return null;
    if (rest.length() == 0 && "4013 4113 4213 4313 4413 4513 4613".indexOf(type) >= 0)
      return value(module, 1, ">");
    if (rest.length() == 1 && type.equals("4017") && rest.charAt(0) >= '0' && rest.charAt(0) <= '7')
      return value(module, 1 + rest.charAt(0) - '0', ">");
    if (rest.equals("0") && type.equals("4080"))
      return value(module, 1, ">");
    if (rest.length() == 4 && type.equals("4060") && rest.charAt(0) == '1' && rest.charAt(2) == '0'
        && module.size() > 1) {
      // The relay command "#aa1c0s": relay bit c of the first two hex digits becomes s.
      String v = (String) module.elementAt(1);
      int relays = Integer.parseInt(v.substring(0, 2), 16);
      int bit = 1 << (rest.charAt(1) - '0');
      relays = rest.charAt(3) == '1' ? relays | bit : relays & ~bit;
      String hex = Integer.toHexString(0x100 | relays).substring(1).toUpperCase();
      module.setElementAt(hex + v.substring(2), 1);
      return ">";
    }
    return null;
  }

  private String value(Vector module, int index, String prefix) {
    return index < module.size() ? prefix + module.elementAt(index) : null;
  }
}
