package io.zenlevik.Peer;

import io.zenlevik.Peer.Browser.MediaStream;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @en Instances of class Room handle the media streams, data and events of a room.<br>
 * Use {@link MediaStream#getPeerId()} to distinguish among multiple peers.
 * @ja Roomクラスはルームのメディアストリーム、データおよびイベントを扱います。<br>
 * ルームに参加している複数のユーザを識別するために、 {@link MediaStream#getPeerId()} を使用して下さい。
 */
public abstract class Room {

    /**
     * Prefixed with the class name so log lines from this class share one tag format across the
     * package.
     */
    private static final String TAG = "ZenleVikAndroid_" + Room.class.getSimpleName();

    /**
     * @en Event types that instance of Room dispatches.
     * @ja Roomクラスが発行するイベントタイプ。
     */
    public enum RoomEventEnum {
        /**
         * @en Emitted when the remote peer adds a MediaStream.
         * @ja 相手がMediaStreamを追加した場合に発行されます。
         */
        STREAM,
        /**
         * @en Emitted when the remote peer removes a MediaStream.
         * @ja 相手がMediaStreamを削除した場合に発行されます。
         */
        REMOVE_STREAM,
        /**
         * @en Emitted when it successfully joins a room.
         * @ja Roomへの参加が成功した際に発行されます。
         */
        OPEN,
        /**
         * @en Emitted when the room is left.
         * @ja Roomから退出した際に発行されます。
         */
        CLOSE,
        /**
         * @en Emitted when a remote peer joins the room.
         * @ja 他のPeerが Roomに参加した際に発行されます。
         */
        PEER_JOIN,
        /**
         * @en Emitted when a remote peer leaves the room.
         * @ja 他のPeerが Roomから退出した際に発行されます。
         */
        PEER_LEAVE,
        /**
         * @en Emitted on Error.
         * @ja エラー発生時に発行されます。
         */
        ERROR,
        /**
         * @en Emitted when a data is received from a remote peer.
         * @ja データ受信時に発行されます。
         */
        DATA,
        /**
         * @en Emitted when Room logs are received.
         * @ja ログ受信時に発行されます。
         */
        LOG,
    }

    // JNI functions
    private native void nativeInitialize(Peer peer, NativeRoomEventListener listener);
    private native void nativeFinalize();
    private native void nativeDispose();
    private native boolean nativeSendString(String data);
    private native boolean nativeSendByteArray(byte[] buffer);
    private native void nativeGetLog();
    private native void nativeCloseConnection();
    private native void nativeCloseConnection(String remotePeerId);
    private native String nativeGetRoomName();

    /**
     * Passed to nativeInitialize. Every method only hands the event to the room's
     * listenerExecutor, so no handler runs on the calling thread.
     */
    private interface NativeRoomEventListener {

        // Event notifications from Peer
        void onStream(MediaStream remoteStream);
        void onRemoveStream(MediaStream remoteStream);
        void onOpen(String roomName);
        void onClose(String roomName);
        void onPeerJoin(String peerId);
        void onPeerLeave(String peerId);
        void onError(String type, String message);
        void onData(String remotePeerId, Object data);
        void onLog(String[] text);
        void onConnectionDisconnected();
        void onConnectionDisconnected(String peerId);
    }

    /**
     * Holds the Room weakly so the listener held on the native side does not keep the Room
     * reachable, and finalize can still run. Once the Room is collected, each event is dropped
     * without effect.
     */
    private static class Listener implements NativeRoomEventListener {
        private final WeakReference<Room> weakRoom;

        /* package */ Listener(Room room) {
            this.weakRoom = new WeakReference<Room>(room);
        }

        @Override
        public void onStream(final MediaStream remoteStream) {
            final Room room = this.weakRoom.get();
            if (null == room) {
                return;
            }

            // The handler runs later on listenerExecutor, not here. An event queued before close
            // is still handled after destroy.
            room.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    room.handleRoomEventStream(remoteStream);
                }
            });
        }

        @Override
        public void onRemoveStream(final MediaStream remoteStream) {
            final Room room = this.weakRoom.get();
            if (null == room) {
                return;
            }

            room.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    room.handleRoomEventRemoveStream(remoteStream);
                }
            });
        }

        @Override
        public void onOpen(final String name) {
            final Room room = this.weakRoom.get();
            if (null == room) {
                return;
            }

            room.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    room.handleRoomEventOpen(name);
                }
            });
        }

        @Override
        public void onClose(final String name) {
            final Room room = this.weakRoom.get();
            if (null == room) {
                return;
            }

            room.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    room.handleRoomEventClose(name);
                }
            });
        }

        @Override
        public void onPeerJoin(final String peerId) {
            final Room room = this.weakRoom.get();
            if (null == room) {
                return;
            }

            room.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    room.handleRoomEventPeerJoin(peerId);
                }
            });
        }

        @Override
        public void onPeerLeave(final String peerId) {
            final Room room = this.weakRoom.get();
            if (null == room) {
                return;
            }

            room.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    room.handleRoomEventPeerLeave(peerId);
                }
            });
        }

        @Override
        public void onError(final String type, final String message) {
            final Room room = this.weakRoom.get();
            if (null == room) {
                return;
            }

            room.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    room.handleRoomEventError(type, message);
                }
            });
        }

        @Override
        public void onData(final String remotePeerId, final Object data) {
            final Room room = this.weakRoom.get();
            if (null == room) {
                return;
            }

            room.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    room.handleRoomEventData(remotePeerId, data);
                }
            });
        }

        @Override
        public void onLog(final String[] text) {
            final Room room = this.weakRoom.get();
            if (null == room) {
                return;
            }

            room.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    room.handleRoomEventLog(text);
                }
            });
        }

        @Override
        public void onConnectionDisconnected() {
            final Room room = this.weakRoom.get();
            if (null == room) {
                return;
            }

            room.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    room.handleRoomEventConnectionDisconnected();
                }
            });
        }

        @Override
        public void onConnectionDisconnected(final String peerId) {
            final Room room = this.weakRoom.get();
            if (null == room) {
                return;
            }

            room.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    room.handleRoomEventConnectionDisconnected(peerId);
                }
            });
        }
    }

    /**
     * Holds events that arrived before a handler was set. Only OPEN and ERROR are ever queued;
     * every other event with no handler is dropped.
     */
    private final ConcurrentHashMap<RoomEventEnum, ConcurrentLinkedQueue<Object>> callbackEventQueue = new ConcurrentHashMap<RoomEventEnum, ConcurrentLinkedQueue<Object>>();
    private OnCallback cbStream;
    private OnCallback cbRemoveStream;
    private OnCallback cbOpen;
    private OnCallback cbClose;
    private OnCallback cbPeerJoin;
    private OnCallback cbPeerLeave;
    private OnCallback cbError;
    private OnCallback cbData;
    private OnCallback cbLog;

    private volatile long nativeContext;
    private Peer provider;
    private final LooperExecutor listenerExecutor = new LooperExecutor(true);

    /**
     * @en Defines event handler for a Room.
     * @ja Roomのイベントハンドラを設定します。
     * @param event @en Event type ({@link RoomEventEnum}) @ja イベントタイプ（{@link RoomEventEnum}）
     * @param callback @en Callback @ja コールバック
     */
    public void on(RoomEventEnum event, OnCallback callback) throws IllegalArgumentException {
        // Only OPEN and ERROR replay events queued before this call. A handler set later for any
        // other event never sees earlier events. Passing null for OPEN or ERROR clears the handler
        // and discards its queued events.
        switch (event) {
        case STREAM:
            this.cbStream = callback;
            break;
        case REMOVE_STREAM:
            this.cbRemoveStream = callback;
            break;
        case OPEN:
            this.cbOpen = callback;
            // to handle queued event
            dispatchQueuedEvent(event, this.cbOpen);
            break;
        case CLOSE:
            this.cbClose = callback;
            break;
        case PEER_JOIN:
            this.cbPeerJoin = callback;
            break;
        case PEER_LEAVE:
            this.cbPeerLeave = callback;
            break;
        case ERROR:
            this.cbError = callback;
            // to handle queued event
            dispatchQueuedEvent(event, this.cbError);
            break;
        case DATA:
            this.cbData = callback;
            break;
        case LOG:
            this.cbLog = callback;
            break;
        default:
            break;
        }
    }

    /**
     * @en Sends data to remote peers.<br>
     * The method of sending varies depending on the parameter type.(Type of String/Type of byte[])
     * @ja データを送信します。<br>
     * データ送信方式はデータ型によって異なります（String型・byte[]型）。
     *
     * @param data 
     * @en <ul>
     * <li>Type of String : Plain text send mode.</li>
     * <li>Type of byte[] : Binary data send mode.</li>
     * </ul>
     * @ja <ul>
     * <li>String型：テキストデータ</li>
     * <li>byte[]型：バイナリデータ</li>
     * </ul>
     * @return @en Whether this operation succeeds. * @ja 送信の成否
     * @throws IllegalArgumentException @en Throws when the data is neither String nor byte[] * @ja 
     * 送信データがString型・byte[]型のいずれでもない場合に発生します。
     */
    public boolean send(Object data) throws IllegalArgumentException {
        // String and byte[] take separate native paths. Null matches neither and so throws
        // IllegalArgumentException.
        if (data instanceof String) {
            return nativeSendString((String)data);
        }
        if (data instanceof byte[]) {
            return nativeSendByteArray((byte[])data);
        }

        throw new IllegalArgumentException("Invalid data type: must be String or byte[]");
    }

    /**
     * @en Requests the logs. Get results set through Room.on(LOG, handler) function.
     * @ja ログを要求します。ログはRoom.on(LOG, handler) イベントを経由して取得します。
     */
    public void getLog() {
        nativeGetLog();
    }

    /**
     * @en Room name.
     * @ja Room名を返します。
     */
    public String getRoomName() {
        return nativeGetRoomName();
    }

    /**
     * @en Disconnects from a room.
     * @ja ルームからの退出を行います。
     */
    public abstract void close();

    /**
     * The executor is started before the listener is registered, so events delivered from
     * nativeInitialize onward are submitted to a running executor.
     */
    Room(long context, Peer provider) {
        this.nativeContext = context;
        this.provider = provider;

        // initialize executor
        listenerExecutor.requestStart();

        nativeInitialize(provider, new Listener(this));
    }

    /**
     * Releases the native side first, then stops the executor. Any Throwable from super.finalize
     * is swallowed.
     */
    @Override
    public void finalize() {

        nativeFinalize();

        // shutdown executor
        listenerExecutor.requestStop();

        try {
            super.finalize();
        } catch (Throwable e) { }
    }

    /**
     * Runs after CLOSE. From then on getProvider returns null and the native room is gone.
     */
    void destroy() {
        // delete context in JNI
        nativeDispose();
        provider = null;
    }

    public Peer getProvider() {
        return provider;
    }

    /**
     * Synchronized so that two threads queuing the same event cannot each create a queue and lose
     * one of them through put.
     */
    private synchronized void queueDeferredEvent(RoomEventEnum event, Object param) {
        ConcurrentLinkedQueue<Object> queue = callbackEventQueue.get(event);
        if (null == queue) {
            queue = new ConcurrentLinkedQueue<Object>();
            callbackEventQueue.put(event, queue);
        }

        queue.add(param);
    }

    /**
     * The replay is submitted to listenerExecutor, so it runs after events already submitted
     * there. Queued entries are delivered in arrival order, then the whole queue for the event is
     * removed. With a null callback, every entry is skipped and then removed.
     */
    private synchronized void dispatchQueuedEvent(final RoomEventEnum event, final OnCallback callback) {
        listenerExecutor.execute(new Runnable() {
            @Override
            public void run() {

                ConcurrentLinkedQueue<Object> queue = callbackEventQueue.get(event);
                if (null == queue) {
                    return;
                }

                for (Object param : queue) {
                    if (null == callback) {
                        continue;
                    }

                    // callbacks
                    callback.onCallback(param);
                }

                callbackEventQueue.remove(event);
            }
        });
    }

    private void handleRoomEventStream(MediaStream remoteStream) {
        if (null == this.cbStream) {
            return;
        }

        // callback
        this.cbStream.onCallback(remoteStream);
    }

    private void handleRoomEventRemoveStream(MediaStream remoteStream) {
        if (null == this.cbRemoveStream) {
            return;
        }

        // callback
        this.cbRemoveStream.onCallback(remoteStream);
    }

    /**
     * An OPEN that arrives before on(OPEN) is kept and replayed when the handler is set.
     */
    private void handleRoomEventOpen(String name) {
        if (null != this.cbOpen) {
            this.cbOpen.onCallback(name);
        } else {
            // queue the event
            queueDeferredEvent(RoomEventEnum.OPEN, name);
        }
    }

    /**
     * The user handler runs before cleanup. Any OPEN or ERROR still queued is then discarded, and
     * destroy disposes the native room.
     */
    private void handleRoomEventClose(String name) {
        if (null != this.cbClose) {
            this.cbClose.onCallback(name);
        }

        // clean
        callbackEventQueue.clear();

        // delete provider
        destroy();
    }

    private void handleRoomEventPeerJoin(String peerId) {
        if (null == this.cbPeerJoin) {
            return;
        }

        // callback
        this.cbPeerJoin.onCallback(peerId);
    }

    private void handleRoomEventPeerLeave(String peerId) {
        if (null == this.cbPeerLeave) {
            return;
        }

        // callback
        this.cbPeerLeave.onCallback(peerId);
    }

    /**
     * Handled like OPEN: queued when there is no handler. Each queued entry is a PeerError.
     */
    private void handleRoomEventError(String type, String message) {
        PeerError error = new PeerError(type, message);

        if (null != this.cbError) {
            this.cbError.onCallback(error);
        } else {
            // queue the event
            queueDeferredEvent(RoomEventEnum.ERROR, error);
        }
    }

    /**
     * Data that arrives while no DATA handler is set is lost; it is never queued.
     */
    private void handleRoomEventData(String remotePeerId, Object data) {
        if (null == this.cbData) {
            return;
        }

        RoomDataMessage message = new RoomDataMessage(remotePeerId, data);

        // callback
        this.cbData.onCallback(message);
    }

    /**
     * Every string must parse as a JSON object. One bad entry drops the whole batch and reports
     * "room-error" instead, which is queued if no ERROR handler is set.
     */
    private void handleRoomEventLog(String[] text) {
        if (null == this.cbLog) {
            return;
        }

        try {
            JSONArray log = new JSONArray();
            for (String s : text) {
                JSONObject json = new JSONObject(s);
                log.put(json);
            }

            this.cbLog.onCallback(log);
        } catch (JSONException e) {
            handleRoomEventError("room-error", "invalid log messages.");
        }
    }

    /**
     * No public event exists for a disconnect. It only closes the native connection, either all
     * connections or the one for the given peer.
     */
    private void handleRoomEventConnectionDisconnected() {
        nativeCloseConnection();
    }

    private void handleRoomEventConnectionDisconnected(String peerId) {
        nativeCloseConnection(peerId);
    }
}
