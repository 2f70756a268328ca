package jp.co.velralio.advop.monitorservice.panel;

import android.util.Log;
import jp.co.velralio.advop.monitorservice.network.NetworkFacade;
import jp.co.velralio.advop.monitorservice.power.PowerFacade;
import jp.co.velralio.advop.monitorservice.power.controller.PowerModeListener;
import jp.co.velralio.advop.monitorservice.power.panel.PanelStateListener;
import jp.co.velralio.advop.monitorservice.power.panel.PanelStateServerClient;
import jp.co.velralio.advop.monitorservice.panel.led.LedServer;

/**
 * One object serves as listener and server for panel, LED, display, HDD, power, network and auth
 * events, so a callback from any of these lands in this class.
 */
public class PanelFacade
		implements PanelServerClient, LedServer, DispServer, HddServer, HddClient,
		PowerFacade.PowerStateListener, PowerModeListener, PanelManagerListener, PanelStateServerClient,
		PanelStateListener, NetworkFacade.NetworkStateListener, AuthServerClient {

	/**
	 * マシン仕向定義
	 */
	enum MachineDestination {
		/** 国内仕向 */
		DOM,
		/** NA仕向 */
		NA,
		/** 欧州仕向 */
		EU,
		/** 中国仕向 */
		CHINA,
		/** 台湾仕向 */
		TAIWAN,
		/** アジア仕向 */
		ASIA,
		/** 韓国仕向 */
		KOREA;

		/**
		 * コンフィグで定義された仕向の値をDESTINATION定義LISTに変換する。
		 *
		 * @param value コンフィグで定義された仕向
		 * @return DESTINATION定義LIST
		 */
		public static MachineDestination convIntToEnum(int value) {
			// Matches on declaration order, so the config value 0 maps to DOM, 1 to NA, up to 6
			// for KOREA; reordering or inserting constants changes which destination every stored
			// config value means.
			for (MachineDestination dest : MachineDestination.values()) {
				if (dest.ordinal() == value) {
					return dest;
				}
			}
			// Any value outside 0 to 6, including negatives, falls through here; callers get null
			// rather than an exception and must check for it.
			Log.e(TAG, "unknown destination[" + value + "]");
			return null;
		}
	}

	/**
	 * MEDIAのマウント状態
	 */
	public enum MediaMountState {
		/** マウント解除 */
		UNMOUNTED,
		/** 未マウント */
		ATTACHED,
		/** マウント処理中(チーター) */
		MOUNTING_CHEETAH,
		/** マウント完了 (チーター) */
		MOUNTED_CHEETAH,
		/** マウント処理中(GW) */
		MOUNTING_GW,
		/** マウント完了 (GW) */
		MOUNTED_GW,
		/** チーターのエラー処理状態 */
		CHANGING_CHEETAH,
		/** GWのエラー処理状態 */
		CHANGING_GW,
		/**　マウント失敗時（チーター） */
		NG_MOUNTED_CHEETAH,
		/**　アンマウント処理中(チーター) */
		UNMOUNTING_CHEETAH,
		/**　アンマウント処理中(GW) */
		UNMOUNTING_GW;
	}

    /** MEDIAのコネクト状態 */
    private static enum MediaConnectState {
    	/** 不明の状態 */
    	INDEFINITE_STATE,
    	/** コネクトされていない状態 */
    	NOT_CONNECT,
    	/** コネクトされている状態 */
    	CONNECT;
    }
    
    /**
     * MEDIAのマウント待ち状態
     */
    enum MediaMountWaitingState {
		NONE, WAITING_MOUNT, WAITING_UNMOUNT
	}

}
