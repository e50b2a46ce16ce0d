/*
 * Computes MD5 digests incrementally. Every update overload feeds bytes into update(Md5Context,
 * ...), which keeps a 64-bit bit count, buffers partial 64-byte blocks in the context, and runs
 * transform on each full block. digest pads a copy of the running context, so hashing can continue
 * afterwards. It caches that padded copy in digestState until the next update or reset and returns
 * the four hash words as 16 little-endian bytes, and hexDigest renders them as lowercase hex.
 */
package app;

public class Md5Digest
{

  /**
   * Running context that receives the input; reset replaces it with a fresh one.
   */
  Md5Context state; // MD5 context.
  /**
   * Finished, padded copy made by digest; each update clears it so the next digest recomputes.
   */
  Md5Context digestState;

  /**
   * One 0x80 byte followed by zeros; digest takes between 1 and 64 of these bytes.
   */
  static byte[] PADDING = { -128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

  public Md5Digest()
  {
    reset();
  }

  public Md5Digest(Object item)
  {
    this();
    // Hashes the bytes of item.toString().
    update(item.toString());
  }

  public synchronized void reset()
  {
    state = new Md5Context();
    digestState = null;
  }

  public void update(int val)
  {
    // Only the low 8 bits count, so 0x1FF hashes the same as 0xFF.
    byte byteval = (byte) (val & 0xFF);
    update(byteval);
  }

  public void update(String input)
  {
    // getBytes uses the platform default charset, so non-ASCII text can produce different bytes on
    // different devices.
    byte[] btestr = input.getBytes();
    update(btestr, btestr.length);
  }

  public void update(byte input)
  {
    byte[] data = new byte[1];
    data[0] = input;
    update(data, 1);
  }

  public void update(byte[] input)
  {
    update(input, 0, input.length);
  }

  public void update(byte[] input, int nBytes)
  {
    update(state, input, 0, nBytes);
  }

  public void update(byte[] input, int offset, int nBytes)
  {
    update(state, input, offset, nBytes);
  }

  /**
   * Takes the context as a parameter so digest can pad a copy without touching state.
   */
  public void update(Md5Context context, byte[] input, int offset, int nBytes)
  {
    digestState = null;
    if (nBytes - offset > input.length)
      nBytes = input.length - offset;

    // Compute number of bytes mod 64
    int index = (context.count[0] >>> 3) & 0x3f;

    // update number of bits
    if (((context.count[0] += (nBytes << 3)) & 0xffffffffL) < ((nBytes << 3) & 0xffffffffL)) {
      // Carry into the high word when the low bit count wraps past 2^32, compared unsigned.
      context.count[1]++;
    }

    // Adds the high bits of nBytes*8 that do not fit in the low word.
    context.count[1] += (nBytes >>> 29);
    // Example: with 10 bytes buffered and 60 arriving, partLen is 54; those 54 bytes complete the
    // buffer, which is transformed. No further full block fits because 54+63 >= 60, so the last 6
    // bytes go to the start of the buffer.
    int partLen = 64 - index;
    int i = 0;

    if (nBytes >= partLen) {
      for (int j = 0; j < partLen; j++)
        context.buffer[j + index] = input[j + offset];

      transform(context, context.buffer, 0);

      // Later full blocks are transformed directly from input, without copying them into the
      // buffer.
      for (i = partLen; i + 63 < nBytes; i += 64)
        transform(context, input, i + offset);

      index = 0;
    }

    // buffer remaining input
    if (i < nBytes) {
      int start = i;
      for (; i < nBytes; i++)
        context.buffer[index + i - start] = input[i + offset];
    }
  }

  public synchronized byte[] digest()
  {
    if (digestState == null) {
      Md5Context tempState = new Md5Context(state);
      byte bits[] = toBytes(tempState.count, 8);
      // The length bytes are taken before padding, so the padding is not counted in the encoded
      // length.
      int index = (tempState.count[0] >>> 3) & 0x3f;

      // Pads to 56 mod 64 so the 8 length bytes end a block: index 10 gives padLen 46 (10+46+8 =
      // 64), while index 60 gives 60, ending at 128.
      int padLen = (index < 56) ? (56 - index) : (120 - index);
      update(tempState, PADDING, 0, padLen);
      update(tempState, bits, 0, 8);
      digestState = tempState;
    }
    // Builds a new array on every call from the cached words.
    return toBytes(digestState.hash, 16);
  }

  public String hexDigest()
  {
    return toHex(digest());
  }

  public static String toHex(byte b[])
  {
    StringBuffer sb = new StringBuffer(b.length * 2);
    for (int i = 0; i < b.length; i++) {
      // The leading zero keeps two characters per byte, so 0x0a becomes "0a".
      if ((b[i] & 0xFF) < 0x10)
        sb.append("0");
      sb.append(Long.toString(b[i] & 0xFF, 16));
    }
    return sb.toString();
  }

  /**
   * Decodes the 64-byte block at offset into sixteen words and runs four rounds of sixteen steps;
   * each step uses one word, a shift and a constant. The result is then added into the context's
   * hash.
   */
  private void transform(Md5Context context, byte[] buffer, int offset)
  {
    int a = context.hash[0], b = context.hash[1], c = context.hash[2],
	d = context.hash[3];
    int[] x;

    x = toWords(buffer, 64, offset);

    // round1
    a = roundF(a, b, c, d, x[0], 7, 0xd76aa478);
    d = roundF(d, a, b, c, x[1], 12, 0xe8c7b756);
    c = roundF(c, d, a, b, x[2], 17, 0x242070db);
    b = roundF(b, c, d, a, x[3], 22, 0xc1bdceee);
    a = roundF(a, b, c, d, x[4], 7, 0xf57c0faf);
    d = roundF(d, a, b, c, x[5], 12, 0x4787c62a);
    c = roundF(c, d, a, b, x[6], 17, 0xa8304613);
    b = roundF(b, c, d, a, x[7], 22, 0xfd469501);
    a = roundF(a, b, c, d, x[8], 7, 0x698098d8);
    d = roundF(d, a, b, c, x[9], 12, 0x8b44f7af);
    c = roundF(c, d, a, b, x[10], 17, 0xffff5bb1);
    b = roundF(b, c, d, a, x[11], 22, 0x895cd7be);
    a = roundF(a, b, c, d, x[12], 7, 0x6b901122);
    d = roundF(d, a, b, c, x[13], 12, 0xfd987193);
    c = roundF(c, d, a, b, x[14], 17, 0xa679438e);
    b = roundF(b, c, d, a, x[15], 22, 0x49b40821);

    // round2
    a = roundG(a, b, c, d, x[1], 5, 0xf61e2562);
    d = roundG(d, a, b, c, x[6], 9, 0xc040b340);
    c = roundG(c, d, a, b, x[11], 14, 0x265e5a51);
    b = roundG(b, c, d, a, x[0], 20, 0xe9b6c7aa);
    a = roundG(a, b, c, d, x[5], 5, 0xd62f105d);
    d = roundG(d, a, b, c, x[10], 9, 0x2441453);
    c = roundG(c, d, a, b, x[15], 14, 0xd8a1e681);
    b = roundG(b, c, d, a, x[4], 20, 0xe7d3fbc8);
    a = roundG(a, b, c, d, x[9], 5, 0x21e1cde6);
    d = roundG(d, a, b, c, x[14], 9, 0xc33707d6);
    c = roundG(c, d, a, b, x[3], 14, 0xf4d50d87);
    b = roundG(b, c, d, a, x[8], 20, 0x455a14ed);
    a = roundG(a, b, c, d, x[13], 5, 0xa9e3e905);
    d = roundG(d, a, b, c, x[2], 9, 0xfcefa3f8);
    c = roundG(c, d, a, b, x[7], 14, 0x676f02d9);
    b = roundG(b, c, d, a, x[12], 20, 0x8d2a4c8a);

    // round3
    a = roundH(a, b, c, d, x[5], 4, 0xfffa3942);
    d = roundH(d, a, b, c, x[8], 11, 0x8771f681);
    c = roundH(c, d, a, b, x[11], 16, 0x6d9d6122);
    b = roundH(b, c, d, a, x[14], 23, 0xfde5380c);
    a = roundH(a, b, c, d, x[1], 4, 0xa4beea44);
    d = roundH(d, a, b, c, x[4], 11, 0x4bdecfa9);
    c = roundH(c, d, a, b, x[7], 16, 0xf6bb4b60);
    b = roundH(b, c, d, a, x[10], 23, 0xbebfbc70);
    a = roundH(a, b, c, d, x[13], 4, 0x289b7ec6);
    d = roundH(d, a, b, c, x[0], 11, 0xeaa127fa);
    c = roundH(c, d, a, b, x[3], 16, 0xd4ef3085);
    b = roundH(b, c, d, a, x[6], 23, 0x4881d05);
    a = roundH(a, b, c, d, x[9], 4, 0xd9d4d039);
    d = roundH(d, a, b, c, x[12], 11, 0xe6db99e5);
    c = roundH(c, d, a, b, x[15], 16, 0x1fa27cf8);
    b = roundH(b, c, d, a, x[2], 23, 0xc4ac5665);

    // round4
    a = roundI(a, b, c, d, x[0], 6, 0xf4292244);
    d = roundI(d, a, b, c, x[7], 10, 0x432aff97);
    c = roundI(c, d, a, b, x[14], 15, 0xab9423a7);
    b = roundI(b, c, d, a, x[5], 21, 0xfc93a039);
    a = roundI(a, b, c, d, x[12], 6, 0x655b59c3);
    d = roundI(d, a, b, c, x[3], 10, 0x8f0ccc92);
    c = roundI(c, d, a, b, x[10], 15, 0xffeff47d);
    b = roundI(b, c, d, a, x[1], 21, 0x85845dd1);
    a = roundI(a, b, c, d, x[8], 6, 0x6fa87e4f);
    d = roundI(d, a, b, c, x[15], 10, 0xfe2ce6e0);
    c = roundI(c, d, a, b, x[6], 15, 0xa3014314);
    b = roundI(b, c, d, a, x[13], 21, 0x4e0811a1);
    a = roundI(a, b, c, d, x[4], 6, 0xf7537e82);
    d = roundI(d, a, b, c, x[11], 10, 0xbd3af235);
    c = roundI(c, d, a, b, x[2], 15, 0x2ad7d2bb);
    b = roundI(b, c, d, a, x[9], 21, 0xeb86d391);

    // Each word is added modulo 2^32 to the hash value from the previous block.
    context.hash[0] += a;
    context.hash[1] += b;
    context.hash[2] += c;
    context.hash[3] += d;

  }

  // round 1
  private int roundF(int a, int b, int c, int d, int x, int s, int ac)
  {
    // a = b + Cshl(a + F(b, c, d) + x + ac, s)
    a = add4(a, (b & c) | (~b & d), x, ac);
    a = rotateLeft(a, s);
    return add(a, b);
  }

  // round 2
  private int roundG(int a, int b, int c, int d, int x, int s, int ac)
  {
    return add(rotateLeft(add4(a, (b & d) | (c & ~d), x, ac), s), b);
  }

  // round 3
  private int roundH(int a, int b, int c, int d, int x, int s, int ac)
  {
    return add(rotateLeft(add4(a, b ^ c ^ d, x, ac), s), b);
  }

  // round 4
  private int roundI(int a, int b, int c, int d, int x, int s, int ac)
  {
    return add(rotateLeft(add4(a, c ^ (b | ~d), x, ac), s), b);
  }

  private int rotateLeft(int value, int shift)
  {
    // Callers pass shifts from 4 to 23, so both shift counts stay between 1 and 31.
    return (value << shift) | (value >>> (32 - shift));
  }

  private int add(int i1, int i2)
  {
    long i = 0;
    // Widens both values to unsigned longs and masks the sum, giving the result modulo 2^32.
    i = (i1 & 0xffffffffL) + (i2 & 0xffffffffL);
    i &= 0xffffffffL;
    return (int) i;
  }

  private int add4(int i1, int i2, int i3, int i4)
  {
    return add(add3(i1, i2, i3), i4);
  }

  private int add3(int i1, int i2, int i3)
  {
    return add(add(i1, i2), i3);
  }

  private int[] toWords(byte[] input, int length, int offset)
  {
    int[] output = new int[16];
    int j = 0;

    for (int i = 0; i < length; i += 4) {
      // Little-endian: bytes 01 02 03 04 give the word 0x04030201; length 64 fills all sixteen
      // words.
      output[j] = (input[i + offset] & 0xff) |
	  ((input[i + 1 + offset] & 0xff) << 8) |
	  ((input[i + 2 + offset] & 0xff) << 16) |
	  ((input[i + 3 + offset] & 0xff) << 24);

      j++;
    }
    return output;
  }

  private byte[] toBytes(int[] input, int length)
  {
    byte[] output = new byte[length];
    int j = 0;
    // Inverse of toWords; length must be a multiple of 4 and is 8 for the bit count (low word
    // first) and 16 for the hash.
    for (int i = 0; i < length; i += 4) {
      output[i] = (byte) (input[j] & (0xff));
      output[i + 1] = (byte) ((input[j] >>> 8) & 0xff);
      output[i + 2] = (byte) ((input[j] >>> 16) & 0xff);
      output[i + 3] = (byte) ((input[j] >>> 24) & 0xff);
      j++;
    }

    return output;
  }

  class Md5Context
  { // internal state of Md5Context
    /**
     * Holds up to 63 pending bytes between updates.
     */
    byte[] buffer; // Md5Context buffer
    /**
     * count[0] holds the low 32 bits of the bit length and count[1] the high 32 bits.
     */
    int[] count; // number of bits, up to 2^64 - 1
    int[] hash; // 16-byte intermediate digest

    public Md5Context()
    {
      buffer = new byte[64];
      count = new int[2];
      hash = new int[4];

      hash[0] = 0x67452301;
      hash[1] = 0xefcdab89;
      hash[2] = 0x98badcfe;
      hash[3] = 0x10325476;

      count[0] = 0;
      count[1] = 0;
    }

    public Md5Context(Md5Context anotherContext)
    {
      // Copies the arrays element by element, so padding the copy leaves the original unchanged.
      this();
      int i;

      for (i = 0; i < buffer.length; i++) {
        buffer[i] = anotherContext.buffer[i];
      }

      for (i = 0; i < hash.length; i++) {
        hash[i] = anotherContext.hash[i];
      }

      for (i = 0; i < count.length; i++) {
        count[i] = anotherContext.count[i];
      }
    }
  }
}
