/*
 * Stand-in for javax.comm, which no registry here serves: the members this project calls.
 */
package javax.comm;

public class UnsupportedCommOperationException extends Exception {
  public UnsupportedCommOperationException(String message) {
    super(message);
  }
}
