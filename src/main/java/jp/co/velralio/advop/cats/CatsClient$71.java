/*
 * Captures Map<String, SmartSettingInfoResult> through Gson's TypeToken, matching CatsClient$69's
 * target type, for parsing keyed JSON replies.
 */
package jp.co.velralio.advop.cats;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

import jp.co.velralio.advop.cats.resources.SmartSettingInfoResult;

class CatsClient$71 extends TypeToken<Map<String, SmartSettingInfoResult>> {
  final CatsClient this$0;
  
  CatsClient$71(CatsClient client) {
    this.this$0 = client;
  }
}
