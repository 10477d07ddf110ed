/*
 * Holds one process-wide MQTT connection setup, with a singleton keeping the client id, the topic
 * (the application key) and the latest ConnectInfo in static fields. withInfo must set clientId
 * and topic before it builds ConnectInfo, whose constructor uses them as user name and password.
 * start connects asynchronously. On success the client subscribes to the topic and calls the
 * caller's onConnect, and on failure it waits, closes and calls onFailure. Each arriving message
 * is rebroadcast to PushReceiver, and a delayed handler message later closes the connection, which
 * ends in onFinish.
 */
package com.drataro.sdk.push.mqtt;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.DataKeyUtil;
import com.drataro.sdk.common.util.PMSUtil;
import com.drataro.sdk.common.util.Prefs;
import com.drataro.sdk.push.PushReceiver;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.net.SocketFactory;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;
import org.eclipse.paho.client.mqttv3.logging.MLog;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MQTTBinder {
    /* ############################################################################################ */
    public interface IMQTTServiceCallback {
        /**
         * Called with the static child after the subscribe request is made.
         */
        void onConnect(ConnectInfo info);

        /**
         * Called when the connect fails, when no client could be made, or when a retry finds no
         * server URI, and the cause may be null.
         */
        void onFailure(Throwable cause);

        /**
         * Called at the end of every close, whether or not a client was disconnected.
         */
        void onFinish();
    }

    /* ############################################################################################ */
	public static class ConnectInfo {
		private MqttAsyncClient client;
		private MqttConnectOptions option;
		private IMQTTServiceCallback callback;

        private Context context;
        /**
         * Reset to 0 on each successful connect and only logged on failure.
         */
        public int currentCnt;

        private IMqttActionListener actionCallback = new IMqttActionListener() {
            @Override
			public void onSuccess(IMqttToken asyncActionToken) {
				try {
					currentCnt = 0;
					// Subscribes with QoS 1 to the same application key that is sent as the
					// password. A subscribe error is logged, and onConnect is then not called.
					client.subscribe(topic, 1);

					if (callback != null) {
						// Passes the static child, which is the ConnectInfo from the latest
						// withInfo call, rather than this instance.
						callback.onConnect(child);
					}
				} catch (MqttException e) {
					CLog.e("[[ onSuccess ]] " + MLog.getMessageByResponseCode(e.toString()));
				}
			}

			@Override
			public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
				if (exception != null) {
					CLog.w("[[ onFailure ]] currentUri:" + client.getCurrentServerURI() + " "
                            + MLog.getMessageByResponseCode(exception.toString()));
				} else {
					CLog.w("[[ onFailure ]] currentUri:" + client.getCurrentServerURI());
				}

                //  just close
                try {
                    // Blocks the listener thread for two seconds before closing, and an interrupt
                    // is ignored.
                    Thread.sleep(2000);
                } catch (Exception e) {
                    // do nothing
                }

                CLog.d("[[ onFailure ]] currentCnt(" + currentCnt + ")");
                try {
                    client.close();
                } catch (Exception e) {
                    CLog.i(MLog.getMessageByResponseCode(e.toString()));
                }

                if (callback != null) {
                    callback.onFailure(exception);
                }
			}
        };

        private MqttCallback mqttCallback = new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                //  paho library 에서 사용함
                if (cause != null) {
                    CLog.w("[[ connectionLost ]]" + MLog.getMessageByResponseCode(cause.toString()));
                } else {
                    CLog.w("[[ connectionLost ]]");
                }
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                if (message == null) {
                    CLog.w("[[ messageArrived ]] message is empty");
                    return;
                }

                if (message.getPayload() == null) {
                    CLog.w("[[ messageArrived ]] message payload is empty");
                    return;
                }

                // Decoded with the platform default charset.
                String payload = new String(message.getPayload());
                CLog.i("[[ messageArrived ]] messageArrived!!!! " + "messageId : " + message.getId() + " payload : " + payload);

                // Sent as an explicit broadcast to PushReceiver, so only that receiver class gets
                // the payload.
                Intent msgIntent = new Intent(context, PushReceiver.class);
                msgIntent.setAction(ACTION_RECEIVED_MSG);
                msgIntent.putExtra(KEY_MSG, payload);
                context.sendBroadcast(msgIntent);
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
                //  do nothing
            }
        };

        /**
         * Built with the no-argument Handler constructor, so it runs on the Looper of the thread
         * that creates the ConnectInfo, and it reacts only to the current HANDLER_CLOSE_ID.
         */
        private Handler closeMQTTHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == HANDLER_CLOSE_ID) {
                    // Drops any other queued close requests so that close runs once per delivery.
                    removeMessages(HANDLER_CLOSE_ID);
                    close();
                }
            }
        };

		/* ############################################################################################ */
		private ConnectInfo(Context context, String protocol, String host, int port) {
			this.context = context;
            final String adrs = protocol + "://" + host + ":" + port;

            option = new MqttConnectOptions();

            //  ssl protocol 이면 signed cert or self signed cert 생성 후 등록
            if (MQTT_PROTOCOL_SSL.equals(protocol)) {
                try {
                    //  self-signed key
                    String key = DataKeyUtil.getDBKey(context, DB_SSL_SIGN_KEY);
                    String pass = DataKeyUtil.getDBKey(context, DB_SSL_SIGN_PASS);

                    InputStream is = new ByteArrayInputStream(key.getBytes());
                    SocketFactory socketFactory = SelfSignedSocketFactory.getSSLSocketFactory(is, pass);
                    option.setSocketFactory(socketFactory);
                } catch (Exception e) {
                    CLog.e("[[ ConnectInfo ]] " + e.getMessage());
                    // Returns with no credentials set and client still null, so start later
                    // reports a failure.
                    return;
                }
            }

			option.setCleanSession(true);
			// Sets a connect timeout of 10 seconds and a keep-alive of MQTT_KEEP_ALIVE_TIME, which
			// is 120 seconds.
			option.setConnectionTimeout(10);
			option.setKeepAliveInterval((int) MQTT_KEEP_ALIVE_TIME);
			// Both values come from the static fields that withInfo sets just before this
			// constructor runs.
			option.setUserName(clientId);
			option.setPassword(topic.toCharArray());

			prepareClient(adrs);
		}

		private void prepareClient(String adrs) {
			try {
				// MemoryPersistence keeps in-flight message state in memory only. On error, client
				// is left unchanged, which means null for a new ConnectInfo.
				client = new MqttAsyncClient(adrs, clientId, new MemoryPersistence());
			} catch (MqttException e) {
				CLog.e(MLog.getMessageByResponseCode(e.toString()));
			}
		}

		private synchronized final void start() {
			// no client was made (a bad server URL or SSL key): the start fails
			if (client == null) {
				if (callback != null) {
					callback.onFailure(new RuntimeException("client is null."));
				}
				return;
			}
			try {
				client.setCallback(mqttCallback);
				// Returns at once, and the outcome arrives in actionCallback. An exception thrown
				// here is only logged, and no callback method runs.
				client.connect(option, clientId, actionCallback);

			} catch (MqttSecurityException e) {
				CLog.e("[[ start ]] " + e.getMessage());

			} catch (MqttException e) {
				CLog.e("[[ start ]] " + MLog.getMessageByResponseCode(e.toString()));
			}
		}

		/* ############################################################################################ */
		public synchronized final void start(IMQTTServiceCallback callback) {
			// A null callback keeps the one set by an earlier call.
			if (callback != null)
				this.callback = callback;

			start();
		}

        public void closeToAfterMillisecond(long millis) {
            // MQTTService passes 120 * 1000 = 120000 ms after connect, and the message id is
            // whatever HANDLER_CLOSE_ID is when the message is sent.
            closeMQTTHandler.sendEmptyMessageDelayed(HANDLER_CLOSE_ID, millis);
        }

        public void cancelListener() {
            // Removes a pending close, so neither close nor onFinish follows.
            closeMQTTHandler.removeMessages(HANDLER_CLOSE_ID);
        }

		/* ############################################################################################ */
		private synchronized void retryConnect() {
            // The URI is read before the client is closed and set to null, then reused to build a
            // new client.
            String uri = client.getCurrentServerURI();
            try {
                client.close();
                client = null;
            } catch (Exception e) {
                //  do nothing
            }

			// An empty URI ends the retry with onFailure instead of a new client.
			if (TextUtils.isEmpty(uri)) {
				if (callback != null) {
					callback.onFailure(new RuntimeException("currentUri is empty."));
				}

				return;
			}

			// Reconnects only when both the private flag and the MQTT flag are Y.
			if (PMSUtil.getPrivateFlag(this.context).equals("Y")
                    && PMSUtil.getMQTTFlag(this.context).equals("Y")) {
                prepareClient(uri);
                start();

            } else {
                CLog.i("retry is cancelled because of flag is off");
            }
		}

		private void close() {
			if (client != null) {
				// Only a connected client is disconnected, waited for, closed and cleared, and any
				// other client is left as it is.
				boolean isConnect = client.isConnected();

				CLog.i("[[ disconnect ]] isConnect: " + isConnect);

				if (isConnect) {
					try {
						client.disconnect().waitForCompletion();
						client.close();
						client = null;
					} catch (MqttException e) {
						CLog.w("[[ disconnect ]] " + MLog.getMessageByResponseCode(e.toString()));
					} catch (Exception e) {
                        //  do nothing
                    }
				}

			} else {
				CLog.w("[[ disconnect ]] client is null");
			}

			if (callback != null) {
				// This runs even when no client exists, so the owner hears that the close ended.
				callback.onFinish();
			}
		}
	}


    /* ############################################################################################ */
    private static MQTTBinder instance;
    /**
     * Intent extra key and action that PushReceiver receives with each message.
     */
    public static final String KEY_MSG = "org.mosquitto.android.mqtt.MSG";
    public static final String ACTION_RECEIVED_MSG = "org.mosquitto.android.mqtt.MSGRECVD";

    private static ConnectInfo child;
    private Prefs pref;
    private static String clientId;
    private static String topic;
    /**
     * Given in seconds (120), used as the MQTT keep-alive and, multiplied by 1000, as the delay
     * before close.
     */
    public static final long MQTT_KEEP_ALIVE_TIME = 60*2L;
    /**
     * The message id that closeMQTTHandler reacts to, changed by each withInfo call.
     */
    private static int HANDLER_CLOSE_ID = 0;
    private static String KEY_HANDLER_CLOSE_ID = "KEY_HANDLER_CLOSE_ID";
    private static final int MQTT_RETRY_CNT = 3;
    private static final String MQTT_PROTOCOL_SSL = "ssl";
    private static final String DB_SSL_SIGN_KEY = "ssl_sign_key";
    private static final String DB_SSL_SIGN_PASS = "ssl_sign_pass";

    public Context ctx;

    /* ############################################################################################ */
    public static MQTTBinder newInstance(Context context) {
        // Not synchronized, and the first context passed is kept for the life of the process.
        if (instance == null) {
            instance = new MQTTBinder(context);
        }

        return instance;
    }

    public static MQTTBinder getInstance() {
        if (instance == null) {
            // Thrown until newInstance has run at least once.
            throw new RuntimeException();
        }

        return instance;
    }

    private MQTTBinder(Context ctx) {
        this.ctx = ctx;
    }


    /* ############################################################################################ */
    public ConnectInfo getChild() {
        return child;
    }

    public ConnectInfo withInfo(String clientId, String protocol, String host, int port) {
        MQTTBinder.clientId = clientId;
        topic = PMSUtil.getApplicationKey(ctx);
        pref = new Prefs(ctx);
        child = new ConnectInfo(ctx, protocol, host, port);

        // A persisted counter, where a stored 1000 gives 1001, while a stored 1000000 becomes
        // 1000001, which is over the limit and wraps to 1000. The Prefs default of 1000 applies on
        // first use.
        HANDLER_CLOSE_ID = pref.getInt(KEY_HANDLER_CLOSE_ID, 1000);
        HANDLER_CLOSE_ID += 1;

        if (HANDLER_CLOSE_ID > 1000000) {
            HANDLER_CLOSE_ID = 1000;
        }

        pref.putInt(KEY_HANDLER_CLOSE_ID, HANDLER_CLOSE_ID);

        return child;
    }
}
