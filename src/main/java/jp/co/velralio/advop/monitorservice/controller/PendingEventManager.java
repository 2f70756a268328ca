/*
 * Forwards monitor events to a shared BlockingQueue, but after start() it can hold back ordinary
 * events for a short window when authentication is managed. The first AuthInfo event after start()
 * decides this: if the admin bits and the auth device match, startPending launches a worker
 * thread. The worker waits about two seconds, plus one more if anything was held back, then
 * flushes the held events into the queue in arrival order and resets. While the worker exists,
 * names in mHighPriorityList still pass straight through, and an AuthCerStateInfo with cer_stat 1
 * cuts the wait short. State changes happen under the static mLock, which every instance shares.
 */
package jp.co.velralio.advop.monitorservice.controller;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import jp.co.velralio.advop.cats.resources.AuthCerCondBreakAsk;
import jp.co.velralio.advop.cats.resources.AuthCerCondBreakResult;
import jp.co.velralio.advop.cats.resources.AuthCerStateInfo;
import jp.co.velralio.advop.cats.resources.AuthDeviceStatus;
import jp.co.velralio.advop.cats.resources.AuthIccOptionSkb;
import jp.co.velralio.advop.cats.resources.AuthIccPassFail;
import jp.co.velralio.advop.cats.resources.AuthIccPinFail;
import jp.co.velralio.advop.cats.resources.AuthIccReadStatus;
import jp.co.velralio.advop.cats.resources.AuthIccStatus;
import jp.co.velralio.advop.cats.resources.AuthInfo;
import jp.co.velralio.advop.cats.resources.AuthInputPassRequest;
import jp.co.velralio.advop.cats.resources.AuthInputPinRequest;
import jp.co.velralio.advop.cats.resources.AuthLoginCancelResult;
import jp.co.velralio.advop.cats.resources.AuthLoginExec;
import jp.co.velralio.advop.cats.resources.AuthLoginFailCode;
import jp.co.velralio.advop.cats.resources.AuthLogoutCancelResult;
import jp.co.velralio.advop.cats.resources.AuthLogoutFailReason;
import jp.co.velralio.advop.cats.resources.SdkJInfo;
import jp.co.velralio.advop.monitorservice.event.MonitorServiceEvent;
import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;

public class PendingEventManager {
    private static final String LOCAL_TAG = "PendingThread";
    private static final String TAG = MonitorUtils.getTag(LOCAL_TAG);
    private static final String TAG_PENDING = MonitorUtils
            .getPendingTag(LOCAL_TAG);
    /**
     * Two bits of the AuthInfo admin value; USER_AUTH_MANAGEMENT is 0x02 + 0x10 = 0x12, and
     * pending starts only when both bits are set.
     */
    private static final int BIT_LIMIT_FUNC_CERTIFICATE_USER = 0x10;
    private static final int BIT_LIMIT_FUNC_ADMIN_USER = 0x02;
    private static final int USER_AUTH_MANAGEMENT = BIT_LIMIT_FUNC_ADMIN_USER
            + BIT_LIMIT_FUNC_CERTIFICATE_USER;
    /**
     * Milliseconds for Thread.sleep; the count loop runs MAX_COUNT_PENDING_EVENT times, so the
     * base wait is 2 x 1000 ms.
     */
    private static final int ONE_SECOND = 1000;
    private static final int MAX_COUNT_PENDING_EVENT = 2;
    private static final Object mLock = new Object();
    /**
     * Event names that are forwarded at once even during a pending window, matched by exact
     * equality against MonitorServiceEvent.getName().
     */
    private static final List<String> mHighPriorityList = new ArrayList<String>() {
        private static final long serialVersionUID = 1L;

        {
            add(SdkJInfo.getResourceName());
            add(AuthDeviceStatus.getResourceName());
            add(AuthIccStatus.getResourceName());
            add(AuthInfo.getResourceName());
            add(AuthCerStateInfo.getResourceName());
            add(AuthLoginExec.getResourceName());
            add(AuthCerCondBreakAsk.getResourceName());
            add(AuthCerCondBreakResult.getResourceName());
            add(AuthLoginCancelResult.getResourceName());
            add(AuthInputPinRequest.getResourceName());
            add(AuthInputPassRequest.getResourceName());
            add(AuthIccOptionSkb.getResourceName());
            add(AuthIccPinFail.getResourceName());
            add(AuthIccPassFail.getResourceName());
            add(AuthIccReadStatus.getResourceName());
            add(AuthLoginFailCode.getResourceName());
            add(AuthLogoutFailReason.getResourceName());
            add(AuthLogoutCancelResult.getResourceName());
        }
    };
    /**
     * Non-null only while a pending window is active; onChangeResource uses it to choose between
     * direct forwarding and deferral.
     */
    private Thread mPendingThread = null;
    /**
     * True from start() until the first AuthInfo arrives, so only that first AuthInfo can open a
     * pending window.
     */
    private boolean mIsWaitForAuthInfo = false;
    /**
     * Events deferred during the window, flushed by the worker thread in insertion order.
     */
    private List<MonitorServiceEvent> mPendingEventList = new ArrayList<MonitorServiceEvent>();
    private BlockingQueue<MonitorServiceEvent> mQueue;

    public PendingEventManager(BlockingQueue<MonitorServiceEvent> queue) {
        mQueue = queue;
    }

