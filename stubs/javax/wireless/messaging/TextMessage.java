// Stand-in for the SMS API (JSR 120) javax.wireless.messaging, which no registry serves:
// only the members the game calls.
package javax.wireless.messaging;

/**
 * A message whose payload is text.
 */
public interface TextMessage extends Message {

    /**
     * Unlike JSR 120's TextMessage, this stub has no getPayloadText.
     */
    void setPayloadText(String data);
}
