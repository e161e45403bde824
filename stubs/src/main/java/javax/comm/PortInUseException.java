/*
 * Stand-in for javax.comm, which no registry here serves: the members this project calls.
 */
package javax.comm;

public class PortInUseException extends Exception {
  public PortInUseException(String message) {
    super(message);
  }
}
