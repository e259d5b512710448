/*
 * Drives one serial instrument and exposes it as a remote object: main builds the subclass named
 * on the command line, loads its properties, opens the port, initializes it and binds it in a new
 * RMI registry. Subclasses supply the instrument specifics through the abstract init and command
 * hooks, and the constructor reads the init values once. A sample goes through managePowerWake,
 * requestSample, readUntil on the device stream, then managePowerSleep, and is reached both from
 * remote calls and from the Timer that initialize starts. The service's monitor guards the shared
 * streams, power flags, _status, _lastSample and _log, so a scheduled sample and a remote call
 * never interleave on the line.
 */
package moos.deployed;

import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.mbari.isi.interfaces.Device;
import org.mbari.isi.interfaces.DevicePacket;
import org.mbari.isi.interfaces.DevicePacketSet;
import org.mbari.isi.interfaces.Location;
import org.mbari.isi.interfaces.ScheduleParseException;
import org.mbari.isi.interfaces.ScheduleSpecifier;
import org.mbari.isi.interfaces.SensorDataPacket;

/**
 * Base of an instrument driver: the serial line, sampling, power policies, the sample schedule,
 * the packet log and the properties behind the remote operations. Device access is synchronized,
 * as the schedule and remote calls share one serial line.
 */
public abstract class InstrumentService extends UnicastRemoteObject
{
  /** Power policies: when the instrument or its communications are switched on. */
  public static final int NEVER = 0;
  /**
   * With WHEN_SAMPLING, managePowerSleep switches off after every successful sample;
   * managePowerSleep leaves ALWAYS on, and managePowerWake skips NEVER.
   */
  public static final int WHEN_SAMPLING = 1;
  public static final int ALWAYS = 2;

  /**
   * Set by openPort; being protected they can also be assigned directly, as the tests do with
   * byte-array streams.
   */
  protected InputStream _fromDevice;
  protected OutputStream _toDevice;
  String _portName = "";
  byte[] _promptString;
  /**
   * Bytes that end a sample on the line; readUntil stops at them and leaves them out of the
   * returned count.
   */
  byte[] _sampleTerminator;
  /**
   * Size of the sample buffer: a reply without the terminator within this many bytes, terminator
   * included, fails with IOException and is not retried.
   */
  int _maxSampleBytes;
  int _currentLimit;
  int _instrumentPowerPolicy;
  int _communicationPowerPolicy;
  int _instrumentStartDelay;
  /**
   * Both start at 0 and only the setters change them; with 0 tries acquireSample requests nothing
   * and goes straight to ERROR.
   */
  long _sampleTimeout;
  int _maxSampleTries;
  // The node's power switch is hardware; its state is kept here.
  boolean _instrumentPowerOn;
  boolean _communicationPowerOn;
  /**
   * OK after initialize or resume, SUSPENDED after suspend, ERROR when acquireSample runs out of
   * tries; the scheduled task skips sampling only while SUSPENDED.
   */
  int _status = Device.OK;
  ScheduleSpecifier _schedule;
  Timer _timer;
  /**
   * The newest sample whether or not it was logged; null until the first success.
   */
  SensorDataPacket _lastSample;
  /**
   * Logged samples and annotations in the order added; nothing here removes entries, so it grows
   * for the life of the service.
   */
  Vector<DevicePacket> _log = new Vector<DevicePacket>();
  Properties _properties = new Properties();

  /**
   * The init hooks run from this superclass constructor, before any subclass field initializers,
   * so an override must return its value without relying on subclass instance fields.
   */
  protected InstrumentService() throws RemoteException
  {
    _promptString = initPromptString();
    _sampleTerminator = initSampleTerminator();
    _maxSampleBytes = initMaxSampleBytes();
    _currentLimit = initCurrentLimit();
    _instrumentPowerPolicy = initInstrumentPowerPolicy();
    _communicationPowerPolicy = initCommunicationPowerPolicy();
    _instrumentStartDelay = initInstrumentStartDelay();
  }

