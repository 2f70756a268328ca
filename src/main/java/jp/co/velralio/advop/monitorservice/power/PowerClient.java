/*
 * Declares the callbacks through which a power client receives power-mode asks and results,
 * suppress info, answers to system-status and controller-state requests, EventOcsSuppressInfo
 * events and shutdown asks. Each method receives a single message object. Declaring no order
 * between these calls, it leaves implementations to cope with messages in any sequence.
 */
package jp.co.velralio.advop.monitorservice.power;

import jp.co.velralio.advop.cats.resources.command.PowerModeAsk;
import jp.co.velralio.advop.cats.resources.command.PowerModeResult;
import jp.co.velralio.advop.cats.resources.command.SuppressInfo;
import jp.co.velralio.advop.monitorservice.event.EventControllerStateRequestAns;
import jp.co.velralio.advop.monitorservice.event.EventOcsSuppressInfo;
import jp.co.velralio.advop.monitorservice.event.EventShutdownAsk;
import jp.co.velralio.advop.monitorservice.event.EventSystemStatusRequestAns;

public interface PowerClient {

    // PowerModeAsk
    public void recvPowerModeAsk(PowerModeAsk powerModeAsk);

    // PowerModeResult
    public void recvPowerModeResult(PowerModeResult powerModeResult);

    // SuppressInfo
    public void recvSuppressInfo(SuppressInfo suppressInfo);

    // EventSystemStatusRequest
    public void recvSystemStatusRequestAns(EventSystemStatusRequestAns ans);

    // EventControllerStateRequest
    public void recvControllerStateRequestAns(EventControllerStateRequestAns ans);

    // EventOcsSuppressInfo
    public void recvOcsSuppressInfo(EventOcsSuppressInfo info);

    public void recvShutdownAsk(EventShutdownAsk ask);

}
