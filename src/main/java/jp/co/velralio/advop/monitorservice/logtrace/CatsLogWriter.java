/*
 * Sends a log string through a CatsClient and turns a null result, or any result code other than
 * 1, into an IOException. LogManager treats that exception as a failed write and keeps the logs
 * buffered for a later attempt.
 */
package jp.co.velralio.advop.monitorservice.logtrace;

import java.io.IOException;

import jp.co.velralio.advop.cats.CatsClient;
import jp.co.velralio.advop.cats.resources.LogWriteResult;

public class CatsLogWriter implements LogWriter {

    private static final int MAX_READ_TIME = 15 * 1000;


    private CatsClient catsClient;


    public CatsLogWriter() {
        super();
        catsClient = new CatsClient(MAX_READ_TIME);
    }


    public void writeLog(String log) throws IOException {
        LogWriteResult result = catsClient.requestWriteLog(log);

        if(result == null) {
            throw new IOException("result is null");
        }


        if (result.getResult().intValue() != 1) {
            throw new IOException("result is not success");
        }
    }
}
