/*
 * Captures Map<String, RegisterFreqUsedManualTraySettingsRes> as a Gson TypeToken so a keyed JSON
 * reply can be read into that response type.
 */
package jp.co.velralio.advop.cats;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

import jp.co.velralio.advop.cats.resources.RegisterFreqUsedManualTraySettingsRes;

class CatsClient$62 extends TypeToken<Map<String, RegisterFreqUsedManualTraySettingsRes>> {
  final CatsClient this$0;
  
  CatsClient$62(CatsClient client) {
    this.this$0 = client;
  }
}
