/*
 * Wraps a request map with no typed accessors; it is non-sticky and its text form is the raw map.
 */
package jp.co.velralio.advop.cats.resources;

import java.util.HashMap;

public class ActVersionRestoreReq extends ResourceMap {
  private static final long serialVersionUID = 1L;
  
  public static String getResourceName() {
    return ActVersionRestoreReq.class.getSimpleName();
  }
  
  public ActVersionRestoreReq(HashMap<String, Object> map) {
    super(map);
  }
  
  public boolean isSticky() {
    return false;
  }
  
  public String toString() {
    // There is no null check here, so a null data map throws NullPointerException.
    return "ActVersionRestoreReq : [" + this.data.toString() + "]";
  }
}
