/*
 * Gson TypeToken subclass capturing Map<String, AllJobStopAppList> so keyed JSON parses into
 * application id lists.
 */
package jp.co.velralio.advop.cats;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

import jp.co.velralio.advop.cats.resources.AllJobStopAppList;

class CatsClient$68 extends TypeToken<Map<String, AllJobStopAppList>> {
  final CatsClient this$0;
  
  CatsClient$68(CatsClient client) {
    this.this$0 = client;
  }
}
