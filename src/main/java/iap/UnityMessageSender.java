/*
 * Subclasses fix the target object and the two method keys once through the constructor, then call
 * deliverSuccess or deliverError. Both pass the string unchanged to UnityPlayer.UnitySendMessage
 * and differ only in which key they use.
 */
package iap;

import com.unity3d.player.UnityPlayer;

/**
 * Base of the engine bridge's listeners: sends a response or an error string to the engine
 * object named target, under the response or the error key.
 */
public abstract class UnityMessageSender {
    /**
     * Name of the receiving object on the engine side.
     */
    private final String target;
    private final String responseKey;
    private final String errorKey;

    protected UnityMessageSender(String target, String responseKey, String errorKey) {
        this.target = target;
        this.responseKey = responseKey;
        this.errorKey = errorKey;
    }

    /** Sends an error to the engine. */
    protected final void deliverError(String message) {
        UnityPlayer.UnitySendMessage(target, errorKey, message);
    }

    /** Sends a response to the engine. */
    protected final void deliverSuccess(String message) {
        UnityPlayer.UnitySendMessage(target, responseKey, message);
    }
}
