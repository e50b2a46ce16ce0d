/*
 * Returns the lowercase hex MD5 of a message, using one shared Md5Digest that is reset before each
 * message.
 */
package app;

class Signer
{
  public static Md5Digest digest = new Md5Digest();

  public static String sign(String msg)
  {
    digest.reset();
    digest.update(msg);

    return digest.hexDigest();
  }
}
