/*
 * Robolectric tests of the Peer SDK, driven through Joined. Joined bundles a Peer, its local
 * stream and a joined room, and records each handled room event in arrival order. next pops events
 * one at a time, so a series of next calls checks both the order and the payload of what the room
 * dispatched. The tests cover Navigator's lifecycle, two peers meeting, trading text and bytes and
 * leaving, a destroyed peer, replay of OPEN and ERROR to late handlers with the JSON log, and
 * MediaStream track switches rendered into a Canvas. Room state persists across tests, so each
 * test joins under its own room name.
 */
package io.zenlevik.Peer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.zenlevik.Peer.Browser.Canvas;
import io.zenlevik.Peer.Browser.MediaConstraints;
import io.zenlevik.Peer.Browser.MediaStream;
import io.zenlevik.Peer.Browser.Navigator;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;

@RunWith(RobolectricTestRunner.class)
public class PeerTest {

    /** A second user: a Peer that joined a room, and the events the room dispatched, in order. */
    public static class Joined {
        /**
         * Field initialisers run in declaration order before the constructor body, so peer and
         * stream exist when joinRoom uses them.
         */
        public final Peer peer = new Peer(RuntimeEnvironment.getApplication());
        public final MediaStream stream = peer.getUserMedia(new MediaConstraints());
        public final Room room;
        final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<>();

        public Joined(String roomName, Room.RoomEventEnum... handled) {
            room = peer.joinRoom(roomName, stream);
            for (final Room.RoomEventEnum event : handled) {
                // Each handler captures its own enum value, so a queue entry pairs that value with
                // the payload; events not listed in handled are not queued.
                room.on(event, object -> events.add(new Object[] {event, object}));
            }
            // Runs work queued on the main looper, such as the answer to the join, so the join's
            // events are queued before the constructor returns.
            shadowOf(Looper.getMainLooper()).idle();
        }

        public Object next(Room.RoomEventEnum expected) throws InterruptedException {
            // Waits at most 5 seconds and then fails with "no <event>". An event other than the
            // expected one at the head of the queue fails the assert.
            Object[] event = events.poll(5, TimeUnit.SECONDS);
            assertNotNull("no " + expected, event);
            assertEquals(expected, event[0]);
            return event[1];
        }
    }

    static final Room.RoomEventEnum[] ALL = Room.RoomEventEnum.values();

    @Test
    public void navigatorGivesStreamsOnlyWhileInitialized() {
        // Navigator gives null before initialize and again after terminate; a destroyed Peer also
        // gives null.
        assertNull(Navigator.getUserMedia(new MediaConstraints()));
        Peer peer = new Peer(RuntimeEnvironment.getApplication());
        Navigator.initialize(peer);
        MediaStream stream = Navigator.getUserMedia(new MediaConstraints());
        assertNotNull(stream);
        assertEquals(1, stream.getVideoTracks());
        Navigator.terminate();
        assertNull(Navigator.getUserMedia(new MediaConstraints()));
        peer.destroy();
        assertNull(peer.getUserMedia(new MediaConstraints()));
    }

    @Test
    public void peersInOneRoomMeetExchangeDataAndLeave() throws Exception {
        Joined a = new Joined("meet", ALL);
        assertEquals("meet", a.next(Room.RoomEventEnum.OPEN));
        assertEquals("meet", a.room.getRoomName());
        // Building b delivers its join: a receives PEER_JOIN and then b's STREAM, while b receives
        // OPEN and then a's STREAM.
        Joined b = new Joined("meet", ALL);
        String idA = a.stream.getPeerId();
        String idB = b.stream.getPeerId();
        assertFalse(idA.equals(idB));

        assertEquals(idB, a.next(Room.RoomEventEnum.PEER_JOIN));
        MediaStream bAtA = (MediaStream) a.next(Room.RoomEventEnum.STREAM);
        assertEquals(idB, bAtA.getPeerId());
        // The remote copy has the same label as b's local stream but is a separate object.
        assertEquals(b.stream.getLabel(), bAtA.getLabel());
        assertEquals("meet", b.next(Room.RoomEventEnum.OPEN));
        assertEquals(idA, ((MediaStream) b.next(Room.RoomEventEnum.STREAM)).getPeerId());

        // send returns true while the sender is joined; only the other members receive DATA, so
        // nothing is queued at a.
        assertTrue(a.room.send("hello"));
        RoomDataMessage text = (RoomDataMessage) b.next(Room.RoomEventEnum.DATA);
        assertEquals(idA, text.peerId);
        assertEquals("hello", text.data);
        assertTrue(b.room.send(new byte[] {1, 2}));
        RoomDataMessage bytes = (RoomDataMessage) a.next(Room.RoomEventEnum.DATA);
        assertEquals(idB, bytes.peerId);
        assertArrayEquals(new byte[] {1, 2}, (byte[]) bytes.data);
        try {
            // An Integer is neither a String nor a byte[], so the room rejects it; fail() runs
            // only if no exception is thrown.
            a.room.send(42);
            fail();
        } catch (IllegalArgumentException expected) {
        }

        b.room.close();
        // Closing b gives b CLOSE and gives a PEER_LEAVE, then REMOVE_STREAM carrying the very
        // object a received at STREAM.
        assertEquals("meet", b.next(Room.RoomEventEnum.CLOSE));
        assertEquals(idB, a.next(Room.RoomEventEnum.PEER_LEAVE));
        assertSame(bAtA, a.next(Room.RoomEventEnum.REMOVE_STREAM));
        // After close the sender is no longer joined, so send returns false.
        assertFalse(b.room.send("gone"));
        a.room.close();
    }

