/*
 * Sends a text message through the wireless messaging API to a number written without its "+".
 * getInstance lazily creates one shared sender. send opens a new sms connection for each call,
 * builds and sends a text message, and closes the connection in finally.
 */
package app;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class SmsSender
{

  private static SmsSender instance = null;

  public SmsSender()
  {
  }

  public void send(final String dest, final String text) throws IOException
  {
    // A failure to open or send reaches the caller; the connection is closed either way.
    MessageConnection smsconn = null;
    try {
      // The "+" is added here, so dest is expected without it.
      smsconn = (MessageConnection) Connector.open("sms://+" +
          dest);
      TextMessage txtmessage = (TextMessage) smsconn.newMessage(MessageConnection.
          TEXT_MESSAGE);
      txtmessage.setPayloadText(text);
      smsconn.send(txtmessage);
    } finally {
      if (smsconn != null)
        smsconn.close();
    }
  }

  public static SmsSender getInstance()
  {
    // The instance is created on first use and kept for later calls.
    if (instance == null) {
      instance = new SmsSender();
    }
    return instance;
  }
}
