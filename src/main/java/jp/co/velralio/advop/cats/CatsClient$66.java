/*
 * Captures Map<String, MachineStateInfoGet> for Gson, the same target type as CatsClient$65,
 * holding its own client reference.
 */
package jp.co.velralio.advop.cats;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

import jp.co.velralio.advop.cats.resources.MachineStateInfoGet;

class CatsClient$66 extends TypeToken<Map<String, MachineStateInfoGet>> {
  final CatsClient this$0;
  
  CatsClient$66(CatsClient client) {
    this.this$0 = client;
  }
}
