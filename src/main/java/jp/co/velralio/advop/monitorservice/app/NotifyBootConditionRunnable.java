/*
 * Runnable that, when run, has the receiver's ApplicationManager broadcast the receiver's boot
 * condition, reading both receiver fields only at run time.
 */
package jp.co.velralio.advop.monitorservice.app;

class NotifyBootConditionRunnable implements Runnable {

	final ApplicationManager.NotifyBootConditionReceiver receiver;

	NotifyBootConditionRunnable( ApplicationManager.NotifyBootConditionReceiver receiver ) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		receiver.mApplicationManager.sendNotifyBootConditionBroadCast( receiver.mNotifyBootCondition );
	}

}
