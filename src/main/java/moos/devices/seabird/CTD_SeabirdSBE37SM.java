/*
 * Drives a CTD instrument over a 9600-baud, 8N1 serial link using short ASCII commands, each ended
 * by a carriage return. Each exchange starts with getPrompt, which flushes input, sends CRLF and
 * waits for the "S>" prompt. The method then writes a command and skips past the echo it expects.
 * requestSample, stopSampling, resumeSampling, quitSession and getInstrumentConfiguration all
 * share the command and echo byte arrays built in the constructor. Prompt, terminator, power
 * policies, limits and the default schedule come from methods that return fixed values.
 */
package moos.devices.seabird;

import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.rmi.RemoteException;

import moos.deployed.DebugMessage;
import moos.deployed.InstrumentService;
import moos.deployed.RangeException;
import moos.deployed.SerialPortParameters;
import moos.deployed.TimeoutException;

import org.mbari.isi.interfaces.Instrument;
import org.mbari.isi.interfaces.ScheduleParseException;
import org.mbari.isi.interfaces.ScheduleSpecifier;

public class CTD_SeabirdSBE37SM extends InstrumentService
  implements Instrument
{
  byte [] _getPrompt="\r\n".getBytes();
  /**
   * Protected, unlike the other commands; the constructor points it at the take-sample command,
   * and getInstrumentConfiguration reports its text.
   */
  protected byte [] _requestSample;
  byte [] _requestSampleEcho;
  byte [] _getStatusInfo;
  byte [] _getCalInfo;
  byte [] _getStatusEcho;
  byte [] _getCalEcho;
  byte [] _quitSession;
  byte [] _quitSessionEcho;
  byte [] _haltSample;
  byte [] _haltSampleEcho;
  byte [] _takeSample;
  byte [] _takeSampleEcho;
  byte [] _sendLast;
  byte [] _sendLastEcho;
  byte [] _startNow;
  byte [] _startNowEcho;
  /**
   * Sizes of the buffers that getInstrumentConfiguration allocates for the DS and DC replies.
   */
  int _maxStatusBytes;
  int _maxCalBytes;
  
  String _sampleMode = "TS";  // May be "TS"=take sample or "SL"=send last

  public CTD_SeabirdSBE37SM() throws RemoteException
  {
    _takeSample = "TS\r".getBytes();
    _takeSampleEcho = "TS\r\n".getBytes();
    _sendLast = "SL\r".getBytes();
    _sendLastEcho = "SL\r\n".getBytes();
    // Sample requests start out as TS, with its echo kept alongside it.
    _requestSample = _takeSample;
    _requestSampleEcho = _takeSampleEcho;
    _quitSession = "QS\r".getBytes();
    // The QS and STOP echoes carry no CRLF, so skipUntil only has to match the bare text.
    _quitSessionEcho = "QS".getBytes();
    _getStatusInfo = "DS\r".getBytes();
    _getStatusEcho = "DS\r\n".getBytes();
    _getCalInfo = "DC\r".getBytes();
    _getCalEcho = "DC\r\n".getBytes();
    _haltSample = "STOP\r".getBytes();
    _haltSampleEcho = "STOP".getBytes();
    _startNow = "STARTNOW\r".getBytes();
    _startNowEcho = "start now".getBytes();
    _maxStatusBytes=600;
    _maxCalBytes=600;

    try {
      // A RangeException from either setter is only logged, so construction still completes.
      setSampleTimeout(15000L); // init a 15 sec. timeout
      setMaxSampleTries(3);
    }
    catch (RangeException re) {
      DebugMessage.println(new String(getName()) + " caught exception " + re);
    }
  }

  protected byte[] initPromptString()
  {
    return "S>".getBytes();
  }

  protected byte[] initSampleTerminator()
  {
    return "S>".getBytes();
  }

  protected int initCurrentLimit()
  {
    return 1000;
  }

  protected int initInstrumentPowerPolicy()
  {
    return ALWAYS;
  }

  protected int initCommunicationPowerPolicy()
  {
    return WHEN_SAMPLING;
  }

  protected int initInstrumentStartDelay()
  {
    return 2000;
  }
  protected int initMaxSampleBytes()
  {
    return 1000;
  }
  protected void requestSample()
  {
    try {
      DebugMessage.println("requestSample(): looking for prompt...");
      // The boolean from getPrompt is ignored, so the sample command is written even if no prompt
      // arrived; any exception is logged and not rethrown.
      getPrompt(3000,0);

      DebugMessage.println("requestSample(): sending sample requesting...");

      write(_toDevice,_requestSample);

    } catch (Exception e) {
      DebugMessage.println(new String(getName()) + " requestSample() caught exception "+e);
    }
  }
  protected boolean getPrompt(long timeout, int maxChars)
  {
    try {
      // Flushing first discards stale bytes, so an old "S>" already in the buffer cannot satisfy
      // skipUntil. Any exception, including a timeout, becomes false.
      flushInput();
      write(_toDevice, _getPrompt);
      // The response should be the prompt surrounded by cr-lf,
      // so wait until we see the prompt string...
      skipUntil(_fromDevice, getPromptString(), timeout, maxChars);
      return true;
    }
    catch (Exception e) {
      return false;
    }
  }

  protected byte [] getInstrumentConfiguration() throws Exception
  {
    DebugMessage.println("getInstrumentCfg: getPrompt...");
    getPrompt(3000,0);
    DebugMessage.println("Requesting Status Info...");
    write(_toDevice, _getStatusInfo);

    // Skipping past the DS echo makes statusBuf begin with the reply text; readUntil then collects
    // bytes up to the next prompt within getSampleTimeout().
    skipUntil(_fromDevice,_getStatusEcho,3000L,0);

    int statusBytes=0;
    byte [] statusBuf=new byte[_maxStatusBytes];

    statusBytes=readUntil(_fromDevice,
			  statusBuf,
			  getPromptString(),
			  getSampleTimeout());

    DebugMessage.println("Requesting Cal Info...");
    write(_toDevice, _getCalInfo);
    skipUntil(_fromDevice,_getCalEcho,3000L,0);
    int calBytes=0;
    byte [] calBuf=new byte[_maxCalBytes];
    calBytes=readUntil(_fromDevice,
     		       calBuf,
     		       getPromptString(),
     		       getSampleTimeout());

    String drvConfig="";
    drvConfig += "\n_sampleRequest:" + new String(_requestSample) + "\n";

    // The result is the status reply, then the calibration reply, then one driver line. For
    // example, 400 status bytes, 300 cal bytes and "\n_sampleRequest:TS\r\n" (20 chars) give 720
    // bytes. Each char is cast to a byte, so only ASCII survives unchanged.
    byte [] retval = new byte[statusBytes+calBytes+drvConfig.length()];

    for (int i=0; i<statusBytes; i++) {
      retval[i]=statusBuf[i];
    }

    for (int i=0; i<calBytes; i++) {
      retval[statusBytes+i]=calBuf[i];
    }

    for (int i=0; i<drvConfig.length(); i++) {
      retval[statusBytes+calBytes+i]=(byte) drvConfig.charAt(i);
    }

    DebugMessage.println(new String(getName()) + " Returning from getConfiguration()...");
    DebugMessage.println(statusBytes + "+" + calBytes + "+" + 
			 drvConfig.length() + "=" + 
			 retval.length);
    return retval;
  }
  protected void stopSampling()
    throws IOException, Exception, TimeoutException 
  {
    getPrompt(3000,0);
    DebugMessage.println("Stop sampling...");
    write(_toDevice,_haltSample);
    // Waiting for the STOP echo and then the prompt means the instrument is back at its prompt
    // before this method returns.
    skipUntil(_fromDevice,_haltSampleEcho,3000L,0);
    skipUntil(_fromDevice,getPromptString(),3000L,0);
  }
  protected void resumeSampling()
    throws IOException, Exception, TimeoutException
  {
    getPrompt(3000,0);

    // In the default "TS" mode only the prompt is fetched; STARTNOW is sent only when the mode is
    // "SL".
    if (_sampleMode.equals("SL")) {
      write(_toDevice,_startNow);
      skipUntil(_fromDevice,_startNowEcho,3000L,0);
    }
  }
  protected void quitSession()
    throws IOException, Exception, TimeoutException
  {
    getPrompt(3000,0);
    write(_toDevice,_quitSession);
    skipUntil(_fromDevice,_quitSessionEcho,3000L,0);
  }

  /**
   * Empty body, so a clock value reaching this driver has no effect.
   */
  public void setClock(long epochMsecs)
  {
  }

  public int test()
  {
    return 0;
  }
  protected void initializeInstrument() throws Exception
  {
    // Replaces the 15 s timeout set in the constructor with 5 s before power handling runs.
    setSampleTimeout(5000L);
    managePowerWake();
  }
  public SerialPortParameters getSerialPortParameters()
    throws UnsupportedCommOperationException
  {
    return new SerialPortParameters(9600,SerialPort.DATABITS_8,SerialPort.PARITY_NONE,
                                    SerialPort.STOPBITS_1);
  }
  protected ScheduleSpecifier createDefaultSampleSchedule()
    throws ScheduleParseException
  {
    // Default schedule built from a 30000 ms value.
    return new ScheduleSpecifier(30000L);
  }
}
