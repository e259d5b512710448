package moos.deployed;

/**
 * Serial line settings in gnu.io's terms: parity 0 is none, so (9600,8,0,1) is 9600 8N1.
 */
public class SerialPortParameters
{
  int _baud;
  int _dataBits;
  int _parity;
  int _stopBits;

  public SerialPortParameters(int baud, int dataBits, int parity, int stopBits)
  {
    _baud = baud;
    _dataBits = dataBits;
    _parity = parity;
    _stopBits = stopBits;
  }
}
