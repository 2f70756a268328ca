/*
 * Drives logging from start intents. START_LOGTRACE starts the LogTraceManager pipeline, or
 * resumes its output if paused, and then starts the SCS transfer. LOG_OUTPUT_STOP pauses output
 * and stops the transfer while logging continues. Both managers are created with the service
 * instance and are stopped in onDestroy. onBind returns null, so clients reach the service only
 * through startService intents.
 */
package jp.co.velralio.advop.monitorservice.logtrace;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class LogTraceService extends Service {

    static final String INTENT_ACTION_LOGTRACE_START = "jp.co.velralio.advop.monitorservice.logtrace.START_LOGTRACE";
    static final String INTENT_ACTION_LOG_OUTPUT_STOP = "jp.co.velralio.advop.monitorservice.logtrace.LOG_OUTPUT_STOP";



    LogTraceManager logTraceManager = new LogTraceManager();
    TransferLogToSCSManager transferLogToSCSManager = new TransferLogToSCSManager();

    class LogTraceServiceBinder extends Binder {
        LogTraceService getService() {
            return LogTraceService.this;
        }
    }

    public LogTraceService() {

    }

    @Override
    public IBinder onBind(Intent arg0) {
        LogTraceUtils.putInfoLog(LogTraceService.class.getSimpleName() + "#onBind");

        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogTraceUtils.putInfoLog(LogTraceService.class.getSimpleName() + "#onStartCommand");

        // A null intent carries no action, so there is nothing to dispatch.
        if(intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        String action = intent.getAction();
        if (action != null) {

            // ログ処理の開始又は再開
            if (action.equals(INTENT_ACTION_LOGTRACE_START)) {
                // If the pipeline is already started and not paused, nothing changes, so a
                // repeated start intent has no effect on logging.
                if(logTraceManager.isStarted()) {
                    if(logTraceManager.isLogOutputPaused()) {
                        logTraceManager.restartLogOutput();
                    }
                } else {
                    logTraceManager.start();
                }

                // SCSへのログ転送の開始
                transferLogToSCSManager.start();

            // ログ転送の停止
            } else if(action.equals(INTENT_ACTION_LOG_OUTPUT_STOP)) {
                logTraceManager.pauseLogOutput();
                transferLogToSCSManager.stop();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        LogTraceUtils.putInfoLog(LogTraceService.class.getSimpleName() + "#onCreate");

        super.onCreate();
    }

    @Override
    public void onDestroy() {
        LogTraceUtils.putInfoLog(LogTraceService.class.getSimpleName() + "#onDestroy");

        super.onDestroy();

        // Stops the whole pipeline, not just output, so the output thread writes its last chunk as
        // it exits.
        logTraceManager.stop();
        transferLogToSCSManager.stop();
    }

}
