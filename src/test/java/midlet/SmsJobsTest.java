package midlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import app.RecordStore2;
import app.SmsSender;

public class SmsJobsTest extends AppHarness {

    @Test
    public void smsFormSendsThroughTheServiceAndKeepsTheNumber() throws Exception {
        signUp("petr", "pw", "89161234567");
        SmsForm form = SmsForm.getInstance();
        show(form);
        field(form, "номер телефона").setString("89035551234");
        // Cyrillic, &, %, +, quotes, angle brackets and a newline all have to survive the request
        // encoding, since the expected printed line below repeats them unchanged.
        field(form, "текст сообщения").setString("Привет, мама! Цена 100$ & 5%, 1+1 \"#2\" <3>\nПока");
        allowRequest();
        press(form, "Отправить");
        assertEquals("сообщение отправлено   \n", alertWith("сообщение"));
        waitForPrinted("SMS to 79035551234 from 79161234567: Привет, мама! Цена 100$ & 5%, 1+1 \"#2\" <3>\nПока");
        assertEquals("89035551234", new RecordStore2("sms", 1).get(1));

        // The 19-character phrase is appended 16 times, giving 304 characters. With Cyrillic in
        // the text that makes (304+69)/70 = 5 parts at 1.50 each, so 7.50 in all. That is more
        // than the 3.50 left of the 5.00 credit after the first one-part message, hence code 402.
        StringBuffer longText = new StringBuffer();
        while (longText.length() < 300) {
            longText.append("Длинное сообщение. ");
        }
        show(form);
        field(form, "текст сообщения").setString(longText.toString());
        allowRequest();
        press(form, "Отправить");
        assertEquals("не удалось отправить сообщение. Ошибка, причина: not enough money (402)", alertWith("не удалось"));

        show(form);
        field(form, "номер телефона").setString("89990000000");
        press(form, "Главное меню");
        // The test expects leaving without sending to drop the edit and bring back the last number
        // sent.
        assertEquals("89035551234", field(form, "номер телефона").getString());
    }

    @Test
    public void smsSenderSendsThroughThePhone() throws Exception {
        SmsSender.getInstance().send("79035551234", "Код 1234");
        waitForPrinted("SMS to +79035551234: Код 1234");
        try {
            SmsSender.getInstance().send("", "Код 1234");
            fail("a message to no number was taken as sent");
        } catch (Exception e) {
        }
    }
}
