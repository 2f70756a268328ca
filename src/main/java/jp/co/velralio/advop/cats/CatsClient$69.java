/*
 * Captures the generic type Map<String, SmartSettingInfoResult> via Gson's TypeToken, letting
 * keyed JSON be read into smart setting results.
 */
package jp.co.velralio.advop.cats;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

import jp.co.velralio.advop.cats.resources.SmartSettingInfoResult;

class CatsClient$69 extends TypeToken<Map<String, SmartSettingInfoResult>> {
  final CatsClient this$0;
  
  CatsClient$69(CatsClient client) {
    this.this$0 = client;
  }
}
