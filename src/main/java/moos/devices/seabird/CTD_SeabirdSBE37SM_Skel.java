/*
 * Receives remote method calls for a CTD_SeabirdSBE37SM and runs them on that object. dispatch
 * first settles the operation number: a negative opnum is resolved from the per-method hash, while
 * a non-negative one is accepted only together with the matching interface hash. Each case reads
 * its arguments from the call's input stream, releases that stream, invokes the method on the
 * server object and writes any return value to the result stream. Byte-array arguments are read
 * after acceptByteArraysOnly limits deserialization to byte[]. The operations table lists the
 * methods in the same order as the case numbers.
 */
package moos.devices.seabird;

public final class CTD_SeabirdSBE37SM_Skel implements java.rmi.server.Skeleton
{
  /**
   * The index of each entry equals the opnum that dispatch handles for that method, so the array
   * and the switch cases must be reordered together or number-based calls reach the wrong method.
   */
  private static final java.rmi.server.Operation[] operations = {
    new java.rmi.server.Operation("org.mbari.isi.interfaces.SensorDataPacket acquireSample(boolean)"),
    new java.rmi.server.Operation("void annotate(byte[])"),
    new java.rmi.server.Operation("org.mbari.isi.interfaces.Device getChildren()[]"),
    new java.rmi.server.Operation("byte getCommPortName()[]"),
    new java.rmi.server.Operation("org.mbari.isi.interfaces.SensorDataPacket getData()"),
    new java.rmi.server.Operation("long getId()"),
    new java.rmi.server.Operation("org.mbari.isi.interfaces.Location getLocation()"),
    new java.rmi.server.Operation("byte getMetadata()[]"),
    new java.rmi.server.Operation("byte getName()[]"),
    new java.rmi.server.Operation("org.mbari.isi.interfaces.DevicePacketSet getPackets(long, long)"),
    new java.rmi.server.Operation("org.mbari.isi.interfaces.Device getParent()"),
    new java.rmi.server.Operation("java.util.Vector getProperties()"),
    new java.rmi.server.Operation("byte getProperty(byte[])[]"),
    new java.rmi.server.Operation("byte getScheduleByteArray()[]"),
    new java.rmi.server.Operation("int getStatus()"),
    new java.rmi.server.Operation("java.net.InetAddress host()"),
    new java.rmi.server.Operation("void initialize()"),
    new java.rmi.server.Operation("int powerOff()"),
    new java.rmi.server.Operation("int powerOn()"),
    new java.rmi.server.Operation("void resume()"),
    new java.rmi.server.Operation("void setClock(long)"),
    new java.rmi.server.Operation("void setProperty(byte[], byte[])"),
    new java.rmi.server.Operation("void suspend()"),
    new java.rmi.server.Operation("int test()")
  };
  
  /**
   * Checked only when the caller supplies a non-negative opnum; a mismatch refuses the call with
   * SkeletonMismatchException.
   */
  private static final long interfaceHash = -8720734920924713152L;
  
  /**
   * Acts only on an ObjectInputStream; any other ObjectInput is left unfiltered. The filter
   * rejects every class other than byte[]. When serialClass is null, as in checks on depth,
   * references or array length, it defers to the filter already present, or answers UNDECIDED if
   * there was none. Because it chains to the previous filter, the earlier limits still apply to
   * byte[] reads.
   */
  private static void acceptByteArraysOnly(java.io.ObjectInput in)
  {
    if (in instanceof java.io.ObjectInputStream) {
      java.io.ObjectInputStream ois = (java.io.ObjectInputStream) in;
      final java.io.ObjectInputFilter previous = ois.getObjectInputFilter();
      try {
        ois.setObjectInputFilter(info -> {
          Class<?> cls = info.serialClass();
          if (cls != null && cls != byte[].class) {
            return java.io.ObjectInputFilter.Status.REJECTED;
          }
          return previous != null ? previous.checkInput(info)
                                  : java.io.ObjectInputFilter.Status.UNDECIDED;
        });
      } catch (IllegalStateException e) {
        // a filter has already been installed for this call
      }
    }
  }
  
