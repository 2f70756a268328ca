/*
 * Gson TypeToken subclass whose anonymous generic argument fixes the parse target as Map<String,
 * FreqUsedManualTraySettings> for keyed JSON.
 */
package jp.co.velralio.advop.cats;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

import jp.co.velralio.advop.cats.resources.FreqUsedManualTraySettings;

class CatsClient$63 extends TypeToken<Map<String, FreqUsedManualTraySettings>> {
  final CatsClient this$0;
  
  CatsClient$63(CatsClient client) {
    this.this$0 = client;
  }
}
