// Stand-in for the SMS API (JSR 120) javax.wireless.messaging, which no registry serves:
// only the members the game calls.
package javax.wireless.messaging;

/**
 * A message handed to a MessageConnection.
 */
public interface Message {
}