  public void dispatch(java.rmi.Remote obj, java.rmi.server.RemoteCall theCall, int opnum, long hash)
    throws Exception
  {
    // A negative opnum means the method is named by hash. Each known hash maps to the index of its
    // entry in operations, and an unknown one is refused with UnmarshalException before any
    // argument is read.
    if (opnum < 0) {
      if (hash == -2423408789780253162L) {
        opnum = 0;
      } else if (hash == -134135144826564809L) {
        opnum = 1;
      } else if (hash == 2299867862229199096L) {
        opnum = 2;
      } else if (hash == 809681401800932439L) {
        opnum = 3;
      } else if (hash == 1252777265891690982L) {
        opnum = 4;
      } else if (hash == -6040770469254561000L) {
        opnum = 5;
      } else if (hash == -4621299641812715925L) {
        opnum = 6;
      } else if (hash == 8883491882127988730L) {
        opnum = 7;
      } else if (hash == 2757423418357906291L) {
        opnum = 8;
      } else if (hash == -7375184748974599365L) {
        opnum = 9;
      } else if (hash == 7101518005165790896L) {
        opnum = 10;
      } else if (hash == 5320630761360318182L) {
        opnum = 11;
      } else if (hash == -752304278514634634L) {
        opnum = 12;
      } else if (hash == 920740436553831837L) {
        opnum = 13;
      } else if (hash == 5311013277333051704L) {
        opnum = 14;
      } else if (hash == 1265774151550070704L) {
        opnum = 15;
      } else if (hash == -2436598305033942517L) {
        opnum = 16;
      } else if (hash == 961847586404248871L) {
        opnum = 17;
      } else if (hash == -1182743187246873825L) {
        opnum = 18;
      } else if (hash == 4126995468303716546L) {
        opnum = 19;
      } else if (hash == 7649814030360721463L) {
        opnum = 20;
      } else if (hash == 6099761155560817609L) {
        opnum = 21;
      } else if (hash == -943470860560931607L) {
        opnum = 22;
      } else if (hash == -2573187530137427641L) {
        opnum = 23;
      } else {
        throw new java.rmi.UnmarshalException("invalid method hash");
      }
    } else {
      // On this path the number is taken as given, but only with the interface hash.
      if (hash != interfaceHash)
        throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
    }
    
    // Throws ClassCastException if dispatch is handed a remote object of another type.
    CTD_SeabirdSBE37SM server = (CTD_SeabirdSBE37SM) obj;
    switch (opnum) {
      case 0:  // acquireSample(boolean)
      {
        boolean logSample;
        // The boolean is read as a primitive, so no object filter is needed. The finally block
        // releases the input stream whether or not reading succeeds, and always before the server
        // method runs.
        try {
          java.io.ObjectInput call_in = theCall.getInputStream();
          logSample = call_in.readBoolean();
        } catch (java.io.IOException e) {
          throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
        } finally {
          theCall.releaseInputStream();
        }
        // Exceptions thrown by the server method are not caught here, so they leave dispatch
        // unchanged. MarshalException is used only for failures while writing the result.
        org.mbari.isi.interfaces.SensorDataPacket result = server.acquireSample(logSample);
        try {
          // Passing true marks a normal return; the result object is serialized after it.
          java.io.ObjectOutput call_out = theCall.getResultStream(true);
          call_out.writeObject(result);
        } catch (java.io.IOException e) {
          throw new java.rmi.MarshalException("error marshalling return", e);
        }
        break;
      }
      
      case 1:  // annotate(byte[])
      {
        byte[] annotation;
        try {
          java.io.ObjectInput call_in = theCall.getInputStream();
          // The filter is installed before readObject, so a payload holding any other class is
          // refused during deserialization, not after the cast. A refusal surfaces as an
          // IOException (InvalidClassException) and becomes UnmarshalException.
          acceptByteArraysOnly(call_in);
          annotation = (byte[]) call_in.readObject();
        } catch (java.io.IOException e) {
          throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
        } catch (java.lang.ClassNotFoundException e) {
          throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
        } finally {
          theCall.releaseInputStream();
        }
        server.annotate(annotation);
        try {
          // For a void method the result stream is still opened to acknowledge completion, though
          // nothing is written to it.
          theCall.getResultStream(true);
        } catch (java.io.IOException e) {
          throw new java.rmi.MarshalException("error marshalling return", e);
        }
        break;
      }
      
      case 2:  // getChildren()
      {
        
        // No arguments, so the input stream is released at once, before the server call.
        theCall.releaseInputStream();
        org.mbari.isi.interfaces.Device[] result = server.getChildren();
        try {
          java.io.ObjectOutput call_out = theCall.getResultStream(true);
          call_out.writeObject(result);
        } catch (java.io.IOException e) {
          throw new java.rmi.MarshalException("error marshalling return", e);
        }
        break;
      }
      
      case 3:  // getCommPortName()
      {
        
        theCall.releaseInputStream();
        byte[] result = server.getCommPortName();
        try {
          java.io.ObjectOutput call_out = theCall.getResultStream(true);
          call_out.writeObject(result);
        } catch (java.io.IOException e) {
          throw new java.rmi.MarshalException("error marshalling return", e);
        }
        break;
      }
      
      case 4:  // getData()
      {
        
        theCall.releaseInputStream();
        org.mbari.isi.interfaces.SensorDataPacket result = server.getData();
        try {
          java.io.ObjectOutput call_out = theCall.getResultStream(true);
          call_out.writeObject(result);
        } catch (java.io.IOException e) {
          throw new java.rmi.MarshalException("error marshalling return", e);
        }
        break;
      }
      
      case 5:  // getId()
      {
        
        theCall.releaseInputStream();
        long result = server.getId();
        try {
          java.io.ObjectOutput call_out = theCall.getResultStream(true);
          // Primitive results go out with writeLong or writeInt and skip object serialization;
          // cases 14, 17, 18 and 23 do the same with int.
          call_out.writeLong(result);
        } catch (java.io.IOException e) {
          throw new java.rmi.MarshalException("error marshalling return", e);
        }
        break;
      }
      
      case 6:  // getLocation()
      {
        
        theCall.releaseInputStream();
        org.mbari.isi.interfaces.Location result = server.getLocation();
        try {
          java.io.ObjectOutput call_out = theCall.getResultStream(true);
          call_out.writeObject(result);
        } catch (java.io.IOException e) {
          throw new java.rmi.MarshalException("error marshalling return", e);
        }
        break;
      }
      
      case 7:  // getMetadata()
      {
        
        theCall.releaseInputStream();
        byte[] result = server.getMetadata();
        try {
          java.io.ObjectOutput call_out = theCall.getResultStream(true);
          call_out.writeObject(result);
        } catch (java.io.IOException e) {
          throw new java.rmi.MarshalException("error marshalling return", e);
        }
        break;
      }
      
      case 8:  // getName()
      {
        
        theCall.releaseInputStream();
        byte[] result = server.getName();
        try {
          java.io.ObjectOutput call_out = theCall.getResultStream(true);
          call_out.writeObject(result);
        } catch (java.io.IOException e) {
          throw new java.rmi.MarshalException("error marshalling return", e);
        }
        break;
      }
      
      case 9:  // getPackets(long, long)
      {
        long startTime;
        long stopTime;
        try {
          // Only primitives are read, so DataInput is enough. Arguments are read in declaration
          // order: startTime first, then stopTime.
          java.io.DataInput call_in = theCall.getInputStream();
          startTime = call_in.readLong();
          stopTime = call_in.readLong();
        } catch (java.io.IOException e) {
          throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
        } finally {
          theCall.releaseInputStream();
        }
        // Both times are passed on unchanged; no range check happens here, so a start after the
        // stop reaches the server as is.
        org.mbari.isi.interfaces.DevicePacketSet result = server.getPackets(startTime, stopTime);
        try {
          java.io.ObjectOutput call_out = theCall.getResultStream(true);
          call_out.writeObject(result);
        } catch (java.io.IOException e) {
          throw new java.rmi.MarshalException("error marshalling return", e);
        }
        break;
      }
      
      case 10:  // getParent()
      {
        
        theCall.releaseInputStream();
        org.mbari.isi.interfaces.Device result = server.getParent();
        try {
          java.io.ObjectOutput call_out = theCall.getResultStream(true);
          call_out.writeObject(result);
        } catch (java.io.IOException e) {
          throw new java.rmi.MarshalException("error marshalling return", e);
        }
        break;
      }
      
      case 11:  // getProperties()
      {
        
        theCall.releaseInputStream();
        java.util.Vector result = server.getProperties();
        try {
          java.io.ObjectOutput call_out = theCall.getResultStream(true);
          // The raw Vector's elements must all be serializable; otherwise writeObject fails with
          // an IOException, which is reported as MarshalException.
          call_out.writeObject(result);
        } catch (java.io.IOException e) {
          throw new java.rmi.MarshalException("error marshalling return", e);
        }
        break;
      }
      
      case 12:  // getProperty(byte[])
      {
        byte[] name;
        try {
          java.io.ObjectInput call_in = theCall.getInputStream();
          // Same restriction as for annotate: only a byte[] may arrive as the property name.
          acceptByteArraysOnly(call_in);
          name = (byte[]) call_in.readObject();
        } catch (java.io.IOException e) {
          throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
        } catch (java.lang.ClassNotFoundException e) {
          throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
        } finally {
          theCall.releaseInputStream();
        }
        byte[] result = server.getProperty(name);
        try {
          java.io.ObjectOutput call_out = theCall.getResultStream(true);
          call_out.writeObject(result);
        } catch (java.io.IOException e) {
          throw new java.rmi.MarshalException("error marshalling return", e);
        }
        break;
      }
      
      case 13:  // getScheduleByteArray()
      {
        
        theCall.releaseInputStream();
        byte[] result = server.getScheduleByteArray();
        try {
          java.io.ObjectOutput call_out = theCall.getResultStream(true);
          call_out.writeObject(result);
        } catch (java.io.IOException e) {
          throw new java.rmi.MarshalException("error marshalling return", e);
        }
        break;
      }
      
      case 14:  // getStatus()
      {
        
        theCall.releaseInputStream();
        int result = server.getStatus();
        try {
          java.io.ObjectOutput call_out = theCall.getResultStream(true);
          call_out.writeInt(result);
        } catch (java.io.IOException e) {
          throw new java.rmi.MarshalException("error marshalling return", e);
        }
        break;
      }
      
      case 15:  // host()
      {
        
        theCall.releaseInputStream();
        java.net.InetAddress result = server.host();
        try {
          java.io.ObjectOutput call_out = theCall.getResultStream(true);
          call_out.writeObject(result);
        } catch (java.io.IOException e) {
          throw new java.rmi.MarshalException("error marshalling return", e);
        }
        break;
      }
      
      case 16:  // initialize()
      {
        
        theCall.releaseInputStream();
        // The server method runs only after the input stream is released, as in every
        // argument-free case.
        server.initialize();
        try {
          theCall.getResultStream(true);
        } catch (java.io.IOException e) {
          throw new java.rmi.MarshalException("error marshalling return", e);
        }
        break;
      }
      
      case 17:  // powerOff()
      {
        
        theCall.releaseInputStream();
        int result = server.powerOff();
        try {
          java.io.ObjectOutput call_out = theCall.getResultStream(true);
          call_out.writeInt(result);
        } catch (java.io.IOException e) {
          throw new java.rmi.MarshalException("error marshalling return", e);
        }
        break;
      }
      
      case 18:  // powerOn()
      {
        
        theCall.releaseInputStream();
        int result = server.powerOn();
        try {
          java.io.ObjectOutput call_out = theCall.getResultStream(true);
          call_out.writeInt(result);
        } catch (java.io.IOException e) {
          throw new java.rmi.MarshalException("error marshalling return", e);
        }
        break;
      }
      
      case 19:  // resume()
      {
        
        theCall.releaseInputStream();
        server.resume();
        try {
          theCall.getResultStream(true);
        } catch (java.io.IOException e) {
          throw new java.rmi.MarshalException("error marshalling return", e);
        }
        break;
      }
      
      case 20:  // setClock(long)
      {
        long msecs;
        try {
          java.io.ObjectInput call_in = theCall.getInputStream();
          // CTD_SeabirdSBE37SM.setClock has an empty body, so this value is read but has no effect
          // on that class.
          msecs = call_in.readLong();
        } catch (java.io.IOException e) {
          throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
        } finally {
          theCall.releaseInputStream();
        }
        server.setClock(msecs);
        try {
          theCall.getResultStream(true);
        } catch (java.io.IOException e) {
          throw new java.rmi.MarshalException("error marshalling return", e);
        }
        break;
      }
      
      case 21:  // setProperty(byte[], byte[])
      {
        byte[] name;
        byte[] value;
        try {
          java.io.ObjectInput call_in = theCall.getInputStream();
          // One call covers both reads because the filter stays on the stream; name is read before
          // value, matching the declared parameter order.
          acceptByteArraysOnly(call_in);
          name = (byte[]) call_in.readObject();
          value = (byte[]) call_in.readObject();
        } catch (java.io.IOException e) {
          throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
        } catch (java.lang.ClassNotFoundException e) {
          throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
        } finally {
          theCall.releaseInputStream();
        }
        server.setProperty(name, value);
        try {
          theCall.getResultStream(true);
        } catch (java.io.IOException e) {
          throw new java.rmi.MarshalException("error marshalling return", e);
        }
        break;
      }
      
      case 22:  // suspend()
      {
        
        theCall.releaseInputStream();
        server.suspend();
        try {
          theCall.getResultStream(true);
        } catch (java.io.IOException e) {
          throw new java.rmi.MarshalException("error marshalling return", e);
        }
        break;
      }
      
      case 23:  // test()
      {
        
        theCall.releaseInputStream();
        // The CTD class's test() always returns 0, so this case always writes 0.
        int result = server.test();
        try {
          java.io.ObjectOutput call_out = theCall.getResultStream(true);
          call_out.writeInt(result);
        } catch (java.io.IOException e) {
          throw new java.rmi.MarshalException("error marshalling return", e);
        }
        break;
      }
      
      default:
        // Reachable only with a non-negative opnum above 23 and the correct interface hash,
        // because the hash path assigns only 0 to 23.
        throw new java.rmi.UnmarshalException("invalid method number");
    }
  }
  
  public java.rmi.server.Operation[] getOperations()
  {
    // The clone gives each caller its own array, so the shared table cannot be reordered from
    // outside; the Operation objects themselves are shared.
    return operations.clone();
  }
}
