/*
 * Subclassing Gson's TypeToken captures the generic type Map<String, PaperSettingResultAns>, so
 * keyed JSON can be parsed into that result type.
 */
package jp.co.velralio.advop.cats;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

import jp.co.velralio.advop.cats.resources.PaperSettingResultAns;

class CatsClient$61 extends TypeToken<Map<String, PaperSettingResultAns>> {
  /**
   * Reference to the owning client, set once in the constructor.
   */
  final CatsClient this$0;
  
  CatsClient$61(CatsClient client) {
    this.this$0 = client;
  }
}
