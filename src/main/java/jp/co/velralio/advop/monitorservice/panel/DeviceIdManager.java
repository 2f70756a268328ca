/*
 * Keeps a shared-preferences file in step with the device ID list received in UgendevIdInfo,
 * storing one key per vendor/product pair, and answers whether a pair is registered.
 * recvUgendevIdInfo builds the wanted key set, compares it with the stored keys, and writes only
 * the difference in one editor batch. isDeviceRegisted reads the same file with the same key
 * format, so both paths must keep using convertToKey.
 */
package jp.co.velralio.advop.monitorservice.panel;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import jp.co.velralio.advop.cats.resources.UgendevIdInfo;
import jp.co.velralio.advop.monitorservice.ServerManagerHolder;
import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;

public class DeviceIdManager {
    
    private static final String TAG =
            MonitorUtils.getTag("DevIdMgr");
    /**
     * These are the preference file name and the fixed value stored under every device key; only
     * the keys carry meaning.
     */
    private static final String PREFERENCE_NAME = "setting_reader";
    private static final String PREFERENCE_VALUE = "keystroke_reader";
    
    public void recvUgendevIdInfo(UgendevIdInfo info) {
        List<UgendevIdInfo.DeviceIdInfo> deviceIdList = info.getDeviceIdInfo();

        // Holds the deduplicated keys wanted in the file; null entries and entries that yield no
        // key are skipped.
        List<String> insertIdList = new LinkedList<String>();
        for(UgendevIdInfo.DeviceIdInfo deviceId: deviceIdList) {
            if(deviceId != null) {
                String key = convertToKey(deviceId);
                if(key != null && !insertIdList.contains(key)) {
                    insertIdList.add(key);
                }
            }
        }

        List<String> deleteIdList = new LinkedList<String>();
        SharedPreferences  pref;
        pref = ServerManagerHolder.getContext().getApplicationContext()
                .getSharedPreferences(PREFERENCE_NAME, Context.MODE_MULTI_PROCESS | Context.MODE_WORLD_READABLE);
        // A stored key found in the wanted list is dropped from it, so whatever remains still has
        // to be added; a stored key absent from the list is queued for removal.
        Set<String> HashSet = pref.getAll().keySet();
        for(String deviceId : HashSet) {
            if(deviceId != null) {
                Log.i(TAG, "Device Id:" + deviceId);
                if(insertIdList.contains(deviceId)) {
                    insertIdList.remove(deviceId);
                } else {
                    if(!deleteIdList.contains(deviceId)) {
                        deleteIdList.add(deviceId);
                    }
                }
            }
        }

        // Nothing is written when the file already matches. Otherwise additions and removals go
        // into one apply, which commits asynchronously.
        if(!insertIdList.isEmpty() || !deleteIdList.isEmpty()) {
            SharedPreferences.Editor editor = pref.edit();
            for(String deviceId : insertIdList) {
                editor.putString(deviceId, PREFERENCE_VALUE);
                Log.i(TAG, "Added Device Id:" + deviceId);
            }
            for(String deviceId : deleteIdList) {
                editor.remove(deviceId);
                Log.i(TAG, "Removed Device Id:" + deviceId);
            }
            editor.apply();
        }
    }

    private String convertToKey(UgendevIdInfo.DeviceIdInfo deviceId) {
        Integer vendorId = deviceId.getVendorId();
        Integer productId = deviceId.getProductId();
        return ((vendorId != null && productId != null) ? convertToKey(vendorId, productId) : null);
    }
    
    /**
     * Formats the pair as four-digit uppercase hex, for example vendor 1208 and product 42 give
     * "04B8,002A". When both are 0 the result is null, so such a pair is never stored.
     */
    private String convertToKey(int vendorId, int productId) {
        return ((vendorId == 0 && productId == 0) ?
                null:String.format("%04X,%04X", vendorId, productId));
    }
    
    public boolean isDeviceRegisted(int vendorId, int productId) {
        boolean rc = false;
        SharedPreferences  pref;
        pref = ServerManagerHolder.getContext().getApplicationContext()
                .getSharedPreferences(PREFERENCE_NAME, Context.MODE_MULTI_PROCESS | Context.MODE_WORLD_READABLE);
        String key = convertToKey(vendorId, productId);
        // For vendor and product both 0 the key is null, and the lookup searches the stored keys
        // for null.
        if(pref.getAll().keySet().contains(key)) {
            rc = true;
        }
        Log.i(TAG, "isDeviceRegisted["+ key +"]:" + rc);
        return rc;
    }


}
