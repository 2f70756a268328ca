/*
 * Declares the server side: receive callbacks for job stop key accept answers and key presses, HDD
 * power-on events and IntShiftAns, plus int getters for the color models, language code, job stop
 * target and machine destination, defined here as signatures only.
 */
package jp.co.velralio.advop.monitorservice.resource;

import jp.co.velralio.advop.cats.resources.command.IntShiftAns;
import jp.co.velralio.advop.monitorservice.event.EventJobStopKeyAcceptAns;
import jp.co.velralio.advop.monitorservice.event.EventJobStopKeyPressed;
import jp.co.velralio.advop.monitorservice.event.EventPowerOnHdd;

public interface ResourceServer {

	public void recvJobStopKeyAcceptAns(EventJobStopKeyAcceptAns msg);

	public void recvPowerOnHdd(EventPowerOnHdd eventPowerOnHdd);

	public void recvIntShiftAns(IntShiftAns cmd);

	public void recvJobStopKeyPressed(EventJobStopKeyPressed msg);

	public int getColorModel();

	public int getScanColorModel();

	public int getPlotColorModel();

	public int getLangcode();

	public int getJobStopTarget() ;

	/**
	 *  機種の仕向けを返却します
	 *
	 *  @return 仕向けを表す値
	 */
	int getMachineDestination();
}
