// Stand-in for the WebRTC Java API (org.webrtc: a renderer and a device, bound to native code built only for
// Android devices): only the members that the SDK calls.
package org.webrtc;

/** No GL context is made here: the shared context is a plain token that renderers are initialised with. */
public interface EglBase {
    interface Context {
    }

    static EglBase create() {
        final Context context = new Context() { };
        return new EglBase() {
            @Override
            public Context getEglBaseContext() {
                return context;
            }

            @Override
            public void release() {
            }
        };
    }

    Context getEglBaseContext();

    void release();
}