  protected abstract byte[] initPromptString();
  protected abstract byte[] initSampleTerminator();
  protected abstract int initMaxSampleBytes();
  protected abstract int initCurrentLimit();
  protected abstract int initInstrumentPowerPolicy();
  protected abstract int initCommunicationPowerPolicy();
  protected abstract int initInstrumentStartDelay();
  /**
   * Each hook may throw any exception; acquireSample, initialize, suspend, resume and getMetadata
   * wrap what they get in a RemoteException naming the service.
   */
  protected abstract void requestSample() throws Exception;
  protected abstract void stopSampling() throws Exception;
  protected abstract void resumeSampling() throws Exception;
  protected abstract void quitSession() throws Exception;
  protected abstract void initializeInstrument() throws Exception;
  /**
   * openPort calls this before the port exists, so it cannot use the streams.
   */
  public abstract SerialPortParameters getSerialPortParameters()
    throws UnsupportedCommOperationException;
  /**
   * Its period drives the Timer that initialize starts and must be positive, since Timer rejects a
   * zero or negative period.
   */
  protected abstract ScheduleSpecifier createDefaultSampleSchedule()
    throws ScheduleParseException;
  protected abstract byte[] getInstrumentConfiguration() throws Exception;

  /**
   * Starts a service: args are the driver class, the serial port, then name=value properties.
   * The service is bound under its name in an RMI registry on the default port.
   */
  public static void main(String[] args) throws Exception
  {
    // Needs a public no-argument constructor; args[0] is the class, args[1] the port and every
    // later argument one property.
    InstrumentService service =
      (InstrumentService) Class.forName(args[0]).getConstructor().newInstance();
    for (int i = 2; i < args.length; i++) {
      // The limit of 2 keeps later '=' signs in the value, so "location=a=b" sets location to
      // "a=b"; an argument without '=' has no property[1] and stops startup with
      // ArrayIndexOutOfBoundsException.
      String[] property = args[i].split("=", 2);
      service.setProperty(property[0].getBytes(), property[1].getBytes());
    }
    // Properties come first so the name is known in log lines; the port opens before initialize,
    // whose setup and first scheduled sample use the streams.
    service.openPort(args[1]);
    service.initialize();
    String name = new String(service.getName());
    // The registry is created inside this JVM on port 1099; rebind replaces any object already
    // bound under the same name.
    LocateRegistry.createRegistry(Registry.REGISTRY_PORT).rebind(name, service);
    DebugMessage.println(name + " bound in the RMI registry on port " + Registry.REGISTRY_PORT);
  }

  public void openPort(String portName) throws Exception
  {
    SerialPortParameters params = getSerialPortParameters();
    // Waits up to 2000 ms if another owner holds the port, then applies the line settings before
    // taking the streams.
    SerialPort port = (SerialPort) CommPortIdentifier.getPortIdentifier(portName)
      .open(getClass().getName(), 2000);
    port.setSerialPortParams(params._baud, params._dataBits, params._stopBits, params._parity);
    _fromDevice = port.getInputStream();
    _toDevice = port.getOutputStream();
    _portName = portName;
  }

  protected void write(OutputStream out, byte[] bytes) throws IOException
  {
    out.write(bytes);
    out.flush();
  }

  /**
   * Discards only bytes already buffered and returns at once, without waiting for bytes still
   * arriving.
   */
  protected void flushInput() throws IOException
  {
    while (_fromDevice.available() > 0) {
      _fromDevice.read();
    }
  }

  /**
   * Polls every 5 ms; deadline is an absolute time set by the caller, so one timeout covers a
   * whole reply rather than each byte.
   */
  private static int readByte(InputStream in, long deadline)
    throws IOException, TimeoutException
  {
    while (in.available() <= 0) {
      if (System.currentTimeMillis() > deadline) {
        throw new TimeoutException("no answer from the device in time");
      }
      try {
        Thread.sleep(5);
      }
      catch (InterruptedException e) {
        throw new InterruptedIOException();
      }
    }
    return in.read();
  }

  /**
   * Reads until the pattern has passed. maxChars > 0 bounds the bytes read.
   */
  protected void skipUntil(InputStream in, byte[] pattern, long timeout, int maxChars)
    throws IOException, TimeoutException
  {
    // The window holds the last pattern.length bytes, shifted left by one per byte. For "S>" on
    // input "abS>" it reads ab, bS, then S> at the fourth byte, and returns with the pattern
    // consumed.
    long deadline = System.currentTimeMillis() + timeout;
    byte[] window = new byte[pattern.length];
    // With maxChars at 0 or below only the deadline ends the search.
    for (int n = 1; maxChars <= 0 || n <= maxChars; n++) {
      System.arraycopy(window, 1, window, 0, window.length - 1);
      window[window.length - 1] = (byte) readByte(in, deadline);
      // The n check keeps the comparison off until the window holds only bytes actually read.
      if (n >= pattern.length && Arrays.equals(window, pattern)) {
        return;
      }
    }
    throw new IOException(new String(pattern) + " not found in " + maxChars + " bytes");
  }

