/*
 * Gson TypeToken capturing Map<String, HashMap<String, Object>>, letting keyed JSON be parsed into
 * untyped nested maps.
 */
package jp.co.velralio.advop.cats;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

class ResourceMapsTypeToken extends TypeToken<Map<String, HashMap<String, Object>>> {
  final CatsClient client;
  
  ResourceMapsTypeToken(CatsClient client) {
    this.client = client;
  }
}
