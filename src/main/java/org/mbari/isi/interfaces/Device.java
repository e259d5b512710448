/*
 * Remote interface for a node device, each call able to fail with RemoteException; the status
 * constants are the values InstrumentService keeps in _status and returns from getStatus.
 */
package org.mbari.isi.interfaces;

import java.net.InetAddress;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

/**
 * A device of the node, reached over RMI.
 */
public interface Device extends Remote
{
  /**
   * In InstrumentService: OK after initialize or resume, SUSPENDED after suspend, ERROR once a
   * sample runs out of tries.
   */
  public static final int OK = 0;
  public static final int SUSPENDED = 1;
  public static final int ERROR = 2;

  public void annotate(byte[] annotation) throws RemoteException;
  public Device[] getChildren() throws RemoteException;
  public byte[] getCommPortName() throws RemoteException;
  public long getId() throws RemoteException;
  public Location getLocation() throws RemoteException;
  public byte[] getMetadata() throws RemoteException;
  public byte[] getName() throws RemoteException;
  public Device getParent() throws RemoteException;
  /**
   * In InstrumentService each entry is a byte array of the form "name=value".
   */
  public Vector getProperties() throws RemoteException;
  public byte[] getProperty(byte[] name) throws RemoteException;
  public byte[] getScheduleByteArray() throws RemoteException;
  public int getStatus() throws RemoteException;
  public InetAddress host() throws RemoteException;
  public void initialize() throws RemoteException;
  public int powerOff() throws RemoteException;
  public int powerOn() throws RemoteException;
  public void resume() throws RemoteException;
  public void setClock(long epochMsecs) throws RemoteException;
  public void setProperty(byte[] name, byte[] value) throws RemoteException;
  public void suspend() throws RemoteException;
  public int test() throws RemoteException;
}
