package branofen;

import org.osgi.framework.BundleContext;

/**
 * The driver's log: each line carries the bundle and the log's name. info goes to standard
 * output while debug is on, error always to standard error.
 */
public class Log
{
  private static BundleContext bc = null;
  private static boolean debug = false;
  private String name;

  public static void init(BundleContext context)
  {
    bc = context;
  }

  public static void setDebug(boolean on)
  {
    debug = on;
  }

  public static void close()
  {
    bc = null;
  }

  public Log(String name)
  {
    this.name = name;
  }

  public void info(String message)
  {
    if (debug)
      System.out.println(line(message));
  }

  public void error(String message)
  {
    System.err.println(line(message));
  }

  private String line(String message)
  {
    BundleContext context = bc;
    String bundle = context == null ? "" : "[" + context.getBundle().getSymbolicName() + "] ";
    return bundle + name + ": " + message;
  }
}
