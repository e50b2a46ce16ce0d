package app;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class SmsSender
{

  private static SmsSender instance = null;

  public SmsSender()
  {
  }

  public void send(final String dest, final String text)
  {
    // Any exception ends the send with no report to the caller.
    try {
      // dest is expected without a leading '+', which is added here.
      MessageConnection smsconn = (MessageConnection) Connector.open("sms://+" +
          dest);
      TextMessage txtmessage = (TextMessage) smsconn.newMessage(MessageConnection.
          TEXT_MESSAGE);
      txtmessage.setPayloadText(text);
      smsconn.send(txtmessage);
      ((Connection) smsconn).close();
    } catch (Exception e) {
    }
  }

  public static SmsSender getInstance()
  {
    if (instance == null) {
      instance = new SmsSender();
    }
    return instance;
  }
}
