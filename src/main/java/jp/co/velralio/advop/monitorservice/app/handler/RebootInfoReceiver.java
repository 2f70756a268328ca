/*
 * Turns a reboot-info broadcast into an EventRebootInfo for the PowerServer passed to the
 * constructor. onReceive asks getArgList to validate the extras. Only a complete request whose
 * reboot type is one of the two refresh-stop kinds yields a map, and only then is
 * PowerServer.doRebootInfo called. A rejected request is dropped, with no reply to the sender.
 */
package jp.co.velralio.advop.monitorservice.app.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.advop.monitorservice.event.EventRebootInfo;
import jp.co.velralio.advop.monitorservice.power.PowerServer;
import jp.co.velralio.advop.monitorservice.power.PowerServer.RebootType;
import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;

public class RebootInfoReceiver extends BroadcastReceiver
	{
	public static final String INTENT_ACTION_REBOOT_INFO = "jp.co.velralio.advop.monitorservice.REBOOT_INFO";
	public static final String INTENT_KEY_APP_NAME = "APP_NAME";
	public static final String INTENT_KEY_REBOOT_TYPE = "REBOOT_TYPE";

	private static final String LOCAL_TAG = "RebtInfoRecv";
	private static final String TAG_RECEIVER = MonitorUtils.getReceiverTag(LOCAL_TAG);

	private PowerServer mPowerServer;

	public RebootInfoReceiver(PowerServer powerServer)
		{
		mPowerServer = powerServer;
		}

	@Override
	public void onReceive(Context context, Intent intent)
		{
		Log.i(TAG_RECEIVER, "Recv[" + intent.getAction() + "]");

		// A null map means the extras were missing, incomplete or of an unsupported type, so the
		// broadcast is ignored.
		Map<String, Object> argList = getArgList(intent);
		if (null != argList)
			{
			// These casts hold because getArgList stores exactly a String under the app-name key
			// and a RebootType under the type key.
			String appName = (String)(argList.get(INTENT_KEY_APP_NAME));
			RebootType rebootType = (RebootType)(argList.get(INTENT_KEY_REBOOT_TYPE));

			EventRebootInfo rebootInfo = new EventRebootInfo(appName, rebootType);
			mPowerServer.doRebootInfo(rebootInfo);
			}
		}

	/**
	 * Returns null unless every check passes, in this order: extras present, app-name key present,
	 * reboot-type key present, app name not the empty string, raw type convertible to RebootType,
	 * and type a refresh-stop kind. Each check stops at its first failure, and every failure
	 * except the conversion is logged.
	 */
	private Map<String, Object> getArgList(Intent intent)
		{
		Map<String, Object> map = null;

		Bundle extraList = intent.getExtras();
		if (extraList != null)
			{
			String appName;
			RebootType rebootType;
			if (!extraList.containsKey(INTENT_KEY_APP_NAME))
				{
				Log.e(TAG_RECEIVER, "Not contains(INTENT_KEY_APP_NAME)");
				}
			else if (!extraList.containsKey(INTENT_KEY_REBOOT_TYPE))
				{
				Log.e(TAG_RECEIVER, "Not contains(INTENT_KEY_REBOOT_TYPE)");
				}
			else if ("".equals(appName = extraList.getString(INTENT_KEY_APP_NAME)))
				{
				Log.e(TAG_RECEIVER, "AppName is empty");
				}
			else
				{
				try
					{
					// A missing or non-int value reads as -1. If convRawToEnum throws
					// IllegalArgumentException, the method returns the map while it is still null.
					int intRebootType = extraList.getInt(INTENT_KEY_REBOOT_TYPE, -1);
					rebootType = RebootType.convRawToEnum(intRebootType);
					}
				catch (IllegalArgumentException e)
					{
					return map;
					}

				switch (rebootType)
					{
					case SHUTDONW_REFRESH_STOP:
					case REBOOT_REFRESH_STOP:
						Log.i(TAG_RECEIVER,"Get ArgList : appName[" + appName + "], rebootType[" + rebootType + "]");
						Map<String,Object> res = new HashMap<String,Object>();
						res.put(INTENT_KEY_APP_NAME, appName);
						res.put(INTENT_KEY_REBOOT_TYPE, rebootType);
						map = res;
						break;
					case SHUTDONW_NON_REFRESH_STOP:
						Log.e(TAG_RECEIVER, "Not support SHUTDONW_NONFBFREE");
						break;
					case REBOOT_NON_REFRESH_STOP:
						Log.e(TAG_RECEIVER, "Not support REBOOT_NONFBFREE");
						break;
					default:
						Log.e(TAG_RECEIVER, "Unknown RebootType["+ rebootType + "]");
						break;
					}
				}
			}

		return map;
		}
	}
