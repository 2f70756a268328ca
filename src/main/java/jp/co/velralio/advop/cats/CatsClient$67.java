package jp.co.velralio.advop.cats;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * Values are read as plain HashMaps, so Gson turns JSON numbers inside them into Double.
 */
class CatsClient$67 extends TypeToken<Map<String, HashMap<String, Object>>> {
  final CatsClient this$0;
  
  CatsClient$67(CatsClient client) {
    this.this$0 = client;
  }
}
