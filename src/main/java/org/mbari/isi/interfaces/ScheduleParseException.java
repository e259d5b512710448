package org.mbari.isi.interfaces;

/**
 * Thrown when a sample schedule cannot be made.
 */
public class ScheduleParseException extends Exception
{
  public ScheduleParseException(String message)
  {
    super(message);
  }
}
