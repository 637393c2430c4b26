// Stand-in for the SDK's closed native engine (signalling server connection and media): a small in-process room
// server. The Robolectric shadows beside it (ShadowPeer, ShadowRoom, ShadowDefaultRoom, ShadowMediaStream) implement
// the JNI natives through it. Peers that join one room name meet; no media flows.
package io.zenlevik.Peer;

import android.os.Handler;
import android.os.Looper;

import io.zenlevik.Peer.Browser.MediaStream;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.webrtc.VideoSink;

/**
 * No path in this class emits onError, so tests never see the ERROR event with a PeerError that
 * the SDK documents for a Room.
 */
final class RoomServer {

    static final class PeerState {
        final Peer peer;
        final String id;
        final List<Member> memberships = new ArrayList<>();
        boolean destroyed;

        PeerState(Peer peer, String id) {
            this.peer = peer;
            this.id = id;
        }
    }

    /** A media stream: one video and one audio track. */
    static final class Stream {
        final String label;
        final String peerId;
        final boolean[] videoEnabled = {true};
        final boolean[] audioEnabled = {true};
        final List<VideoSink> renderers = new ArrayList<>();

        Stream(String label, String peerId) {
            this.label = label;
            this.peerId = peerId;
        }
    }

    /** One peer's place in a room: its listener, and the streams of the peers it is connected with. */
    static final class Member {
        final PeerState owner;
        final String roomName;
        final Stream local;
        final Map<String, MediaStream> connections = new LinkedHashMap<>();
        Object listener;
        boolean joined;
        boolean left;

        Member(PeerState owner, String roomName, Stream local) {
            this.owner = owner;
            this.roomName = roomName;
            this.local = local;
        }
    }

    private static final Map<Long, Object> contexts = new HashMap<>();
    private static final Map<String, List<Member>> rooms = new HashMap<>();
    private static final Map<String, List<String>> logs = new HashMap<>();
    private static long lastContext;
    private static int lastPeer;

    private RoomServer() {}

    static synchronized long register(Object state) {
        contexts.put(++lastContext, state);
        return lastContext;
    }

    static synchronized Object get(long context) {
        return contexts.get(context);
    }

    static synchronized void dispose(long context) {
        contexts.remove(context);
    }

    /** The nativeContext field of an SDK object, as the JNI side reads it. */
    static long contextOf(Object sdkObject, Class<?> declaringClass) {
        try {
            Field field = declaringClass.getDeclaredField("nativeContext");
            field.setAccessible(true);
            return field.getLong(sdkObject);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static synchronized PeerState connect(Peer peer) {
        return new PeerState(peer, "peer-" + (++lastPeer));
    }

    static synchronized long createStream(PeerState owner) {
        if (owner.destroyed) {
            return 0;
        }
        long context = ++lastContext;
        contexts.put(context, new Stream("stream-" + context, owner.id));
        return context;
    }

    static synchronized long createMember(PeerState owner, String roomName, MediaStream localStream) {
        if (owner.destroyed) {
            return 0;
        }
        Stream local = null == localStream ? null : (Stream) get(contextOf(localStream, MediaStream.class));
        Member member = new Member(owner, roomName, local);
        owner.memberships.add(member);
        return register(member);
    }

    /** The room answers a join on a later turn of the main looper, as a server's reply comes. */
    static synchronized void attach(final Member member, Object listener) {
        member.listener = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                join(member);
            }
        });
    }

    private static synchronized void join(Member member) {
        if (member.left || member.owner.destroyed) {
            return;
        }
        List<Member> members = rooms.get(member.roomName);
        if (null == members) {
            members = new ArrayList<>();
            rooms.put(member.roomName, members);
        }
        member.joined = true;
        log(member.roomName, "join", member.owner.id);
        emit(member, "onOpen", member.roomName);
        for (Member other : members) {
            emit(other, "onPeerJoin", member.owner.id);
            deliverStream(member, other);
            deliverStream(other, member);
        }
        members.add(member);
    }

    /** to receives from's local stream as a remote stream of its own. */
    private static void deliverStream(Member from, Member to) {
        MediaStream remote = null;
        if (null != from.local) {
            long context = register(new Stream(from.local.label, from.local.peerId));
            try {
                Constructor<MediaStream> constructor =
                        MediaStream.class.getDeclaredConstructor(Peer.class, long.class, boolean.class);
                constructor.setAccessible(true);
                remote = constructor.newInstance(to.owner.peer, context, false);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        to.connections.put(from.owner.id, remote);
        if (null != remote) {
            emit(to, "onStream", remote);
        }
    }

    static synchronized void leave(Member member) {
        if (member.left) {
            return;
        }
        member.left = true;
        if (member.joined) {
            member.joined = false;
            rooms.get(member.roomName).remove(member);
            log(member.roomName, "leave", member.owner.id);
            for (Member other : rooms.get(member.roomName)) {
                closeConnection(other, member.owner.id);
            }
        }
        emit(member, "onClose", member.roomName);
    }

    /** The peer's connection to the server is lost: its rooms and their other members are told so. */
    static synchronized void destroy(PeerState peer) {
        if (peer.destroyed) {
            return;
        }
        peer.destroyed = true;
        for (Member member : peer.memberships) {
            if (!member.joined) {
                continue;
            }
            member.joined = false;
            rooms.get(member.roomName).remove(member);
            log(member.roomName, "disconnect", peer.id);
            emit(member, "onConnectionDisconnected");
            for (Member other : rooms.get(member.roomName)) {
                emit(other, "onConnectionDisconnected", peer.id);
            }
        }
    }

    static synchronized void closeConnection(Member member, String peerId) {
        if (!member.connections.containsKey(peerId)) {
            return;
        }
        MediaStream remote = member.connections.remove(peerId);
        emit(member, "onPeerLeave", peerId);
        if (null != remote) {
            emit(member, "onRemoveStream", remote);
        }
    }

    static synchronized void closeConnections(Member member) {
        for (String peerId : new ArrayList<>(member.connections.keySet())) {
            closeConnection(member, peerId);
        }
    }

    /** Reaches the other members as DATA from the sender; false unless the sender is in the room. */
    static synchronized boolean send(Member member, Object data) {
        if (!member.joined) {
            return false;
        }
        log(member.roomName, "data", member.owner.id);
        for (Member other : rooms.get(member.roomName)) {
            if (other != member) {
                emit(other, "onData", member.owner.id, data);
            }
        }
        return true;
    }

    static synchronized void sendLog(Member member) {
        List<String> log = logs.get(member.roomName);
        emit(member, "onLog", (Object) (null == log ? new String[0] : log.toArray(new String[0])));
    }

    private static void log(String roomName, String event, String peerId) {
        List<String> log = logs.get(roomName);
        if (null == log) {
            log = new ArrayList<>();
            logs.put(roomName, log);
        }
        log.add("{\"event\":\"" + event + "\",\"peerId\":\"" + peerId + "\",\"room\":" + JSONObject.quote(roomName) + "}");
    }

    /** Calls the room's NativeRoomEventListener, as the engine calls back into Java. */
    private static void emit(Member member, String event, Object... args) {
        if (null == member.listener) {
            return;
        }
        for (Method method : member.listener.getClass().getDeclaredMethods()) {
            if (method.getName().equals(event) && method.getParameterCount() == args.length) {
                try {
                    method.setAccessible(true);
                    method.invoke(member.listener, args);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                return;
            }
        }
    }
}
