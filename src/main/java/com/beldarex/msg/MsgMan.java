/*
 * Routes integer-keyed messages from any thread to listeners on the Android main thread, through a
 * lazily created singleton. Listeners register per message ID (IDs must be positive), and the
 * lists are kept in mMsgsMap under lock. A publish call wraps the ID and payload in a Msg and
 * sends it to a Handler bound to the main looper. That Handler copies the matching listener list
 * and calls each listener's handleMsg. Immediate publishing waits on a background thread until
 * some listener exists for the ID. Delayed publishing queues the message only if a listener is
 * registered at call time.
 */
package com.beldarex.msg;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.beldarex.tool.EdLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgMan {

	private static MsgMan instance = null;

	/**
	 * Guards every read and write of mMsgsMap except the polling loop in publishThread.
	 */
	private final Object lock = new Object();

	/**
	 * Keys are message IDs; a key is present only while its list is non-empty, because
	 * unRegisterListener drops emptied lists.
	 */
	private Map<Integer, List<IMsgListener>> mMsgsMap = new HashMap<Integer, List<IMsgListener>>();

	private Handler mHandler;

	private final int MSG_ID_TRANSMIT = 0;

	private MsgMan() {
		// Binding to the main looper makes handleMessage run on the UI thread whatever thread
		// published.
		mHandler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message message) {
				switch (message.what) {
					case MSG_ID_TRANSMIT:
						Msg oMsg = ((Msg) message.obj);
						int msgID = oMsg.getId();
						List<IMsgListener> msgListenerList = null;
						synchronized (lock) {
							if (mMsgsMap.containsKey(msgID)) {
								// Dispatch works on a copy, so a listener can register or
								// unregister inside handleMsg without disturbing this loop.
								msgListenerList = new ArrayList<IMsgListener>(mMsgsMap.get(msgID));
							}
						}
						if (msgListenerList != null) {
							for (IMsgListener msgListener: msgListenerList) {
								msgListener.handleMsg(oMsg);
							}
						}
						break;

					default:
						break;
				}
			};
		};
	}

	/**
	 * The method is synchronized so concurrent first calls build only one instance and one
	 * Handler.
	 */
	public static synchronized MsgMan getInstance() {
		if (instance == null) {
			instance = new MsgMan();
		}

		return instance;
	}

	public void reset() {
		synchronized (lock) {
			mMsgsMap.clear();
		}
	}

	public boolean registerListener(Integer msgID, IMsgListener msgListener) {
		if (msgID > 0 && msgListener != null) {
			synchronized (lock) {
				List<IMsgListener> msgList;
				// Adding the same listener twice for an ID is ignored but still reports true.
				if (mMsgsMap.containsKey(msgID)) {
					msgList = mMsgsMap.get(msgID);
					if (msgList.contains(msgListener)) {// 已经登入，就不再
						return true;
					}
				} else {
					msgList = new ArrayList<IMsgListener>();
				}

				msgList.add(msgListener);// 还没有登入此事件，添加
				mMsgsMap.put(msgID, msgList);
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns false on every path; delivery happens later on the thread that publishThread starts.
	 */
	public boolean publish(int msgID, Object param) {
		if (msgID > 0) {
			synchronized (lock) {
				EdLog.d("myIMsgListener", "publish start");
				publishThread(msgID, param);

			}
		}
		return false;
	}
//在新的的线程中，判断是否key值存在
	private void publishThread(final int msgID, final Object param) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				EdLog.d("myIMsgListener", "publish  run");
				// Checks every 3000 ms, so a message published before anyone subscribes waits up
				// to three seconds after the first registration.
				while (!mMsgsMap.containsKey(msgID)) {
					try {
						EdLog.d("myIMsgListener", "publish  run wait");
						sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				EdLog.d("myIMsgListener", "publish  run success");
				Message message = new Message();
//				Msg参数为订阅的key值，带的参数param
				Msg obj = new Msg(msgID, param);
				message.what = MSG_ID_TRANSMIT;
				message.obj = obj;
				mHandler.sendMessage(message);

			}
		}.start();
	}

	public boolean publish(int msgID, Object param, long delayMillis) {
		if (msgID > 0) {
			synchronized (lock) {
				// The listener list is read again when the message is handled, so listeners that
				// join during the delay are also called.
				if (mMsgsMap.containsKey(msgID)) {
					Message message = new Message();
					Msg obj = new Msg(msgID, param);
					message.what = MSG_ID_TRANSMIT;
					message.obj = obj;
					mHandler.sendMessageDelayed(message, delayMillis);// 发给主
																		// Handler处理
					return true;
				}
			}
		}
		return false;
	}

	public boolean unRegisterListener(int msgID, IMsgListener msgListener) {
		if (msgID > 0) {
			synchronized (lock) {
				if (mMsgsMap.containsKey(msgID)) {
					mMsgsMap.get(msgID).remove(msgListener);
					if (mMsgsMap.get(msgID).size() == 0)
						mMsgsMap.remove(msgID);
					return true;
				}
			}
		}

		return false;
	}
}
