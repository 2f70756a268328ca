package jp.co.velralio.advop.cats.resources;

import java.util.HashMap;

import jp.co.velralio.advop.cats.utils.CastUtils;

/**
 * Map-backed request; getters fall back to ERROR_NO_VALUE (-1) when a value is missing or is not a
 * Number.
 */
public class ActVersionBackupReq extends ResourceMap {
  public static final int ERROR_NO_VALUE = -1;
  
  private static final long serialVersionUID = 1L;
  
  private static final String KEY_MAJOR_VERSION = "major_version";
  
  private static final String KEY_MINOR_VERSION = "minor_version";
  
  public static String getResourceName() {
    return ActVersionBackupReq.class.getSimpleName();
  }
  
  public ActVersionBackupReq(HashMap<String, Object> map) {
    super(map);
  }
  
  public int getMajorVersion() {
    int result = -1;
    Object value;
    // Any Number passes this check, so both Integer and Double values read back.
    if ((value = this.data.get("major_version")) instanceof Number)
      result = ((Number)CastUtils.automaticCast(value)).intValue(); 
    return result;
  }
  
  public int getMinorVersion() {
    int result = -1;
    Object value;
    if ((value = this.data.get("minor_version")) instanceof Number)
      result = ((Number)CastUtils.automaticCast(value)).intValue(); 
    return result;
  }
  
  /**
   * Stored as Integer, which the getters accept as a Number.
   */
  public void setMajorVersion(int version) {
    this.data.put("major_version", Integer.valueOf(version));
  }
  
  public void setMinorVersion(int version) {
    this.data.put("minor_version", Integer.valueOf(version));
  }
  
  public boolean isSticky() {
    return false;
  }
  
  public String toString() {
    return (this.data == null) ? "" : ("ActVersionBackupReq : [" + this.data.toString() + "]");
  }
}
