/*
 * Adds sampling and the packet log to Device; the stub resolves every method it forwards against
 * this interface.
 */
package org.mbari.isi.interfaces;

import java.rmi.RemoteException;

/**
 * A device that takes samples.
 */
public interface Instrument extends Device
{
  public SensorDataPacket acquireSample(boolean logSample) throws RemoteException;
  public SensorDataPacket getData() throws RemoteException;
  public DevicePacketSet getPackets(long startTime, long stopTime) throws RemoteException;
}
