/*
 * Translates system broadcasts about storage media, package installs and removals, and locale
 * changes into event objects handed to an ApplicationManager. onReceive chooses a branch by action
 * string. Media actions pass the data URI's path, package actions pass the package name and the
 * replacing flag, and a locale change passes an empty event. Actions that match no branch are
 * ignored.
 */
package jp.co.velralio.advop.monitorservice.app.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import jp.co.velralio.advop.monitorservice.app.ApplicationManager;
import jp.co.velralio.advop.monitorservice.event.EventApplicationInstalled;
import jp.co.velralio.advop.monitorservice.event.EventApplicationUninstalled;
import jp.co.velralio.advop.monitorservice.event.EventLocaleChanged;
import jp.co.velralio.advop.monitorservice.event.EventMediaAction;
import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;

public class AndroidEventReceiver
	extends BroadcastReceiver {

	private ApplicationManager mApplicationManager;

	// 受信したイベントの通知先となるApplicationManagerを設定する
	public AndroidEventReceiver( ApplicationManager applicationManager ) {
		// The manager is required because every handled branch forwards to it.
		if ( applicationManager == null ) {
			throw new NullPointerException( "On AppBroadcastHandler" );
		}

		mApplicationManager = applicationManager;
	}

	// --------
	// タグ定義
	// --------
	private static final String LOCAL_TAG = "AndrEvntRecv";
	private static final String TAG_RECEIVER = MonitorUtils.getReceiverTag( LOCAL_TAG );

	// ----------------------------------------------------------------------
	// メディア・パッケージ・ロケールに関するイベントをレシーブしたとき
	// ----------------------------------------------------------------------
	@Override
	public void onReceive( Context context, Intent intent ) {
		String action = intent.getAction();
		if ( "android.intent.action.MEDIA_ATTACH".equals( action ) ||
			Intent.ACTION_MEDIA_MOUNTED.equals( action ) ||
			Intent.ACTION_MEDIA_SHARED.equals( action ) ||
			Intent.ACTION_MEDIA_UNMOUNTED.equals( action ) ||
			Intent.ACTION_MEDIA_EJECT.equals( action ) ||
			Intent.ACTION_MEDIA_REMOVED.equals( action ) ||
			Intent.ACTION_MEDIA_BAD_REMOVAL.equals( action ) ||
			Intent.ACTION_MEDIA_NOFS.equals( action ) ) {

			EventMediaAction eventMediaAction = new EventMediaAction();
			eventMediaAction.setAction( action );
			// The path component of the media intent's data URI identifies the affected storage.
			eventMediaAction.setMediaPath( intent.getData().getPath() );
			mApplicationManager.recvMediaAction( eventMediaAction );
		} else if ( action.equals( Intent.ACTION_PACKAGE_ADDED ) ||
			intent.getAction().equals( Intent.ACTION_PACKAGE_REMOVED ) ) {
			// Package broadcasts carry a package:<name> URI, so the scheme-specific part is the
			// bare package name; for example, package:com.example.app gives com.example.app.
			final String packageName = intent.getData().getSchemeSpecificPart();
			// True when the addition or removal is part of an update of an already installed
			// package; false when the extra is absent.
			boolean replacing = intent.getBooleanExtra( Intent.EXTRA_REPLACING, false );
			Log.i( TAG_RECEIVER, "packageName[" + packageName + "], replacing[" + replacing + "]" );
			// The outer test admits both actions, so the action is checked again to pick install
			// versus uninstall.
			if ( action.equals( Intent.ACTION_PACKAGE_ADDED ) ) {
				onInstalled( context, packageName, replacing );
			} else if ( action.equals( Intent.ACTION_PACKAGE_REMOVED ) ) {
				onUninstalled( context, packageName, replacing );
			}
		} else if ( action.equals( Intent.ACTION_LOCALE_CHANGED ) ) {
			mApplicationManager.recvLocaleChanged( new EventLocaleChanged() );
		}
	}

	/**
	 * During an update Android sends PACKAGE_REMOVED and then PACKAGE_ADDED, both with replacing
	 * true, so the manager can tell an update from a fresh install or removal by this flag.
	 */
	private void onInstalled( Context context, String packageName, boolean replacing ) {
		EventApplicationInstalled eventApplicationInstalled =
			new EventApplicationInstalled( packageName, replacing );
		mApplicationManager.recvApplicationInstalled( eventApplicationInstalled );
	}

	private void onUninstalled( Context context, String packageName, boolean replacing ) {
		EventApplicationUninstalled eventApplicationUninstalled =
			new EventApplicationUninstalled( packageName, replacing );
		mApplicationManager.recvApplicationUninstalled( eventApplicationUninstalled );
	}
}
