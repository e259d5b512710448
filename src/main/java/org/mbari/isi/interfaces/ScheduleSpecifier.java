package org.mbari.isi.interfaces;

/**
 * A sample schedule: one sample each period.
 */
public class ScheduleSpecifier
{
  long _periodMillis;

  public ScheduleSpecifier(long periodMillis)
  {
    _periodMillis = periodMillis;
  }

  public long getPeriod()
  {
    return _periodMillis;
  }

  public String toString()
  {
    return "every " + _periodMillis + " ms";
  }
}
