/*
 * Subclassing Gson's TypeToken records Map<String, WarningDisplayCanOpen> as the parse target so
 * keyed JSON becomes warning display flags.
 */
package jp.co.velralio.advop.cats;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

import jp.co.velralio.advop.cats.resources.WarningDisplayCanOpen;

class CatsClient$72 extends TypeToken<Map<String, WarningDisplayCanOpen>> {
  final CatsClient this$0;
  
  CatsClient$72(CatsClient client) {
    this.this$0 = client;
  }
}
