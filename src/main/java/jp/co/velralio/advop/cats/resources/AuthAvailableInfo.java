package jp.co.velralio.advop.cats.resources;

import java.util.HashMap;

/**
 * Getters unbox without checks: a missing key throws NullPointerException and a non-Double value
 * throws ClassCastException.
 */
public class AuthAvailableInfo extends ResourceMap {
  public static final int VALUE_AUTH_AVAILABLE_MODE_FUNCTION_ON = 1;
  
  public static final int VALUE_AUTH_AVAILABLE_MODE_FUNCTION_OFF = 0;
  
  /**
   * Note the inverted encoding: status 1 means OFF and 0 means ON, unlike the mode constants.
   */
  public static final int VALUE_AUTH_AVAILABLE_STATUS_AVAILABLE_STATE_OFF = 1;
  
  public static final int VALUE_AUTH_AVAILABLE_STATUS_AVAILABLE_STATE_ON = 0;
  
  private static final long serialVersionUID = 1L;
  
  private static final String KEY_AUTH_AVAILABLE_START_TIME = "authAvailableStartTime";
  
  private static final String KEY_AUTH_AVAILABLE_END_TIME = "authAvailableEndTime";
  
  private static final String KEY_AUTH_AVAILABLE_MODE = "authAvailableMode";
  
  private static final String KEY_AUTH_AVAILABLE_STATUS = "authAvailableStatus";
  
  private static final String KEY_SEQUENCE_NUM = "sequenceNum";
  
  public static String getResourceName() {
    return AuthAvailableInfo.class.getSimpleName();
  }
  
  public AuthAvailableInfo(HashMap map) {
    super(map);
  }
  
  public int getAuthAvailableEndTime() {
    // Going through double and then int truncates toward zero.
    return (int)((Double)this.data.get("authAvailableEndTime")).doubleValue();
  }
  
  public int getAuthAvailableMode() {
    return (int)((Double)this.data.get("authAvailableMode")).doubleValue();
  }
  
  public int getAuthAvailableStartTime() {
    return (int)((Double)this.data.get("authAvailableStartTime")).doubleValue();
  }
  
  public int getAuthAvailableStatus() {
    return (int)((Double)this.data.get("authAvailableStatus")).doubleValue();
  }
  
  public long getSequenceNum() {
    // Double is exact only up to 2^53, so larger sequence numbers lose precision before the long
    // cast.
    return (long)((Double)this.data.get("sequenceNum")).doubleValue();
  }
  
  /**
   * Setters store Strings, which the Double casts in the getters reject with ClassCastException.
   */
  public void setAuthAvailableEndTime(String value) {
    // A null map makes the setter do nothing instead of throwing.
    if (this.data != null)
      this.data.put("authAvailableEndTime", value); 
  }
  
  public void setAuthAvailableMode(String value) {
    if (this.data != null)
      this.data.put("authAvailableMode", value); 
  }
  
  public void setAuthAvailableStartTime(String value) {
    if (this.data != null)
      this.data.put("authAvailableStartTime", value); 
  }
  
  public void setAuthAvailableStatus(String value) {
    if (this.data != null)
      this.data.put("authAvailableStatus", value); 
  }
  
  public void setSequenceNum(String value) {
    if (this.data != null)
      this.data.put("sequenceNum", value); 
  }
  
  public boolean isSticky() {
    return true;
  }
  
  public String toString() {
    return "AuthAuthAvailableInfo[" + this.data.toString() + "]";
  }
}
