package io.zenlevik.Peer;

/**
 * @en Event handler of {@link Room#on}.
 * @ja {@link Room#on} のイベントハンドラ。
 */
public interface OnCallback {
    /**
     * @param object @en Event data: its type depends on the event. @ja イベントデータ（型はイベントにより異なります）
     */
    void onCallback(Object object);
}
