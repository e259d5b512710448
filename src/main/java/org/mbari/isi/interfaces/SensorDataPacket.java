package org.mbari.isi.interfaces;

/**
 * A sample read from an instrument.
 */
public class SensorDataPacket extends DevicePacket
{
  public SensorDataPacket(long sourceID, long systemTime, byte[] data)
  {
    super(sourceID, systemTime, data);
  }
}
