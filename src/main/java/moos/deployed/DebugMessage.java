package moos.deployed;

import java.util.Date;

/**
 * The service's log: each message goes to standard output with the time it was written.
 */
public class DebugMessage
{
  public static void println(String message)
  {
    System.out.println(new Date() + " " + message);
  }
}
