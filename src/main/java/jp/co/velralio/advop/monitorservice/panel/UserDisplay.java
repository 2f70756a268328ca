/*
 * Turns USB device error notifications from the panel manager into system messages shown by the
 * application manager. The outer class registers as a panel listener and forwards USB errors and
 * the show-enable switch to UsbDeviceErrorManager. That manager keeps the set of active error
 * kinds and passes the mapped messages to SystemMessage under its own requester name.
 * SystemMessage merges the sets of all requesters into an ordered, capped list of localized
 * strings, and it resends the whole list on every change and on locale change.
 */
package jp.co.velralio.advop.monitorservice.panel;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.advop.monitorservice.R;
import jp.co.velralio.advop.monitorservice.ServerManagerHolder;
import jp.co.velralio.advop.monitorservice.app.ApplicationManager;
import jp.co.velralio.advop.monitorservice.event.EventPanelTouch;
import jp.co.velralio.advop.monitorservice.event.EventResetOriginalPanelOffTimer;
import jp.co.velralio.advop.monitorservice.event.EventUsbDeviceError;
import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;

/**
 * User Displays Contoller.
 *
 */
public class UserDisplay implements PanelListener {
	private static final String  TAG = MonitorUtils.getTag("UserDsply");
	@SuppressWarnings("unused")
	private static final String  LOCAL_TAG = "UserDsply";
	private SystemMessage mSystemMessage;

	private UsbDeviceErrorManager mUsbDeviceErrorManager = new UsbDeviceErrorManager();


	UserDisplay(ApplicationManager aplmgr) {
		ServerManagerHolder.getPanelManager().registPanelListener(this);
		mSystemMessage = new SystemMessage(aplmgr);
		// The manager has no SystemMessage until this call and its refresh writes to it, so this
		// link must exist before any USB event is forwarded.
		mUsbDeviceErrorManager.setSystemMessage(mSystemMessage);
	}

	interface AbstractViewer {
		void onLanguageChange();
	}

	static class UsbDeviceErrorManager {
		private static final String SYSTEM_MESSAGE_REQ_NAME = UsbDeviceErrorManager.class.getSimpleName();
		private SystemMessage mSystemMessage;
		/**
		 * Maps each error kind to its message; a kind missing from the table is logged and left
		 * off the display. The double-brace initializer makes an anonymous HashMap subclass, which
		 * is why it declares a serialVersionUID.
		 */
		private Map<EventUsbDeviceError.KIND, SystemMessage.Message> mMessageTable =
				new HashMap<EventUsbDeviceError.KIND, SystemMessage.Message>() {
					private static final long serialVersionUID = 1L;
					{
						put(EventUsbDeviceError.KIND.UNSUPPORTED_CONNECTION,
								SystemMessage.Message.USB_DEVICE_UNSUPPORTED_CONNECTION);
						put(EventUsbDeviceError.KIND.FAILED_ENUMERATION_CONNECTION,
								SystemMessage.Message.USB_DEVICE_FAILED_ENUMERATION_CONNECTION);
						put(EventUsbDeviceError.KIND.SKIP_USB_MASS_STORAGE_DEVICE_CONNECTION,
								SystemMessage.Message.USB_DEVICE_SKIP_USB_MASS_STORAGE_DEVICE_CONNECTION);
					}
				};


		/**
		 * Kinds currently in error. Because it is a set, repeated occurrences of one kind count
		 * once, and a single clear event removes the kind.
		 */
		private Set<EventUsbDeviceError.KIND> mUsbDeviceError = new HashSet<EventUsbDeviceError.KIND>();
		/**
		 * Starts false, so errors are tracked but nothing is shown until the switch is turned on.
		 * Turning it off keeps the tracked kinds, and they reappear when it is turned back on.
		 */
		private boolean mEnableShowUsbUnsupport = false;

		public UsbDeviceErrorManager() {}

		public void setSystemMessage(SystemMessage systemMessage) {
			mSystemMessage = systemMessage;
		}

		public void onUsbDeviceError(EventUsbDeviceError usbDeviceError) {
			if (usbDeviceError.isOccured()) {
				mUsbDeviceError.add(usbDeviceError.getKind());
			} else {
				mUsbDeviceError.remove(usbDeviceError.getKind());
			}
			refresh();
		}

		public void onChanageEnableShowUsbUnsupport(boolean enable) {
			// An unchanged value returns without a refresh, so the same list is not pushed again.
			if (mEnableShowUsbUnsupport == enable) {
				Log.i(TAG,"mEnableShowUsbUnsupport is not change");
			} else {
				mEnableShowUsbUnsupport = enable;
				Log.i(TAG,"set mEnableShowUsbUnsupport["+mEnableShowUsbUnsupport+"]");
				refresh();
			}
		}