  /**
   * Reads into buf until the terminator and returns the count of bytes before it.
   */
  protected int readUntil(InputStream in, byte[] buf, byte[] terminator, long timeout)
    throws IOException, TimeoutException
  {
    // The terminator is stored in buf but excluded from the count: "abcS>" with terminator "S>"
    // fills five bytes and returns 3. The whole reply, terminator included, must fit in buf.
    long deadline = System.currentTimeMillis() + timeout;
    for (int n = 1; n <= buf.length; n++) {
      buf[n - 1] = (byte) readByte(in, deadline);
      int start = n - terminator.length;
      if (start >= 0 && Arrays.equals(buf, start, n, terminator, 0, terminator.length)) {
        return start;
      }
    }
    throw new IOException("buffer of " + buf.length + " bytes full before the terminator");
  }

  protected byte[] getPromptString()
  {
    return _promptString;
  }

  public void setSampleTimeout(long timeout) throws RangeException
  {
    if (timeout <= 0) {
      throw new RangeException("sample timeout must be positive: " + timeout);
    }
    _sampleTimeout = timeout;
  }

  public long getSampleTimeout()
  {
    return _sampleTimeout;
  }

  public void setMaxSampleTries(int tries) throws RangeException
  {
    if (tries <= 0) {
      throw new RangeException("sample tries must be positive: " + tries);
    }
    _maxSampleTries = tries;
  }

  /**
   * Turns on what the power policies want on while sampling; after switching the instrument on,
   * waits its start delay.
   */
  protected synchronized void managePowerWake() throws InterruptedException
  {
    // Communications power is only this flag and a log line.
    if (_communicationPowerPolicy != NEVER && !_communicationPowerOn) {
      DebugMessage.println(new String(getName()) + " communications power on");
      _communicationPowerOn = true;
    }
    if (_instrumentPowerPolicy != NEVER && !_instrumentPowerOn) {
      powerOn();
      // Sleeps the start delay while holding the monitor, so the timer task and other remote calls
      // wait too.
      Thread.sleep(_instrumentStartDelay);
    }
  }

  protected synchronized void managePowerSleep() throws Exception
  {
    // quitSession goes before the flag is cleared, so the session ends while communications are
    // still marked on.
    if (_communicationPowerPolicy == WHEN_SAMPLING) {
      quitSession();
      DebugMessage.println(new String(getName()) + " communications power off");
      _communicationPowerOn = false;
    }
    if (_instrumentPowerPolicy == WHEN_SAMPLING) {
      powerOff();
    }
  }

  /**
   * Records the state and logs the current limit only; returns 0, as powerOff does.
   */
  public synchronized int powerOn()
  {
    DebugMessage.println(new String(getName()) + " instrument power on, current limit "
                         + _currentLimit);
    _instrumentPowerOn = true;
    return 0;
  }

  public synchronized int powerOff()
  {
    DebugMessage.println(new String(getName()) + " instrument power off");
    _instrumentPowerOn = false;
    return 0;
  }

  /**
   * One buffer serves all tries. Each try sends a request and reads to the terminator; a timeout
   * is logged and retried, while any other exception, such as a full buffer, aborts at once
   * without changing _status. With 2 tries and a silent device, two requests go out, then ERROR. A
   * success leaves _status as it was, and power sleeps only after a success.
   */
  public synchronized SensorDataPacket acquireSample(boolean logSample) throws RemoteException
  {
    try {
      managePowerWake();
      byte[] buf = new byte[_maxSampleBytes];
      for (int i = 1; i <= _maxSampleTries; i++) {
        requestSample();
        int n;
        try {
          n = readUntil(_fromDevice, buf, _sampleTerminator, _sampleTimeout);
        }
        catch (TimeoutException e) {
          DebugMessage.println(new String(getName()) + " sample try " + i + ": " + e);
          continue;
        }
        // Copies only the n bytes before the terminator, so the packet does not share the reused
        // buffer.
        _lastSample = new SensorDataPacket(getId(), System.currentTimeMillis(),
                                           Arrays.copyOf(buf, n));
        DebugMessage.println(new String(getName()) + " sample: " + new String(buf, 0, n).trim());
        if (logSample) {
          _log.add(_lastSample);
        }
        managePowerSleep();
        return _lastSample;
      }
    }
    catch (Exception e) {
      throw new RemoteException(new String(getName()) + " acquireSample failed", e);
    }
    _status = Device.ERROR;
    throw new RemoteException(new String(getName()) + ": no sample in " + _maxSampleTries
                              + " tries");
  }