    @Test
    public void destroyedPeerIsDisconnectedAtTheOthers() throws Exception {
        // a queues only these three events, so its OPEN and STREAM do not sit ahead of PEER_JOIN.
        Joined a = new Joined("destroy", Room.RoomEventEnum.PEER_JOIN, Room.RoomEventEnum.PEER_LEAVE,
                Room.RoomEventEnum.REMOVE_STREAM);
        Joined b = new Joined("destroy");
        assertEquals(b.stream.getPeerId(), a.next(Room.RoomEventEnum.PEER_JOIN));
        // b is destroyed without closing its room, and a still sees b leave and b's stream
        // removed.
        b.peer.destroy();
        assertEquals(b.stream.getPeerId(), a.next(Room.RoomEventEnum.PEER_LEAVE));
        assertEquals(b.stream.getPeerId(), ((MediaStream) a.next(Room.RoomEventEnum.REMOVE_STREAM)).getPeerId());
        a.room.close();
    }

    @Test
    public void openAndErrorWaitForTheirHandlersAndLogIsJson() throws Exception {
        Joined a = new Joined("log", Room.RoomEventEnum.LOG);
        a.room.getLog();
        // The log is a JSONArray whose first entry is this peer's join.
        JSONArray log = (JSONArray) a.next(Room.RoomEventEnum.LOG);
        assertEquals("join", log.getJSONObject(0).getString("event"));
        assertEquals(a.stream.getPeerId(), log.getJSONObject(0).getString("peerId"));

        // OPEN came before LOG, with no handler: it is replayed now
        a.room.on(Room.RoomEventEnum.OPEN, object -> a.events.add(new Object[] {Room.RoomEventEnum.OPEN, object}));
        assertEquals("log", a.next(Room.RoomEventEnum.OPEN));

        // handleRoomEventLog is private and is reached through reflection.
        Method onLog = Room.class.getDeclaredMethod("handleRoomEventLog", String[].class);
        onLog.setAccessible(true);
        // The (Object) cast passes the array as one argument instead of spreading it as varargs;
        // "not json" should raise an error of type room-error, which is replayed once the ERROR
        // handler is added below.
        onLog.invoke(a.room, (Object) new String[] {"{}", "not json"});
        a.room.on(Room.RoomEventEnum.ERROR, object -> a.events.add(new Object[] {Room.RoomEventEnum.ERROR, object}));
        assertEquals("room-error", ((PeerError) a.next(Room.RoomEventEnum.ERROR)).type);
        a.room.close();
    }

    @Test
    public void mediaStreamTracksCameraAndCanvas() throws Exception {
        Peer peer = new Peer(RuntimeEnvironment.getApplication());
        MediaStream stream = peer.getUserMedia(new MediaConstraints());
        assertNotNull(stream.getLabel());
        assertEquals(1, stream.getAudioTracks());
        // The single video track starts enabled.
        assertTrue(stream.getEnableVideoTrack(0));
        stream.setEnableVideoTrack(0, false);
        stream.setEnableAudioTrack(0, false);
        assertFalse(stream.getEnableVideoTrack(0));
        assertFalse(stream.getEnableAudioTrack(0));
        assertTrue(stream.switchCamera());

        Canvas canvas = new Canvas(RuntimeEnvironment.getApplication());
        // Mirror and scaling are set before addSrc, and the renderer created by addSrc carries
        // them.
        canvas.mirror = true;
        canvas.scaling = Canvas.ScalingEnum.ASPECT_FIT;
        canvas.addSrc(stream, 1);
        // The stream has one video track, so index 1 adds no renderer.
        assertEquals("only track 0 exists", 0, canvas.getChildCount());
        canvas.addSrc(stream, 0);
        SurfaceViewRenderer renderer = (SurfaceViewRenderer) canvas.getChildAt(0);
        assertEquals(true, field(renderer, "mirror"));
        // Canvas.ScalingEnum.ASPECT_FIT maps to the renderer's SCALE_ASPECT_FIT.
        assertEquals(RendererCommon.ScalingType.SCALE_ASPECT_FIT, field(renderer, "scalingType"));
        canvas.removeSrc(stream, 0);
        assertEquals(0, canvas.getChildCount());

        stream.close();
        // A closed stream has no label and can no longer switch camera.
        assertNull(stream.getLabel());
        assertFalse(stream.switchCamera());
        peer.destroy();
    }

    private static Object field(Object object, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the runtime class itself, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }
}
