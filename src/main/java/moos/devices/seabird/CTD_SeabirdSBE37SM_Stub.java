/*
 * Client-side proxy for Instrument: each method passes its name, a fixed hash and its arguments to
 * invoke, which finds the matching reflected Method on Instrument and hands all three to the
 * RemoteRef. Results return as Object and are cast, with primitives unboxed. RemoteException and
 * unchecked exceptions reach the caller as thrown; any other checked exception becomes an
 * UnexpectedException.
 */
package moos.devices.seabird;

/**
 * Client-side RMI stub. Each call carries the method hash that CTD_SeabirdSBE37SM_Skel maps to
 * its operation number; with this stub exported, the RMI runtime dispatches through the Skel.
 */
public final class CTD_SeabirdSBE37SM_Stub extends java.rmi.server.RemoteStub
  implements org.mbari.isi.interfaces.Instrument
{
  /**
   * The RMI runtime builds the stub around the exported object's reference.
   */
  public CTD_SeabirdSBE37SM_Stub(java.rmi.server.RemoteRef ref)
  {
    super(ref);
  }

  /**
   * Matches by name alone over every public method of Instrument, inherited Device ones included,
   * taking the first match; this works because no name there is overloaded. An unknown name
   * becomes NoSuchMethodException, then UnexpectedException.
   */
  private Object invoke(String name, long hash, Object... args) throws java.rmi.RemoteException
  {
    try {
      for (java.lang.reflect.Method method : org.mbari.isi.interfaces.Instrument.class.getMethods()) {
        if (method.getName().equals(name)) {
          // The Method supplies the parameter and return types used to marshal the call, and the
          // hash names the operation to the server.
          return ref.invoke(this, method, args, hash);
        }
      }
      throw new java.lang.NoSuchMethodException(name);
    } catch (java.rmi.RemoteException | java.lang.RuntimeException e) {
      throw e;
    } catch (java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  public org.mbari.isi.interfaces.SensorDataPacket acquireSample(boolean logSample)
    throws java.rmi.RemoteException
  {
    // The boolean travels boxed in the argument array.
    return (org.mbari.isi.interfaces.SensorDataPacket) invoke("acquireSample", -2423408789780253162L, logSample);
  }

  public void annotate(byte[] annotation) throws java.rmi.RemoteException
  {
    invoke("annotate", -134135144826564809L, annotation);
  }

  public org.mbari.isi.interfaces.Device[] getChildren() throws java.rmi.RemoteException
  {
    return (org.mbari.isi.interfaces.Device[]) invoke("getChildren", 2299867862229199096L);
  }

  public byte[] getCommPortName() throws java.rmi.RemoteException
  {
    return (byte[]) invoke("getCommPortName", 809681401800932439L);
  }

  public org.mbari.isi.interfaces.SensorDataPacket getData() throws java.rmi.RemoteException
  {
    return (org.mbari.isi.interfaces.SensorDataPacket) invoke("getData", 1252777265891690982L);
  }

  public long getId() throws java.rmi.RemoteException
  {
    // Unboxes the returned Long; the int casts in getStatus, powerOff, powerOn and test unbox an
    // Integer the same way.
    return (long) invoke("getId", -6040770469254561000L);
  }

  public org.mbari.isi.interfaces.Location getLocation() throws java.rmi.RemoteException
  {
    return (org.mbari.isi.interfaces.Location) invoke("getLocation", -4621299641812715925L);
  }

  public byte[] getMetadata() throws java.rmi.RemoteException
  {
    return (byte[]) invoke("getMetadata", 8883491882127988730L);
  }

  public byte[] getName() throws java.rmi.RemoteException
  {
    return (byte[]) invoke("getName", 2757423418357906291L);
  }

  public org.mbari.isi.interfaces.DevicePacketSet getPackets(long startTime, long stopTime)
    throws java.rmi.RemoteException
  {
    // Both long bounds travel boxed, start first.
    return (org.mbari.isi.interfaces.DevicePacketSet) invoke("getPackets", -7375184748974599365L, startTime, stopTime);
  }

  public org.mbari.isi.interfaces.Device getParent() throws java.rmi.RemoteException
  {
    return (org.mbari.isi.interfaces.Device) invoke("getParent", 7101518005165790896L);
  }

  public java.util.Vector getProperties() throws java.rmi.RemoteException
  {
    return (java.util.Vector) invoke("getProperties", 5320630761360318182L);
  }

  public byte[] getProperty(byte[] name) throws java.rmi.RemoteException
  {
    return (byte[]) invoke("getProperty", -752304278514634634L, (java.lang.Object) name);
  }

  public byte[] getScheduleByteArray() throws java.rmi.RemoteException
  {
    return (byte[]) invoke("getScheduleByteArray", 920740436553831837L);
  }

  public int getStatus() throws java.rmi.RemoteException
  {
    return (int) invoke("getStatus", 5311013277333051704L);
  }

  public java.net.InetAddress host() throws java.rmi.RemoteException
  {
    return (java.net.InetAddress) invoke("host", 1265774151550070704L);
  }

  public void initialize() throws java.rmi.RemoteException
  {
    invoke("initialize", -2436598305033942517L);
  }

  public int powerOff() throws java.rmi.RemoteException
  {
    return (int) invoke("powerOff", 961847586404248871L);
  }

  public int powerOn() throws java.rmi.RemoteException
  {
    return (int) invoke("powerOn", -1182743187246873825L);
  }

  public void resume() throws java.rmi.RemoteException
  {
    invoke("resume", 4126995468303716546L);
  }

  public void setClock(long epochMsecs) throws java.rmi.RemoteException
  {
    // The millisecond time travels boxed as a Long.
    invoke("setClock", 7649814030360721463L, epochMsecs);
  }

  public void setProperty(byte[] name, byte[] value) throws java.rmi.RemoteException
  {
    invoke("setProperty", 6099761155560817609L, name, value);
  }

  public void suspend() throws java.rmi.RemoteException
  {
    invoke("suspend", -943470860560931607L);
  }

  public int test() throws java.rmi.RemoteException
  {
    return (int) invoke("test", -2573187530137427641L);
  }
}