  /**
   * If setup fails, the previous timer and status stay. The new daemon Timer replaces any earlier
   * one; its first run is due at once but waits for this method to release the monitor, and later
   * runs are timed from the start of the previous run. Ends with OK, clearing SUSPENDED or ERROR.
   */
  public synchronized void initialize() throws RemoteException
  {
    try {
      initializeInstrument();
      _schedule = createDefaultSampleSchedule();
    }
    catch (Exception e) {
      throw new RemoteException(new String(getName()) + " initialize failed", e);
    }
    if (_timer != null) {
      _timer.cancel();
    }
    _timer = new Timer(true);
    _timer.schedule(new TimerTask()
      {
        public void run()
        {
          // Holding the monitor over the status check and the sample keeps a suspend from landing
          // between them; a RemoteException is logged so the schedule continues.
          synchronized (InstrumentService.this) {
            try {
              if (_status != Device.SUSPENDED) {
                acquireSample(true);
              }
            }
            catch (RemoteException e) {
              DebugMessage.println(e.toString());
            }
          }
        }
      }, 0, _schedule.getPeriod());
    _status = Device.OK;
  }

  /**
   * SUSPENDED is set only if stopSampling succeeds; the timer keeps firing but skips sampling.
   */
  public synchronized void suspend() throws RemoteException
  {
    try {
      stopSampling();
    }
    catch (Exception e) {
      throw new RemoteException(new String(getName()) + " suspend failed", e);
    }
    _status = Device.SUSPENDED;
  }

  public synchronized void resume() throws RemoteException
  {
    try {
      resumeSampling();
    }
    catch (Exception e) {
      throw new RemoteException(new String(getName()) + " resume failed", e);
    }
    _status = Device.OK;
  }

  public synchronized byte[] getMetadata() throws RemoteException
  {
    try {
      return getInstrumentConfiguration();
    }
    catch (Exception e) {
      throw new RemoteException(new String(getName()) + " getMetadata failed", e);
    }
  }

  /**
   * Needs initialize first, as _schedule is null before it.
   */
  public byte[] getScheduleByteArray()
  {
    return _schedule.toString().getBytes();
  }

  public SensorDataPacket getData()
  {
    return _lastSample;
  }

  /**
   * Both bounds are inclusive; holding the monitor keeps the timer from adding to _log
   * mid-iteration.
   */
  public synchronized DevicePacketSet getPackets(long startTime, long stopTime)
  {
    DevicePacketSet packets = new DevicePacketSet();
    for (DevicePacket packet : _log) {
      if (packet.systemTime() >= startTime && packet.systemTime() <= stopTime) {
        packets.add(packet);
      }
    }
    return packets;
  }

  /**
   * Annotations share the log and its time filter with samples.
   */
  public synchronized void annotate(byte[] annotation)
  {
    _log.add(new DevicePacket(getId(), System.currentTimeMillis(), annotation));
  }

  public byte[] getProperty(byte[] name)
  {
    String value = _properties.getProperty(new String(name));
    return value == null ? null : value.getBytes();
  }

  public void setProperty(byte[] name, byte[] value)
  {
    _properties.setProperty(new String(name), new String(value));
  }

  /**
   * Each entry is "name=value" as bytes, in whatever order the property set yields.
   */
  public Vector getProperties()
  {
    Vector<byte[]> properties = new Vector<byte[]>();
    for (String name : _properties.stringPropertyNames()) {
      properties.add((name + "=" + _properties.getProperty(name)).getBytes());
    }
    return properties;
  }

  /**
   * Falls back to the runtime class's simple name when no "name" property is set.
   */
  public byte[] getName()
  {
    return _properties.getProperty("name", getClass().getSimpleName()).getBytes();
  }

  /**
   * Parsed on every call, default 0; a non-numeric "id" throws NumberFormatException.
   */
  public long getId()
  {
    return Long.parseLong(_properties.getProperty("id", "0"));
  }

  /**
   * Rebuilt from the property on each call, so setProperty changes show at once.
   */
  public Location getLocation()
  {
    return new Location(_properties.getProperty("location", ""));
  }

  public int getStatus()
  {
    return _status;
  }

  public byte[] getCommPortName()
  {
    return _portName.getBytes();
  }

  public InetAddress host() throws RemoteException
  {
    try {
      return InetAddress.getLocalHost();
    }
    catch (IOException e) {
      throw new RemoteException("host address unknown", e);
    }
  }

  /**
   * The service has no parent and no children in the device tree.
   */
  public Device getParent()
  {
    return null;
  }

  public Device[] getChildren()
  {
    return new Device[0];
  }
}
