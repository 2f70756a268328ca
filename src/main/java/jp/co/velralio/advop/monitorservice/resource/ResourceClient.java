/*
 * Declares client-side receive callbacks: a job stop key accept ask for one ComponentName or for
 * all, and IntModeStat, IntShiftReq and IntShift ask messages; implementers supply all handling.
 */
package jp.co.velralio.advop.monitorservice.resource;

import android.content.ComponentName;

import jp.co.velralio.advop.cats.resources.command.IntModeStat;
import jp.co.velralio.advop.cats.resources.command.IntShiftReq;
import jp.co.velralio.advop.monitorservice.event.EventIntShiftAsk;

public interface ResourceClient {

	public void recvJobStopKeyAcceptAsk(ComponentName classComponentName);

	public void recvAllJobStopKeyAcceptAsk();

	public void recvIntModeStat(IntModeStat req);

	public void recvIntShiftReq(IntShiftReq req);

	public void recvIntShiftAsk(EventIntShiftAsk eventIntShiftAsk);

}
