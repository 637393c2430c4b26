/*
 * Runs a two-way video chat. onCreate creates a Peer, captures local camera media, draws it in the
 * local canvas and joins the room named by R.string.room_name, sending that stream. Room events
 * then drive the remote canvas: STREAM swaps in a newly arrived stream, REMOVE_STREAM clears it
 * only when it is the stream being shown, and ERROR shows a toast with the error message.
 * onDestroy releases everything in the reverse order of creation: room, local stream, navigator,
 * then peer.
 */
package com.landeren.ecl.chatting.randomchatapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import io.zenlevik.Peer.Browser.Canvas;
import io.zenlevik.Peer.Browser.MediaConstraints;
import io.zenlevik.Peer.Browser.MediaStream;
import io.zenlevik.Peer.Browser.Navigator;
import io.zenlevik.Peer.OnCallback;
import io.zenlevik.Peer.Peer;
import io.zenlevik.Peer.PeerError;
import io.zenlevik.Peer.Room;

public class MainActivity extends AppCompatActivity {
    Peer peer;
    Room room;
    MediaStream localStream;
    /**
     * Only one remote stream is shown at a time. This field holds it and is changed only inside
     * the UI-thread runnables below.
     */
    MediaStream remoteStream;
    Canvas localCanvas;
    Canvas remoteCanvas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        localCanvas = findViewById(R.id.local_canvas);
        remoteCanvas = findViewById(R.id.remote_canvas);
        peer = new Peer(this);
        Navigator.initialize(peer);
        localStream = Navigator.getUserMedia(new MediaConstraints());
        localCanvas.addSrc(localStream, 0);
        room = peer.joinRoom(getString(R.string.room_name), localStream);
        // Room callbacks come on the room's own thread: views are touched on the UI thread
        room.on(Room.RoomEventEnum.STREAM, new OnCallback() {
            @Override
            public void onCallback(final Object object) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The previous stream is detached first, so a second arriving stream
                        // replaces the first on the canvas instead of stacking on it.
                        if (remoteStream != null) {
                            remoteCanvas.removeSrc(remoteStream, 0);
                        }
                        remoteStream = (MediaStream) object;
                        remoteCanvas.addSrc(remoteStream, 0);
                    }
                });
            }
        });
        room.on(Room.RoomEventEnum.REMOVE_STREAM, new OnCallback() {
            @Override
            public void onCallback(final Object object) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Compared by identity: removing a stream other than the one shown is
                        // ignored and leaves the current view in place.
                        if (object == remoteStream) {
                            remoteCanvas.removeSrc(remoteStream, 0);
                            remoteStream = null;
                        }
                    }
                });
            }
        });
        room.on(Room.RoomEventEnum.ERROR, new OnCallback() {
            @Override
            public void onCallback(final Object object) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The callback object is cast to PeerError, the type that the ERROR event
                        // carries, and its message is shown.
                        Toast.makeText(MainActivity.this, ((PeerError) object).message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The room is left before the local stream it sends is closed, and the peer is destroyed
        // last, after Navigator.terminate.
        room.close();
        localStream.close();
        Navigator.terminate();
        peer.destroy();
        super.onDestroy();
    }
}
