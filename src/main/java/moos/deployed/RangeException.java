package moos.deployed;

/**
 * Thrown when a setting is given a value outside its range.
 */
public class RangeException extends Exception
{
  public RangeException(String message)
  {
    super(message);
  }
}
