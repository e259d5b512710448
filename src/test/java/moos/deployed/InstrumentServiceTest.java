/*
 * Integration tests that start the service through InstrumentService.main on one end of a socat
 * pty pair, with the SBE37SM program on the other, then call it through the registry. Commands the
 * device receives are checked in that program's log, read from a known offset. The last two tests
 * build a driver directly on byte-array streams to reach retries and read errors without a serial
 * line. All tests share one service, so those that suspend or power off restore the state before
 * returning.
 */
package moos.deployed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.RemoteException;
import java.rmi.ServerException;
import java.rmi.UnmarshalException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.RemoteObject;
import java.util.List;

import moos.devices.seabird.CTD_SeabirdSBE37SM;
import moos.devices.seabird.CTD_SeabirdSBE37SM_Stub;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mbari.isi.interfaces.Device;
import org.mbari.isi.interfaces.DevicePacket;
import org.mbari.isi.interfaces.Instrument;
import org.mbari.isi.interfaces.SensorDataPacket;

/**
 * The service started as the README starts it, on a socat pty pair with the SBE37-SM stand-in on
 * the far end, and called through the registry's stub.
 */
class InstrumentServiceTest
{
  /**
   * An echoed TS line, then three numbers with four, five and three decimals, a date and a time,
   * ending in CRLF.
   */
  static final String SAMPLE =
    "(?s)TS\r\n *\\d+\\.\\d{4}, +\\d+\\.\\d{5}, +\\d+\\.\\d{3}, \\d\\d \\w{3} \\d{4}, [\\d:]{8}\r\n";
  static Process _socat;
  static Process _standIn;
  static Path _standInLog;
  static String _port;
  static Instrument _ctd;

