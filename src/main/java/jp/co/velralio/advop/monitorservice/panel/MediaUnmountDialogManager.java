/*
 * Runs a small state machine that drives overlay dialogs for unmounting an SD card or USB medium.
 * Callers feed it media button presses and mount, unmount, removal and vold notices, which become
 * DialogEvents handled by recvDialogEvent. setDialogState then carries out each state's side
 * effects: showing a dialog, broadcasting that a dialog is shown, disabling the lower banner and
 * function keys, or tearing all of it down. Dialogs are child views of one FrameLayout root, which
 * is attached to the window manager on first use and detached when the state returns to NONE. A
 * delayed handler task ends an unmount wait after three minutes.
 */
package jp.co.velralio.advop.monitorservice.panel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.co.velralio.advop.monitorservice.R;
import jp.co.velralio.advop.monitorservice.ServerManagerHolder;
import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;

public class MediaUnmountDialogManager {
	private static final String TAG = MonitorUtils.getTag("UMDiag");

	// settings2 shared preference
	private static final String SETTINGS2_PACKAGE = "jp.co.velralio.advop.settings2";
	/**
	 * Preferences file read from the settings2 package; its ENABLE flag decides whether the back
	 * key may close the media selection dialog.
	 */
	private static final String SETTINGS2_SHARED_NAME = "world_read_shared";
	private static final String SETTINGS2_SHARED_KEY = "ENABLE";

	// lower banner, function key invalidate
	private static final String KEY_INVALIDATE_KEY = "invalidate_key";
	private static final String KEY_INVALIDATION = "invalidation";
	private static final String KEY_PACKAGE = "package";
	private static final int INVALIDATE_ALL = 0;
	/**
	 * Values for the banner broadcast's invalidation extra: 1 while a dialog flow takes over the
	 * screen, 0 once it is gone.
	 */
	private static final int INVALIDATION_NG = 1;
	private static final int INVALIDATION_OK = 0;
	private static final String INVALIDATE_LOWER_BANNER = "jp.co.velralio.advop.banner.INVALIDATE_LOWER_BANNER";
	private static final String INVALIDATE_FUNCTION_KEY = "com.android.launcher.action.REQUEST_INVALIDATE_FUNCTION_KEY";

	// intent
	private static final String INTENT_ACTION_LAUNCHER = "com.android.launcher";
	private static final String INTENT_KEY_LAUNCHER_ACTION_HOME = "ACTION_HOME";
	private static final String INTENT_VALUE_LAUNCHER_ACTION_HOME_DISPLAY = "ACTION_HOME_DISPLAY";
	private static final String INTENT_KEY_LAUNCHER_HOME_DISPLAY_REASON = "HOME_DISPLAY_REASON";
	/**
	 * Broadcast by notifyMediaDialogState; in this class kind is always the unmount value and disp
	 * is true while a flow is active.
	 */
	public static final String INTENT_ACTION_DISP_MEDIA_DIALOG = "jp.co.velralio.advop.monitorservice.DISP_MEDIA_DIALOG";
	public static final String INTENT_EXTRA_KEY_KIND = "kind";
	public static final String INTENT_EXTRA_KEY_DISP = "disp";
	public static final String INTENT_EXTRA_VALUE_UNMOUNT = "unmount";

	// timeout
	private static final int TIMEOUT = 60 * 3 * 1000;

	/**
	 * Generation counter for unmount waits; each entry into WAITING_UNMOUNT increments it, and the
	 * timeout task posted then remembers the new value.
	 */
	private int mWaitingUnmountId;

	/**
	 * States of the dialog flow; setDialogState runs each state's side effects on entry.
	 */
	enum DialogState {
		NONE, SELECT_MEDIA, WAITING_UNMOUNT, UNMOUNT_COMPLETE, ERROR, WARNING
	};

	public DialogState getDialogState() {
		return mDialogState;
	};

