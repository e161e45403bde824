/*
 * Stand-in for javax.comm, which no registry here serves: the members this project calls.
 */
package javax.comm;

public class NoSuchPortException extends Exception {
  public NoSuchPortException(String message) {
    super(message);
  }
}
