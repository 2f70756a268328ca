/*
 * Owns the logging pipeline. start creates one LogManager and hands it to a LogTraceThread and a
 * LogOutputThread, which share it. stop asks both threads to end and drops the references to them.
 * Pause and restart act only on the output thread, so logs keep being collected while output is
 * held, and both do nothing unless the pipeline is started.
 */
package jp.co.velralio.advop.monitorservice.logtrace;

public class LogTraceManager {

    private LogTraceThread logTraceThread = null;
    private LogOutputThread logOutputThread = null;

    private LogManager logManager = null;
    private boolean isStarted = false;
    private boolean isLogOutputPaused = false;


    public LogTraceManager() {
        super();
    }


    // ロギングを開始します。
    public void start() {
        LogTraceUtils.putInfoLog("LogTraceManager#start");

        if(isStarted) {
            return;
        }

        // A fresh LogManager is created on each start, so a restarted pipeline begins with an
        // empty buffer.
        logManager = new LogManager();

        if(logTraceThread == null) {
            logTraceThread = new LogTraceThread(logManager);
            logTraceThread.start();
        }

        if(logOutputThread == null) {
            logOutputThread = new LogOutputThread(logManager);
            logOutputThread.start();
        }

        isStarted = true;
    }

    public void stop() {
        LogTraceUtils.putInfoLog("LogTraceManager#stop");

        if(logTraceThread != null) {
            logTraceThread.requestStop();

            try {
                // Waits at most 100 ms for the thread to end; the reference is dropped whether or
                // not it has ended.
                logTraceThread.join(100);
            } catch (InterruptedException e) {
            }

            logTraceThread = null;
        }

        if(logOutputThread != null) {
            // Not joined: the output thread ends on its own and writes one final chunk through
            // outputAllLog as it exits.
            logOutputThread.requestStop();
            logOutputThread = null;
        }

        isStarted = false;
    }

    // ログの転送を一時停止します。ロギングは行われます。
    public void pauseLogOutput() {
        LogTraceUtils.putInfoLog("LogTraceManager#stopLogOutput");

        if(!isStarted || logOutputThread == null) {
            return;
        }

        logOutputThread.requestPause();
        isLogOutputPaused = true;
    }

    // ログの転送を再開します。
    public void restartLogOutput() {
        LogTraceUtils.putInfoLog("LogTraceManager#restartLogOutput");

        if(!isStarted || logOutputThread == null) {
            return;
        }

        logOutputThread.requestRestart();
        isLogOutputPaused = false;
    }

    public boolean isLogOutputPaused() {
        return isLogOutputPaused;
    }

    public boolean isStarted() {
        return isStarted;
    }
}
