/*
 * Holds application ids nested as apli_id_list.array, a list of entries each carrying one int id.
 */
package jp.co.velralio.advop.cats.resources;

import java.util.List;

public class AllJobStopAppList extends Resource {
  public class ApliIdList {
    public List<AllJobStopAppList.ApliIdArray> array;
  }
  
  public class ApliIdArray extends Resource {
    public int id;
  }
  
  public ApliIdList apli_id_list;
}
