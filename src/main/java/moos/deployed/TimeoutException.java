package moos.deployed;

/**
 * Thrown when the device does not answer in time.
 */
public class TimeoutException extends Exception
{
  public TimeoutException(String message)
  {
    super(message);
  }
}
