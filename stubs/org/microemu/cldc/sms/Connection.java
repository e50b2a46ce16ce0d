/*
 * Stand-in for the phone's SMS sending, which MicroEmulator lacks. MicroEmulator's Connector opens
 * this class for "sms://" addresses, and refuses one that holds no phone number. Sending prints one
 * line with the address and the text.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {

    private String address;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        Connection connection = new Connection();
        connection.address = name.substring(name.indexOf("://") + 3);
        // An address is a phone number, with an optional '+' and port
        if (!connection.address.matches("\\+?[0-9]+(:[0-9]+)?")) {
            throw new IllegalArgumentException("invalid SMS address " + name);
        }
        return connection;
    }

    public Message newMessage(String type) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("unsupported message type " + type);
        }
        return new Text();
    }

    public void send(Message message) throws IOException {
        if (address == null) {
            throw new IOException("connection closed");
        }
        System.out.println("SMS to " + address + ": " + ((Text) message).text);
    }

    public void close() {
        address = null;
    }

    private static class Text implements TextMessage {

        private String text = "";

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
