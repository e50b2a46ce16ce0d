package app;

class Md5Helper
{
  public static Md5Digest digest = new Md5Digest();

  public static String hash(String msg)
  {
    // Reset first: the shared digest would otherwise carry input from the previous call.
    digest.reset();
    digest.update(msg);

    return digest.hexDigest();
  }
}
