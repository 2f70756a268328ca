package jp.co.velralio.advop.monitorservice.panel;

import android.content.ComponentName;

import java.util.Set;

import jp.co.velralio.advop.monitorservice.event.EventOverlayRegister;
import jp.co.velralio.advop.monitorservice.event.EventOverlayUnregister;
import jp.co.velralio.advop.monitorservice.panel.media.MediaControllerWrapper;
import jp.co.velralio.advop.monitorservice.panel.media.MediaUsedByType;

/**
 * Panel display settings, plus media mount and volume state queries.
 */
public interface DispServer {
    public enum AnnounceDispType {ECO, WEEKLY_CLEAR, MEDIA_CONFLICT};
    public enum StateInfoDispType {SYS_STATE, JOB_STATE, JOB_HISTORY, SUPPLI_INFO};

    /**
     * bootオーバーレイの登録通知を受け取る
     */
    void recvOverlayRegister(EventOverlayRegister e);

    /**
     * bootオーバーレイの登録解除通知を受け取る
     */
    void recvOverlayUnregister(EventOverlayUnregister e);

    /**
     * ブート開始アクティビティの設定要求を受け取る
     */
    void setStartActivityInfo(ComponentName name);
    
    /**
     * ブート開始アクティビティの取得要求を受け取る
     */
    ComponentName getStartActivityInfo();
    
    /**
     * 状態表示要素の対応任意情報表示有無の設定要求を受け取る
     * @param type  対応任意情報の種別
     * @param isDisplay 表示する場合はtrue, 表示しない場合はfalse
     */
    void setStateInfoDisp(StateInfoDispType type, boolean isDisplay);
    
    /**
     * アラート表示要素の表示有無の設定要求を受け取る
     * @param type  アラート表示種別
     * @param isDisplay 表示する場合はtrue, 表示しない場合はfalseを指定
     */
    void setAnnounceDisp(AnnounceDispType type, boolean isDisplay);

    /**
     * アラート表示要素の表示有無の取得要求を受け取る
     */
    Set<AnnounceDispType> getAnnounceDisp();

    /**
     * 特殊表示有無の取得要求を受け取る
     */
    boolean getSpecialtyDisp();

    /**
     * Last volume state passed to notifyVoldState.
     */
    boolean getVoldState();
    void notifyVoldState(boolean voldState);
    /**
     * ボリューム制御部に例外を発生させる
     */
    void notifyVoldException(final String desc);
    
    /**
     * 指定デバイスのElementState（メディアスロットの状態）を取得する
     * @param type チェックするデバイス
     * @return ElementStateを文字列で返す
     */
    String getStorageState(MediaControllerWrapper.Type type);
    
    /**
     * 指定デバイスの現在MountしているUID（userId/userGroupId)を取得する
     * @param type チェックするデバイス
     * @return MountしたUser ID/User Group IDを返す
     */
    MediaUsedByType getMountTarget(MediaControllerWrapper.Type type);

    /**
     * メディアのマウント状態を取得する
     * @param type SDまたはUSBデバイスを選択する
     * @return マウント状態
     */
    PanelFacade.MediaMountState getMountState(MediaControllerWrapper.Type type);
    
    /**
     * メディアをMountするUID（userId/userGroupId)を変更する
     * @param type SDまたはUSBデバイスを選択する
     * @param uid UID
     * @return メディアをMountしたユーザ設定の変更が成功したときtrueを返す
     */
    boolean changeMountTarget(MediaControllerWrapper.Type type, MediaUsedByType uid);
    /**
     * 指定メディアのPathを取得する
     * @param type SDまたはUSBデバイスを選択する
     * @return path(UserId/UserGrouId)
     */
    String getMediaPath(MediaControllerWrapper.Type type);
}
