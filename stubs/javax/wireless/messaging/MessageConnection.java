// Stand-in for the SMS API (JSR 120) javax.wireless.messaging, which no registry serves:
// only the members the game calls.
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * The connection Connector.open gives for an "sms://" address.
 */
public interface MessageConnection extends Connection {

    /**
     * Unlike JSR 120's interface, this stub declares no TEXT_MESSAGE or BINARY_MESSAGE constants.
     */
    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
