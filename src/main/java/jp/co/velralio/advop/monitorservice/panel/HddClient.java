package jp.co.velralio.advop.monitorservice.panel;

/**
 * HDDクライアントIF
 */
public interface HddClient {

    /**
     * HDD消去処理結果取得
     * 
     * @param id 該当アプリID
     * @param result 消去結果 true:消去成功 false:消去失敗
     */
    void removeApplicationDataFromHddResult(String id, boolean result);

}
