/*
 * Gson TypeToken fixing the parse target as Map<String, MachineStateInfoGet>, keeping the generic
 * argument available at runtime.
 */
package jp.co.velralio.advop.cats;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

import jp.co.velralio.advop.cats.resources.MachineStateInfoGet;

class CatsClient$65 extends TypeToken<Map<String, MachineStateInfoGet>> {
  final CatsClient this$0;
  
  CatsClient$65(CatsClient client) {
    this.this$0 = client;
  }
}
