package org.mbari.isi.interfaces;

import java.io.Serializable;

/**
 * Where a device is deployed, as its "location" property describes it.
 */
public class Location implements Serializable
{
  String _description;

  public Location(String description)
  {
    _description = description;
  }

  public String toString()
  {
    return _description;
  }
}
