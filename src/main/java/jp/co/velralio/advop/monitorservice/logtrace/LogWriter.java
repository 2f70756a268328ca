/*
 * Contract for a sink that writes one string and may throw IOException.
 */
package jp.co.velralio.advop.monitorservice.logtrace;

import java.io.IOException;

public interface LogWriter {
	public void writeLog(String str) throws IOException;
}
