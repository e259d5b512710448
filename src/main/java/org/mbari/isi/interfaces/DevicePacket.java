package org.mbari.isi.interfaces;

import java.io.Serializable;

/**
 * Data from a device: its source id, the system time it was taken and its bytes. An annotation
 * is a plain DevicePacket.
 */
public class DevicePacket implements Serializable
{
  long _sourceID;
  long _systemTime;
  byte[] _data;

  public DevicePacket(long sourceID, long systemTime, byte[] data)
  {
    _sourceID = sourceID;
    _systemTime = systemTime;
    _data = data;
  }

  public long systemTime()
  {
    return _systemTime;
  }

  public byte[] getDataBuffer()
  {
    return _data;
  }
}