		private void refresh() {
			Log.i(TAG,"UsbDeviceErrorManager refresh. mEnableShowUsbUnsupport["+mEnableShowUsbUnsupport+"]");
			Set<SystemMessage.Message> messageList = new HashSet<SystemMessage.Message>();
			SystemMessage.Message m;
			if (mUsbDeviceError.isEmpty()) {
				Log.i(TAG,"List Empty");
			} else {
				for(EventUsbDeviceError.KIND usbDeviceError : mUsbDeviceError) {
					Log.i(TAG, "" + usbDeviceError);
					m = mMessageTable.get(usbDeviceError);
					if (m == null) {
						Log.e(TAG,"Unknown Usb Deviceerror ["+m+"]");
					} else {
						messageList.add(mMessageTable.get(usbDeviceError));
					}
				}
			}

			// When showing is off, an empty set is passed, which makes SystemMessage drop this
			// requester's entry instead of storing an empty one.
			if (mEnableShowUsbUnsupport) {
				mSystemMessage.set(SYSTEM_MESSAGE_REQ_NAME, messageList);
			} else {
				mSystemMessage.set(SYSTEM_MESSAGE_REQ_NAME, new HashSet<SystemMessage.Message>());
			}
		}
	}


	static class SystemMessage implements AbstractViewer {
		public enum Message {
			USB_DEVICE_UNSUPPORTED_CONNECTION {
				@Override
				String getString(){
					StringBuilder message = new StringBuilder();
					message.append(ServerManagerHolder.getContext().getString(R.string.moniserv_usb_device_unsupported_1));
					message.append("\n");
					message.append(ServerManagerHolder.getContext().getString(R.string.moniserv_usb_device_unsupported_2));
					return message.toString();
				}
			},
			USB_DEVICE_FAILED_ENUMERATION_CONNECTION {
				@Override
				String getString(){
					StringBuilder message = new StringBuilder();
					message.append(ServerManagerHolder.getContext().getString(R.string.moniserv_usb_device_cant_used_1));
					message.append("\n");
					message.append(ServerManagerHolder.getContext().getString(R.string.moniserv_usb_device_cant_used_2));
					return message.toString();
				}
			},
			USB_DEVICE_SKIP_USB_MASS_STORAGE_DEVICE_CONNECTION {
				@Override
				String getString(){
					StringBuilder message = new StringBuilder();
					message.append(ServerManagerHolder.getContext().getString(R.string.moniserv_usb_device_media_max_over_1));
					message.append("\n");
					message.append(ServerManagerHolder.getContext().getString(R.string.moniserv_usb_device_media_max_over_2));
					return message.toString();
				}
			};

			/**
			 * Each constant builds its two-line text from string resources at call time, so text
			 * produced after a locale change uses the new language.
			 */
			abstract String getString();
		};

		/**
		 * Message sets keyed by requester name. Each call replaces a requester's whole set, and no
		 * stored set is empty, because empty input removes the key.
		 */
		private Map<String, Set<SystemMessage.Message>> mMessageAllList = new HashMap<String, Set<SystemMessage.Message>>();

		private ApplicationManager mApplicationManager;

		public SystemMessage(ApplicationManager aplmgr) {
			mApplicationManager = aplmgr;
		}

		private static final int MAX_MESSAGE_NUM = 4;

		public void set(String className, Set<SystemMessage.Message> messages) {
			if(messages.isEmpty()) {
				mMessageAllList.remove(className);
			} else {
				mMessageAllList.put(className, messages);
			}
			refresh();
		}

		@Override
		public void onLanguageChange() {
			Log.i(TAG,  "Changed locale : " + Locale.getDefault().toString());
			refresh();
		}

		public void refresh() {
			Log.i(TAG, "SystemMessage refresh. MessageList List");
			if(mMessageAllList.isEmpty()) {
				Log.i(TAG, "Empty");
			} else {
				for (Map.Entry<String, Set<Message>> e : mMessageAllList.entrySet()) {
					Log.i(TAG, ""+e);
				}
			}

			int count = 0;
			ArrayList<String> showMessageList = new ArrayList<String>();
			outerloop:
			for (Message mes : Message.values()) {
				for (Map.Entry<String, Set<Message>> e : mMessageAllList.entrySet()) {
					if (e.getValue().contains(mes)) {
						++count;
						showMessageList.add(mes.getString());
						break;
					}
				}

				// Stops once MAX_MESSAGE_NUM strings are collected, so enum constants after the
				// cap are dropped.
				if (count >= MAX_MESSAGE_NUM) {
					break outerloop;
				}
			}

			// The full list, possibly empty, is sent each time instead of only the change.
			mApplicationManager.showSystemMessage(showMessageList);
		}
	}


	// =========================
	// PanelListner
	// =========================
	@Override
	public void onLocaleChanged() {
		mSystemMessage.onLanguageChange();
	}

	@Override
	public void onUsbDeviceError(EventUsbDeviceError usbDeviceError) {
		mUsbDeviceErrorManager.onUsbDeviceError(usbDeviceError);
	}

	@Override
	public void onPanelTouch(EventPanelTouch eventPanelTouch) {
	}

	@Override
	public void onResetOriginalPanelOffTimer(EventResetOriginalPanelOffTimer eventResetOriginalPanelOffTimer){
	}

	public void recvNotifyEnableShowUsbUnsupport(boolean enable) {
		mUsbDeviceErrorManager.onChanageEnableShowUsbUnsupport(enable);
	}
}
