/*
 * Checks that Md5Digest.update with an offset and length hashes only that slice. It compares the
 * hex digest with the JDK's MD5 of the same 150 bytes starting at index 7.
 */
package app;

import static org.junit.Assert.assertEquals;

import java.security.MessageDigest;

import org.junit.Test;

public class Md5DigestTest {

    @Test
    public void digestOfAPartOfAnArrayHashesThatPart() throws Exception {
        byte[] data = new byte[200];
        for (int i = 0; i < data.length; i++) {
            // i * 7 wraps when cast to byte, so the bytes vary across the whole range.
            data[i] = (byte) (i * 7);
        }
        MessageDigest expected = MessageDigest.getInstance("MD5");
        expected.update(data, 7, 150);
        Md5Digest digest = new Md5Digest();
        digest.update(data, 7, 150);
        assertEquals(Md5Digest.toHex(expected.digest()), digest.hexDigest());
    }
}
