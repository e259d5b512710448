package org.mbari.isi.interfaces;

import java.util.Vector;

/**
 * Packets taken from a device's log.
 */
public class DevicePacketSet extends Vector<DevicePacket>
{
}