	/**
	 * Stores the new state before acting on it, so the methods called below already see it through
	 * getDialogState.
	 */
	public void setDialogState(DialogState state) {
		Log.i(TAG, "setDialogState [" + mDialogState + "]->[" + state + "]");
		mDialogState = state;
		switch (getDialogState()) {
		// Full teardown: clears the chosen medium so the next selection dialog starts unselected,
		// reports the dialog hidden, re-enables banner and function keys, stops listening for the
		// home key and detaches every dialog and the root view.
		case NONE:
			setSelectedMedia(DialogMedia.NONE);
			notifyMediaDialogState(INTENT_EXTRA_VALUE_UNMOUNT, false);
			invalidateBannerAndFunctionKey(false);
			unregisterReceiver(mKeyEventReceiver);
			removeDialog(ID_ALL_DIALOG);
			break;

		case SELECT_MEDIA:
			notifyMediaDialogState(INTENT_EXTRA_VALUE_UNMOUNT, true);
			invalidateBannerAndFunctionKey(true);
			registerReceiver(mKeyEventReceiver);
			showSelectMediaDialog();
			break;

		// The selection dialog stays shown with its progress bar; this state only starts the wait
		// and asks the view state manager to unmount the chosen medium.
		case WAITING_UNMOUNT:
			mWaitingUnmountId++;
			final int id = getWaitingUnmountId();
			// only the latest wait may time out
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Example: the first wait gets id 1; if it is aborted and a new wait starts,
					// the id becomes 2, so the old task compares 1 with 2 and does nothing. A
					// matching task that fires after the state has left WAITING_UNMOUNT is
					// ignored, because recvDialogEvent handles the time-up event only in that
					// state.
					if (id == getWaitingUnmountId()) {
						Log.i(TAG, "timeout id:" + id + " getid:"
								+ getWaitingUnmountId());
						recvDialogEvent(DialogEvent.WAITING_UNMOUNT_TIMEUP);
					}
				}
			}, TIMEOUT);
			mViewStateManager.notifyUnmountPressed(getSelectedMedia());
			break;

		// addDialog also removes the selection dialog when the completion dialog is shown.
		case UNMOUNT_COMPLETE:
			showUnmountCompleteDialog();
			break;

		// Reached by the timeout or by an illegal vold state while waiting.
		case ERROR:
			showUnmountTimeoutDialog();
			break;

		// Bad removal can be entered from NONE, SELECT_MEDIA, WAITING_UNMOUNT and
		// UNMOUNT_COMPLETE, so it sets up the same broadcasts and home-key receiver as
		// SELECT_MEDIA; registerReceiver skips the call if the receiver is already registered.
		case WARNING:
			notifyMediaDialogState(INTENT_EXTRA_VALUE_UNMOUNT, true);
			invalidateBannerAndFunctionKey(true);
			registerReceiver(mKeyEventReceiver);
			showBadRemovalDialog();
			break;

		default:
			Log.e(TAG, "unknown state!");
			break;
		}
	}

	/**
	 * Inputs to recvDialogEvent; each state reacts to some of them and ignores the rest without
	 * logging.
	 */
	enum DialogEvent {
		PRESSED_BANNER_BUTTON, ABORT, MEDIA_INSERT, MEDIA_UNMOUNTED, MEDIA_REMOVE, MEDIA_BAD_REMOVAL, VOLD_STATE_ILLEGAL, PRESSED_BACK_BUTTON, WAITING_UNMOUNT_TIMEUP
	}

	private final Handler mHandler;

	/**
	 * Media kinds. ALL means both SD and USB are mounted; it is only stored in mMediaState and is
	 * never passed to setSelectedMedia.
	 */
	enum DialogMedia {
		NONE, SD, USB, ALL
	};

	private DialogState mDialogState;
	/**
	 * Which media were mounted at the last media button press, widened to ALL by notifyMounted; it
	 * decides which rows the selection dialog shows.
	 */
	private DialogMedia mMediaState;

	public DialogMedia getMediaState() {
		return mMediaState;
	}

	public void setMediaState(DialogMedia mediaState) {
		Log.i(TAG, "setMediaState [" + mMediaState + "]->[" + mediaState + "]");
		mMediaState = mediaState;
	}

	/**
	 * Medium picked in the selection dialog; notifyUnmounted and notifyRemoved act only when their
	 * medium matches it.
	 */
	private DialogMedia mSelectedMedia;

	public DialogMedia getSelectedMedia() {
		return mSelectedMedia;
	}

	public void setSelectedMedia(DialogMedia selectedMedia) {
		Log.i(TAG, "setSelectedMedia [" + mSelectedMedia + "]->["
				+ selectedMedia + "]");
		mSelectedMedia = selectedMedia;
	}

	private int getWaitingUnmountId() {
		return mWaitingUnmountId;
	}

	/**
	 * Alpha applied to both dialog buttons once unmount has been requested, so they look disabled.
	 */
	private static final float BUTTON_DISABLE_ALPHA = 0.3f;
	private final MediaViewStateManager mViewStateManager;
	/**
	 * Receives the launcher broadcast only while a dialog flow is active; isReceiverRegistered
	 * keeps register and unregister from running twice.
	 */
	private BroadcastReceiver mKeyEventReceiver;
	private WindowManager mWindowService;
	private WindowManager.LayoutParams mLayoutParams;
	private LayoutInflater mInflater;
	private ViewGroup mRoot;
	private View mSelectMediaDialog;
	private View mUnmountCompleteDialog;
	private View mUnmountTimeoutDialog;
	private View mBadRemovalDialog;
	private boolean isReceiverRegistered;

	/**
	 * Dialog ids for addDialog and removeDialog; ID_ALL_DIALOG removes every dialog and also
	 * detaches the root.
	 */
	private final int ID_SELECT_MEDIA_DIALOG = 1;
	private final int ID_UNMOUNT_COMPLETE_DIALOG = 2;
	private final int ID_UNMOUNT_TIMEOUT_DIALOG = 3;
	private final int ID_BAD_REMOVAL_DIALOG = 4;
	private final int ID_ALL_DIALOG = 0;

	/**
	 * Each flag records whether its dialog view is currently a child of mRoot, which guards
	 * against adding or removing a view twice.
	 */
	private boolean isShowSelectMediaDialog = false;
	private boolean isShowUnmountCompleteDialog = false;
	private boolean isShowUnmountTimeoutDialog = false;
	private boolean isShowBadRemovalDialog = false;
	private boolean isAttachedRootView = false;
	/**
	 * Read again from settings2 each time the root is attached.
	 */
	private boolean isBackButtonEnable = false;

	/**
	 * The root window sits 40 px below the top of the screen and is 520 px tall.
	 */
	private static final int BANNER_HEIGHT = 40;
	private static final int ROOTVIEW_HEIGHT = 520;

	public MediaUnmountDialogManager(MediaViewStateManager viewStateManager,
			Handler handler) {
		// Treats the launcher broadcast as a home key press only when it asks for home display and
		// gives no reason; the press aborts the current flow.
		mKeyEventReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if ("com.android.launcher".equals(intent.getAction())) {
					final String action = intent.getStringExtra(INTENT_KEY_LAUNCHER_ACTION_HOME);
					final String reason = intent.getStringExtra(INTENT_KEY_LAUNCHER_HOME_DISPLAY_REASON);

					// home display without a reason is taken as the home key
					if (INTENT_VALUE_LAUNCHER_ACTION_HOME_DISPLAY.equals(action) && TextUtils.isEmpty(reason)) {
						Log.i(TAG, "Home key is pressed.");
						recvDialogEvent(DialogEvent.ABORT);
						mViewStateManager.sendKeyTouch();
					}
				}
			}
		};

		mViewStateManager = viewStateManager;
		mHandler = handler;
		mWaitingUnmountId = 0;

		mWindowService = (WindowManager) ServerManagerHolder.getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		// Overlay window of type TYPE_SYSTEM_ERROR: full width, translucent and anchored top-left.
		// It is not touch modal, so touches outside its bounds go to the windows beneath.
		mLayoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
		mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		mLayoutParams.height = ROOTVIEW_HEIGHT;
		mLayoutParams.y = BANNER_HEIGHT;
		mLayoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		mLayoutParams.format = PixelFormat.TRANSLUCENT;
		mLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;

		mInflater = LayoutInflater.from(ServerManagerHolder.getContext());

		mMediaState = DialogMedia.NONE;
		mSelectedMedia = DialogMedia.NONE;
		mDialogState = DialogState.NONE;

		// Root container that overrides key and touch handling, so key-down and touch-down events
		// reaching it are reported through sendKeyTouch while dialogs show.
		mRoot = new FrameLayout(ServerManagerHolder.getContext()) {
			@Override
			public boolean dispatchKeyEvent(KeyEvent event) {
				final int keyCode = event.getKeyCode();
				if(event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						// Back closes only the selection dialog, and only when the settings2 flag
						// is on; otherwise it plays the invalid sound.
						if (getDialogState() == DialogState.SELECT_MEDIA && isBackButtonEnable) {
							SoundGenerator.soundInput();
							recvDialogEvent(DialogEvent.PRESSED_BACK_BUTTON);
						} else {
							SoundGenerator.soundInvalidity();
						}
					// The back case has no break before this label, so a back press, valid or not,
					// also reaches this sendKeyTouch.
					case KeyEvent.KEYCODE_MENU:
						mViewStateManager.sendKeyTouch();
						break;

					}
				}
				// Super is not called, so the key is not passed on to child views and is reported
				// as unhandled.
				return false;
			}

			@Override
			public boolean onInterceptTouchEvent(MotionEvent ev) {
				if (ev != null) {
					if (ev.getAction() == MotionEvent.ACTION_DOWN) {
						mViewStateManager.sendKeyTouch();
					}
				}
				// Returning false lets the touch continue to the dialog buttons; the touch is
				// intercepted only to observe it.
				return false;
			}

		};

	}

	/**
	 * Registers the home-key receiver once; repeated calls while it is registered do nothing.
	 */
	private void registerReceiver(BroadcastReceiver key) {
		if (!isReceiverRegistered) {
			Context cxt = ServerManagerHolder.getContext();
			IntentFilter filter = new IntentFilter(INTENT_ACTION_LAUNCHER);
			cxt.registerReceiver(mKeyEventReceiver, filter);
			isReceiverRegistered = true;
		}

	}

	/**
	 * Unregisters only when registered, so entering NONE with no active flow does not call
	 * unregisterReceiver.
	 */
	private void unregisterReceiver(BroadcastReceiver key) {
		if (isReceiverRegistered) {
			Context cxt = ServerManagerHolder.getContext();
			cxt.unregisterReceiver(mKeyEventReceiver);
			isReceiverRegistered = false;
		}
	}

	/**
	 * Transition table: looks up the current state, then the event, and calls setDialogState for
	 * the pairs it knows. ABORT returns to NONE from every state except NONE itself.
	 */
	public void recvDialogEvent(DialogEvent event) {
		Log.i(TAG, "recvDialogEvent " + event + " in " + getDialogState());

		switch (getDialogState()) {
		case NONE:
			switch (event) {
			case PRESSED_BANNER_BUTTON:
				setDialogState(DialogState.SELECT_MEDIA);
				break;

			case MEDIA_BAD_REMOVAL:
				setDialogState(DialogState.WARNING);
				break;

			default:
				break;
			}
			break;

		case SELECT_MEDIA:
			switch (event) {
			// A second medium was mounted while the user is choosing; the rows are refreshed
			// without a state change.
			case MEDIA_INSERT:
				updateSelectMediaList();
				break;

			case ABORT:
				setDialogState(DialogState.NONE);
				break;

			case MEDIA_BAD_REMOVAL:
				setDialogState(DialogState.WARNING);
				break;

			case VOLD_STATE_ILLEGAL:
				setDialogState(DialogState.NONE);
				break;

			case PRESSED_BACK_BUTTON:
				setDialogState(DialogState.NONE);
				break;

			default:
				break;
			}
			break;

		case WAITING_UNMOUNT:
			switch (event) {
			case ABORT:
				setDialogState(DialogState.NONE);
				break;

			case MEDIA_UNMOUNTED:
				setDialogState(DialogState.UNMOUNT_COMPLETE);
				break;

			case MEDIA_BAD_REMOVAL:
				setDialogState(DialogState.WARNING);
				break;

			case WAITING_UNMOUNT_TIMEUP:
			case VOLD_STATE_ILLEGAL:
				setDialogState(DialogState.ERROR);
				break;

			default:
				break;
			}
			break;

		case UNMOUNT_COMPLETE:
			switch (event) {
			case ABORT:
				setDialogState(DialogState.NONE);
				break;
			case MEDIA_REMOVE:
				setDialogState(DialogState.NONE);
				break;

			case MEDIA_BAD_REMOVAL:
				setDialogState(DialogState.WARNING);
				break;

			default:
				break;
			}
			break;

		case ERROR:
			switch (event) {
			case ABORT:
				setDialogState(DialogState.NONE);
				break;

			default:
				break;
			}
			break;

		case WARNING:
			switch (event) {
			case ABORT:
				setDialogState(DialogState.NONE);
				break;

			default:
				break;
			}
			break;

		default:
			Log.e(TAG, "unknown state!");
			break;
		}
	}

	/**
	 * Widens the mounted set when the other medium arrives. Example: mMediaState SD plus a USB
	 * mount gives ALL and a MEDIA_INSERT event. With mMediaState NONE or ALL, or when the same
	 * medium reports again, nothing changes.
	 */
	public void notifyMounted(DialogMedia media) {
		if (getMediaState() == DialogMedia.SD
				|| getMediaState() == DialogMedia.USB) {
			if (getMediaState() != media) {
				setMediaState(DialogMedia.ALL);
				recvDialogEvent(DialogEvent.MEDIA_INSERT);
			}
		}
	}

	/**
	 * Ignores the unmount of a medium the user did not choose; outside WAITING_UNMOUNT,
	 * recvDialogEvent drops the event.
	 */
	public void notifyUnmounted(DialogMedia media) {
		if (media == getSelectedMedia()) {
			recvDialogEvent(DialogEvent.MEDIA_UNMOUNTED);
		}
	}

	/**
	 * Every bad removal counts, whatever the medium.
	 */
	public void notifyBadRemoval(DialogMedia media) {
		recvDialogEvent(DialogEvent.MEDIA_BAD_REMOVAL);
	}

	/**
	 * Only the removal of the chosen medium closes the completion dialog.
	 */
	public void notifyRemoved(DialogMedia media) {
		if (media == getSelectedMedia()) {
			recvDialogEvent(DialogEvent.MEDIA_REMOVE);
		}
	}

	public void notifyVoldStateIllegal() {
		recvDialogEvent(DialogEvent.VOLD_STATE_ILLEGAL);
	}

	public void abortDialog() {
		recvDialogEvent(DialogEvent.ABORT);
	}

	/**
	 * Derives mMediaState from the two flags; for example, SD true and USB false gives SD. With
	 * nothing mounted it plays the invalid sound and stops. Otherwise the sound depends on whether
	 * the flow is idle, and PRESSED_BANNER_BUTTON opens the dialog only from NONE.
	 */
	public void recvPressedMediaButton(boolean isSdMounted, boolean isUsbMounted) {
		Log.i(TAG, "MediaButton is Pressed! SD[" + isSdMounted + "] USB["
				+ isUsbMounted + "]");

		if (isSdMounted && isUsbMounted) {
			setMediaState(DialogMedia.ALL);
		} else if (isSdMounted) {
			setMediaState(DialogMedia.SD);
		} else if (isUsbMounted) {
			setMediaState(DialogMedia.USB);
		} else {
			SoundGenerator.soundInvalidity();
			setMediaState(DialogMedia.NONE);
			return;
		}

		if (getDialogState() == DialogState.NONE) {
			SoundGenerator.soundInput();
		} else {
			SoundGenerator.soundInvalidity();
		}

		recvDialogEvent(DialogEvent.PRESSED_BANNER_BUTTON);
	};

	@SuppressWarnings("unused")
	private void showSelectMediaDialog() {
		mSelectMediaDialog = mInflater.inflate(
				R.layout.dialog_select_unmount_media, null);

		final LinearLayout backgroundUsb = (LinearLayout) mSelectMediaDialog
				.findViewById(R.id.usb);
		final LinearLayout backgroundSd = (LinearLayout) mSelectMediaDialog
				.findViewById(R.id.sd);
		final ImageView radioButtonUsb = (ImageView) mSelectMediaDialog
				.findViewById(R.id.radio_button_usb);
		final ImageView radioButtonSd = (ImageView) mSelectMediaDialog
				.findViewById(R.id.radio_button_sd);

		backgroundUsb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the medium already chosen does nothing; the first automatic pick, made
				// from NONE, plays no sound.
				if (getSelectedMedia() != DialogMedia.USB) {
					if (getSelectedMedia() != DialogMedia.NONE) {
						SoundGenerator.soundInput();
					}
					setSelectedMedia(DialogMedia.USB);
					backgroundSd.setBackgroundResource(R.drawable.bt_com_01_n);
					backgroundUsb.setBackgroundResource(R.drawable.bt_com_01_w);
					radioButtonUsb.setImageResource(R.drawable.icon_title_radio_w);
					radioButtonSd.setImageResource(R.drawable.icon_title_radio_n);
				}
			}
		});

		backgroundSd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getSelectedMedia() != DialogMedia.SD) {
					if (getSelectedMedia() != DialogMedia.NONE) {
						SoundGenerator.soundInput();
					}
					setSelectedMedia(DialogMedia.SD);
					backgroundSd.setBackgroundResource(R.drawable.bt_com_01_w);
					backgroundUsb.setBackgroundResource(R.drawable.bt_com_01_n);
					radioButtonUsb.setImageResource(R.drawable.icon_title_radio_n);
					radioButtonSd.setImageResource(R.drawable.icon_title_radio_w);
				}
			}
		});

		// Must run after both row listeners are set, because it selects a row through
		// performClick.
		updateSelectMediaList();

		final Button buttonLeft = (Button) mSelectMediaDialog
				.findViewById(R.id.btn_left);
		final Button buttonRight = (Button) mSelectMediaDialog
				.findViewById(R.id.btn_right);
		final ProgressBar progressBar = (ProgressBar) mSelectMediaDialog
				.findViewById(R.id.progressbar);

		buttonLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SoundGenerator.soundInput();
				setDialogState(DialogState.NONE);
			}
		});

		// Both buttons are disabled at once, so a second tap cannot start another wait.
		buttonRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				progressBar.setVisibility(View.VISIBLE);
				buttonLeft.setEnabled(false);
				buttonRight.setEnabled(false);
				buttonLeft.setAlpha(BUTTON_DISABLE_ALPHA);
				buttonRight.setAlpha(BUTTON_DISABLE_ALPHA);

				SoundGenerator.soundInput();
				setDialogState(DialogState.WAITING_UNMOUNT); // state change to
																// waiting
																// unmount
			}
		});

		addDialog(ID_SELECT_MEDIA_DIALOG);
	}

	/**
	 * Shows the rows for mounted media and selects one: the only row when one medium is mounted,
	 * or USB when both are mounted and nothing is chosen yet. Does nothing when no selection
	 * dialog exists, for example after removeDialog cleared the field.
	 */
	private void updateSelectMediaList() {
		if (mSelectMediaDialog != null) {
			View usbView = mSelectMediaDialog.findViewById(R.id.usb);
			View sdView = mSelectMediaDialog.findViewById(R.id.sd);

			switch (getMediaState()) {
			case NONE:
				usbView.setVisibility(View.GONE);
				sdView.setVisibility(View.GONE);
				break;

			case SD:
				usbView.setVisibility(View.GONE);
				sdView.setVisibility(View.VISIBLE);
				sdView.performClick();
				break;

			case USB:
				usbView.setVisibility(View.VISIBLE);
				sdView.setVisibility(View.GONE);
				usbView.performClick();
				break;

			case ALL:
				usbView.setVisibility(View.VISIBLE);
				sdView.setVisibility(View.VISIBLE);
				// Keeps an existing choice when a second medium appears.
				if(getSelectedMedia() == DialogMedia.NONE) {
					usbView.performClick();
				}
				break;

			default:
				Log.e(TAG, "unknown state in updateSelectMedia");
				break;

			}
		}
	}

	/**
	 * Sets the icon and name from the chosen medium; with neither SD nor USB chosen it only logs.
	 * The OK button ends the flow.
	 */
	private void showUnmountCompleteDialog() {
		mUnmountCompleteDialog = mInflater.inflate(
				R.layout.dialog_unmounted_media, null);

		ImageView mediaImage = (ImageView) mUnmountCompleteDialog
				.findViewById(R.id.media_image);
		TextView mediaName = (TextView) mUnmountCompleteDialog
				.findViewById(R.id.media_name);

		if (getSelectedMedia() == DialogMedia.USB) {
			mediaImage.setImageResource(R.drawable.icon_media_usb);
			mediaName.setText(R.string.moniserv_media_usb);
		} else if (getSelectedMedia() == DialogMedia.SD) {
			mediaImage.setImageResource(R.drawable.icon_media_sd);
			mediaName.setText(R.string.moniserv_media_sdcard);
		} else {
			Log.e(TAG, "unknown media!");
		}

		Button buttonRight = (Button) mUnmountCompleteDialog
				.findViewById(R.id.btn_right);

		buttonRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SoundGenerator.soundInput();
				setDialogState(DialogState.NONE);
			}
		});

		addDialog(ID_UNMOUNT_COMPLETE_DIALOG);
	}

	/**
	 * The single OK button returns the flow to NONE.
	 */
	private void showUnmountTimeoutDialog() {
		mUnmountTimeoutDialog = mInflater.inflate(R.layout.dialog_unmount_timeout,
				null);

		Button buttonRight = (Button) mUnmountTimeoutDialog
				.findViewById(R.id.btn_right);

		buttonRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SoundGenerator.soundInput();
				setDialogState(DialogState.NONE);
			}
		});

		addDialog(ID_UNMOUNT_TIMEOUT_DIALOG);
	}

	@SuppressWarnings("unused")
	private void showBadRemovalDialog() {
		mBadRemovalDialog = mInflater.inflate(R.layout.dialog_unmount_warning,
				null);

		Button buttonRight = (Button) mBadRemovalDialog
				.findViewById(R.id.btn_right);

		buttonRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SoundGenerator.soundInput();
				setDialogState(DialogState.NONE);
			}
		});

		addDialog(ID_BAD_REMOVAL_DIALOG);
	}

	/**
	 * Sends two broadcasts, each naming this service's package: the banner one carries
	 * invalidation as 1 or 0, and the function-key one carries it as a boolean.
	 */
	private void invalidateBannerAndFunctionKey(boolean isInvalidate) {
		Log.i(TAG, "Broadcast invalidateBannerAndFunctionKey : "
				+ isInvalidate);
		Intent intent = new Intent();
		intent.setAction(INVALIDATE_LOWER_BANNER);
		intent.putExtra(KEY_INVALIDATE_KEY, INVALIDATE_ALL);

		if (isInvalidate) {
			intent.putExtra(KEY_INVALIDATION, INVALIDATION_NG);
		} else {
			intent.putExtra(KEY_INVALIDATION, INVALIDATION_OK);
		}

		intent.putExtra(KEY_PACKAGE, "jp.co.velralio.advop.monitorservice");
		ServerManagerHolder.sendMyBroadcast(intent);

		intent = new Intent();
		intent.setAction(INVALIDATE_FUNCTION_KEY);
		intent.putExtra(KEY_INVALIDATION, isInvalidate);
		intent.putExtra(KEY_PACKAGE, "jp.co.velralio.advop.monitorservice");
		ServerManagerHolder.sendMyBroadcast(intent);
	}

	private void notifyMediaDialogState(String kind, boolean isDisp) {
		Log.i(TAG, "Broadcast mediaDialog. k:" + kind + " d:" + isDisp);
		Intent intent = new Intent();
		intent.setAction(INTENT_ACTION_DISP_MEDIA_DIALOG);
		intent.putExtra(INTENT_EXTRA_KEY_KIND, kind);
		intent.putExtra(INTENT_EXTRA_KEY_DISP, isDisp);
		ServerManagerHolder.sendMyBroadcast(intent);
	}

	/**
	 * Attaches the root window for the first dialog and reads the back-key setting at that moment.
	 * Adding a dialog then removes the other three, so at most one dialog shows; the root stays
	 * attached until removeDialog(ID_ALL_DIALOG).
	 */
	private void addDialog(int id) {
		Log.i(TAG, "addDialog " + id);

		if (!isAttachedRootView) {
			isBackButtonEnable = getBackButtonSetting();
			mWindowService.addView(mRoot, mLayoutParams);
			isAttachedRootView = true;
			Log.i(TAG, "RootView attached.");
		}

		switch (id) {
		case ID_SELECT_MEDIA_DIALOG:
			if (!isShowSelectMediaDialog) {
				mRoot.addView(mSelectMediaDialog);
				isShowSelectMediaDialog = true;
				removeDialog(ID_UNMOUNT_COMPLETE_DIALOG);
				removeDialog(ID_UNMOUNT_TIMEOUT_DIALOG);
				removeDialog(ID_BAD_REMOVAL_DIALOG);
			} else {
				Log.w(TAG, "dialog is already added.");
			}
			break;

		case ID_UNMOUNT_COMPLETE_DIALOG:
			if (!isShowUnmountCompleteDialog) {
				mRoot.addView(mUnmountCompleteDialog);
				isShowUnmountCompleteDialog = true;
				removeDialog(ID_SELECT_MEDIA_DIALOG);
				removeDialog(ID_UNMOUNT_TIMEOUT_DIALOG);
				removeDialog(ID_BAD_REMOVAL_DIALOG);
			} else {
				Log.w(TAG, "dialog is already added.");
			}
			break;

		case ID_UNMOUNT_TIMEOUT_DIALOG:
			if (!isShowUnmountTimeoutDialog) {
				mRoot.addView(mUnmountTimeoutDialog);
				isShowUnmountTimeoutDialog = true;
				removeDialog(ID_SELECT_MEDIA_DIALOG);
				removeDialog(ID_UNMOUNT_COMPLETE_DIALOG);
				removeDialog(ID_BAD_REMOVAL_DIALOG);
			} else {
				Log.w(TAG, "dialog is already added.");
			}
			break;

		case ID_BAD_REMOVAL_DIALOG:
			if (!isShowBadRemovalDialog) {
				mRoot.addView(mBadRemovalDialog);
				isShowBadRemovalDialog = true;
				removeDialog(ID_SELECT_MEDIA_DIALOG);
				removeDialog(ID_UNMOUNT_COMPLETE_DIALOG);
				removeDialog(ID_UNMOUNT_TIMEOUT_DIALOG);
			} else {
				Log.w(TAG, "dialog is already added.");
			}
			break;
		}
	}

	/**
	 * Detaches a dialog and clears its field, so a later show inflates a fresh view. Removing a
	 * single dialog never detaches the root; only ID_ALL_DIALOG does.
	 */
	private void removeDialog(int id) {
		Log.i(TAG, "removeDialog " + id);

		switch (id) {
		case ID_ALL_DIALOG:
			if (isShowSelectMediaDialog) {
				mRoot.removeView(mSelectMediaDialog);
				isShowSelectMediaDialog = false;
				mSelectMediaDialog = null;
			}

			if (isShowUnmountCompleteDialog) {
				mRoot.removeView(mUnmountCompleteDialog);
				isShowUnmountCompleteDialog = false;
				mUnmountCompleteDialog = null;
			}

			if (isShowUnmountTimeoutDialog) {
				mRoot.removeView(mUnmountTimeoutDialog);
				isShowUnmountTimeoutDialog = false;
				mUnmountTimeoutDialog = null;
			}

			if (isShowBadRemovalDialog) {
				mRoot.removeView(mBadRemovalDialog);
				isShowBadRemovalDialog = false;
				mBadRemovalDialog = null;
			}

			if (isAttachedRootView) {
				mWindowService.removeView(mRoot);
				isAttachedRootView = false;
				Log.i(TAG, "RootView detached.");
			}
			break;

		case ID_SELECT_MEDIA_DIALOG:
			if (isShowSelectMediaDialog) {
				mRoot.removeView(mSelectMediaDialog);
				isShowSelectMediaDialog = false;
				mSelectMediaDialog = null;
			}
			break;

		case ID_UNMOUNT_COMPLETE_DIALOG:
			if (isShowUnmountCompleteDialog) {
				mRoot.removeView(mUnmountCompleteDialog);
				isShowUnmountCompleteDialog = false;
				mUnmountCompleteDialog = null;
			}
			break;

		case ID_UNMOUNT_TIMEOUT_DIALOG:
			if (isShowUnmountTimeoutDialog) {
				mRoot.removeView(mUnmountTimeoutDialog);
				isShowUnmountTimeoutDialog = false;
				mUnmountTimeoutDialog = null;
			}
			break;

		case ID_BAD_REMOVAL_DIALOG:
			if (isShowBadRemovalDialog) {
				mRoot.removeView(mBadRemovalDialog);
				isShowBadRemovalDialog = false;
				mBadRemovalDialog = null;
			}
			break;
		}
	}

	/**
	 * Reads ENABLE from the settings2 package's world_read_shared preferences. Returns false when
	 * the key is absent or the package cannot be found.
	 */
	private boolean getBackButtonSetting() {
		boolean isSupported = false;

		try {
			Context otherAppContext = ServerManagerHolder.getContext()
					.createPackageContext(SETTINGS2_PACKAGE,
							Context.CONTEXT_RESTRICTED);
			SharedPreferences sharedPreferences = otherAppContext
					.getSharedPreferences(SETTINGS2_SHARED_NAME,
							Context.MODE_WORLD_READABLE
									| Context.MODE_MULTI_PROCESS);
			isSupported = sharedPreferences.getBoolean(SETTINGS2_SHARED_KEY,
					false);
		} catch (PackageManager.NameNotFoundException e) {
			MonitorUtils.printThrowable(TAG, e);
			e.printStackTrace();
			isSupported = false;
		}

		return isSupported;
	}

}
