/*
 * Wraps a map holding current and maximum major/minor version numbers plus a mode, read and
 * written through typed int accessors. Each getter looks up its key, accepts any Number and
 * truncates it to int; each setter overwrites the key with an Integer. The object is sticky,
 * unlike the request classes in this package.
 */
package jp.co.velralio.advop.cats.resources;

import java.util.HashMap;

import jp.co.velralio.advop.cats.utils.CastUtils;

/**
 * Map-backed resource; getters return ERROR_NO_VALUE (-1) when a key is absent or is not a Number.
 */
public class ActInfo extends ResourceMap {
  /**
   * Named values for the mode key; setMode does not restrict input to these, so any int is stored
   * and read back.
   */
  public static final int VALUE_MODE_CONFIG_CHANGE = 1;
  
  public static final int VALUE_MODE_NORMAL = 0;
  
  /**
   * The getters return the literal -1, equal to this constant, so a stored -1 cannot be told apart
   * from an absent key.
   */
  public static final int ERROR_NO_VALUE = -1;
  
  private static final long serialVersionUID = 1L;
  
  /**
   * Each getter and setter repeats these keys as string literals, so renaming a key means editing
   * those literals as well.
   */
  private static final String KEY_CURRENT_MAJOR_VERSION = "current_major_version";
  
  private static final String KEY_CURRENT_MINOR_VERSION = "current_minor_version";
  
  private static final String KEY_MAX_MAJOR_VERSION = "max_major_version";
  
  private static final String KEY_MAX_MINOR_VERSION = "max_minor_version";
  
  private static final String KEY_MODE = "mode";
  
  public static String getResourceName() {
    return ActInfo.class.getSimpleName();
  }
  
  public ActInfo(HashMap<String, Object> map) {
    super(map);
  }
  
  /**
   * Example: a stored Double 2.0 gives 2, a Double 2.9 is truncated by intValue to 2, and a String
   * "2" is not a Number so -1 is returned.
   */
  public int getCurrentMajorVersion() {
    int result = -1;
    Object value;
    // Setters store Integer while parsed JSON holds Double, so any Number is accepted here.
    if ((value = this.data.get("current_major_version")) instanceof Number)
      result = ((Number)CastUtils.automaticCast(value)).intValue(); 
    return result;
  }
  
  public int getCurrentMinorVersion() {
    int result = -1;
    Object value;
    if ((value = this.data.get("current_minor_version")) instanceof Number)
      result = ((Number)CastUtils.automaticCast(value)).intValue(); 
    return result;
  }
  
  public int getMaxMajorVersion() {
    int result = -1;
    Object value;
    if ((value = this.data.get("max_major_version")) instanceof Number)
      result = ((Number)CastUtils.automaticCast(value)).intValue(); 
    return result;
  }
  
  public int getMaxMinorVersion() {
    int result = -1;
    Object value;
    if ((value = this.data.get("max_minor_version")) instanceof Number)
      result = ((Number)CastUtils.automaticCast(value)).intValue(); 
    return result;
  }
  
  public int getMode() {
    int result = -1;
    Object value;
    if ((value = this.data.get("mode")) instanceof Number)
      result = ((Number)CastUtils.automaticCast(value)).intValue(); 
    return result;
  }
  
  /**
   * Replaces any earlier value under the key; the Integer passes the Number check in the matching
   * getter.
   */
  public void setCurrentMajorVersion(int version) {
    this.data.put("current_major_version", Integer.valueOf(version));
  }
  
  public void setCurrentMinorVersion(int version) {
    this.data.put("current_minor_version", Integer.valueOf(version));
  }
  
  public void setMaxMajorVersion(int version) {
    this.data.put("max_major_version", Integer.valueOf(version));
  }
  
  public void setMaxMinorVersion(int version) {
    this.data.put("max_minor_version", Integer.valueOf(version));
  }
  
  public void setMode(int mode) {
    this.data.put("mode", Integer.valueOf(mode));
  }
  
  /**
   * Returns true, whereas ActVersionBackupReq and ActVersionRestoreReq return false.
   */
  public boolean isSticky() {
    return true;
  }
  
  public String toString() {
    // A null map yields an empty string instead of throwing.
    return (this.data == null) ? "" : ("ActInfo : [" + this.data.toString() + "]");
  }
}