  @BeforeAll
  static void start() throws Exception
  {
    // Both pty ends are symlinks in a fresh temp directory: sbe37 for the device program, ctd for
    // the driver.
    Path dir = Files.createTempDirectory("ctd");
    _port = dir + "/ctd";
    _standInLog = dir.resolve("sbe37.log");
    _socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + dir + "/sbe37",
                                "pty,raw,echo=0,link=" + _port).start();
    // socat creates the links asynchronously, so both must exist before either side opens them.
    while (!Files.exists(Path.of(_port)) || !Files.exists(dir.resolve("sbe37"))) {
      Thread.sleep(50);
    }
    _standIn = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                                  "stubs/SBE37SM.java", dir + "/sbe37")
      .redirectErrorStream(true).redirectOutput(_standInLog.toFile()).start();
    // Blocks until the program's first output line shows it has opened its end.
    while (!Files.readString(_standInLog).contains("stand-in on")) {
      Thread.sleep(50);
    }
    // Lets gnu.io list the pty path as a serial port.
    System.setProperty("gnu.io.rxtx.SerialPorts", _port);
    // Same arguments the command line would pass; name, id and location are checked in
    // propertiesAndIdentity.
    InstrumentService.main(new String[] {CTD_SeabirdSBE37SM.class.getName(), _port,
                                         "name=ctd-test", "id=37", "location=bench"});
    // The registry main created in this JVM, on the default port.
    _ctd = (Instrument) LocateRegistry.getRegistry("localhost").lookup("ctd-test");
  }

  @AfterAll
  static void stop()
  {
    _standIn.destroy();
    _socat.destroy();
  }

  /**
   * The 200 ms pause lets the program log commands sent just before; the offset skips older lines.
   */
  static String standInCommandsSince(int offset) throws Exception
  {
    Thread.sleep(200);
    return Files.readString(_standInLog).substring(offset);
  }

  @Test
  void samplesOnDemandThroughStubAndSkel() throws Exception
  {
    // The registry hands back the pregenerated stub class.
    assertEquals(CTD_SeabirdSBE37SM_Stub.class, _ctd.getClass());
    SensorDataPacket sample = _ctd.acquireSample(false);
    assertTrue(new String(sample.getDataBuffer()).matches(SAMPLE));
    assertArrayEquals(sample.getDataBuffer(), _ctd.getData().getDataBuffer());
  }

  @Test
  void skelRefusesArgumentThatIsNotByteArray() throws Exception
  {
    // Calls annotate's hash through the raw reference with List.add(Object) as the Method, so 42
    // is marshalled as an Integer where a byte array is expected; the server's refusal arrives as
    // a ServerException wrapping UnmarshalException.
    ServerException e = assertThrows(ServerException.class, () ->
      ((RemoteObject) _ctd).getRef().invoke((RemoteObject) _ctd,
                                            List.class.getMethod("add", Object.class),
                                            new Object[] {42}, -134135144826564809L));
    assertInstanceOf(UnmarshalException.class, e.getCause());
  }

  @Test
  void reinitializeSamplesOnSchedule() throws Exception
  {
    long start = System.currentTimeMillis();
    // Restarting the timer takes a logged sample at once, so a packet stamped after start should
    // appear; the loop polls for up to ten seconds.
    _ctd.initialize();
    assertEquals("every 30000 ms", new String(_ctd.getScheduleByteArray()));
    for (int i = 0; i < 100 && _ctd.getPackets(start, Long.MAX_VALUE).isEmpty(); i++) {
      Thread.sleep(100);
    }
    DevicePacket packet = _ctd.getPackets(start, Long.MAX_VALUE).get(0);
    assertTrue(new String(packet.getDataBuffer()).matches(SAMPLE));
  }

  @Test
  void metadataHoldsStatusCalibrationAndDriverConfig() throws Exception
  {
    String metadata = new String(_ctd.getMetadata());
    // Expects the answers to the status and calibration commands without their echoed command
    // lines, and the driver's own settings last.
    assertTrue(metadata.contains("samplenumber = "));
    assertTrue(metadata.contains("temperature offset = "));
    assertTrue(metadata.endsWith("\n_sampleRequest:TS\r\n"));
    assertFalse(metadata.contains("DS\r\n") || metadata.contains("DC\r\n"));
  }

  @Test
  void suspendStopsAndResumeRestarts() throws Exception
  {
    int offset = Files.readString(_standInLog).length();
    _ctd.suspend();
    assertEquals(Device.SUSPENDED, _ctd.getStatus());
    assertTrue(standInCommandsSince(offset).contains("received: STOP"));
    _ctd.resume();
    assertEquals(Device.OK, _ctd.getStatus());
  }

  @Test
  void powerOnWaitsStartDelayAndSampleEndsWithQuitSession() throws Exception
  {
    // Clearing the power flag makes the next sample power on and wait the start delay, at least
    // 2000 ms here; powerOn at the end puts the flag back.
    assertEquals(0, _ctd.powerOff());
    int offset = Files.readString(_standInLog).length();
    long start = System.currentTimeMillis();
    _ctd.acquireSample(false);
    assertTrue(System.currentTimeMillis() - start >= 2000);
    // TS must come before QS, and QS must be the last command logged.
    assertTrue(standInCommandsSince(offset).matches("(?s).*received: TS\n.*received: QS\n"));
    assertEquals(0, _ctd.powerOn());
  }

  @Test
  void logHoldsLoggedSamplesAndAnnotationsByTime() throws Exception
  {
    long start = System.currentTimeMillis();
    // Only the logged sample and the annotation belong in the window; the unlogged one is told
    // apart by its system time, and getData still returns it.
    SensorDataPacket logged = _ctd.acquireSample(true);
    _ctd.annotate("cleaned sensor".getBytes());
    SensorDataPacket unlogged = _ctd.acquireSample(false);
    List<DevicePacket> packets = _ctd.getPackets(start, System.currentTimeMillis());
    assertTrue(packets.stream().anyMatch(p -> new String(p.getDataBuffer()).equals(new String(logged.getDataBuffer()))));
    assertTrue(packets.stream().anyMatch(p -> new String(p.getDataBuffer()).equals("cleaned sensor")));
    assertTrue(packets.stream().noneMatch(p -> p.systemTime() == unlogged.systemTime()));
    // The upper bound is inclusive, so start - 1 excludes everything stamped at or after start.
    assertTrue(_ctd.getPackets(0, start - 1).stream().noneMatch(p -> p.systemTime() >= start));
    assertArrayEquals(unlogged.getDataBuffer(), _ctd.getData().getDataBuffer());
  }

  @Test
  void propertiesAndIdentity() throws Exception
  {
    assertEquals("ctd-test", new String(_ctd.getName()));
    assertEquals(37, _ctd.getId());
    assertEquals("bench", _ctd.getLocation().toString());
    // getLocation rebuilds from the property, so the change shows there too.
    _ctd.setProperty("location".getBytes(), "berth 3".getBytes());
    assertEquals("berth 3", new String(_ctd.getProperty("location".getBytes())));
    assertEquals("berth 3", _ctd.getLocation().toString());
    assertNull(_ctd.getProperty("unset".getBytes()));
    assertTrue(_ctd.getProperties().stream().anyMatch(p -> new String((byte[]) p).equals("id=37")));
    assertEquals(_port, new String(_ctd.getCommPortName()));
    assertNotNull(_ctd.host());
    assertNull(_ctd.getParent());
    assertEquals(0, _ctd.getChildren().length);
    _ctd.setClock(System.currentTimeMillis());
    assertEquals(0, _ctd.test());
  }

  @Test
  void silentDeviceIsRetriedThenError() throws Exception
  {
    CTD_SeabirdSBE37SM driver = new CTD_SeabirdSBE37SM();
    ByteArrayOutputStream sent = new ByteArrayOutputStream();
    // An empty stream makes every read time out; powerOn beforehand sets the flag so no start
    // delay is waited.
    driver._fromDevice = new ByteArrayInputStream(new byte[0]);
    driver._toDevice = sent;
    driver.setSampleTimeout(100);
    driver.setMaxSampleTries(2);
    driver.powerOn();
    assertThrows(RemoteException.class, () -> driver.acquireSample(true));
    assertEquals(Device.ERROR, driver.getStatus());
    // Each try sends one TS\r; split with -1 keeps the trailing empty piece, so "TS\rTS\r" gives
    // three pieces, hence two.
    assertEquals(2, sent.toString().split("TS\r", -1).length - 1);
    assertNull(driver.getData());
  }

  @Test
  void readingErrorsAndRanges() throws Exception
  {
    CTD_SeabirdSBE37SM driver = new CTD_SeabirdSBE37SM();
    byte[] prompt = "S>".getBytes();
    // "abcS>" finds the terminator after three bytes; "abcdefS>" fills the four-byte buffer first;
    // "abc" never ends and times out after 100 ms; skipUntil gives up after four bytes.
    assertEquals(3, driver.readUntil(new ByteArrayInputStream("abcS>".getBytes()),
                                     new byte[10], prompt, 100));
    assertThrows(IOException.class, () ->
      driver.readUntil(new ByteArrayInputStream("abcdefS>".getBytes()), new byte[4], prompt, 100));
    assertThrows(TimeoutException.class, () ->
      driver.readUntil(new ByteArrayInputStream("abc".getBytes()), new byte[10], prompt, 100));
    assertThrows(IOException.class, () ->
      driver.skipUntil(new ByteArrayInputStream("abcdefS>".getBytes()), prompt, 100, 4));
    assertThrows(RangeException.class, () -> driver.setSampleTimeout(0));
    assertThrows(RangeException.class, () -> driver.setMaxSampleTries(0));
  }
}
