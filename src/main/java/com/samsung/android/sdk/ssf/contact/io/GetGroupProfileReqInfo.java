package com.samsung.android.sdk.ssf.contact.io;

import java.util.ArrayList;

/**
 * The Class GetGroupProfileReqInfo.
 */
public class GetGroupProfileReqInfo
{
  
  /** The type. */
  protected String type;
  
  /** The duids. */
  protected ArrayList<String> duidList;

  /**
   * Returns the array of device ids.
   * @return the array of device ids.
   */
  public ArrayList<String> getDuidList() {
		// Returns the stored list itself, which is null until setDuidList is called.
		return duidList;
	}

  /**
   * Returns the type.
   * @return type.
   */
  public String getType() {
		return type;
	}

  /**
   * Sets the device ids.
   * @param duidList the device ids.
   */
  public void setDuidList(ArrayList<String> duidList) {
		// Stores the list as passed, without copying it.
		this.duidList = duidList;
	}

  /**
   * Sets the type.
   * @param type the type.
   */
  public void setType(String type) {
		this.type = type;
	}
}
