package jp.co.velralio.advop.cats.resources;

import java.util.HashMap;

import jp.co.velralio.advop.cats.utils.CastUtils;

/**
 * Map-backed flag holder; getOneshotAuthReq returns -1 when the key is missing or is not a Number.
 */
public class CheetahFunctionSupported extends ResourceMap {
  public static final int ERROR_NO_VALUE = -1;
  
  private static final long serialVersionUID = 1L;
  
  private static final String KEY_ONESHOT_AUTH_REQ = "oneshot_auth_req";
  
  public static String getResourceName() {
    return CheetahFunctionSupported.class.getSimpleName();
  }
  
  public CheetahFunctionSupported(HashMap<String, Object> map) {
    super(map);
  }
  
  /**
   * Capitalised unlike the other setters; it stores an Integer, which getOneshotAuthReq reads back.
   */
  public void SetOneshotAuthReq(int oneshotAuthReq) {
    this.data.put("oneshot_auth_req", Integer.valueOf(oneshotAuthReq));
  }
  
  public int getOneshotAuthReq() {
    int result = -1;
    Object value;
    // Any Number passes this check; intValue truncates any fraction.
    if ((value = this.data.get("oneshot_auth_req")) instanceof Number)
      result = ((Number)CastUtils.automaticCast(value)).intValue(); 
    return result;
  }
  
  public boolean isSticky() {
    return false;
  }
  
  public String toString() {
    return (this.data == null) ? "" : ("CheetahFunctionSupported : [" + this.data.toString() + "]");
  }
}
