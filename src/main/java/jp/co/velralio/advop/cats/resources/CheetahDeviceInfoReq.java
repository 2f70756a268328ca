/*
 * Wraps a request map holding one device value under the key dev, read back as an int and written
 * as an Integer; the request is non-sticky.
 */
package jp.co.velralio.advop.cats.resources;

import java.util.HashMap;

import jp.co.velralio.advop.cats.utils.CastUtils;

/**
 * Map-backed request; getDev returns ERROR_NO_VALUE (-1) when dev is missing or is not a Number.
 */
public class CheetahDeviceInfoReq extends ResourceMap {
  public static final int ERROR_NO_VALUE = -1;
  
  private static final long serialVersionUID = 1L;
  
  private static final String KEY_DEV = "dev";
  
  public static String getResourceName() {
    return CheetahDeviceInfoReq.class.getSimpleName();
  }
  
  public CheetahDeviceInfoReq(HashMap<String, Object> map) {
    super(map);
  }
  
  public int getDev() {
    int result = -1;
    Object value;
    // Example: a stored Double 3.0 or Integer 3 gives 3, while a missing key or a String "3" gives
    // -1.
    if ((value = this.data.get("dev")) instanceof Number)
      result = ((Number)CastUtils.automaticCast(value)).intValue(); 
    return result;
  }
  
  public void setDev(int dev) {
    this.data.put("dev", Integer.valueOf(dev));
  }
  
  public boolean isSticky() {
    return false;
  }
  
  public String toString() {
    // A null map yields an empty string instead of throwing.
    return (this.data == null) ? "" : ("CheetahDeviceInfoReq : [" + this.data.toString() + "]");
  }
}