    public void start() {
        synchronized (mLock) {
            init();
        }
    }

    /**
     * The deferred events are cleared before the interrupt, so an interrupted worker has nothing
     * to flush; no new window opens until start() runs again.
     */
    public void end() {
        synchronized (mLock) {
            mPendingEventList.clear();
            if (mPendingThread != null) {
                mPendingThread.interrupt();
            }
            finish();
        }
    }

    private void init() {
        synchronized (mLock) {
            mPendingThread = null;
            mIsWaitForAuthInfo = true;
            mPendingEventList.clear();
        }
    }

    private void finish() {
        synchronized (mLock) {
            mPendingThread = null;
            mIsWaitForAuthInfo = false;
            mPendingEventList.clear();
        }
    }

    /**
     * AuthInfo always goes to handleAuthInfo; other events go straight to the queue when no window
     * is active, and otherwise through the priority check.
     */
    public synchronized void onChangeResource(MonitorServiceEvent event) {
        synchronized (mLock) {
            if (AuthInfo.getResourceName().equals(event.getName())) {
                handleAuthInfo(event);
            } else {
                if (mPendingThread == null) {
                    putEvent(event);
                } else {
                    handleEventNowPending(event);
                }
            }
        }
    }

    private void handleAuthInfo(MonitorServiceEvent event) {
        // The AuthInfo event is queued before the check, so it is delivered whether or not pending
        // starts.
        putEvent(event);
        if (mIsWaitForAuthInfo == true) {
            // Cleared before the null checks, so a null or incomplete first AuthInfo still uses up
            // the only chance to start pending.
            mIsWaitForAuthInfo = false;
            AuthInfo authInfo = ((AuthInfo) event.getObject());
            if (authInfo == null) {
                Log.e(TAG, "authInfo is null");
                return;
            }
            Integer admin = authInfo.getAdmin();
            Integer authDevice = authInfo.getAuth_dev();
            if (admin == null || authDevice == null) {
                Log.e(TAG, "authInfo is illegal");
                return;
            }
            Log.i(TAG, "handleAuthInfo : admin[" + admin + "], authDevice["
                    + authDevice + "]");
            // Example: admin 0x13 & 0x12 = 0x12 with authDevice 1 starts pending; admin 0x10 gives
            // 0x10 and does not.
            if ((admin & USER_AUTH_MANAGEMENT) == USER_AUTH_MANAGEMENT
                    && authDevice == 1) {
                startPending();
            }
        }
    }

    private void startPending() {
        Log.i(TAG, "Start pending event");
        mPendingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // An interrupt during the count ends it early and clears the interrupt status, so
                // the pause in waitNotify still runs unless a second interrupt arrives.
                countPending();
                waitNotify();
                // Flush and reset run together under mLock, so onChangeResource cannot add to the
                // list between them.
                synchronized (mLock) {
                    notifyEvent();
                    finish();
                }
            }

            private void countPending() {
                try {
                    Log.i(TAG_PENDING, "PendingThread pending start");
                    for (int count = 0; count < MAX_COUNT_PENDING_EVENT; count++) {
                        Log.i(TAG_PENDING, "Pending count[" + count + "]");
                        Thread.sleep(ONE_SECOND);
                    }
                    Log.i(TAG_PENDING, "PendingThread pending end");
                } catch (InterruptedException e) {
                    Log.i(TAG_PENDING, "PendingThread interrupted");
                }
            }

            private void waitNotify() {
                // The extra second is taken only when events were deferred; with an empty list the
                // worker goes straight to flushing.
                if (mPendingEventList.isEmpty() == false) {
                    try {
                        Log.i(TAG_PENDING,
                                "PendingThread notify pend start");
                        Thread.sleep(ONE_SECOND);
                        Log.i(TAG_PENDING, "PendingThread notify pend end");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            private void notifyEvent() {
                for (MonitorServiceEvent event : mPendingEventList) {
                    Log.i(TAG_PENDING, "Pending end: [" + event.getName() + "]");
                    putEvent(event);
                }
            }
        });
        mPendingThread.start();
    }

    private void handleEventNowPending(MonitorServiceEvent event) {
        // AuthCerStateInfo is in the high-priority list, so it is queued before desideStopPending
        // inspects it.
        if (mHighPriorityList.contains(event.getName()) == true) {
            putEvent(event);
        } else {
            putPendingEvent(event);
        }
        if (AuthCerStateInfo.getResourceName().equals(event.getName())) {
            desideStopPending((AuthCerStateInfo) event.getObject());
        }
    }

    private void desideStopPending(AuthCerStateInfo authCerStateInfo) {
        if (authCerStateInfo == null) {
            Log.e(TAG, "desideStopPending : authCerStateInfo is null");
            return;
        }
        // A cer_stat of 1 interrupts the worker and ends the count or pause early; any other value
        // leaves the timers running.
        if (authCerStateInfo.getCer_stat() == 1) {
            mPendingThread.interrupt();
        }

    }

    private void putEvent(MonitorServiceEvent event) {
        try {
            // put blocks while the queue is full; if the call is interrupted, the event is not
            // queued.
            mQueue.put(event);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void putPendingEvent(MonitorServiceEvent event) {
        Log.i(TAG, "putPendingEvent : [" + event.getName() + "]");
        mPendingEventList.add(event);
    }
}
