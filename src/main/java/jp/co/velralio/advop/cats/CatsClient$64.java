/*
 * Captures the generic type Map<String, OperationTrayStateGet> through Gson's TypeToken so keyed
 * JSON deserializes into tray state objects.
 */
package jp.co.velralio.advop.cats;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

import jp.co.velralio.advop.cats.resources.OperationTrayStateGet;

class CatsClient$64 extends TypeToken<Map<String, OperationTrayStateGet>> {
  final CatsClient this$0;
  
  CatsClient$64(CatsClient client) {
    this.this$0 = client;
  }
}
