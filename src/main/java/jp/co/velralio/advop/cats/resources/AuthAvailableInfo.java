package jp.co.velralio.advop.cats.resources;

import java.util.HashMap;

/**
 * Getters unbox without checks: a missing key throws NullPointerException and a value that is
 * neither a Double nor a String throws ClassCastException.
 */
public class AuthAvailableInfo extends ResourceMap {
  public static final int VALUE_AUTH_AVAILABLE_MODE_FUNCTION_ON = 1;
  
  public static final int VALUE_AUTH_AVAILABLE_MODE_FUNCTION_OFF = 0;
  
  /**
   * Status values run the other way from the mode values: 1 means the available state is off and 0
   * means on.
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
  
  /**
   * Example: "12.0" parses to 12.0 and a Double 12.0 unboxes to 12.0; a String such as "abc"
   * throws NumberFormatException, and an Integer throws ClassCastException.
   */
  private static double toDouble(Object value) {
    if (value instanceof String)
      return Double.parseDouble((String)value); 
    return ((Double)value).doubleValue();
  }
  
  public int getAuthAvailableEndTime() {
    // The double-to-int cast truncates toward zero, so 5.9 gives 5, and values beyond the int
    // range clamp to Integer.MAX_VALUE or MIN_VALUE.
    return (int)toDouble(this.data.get("authAvailableEndTime"));
  }
  
  public int getAuthAvailableMode() {
    return (int)toDouble(this.data.get("authAvailableMode"));
  }
  
  public int getAuthAvailableStartTime() {
    return (int)toDouble(this.data.get("authAvailableStartTime"));
  }
  
  public int getAuthAvailableStatus() {
    return (int)toDouble(this.data.get("authAvailableStatus"));
  }
  
  public long getSequenceNum() {
    // Read as long to allow values above the int range; through a double, integers past 2^53 may
    // lose exact digits.
    return (long)toDouble(this.data.get("sequenceNum"));
  }
  
  /**
   * Setters store Strings, which the getters parse as numbers.
   */
  public void setAuthAvailableEndTime(String value) {
    // When data is null the call is silently skipped, while any getter on the same object would
    // throw NullPointerException.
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
