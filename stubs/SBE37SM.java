/*
 * Stand-in for the Sea-Bird SBE37-SM CTD, which is hardware: a plain replacement that answers the
 * driver's commands on one end of a socat pty pair, with sample values computed from the clock.
 * It is not the instrument's firmware. Run: java stubs/SBE37SM.java <pty>
 * Each command it receives is also printed on its standard output.
 */
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

public class SBE37SM
{
  static final DateTimeFormatter TIME =
    DateTimeFormatter.ofPattern("dd MMM yyyy, HH:mm:ss", Locale.US);
  static double _temperatureOffset = 0.0012;
  static double _conductivitySlope = 1.00003;
  static double _pressureOffset = -0.125;
  static int _samples;
  static String _lastSample = "";

  static String takeSample()
  {
    LocalDateTime now = LocalDateTime.now();
    double phase = 2 * Math.PI * now.toLocalTime().toSecondOfDay() / 86400.0;
    double temperature = 10 + 2 * Math.sin(phase) + _temperatureOffset;
    double conductivity = _conductivitySlope * (3.2 + 0.09 * temperature);
    double pressure = 100 + 0.8 * Math.cos(2 * phase) + _pressureOffset;
    _samples++;
    _lastSample = String.format(Locale.US, "%9.4f, %9.5f, %9.3f, %s",
                                temperature, conductivity, pressure, TIME.format(now));
    return _lastSample;
  }

  static String answer(String command)
  {
    switch (command) {
    case "":
    case "STOP":
      return "";
    case "TS":
      return takeSample();
    case "SL":
      return _lastSample;
    case "STARTNOW":
      return "start now";
    case "DS":
      return "SBE37-SM stand-in  " + TIME.format(LocalDateTime.now()) + "\r\n"
        + "not logging: received stop command\r\n"
        + "sample interval = 30 seconds\r\n"
        + "samplenumber = " + _samples + ", free = " + (200000 - _samples);
    case "DC":
      return String.format(Locale.US, "temperature offset = %.4f\r\nconductivity slope = %.5f\r\n"
                           + "pressure offset = %.3f", _temperatureOffset, _conductivitySlope,
                           _pressureOffset);
    default:
      return "?CMD";
    }
  }

  public static void main(String[] args) throws Exception
  {
    try (InputStream in = new FileInputStream(args[0]);
         OutputStream out = new FileOutputStream(args[0])) {
      System.out.println("SBE37SM stand-in on " + args[0]);
      StringBuilder line = new StringBuilder();
      for (int c = in.read(); c >= 0; c = in.read()) {
        if (c == '\n') {
          continue;
        }
        if (c != '\r') {
          line.append((char) c);
          continue;
        }
        String command = line.toString().trim();
        line.setLength(0);
        System.out.println("SBE37SM received: " + command);
        String reply = command + "\r\n";
        if (!command.equals("QS")) {
          // QS puts the instrument to sleep: the echo alone, no prompt.
          reply += answer(command) + "\r\nS>";
        }
        for (byte b : reply.getBytes()) {
          // Paced as the instrument's 9600 baud line sends it: about 1 ms a byte.
          out.write(b);
          out.flush();
          Thread.sleep(1);
        }
      }
    }
  }
}
