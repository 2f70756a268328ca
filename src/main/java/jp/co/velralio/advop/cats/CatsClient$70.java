/*
 * Gson TypeToken for Map<String, AllJobStopAppList>, the same target type as CatsClient$68, bound
 * to a client instance.
 */
package jp.co.velralio.advop.cats;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

import jp.co.velralio.advop.cats.resources.AllJobStopAppList;

class CatsClient$70 extends TypeToken<Map<String, AllJobStopAppList>> {
  final CatsClient this$0;
  
  CatsClient$70(CatsClient client) {
    this.this$0 = client;
  }
}
