/*
 * Converts between raw bytes and Base64 text. decode accepts both the standard '+' and '/' symbols
 * and the URL-safe '-' and '_' ones, skips whitespace, tolerates missing '=' padding and returns
 * null on any other character or an impossible length. encode always writes the standard alphabet
 * with '=' padding.
 */
package app.payment;

import java.io.UnsupportedEncodingException;

final class Base64Codec
{
  /**
   * Indexed by a 6-bit value from 0 to 63, so entry n is the character for sextet n.
   */
  private final static byte[] ALPHABET = { // Bytes of the BASE64 alphabet
                                     (byte) 'A', (byte) 'B', (byte) 'C', (byte) 'D', (byte) 'E',
                                     (byte) 'F', (byte) 'G', (byte) 'H', (byte) 'I', (byte) 'J',
                                     (byte) 'K', (byte) 'L', (byte) 'M', (byte) 'N', (byte) 'O',
                                     (byte) 'P', (byte) 'Q', (byte) 'R', (byte) 'S', (byte) 'T',
                                     (byte) 'U', (byte) 'V', (byte) 'W', (byte) 'X', (byte) 'Y',
                                     (byte) 'Z', (byte) 'a', (byte) 'b', (byte) 'c', (byte) 'd',
                                     (byte) 'e', (byte) 'f', (byte) 'g', (byte) 'h', (byte) 'i',
                                     (byte) 'j', (byte) 'k', (byte) 'l', (byte) 'm', (byte) 'n',
                                     (byte) 'o', (byte) 'p', (byte) 'q', (byte) 'r', (byte) 's',
                                     (byte) 't', (byte) 'u', (byte) 'v', (byte) 'w', (byte) 'x',
                                     (byte) 'y', (byte) 'z', (byte) '0', (byte) '1', (byte) '2',
                                     (byte) '3', (byte) '4', (byte) '5', (byte) '6', (byte) '7',
                                     (byte) '8', (byte) '9', (byte) '+', (byte) '/' };

  public static byte[] decode(String input)
  {
    int encodedLength = input.length();
    // Trailing padding and whitespace are dropped first, so they neither count toward the output
    // size nor reach the decode loop.
    while (encodedLength > 0) {
      char c;
      if ((c = input.charAt(encodedLength - 1)) == '=' || c == '\n' || c == '\r'|| c == ' ' ||
              c == '\t')
        encodedLength--;
      else
        break;
    }
    // Upper bound of 6 bits per remaining character, computed in long so a very long input cannot
    // overflow; e.g. 8 characters give 6 bytes. Inner whitespace makes this too large, which is
    // corrected at the end.
    byte[] bytes = new byte[(int) (6L * encodedLength / 8L)];
    int buffer = 0;
    int bufferBitCount = 0;
    int index = 0;
    for (int i = 0; i < encodedLength; i++) {
      char c = input.charAt(i);
      int sextet;
      if (c >= 'A' && c <= 'Z') sextet = c - 'A';
      else if (c >= 'a' && c <= 'z') sextet = c - ('a' - 26);
      else if (c >= '0' && c <= '9') sextet = c - ('0' - 52);
      else if (c == '+' || c == '-') sextet = 62;
      else if (c == '/' || c == '_') sextet = 63;
      else if (c == '\n' || c == '\r' || c == ' ' || c == '\t') continue;
      else return null;
      // bufferBitCount counts sextets, not bits: after every fourth one the low 24 bits of buffer
      // hold three whole bytes, which are written out.
      buffer = (buffer << 6) | (byte) sextet;
      bufferBitCount++;
      if (bufferBitCount % 4 == 0) {
        bytes[index++] = (byte) (buffer >> 16);
        bytes[index++] = (byte) (buffer >> 8);
        bytes[index++] = (byte) buffer;
      }
    }
    // Leftover sextets: one (6 bits) cannot form a byte, so the input is rejected; two give one
    // byte, three give two. E.g. "QQ" leaves buffer 16<<6|16 = 1040, and (1040<<12)>>16 = 65, one
    // byte 'A'.
    switch (bufferBitCount % 4) {
      case 1: return null;
      case 2: bytes[index++] = (byte) ((buffer << 12) >> 16); break;
      case 3: bytes[index++] = (byte) ((buffer << 6) >> 16); bytes[index++] = (byte) ((buffer << 6) >> 8); break;
    }
    // Copied down only when skipped whitespace or a short tail left the array partly filled.
    if (index == bytes.length)
      return bytes;
    byte[] decodedBytes = new byte[index];
    System.arraycopy(bytes, 0, decodedBytes, 0, index);
    return decodedBytes;
  }

  public static String encode(byte[] input)
  {
    return encodeWith(input, ALPHABET);
  }

  private static String encodeWith(byte[] bytes, byte[] codeBytes)
  {
    // Four characters for every three bytes, rounded up; e.g. 5 bytes give ((5+2)/3)<<2 = 8
    // characters.
    byte[] result = new byte[((bytes.length + 2) / 3) << 2];
    int idx = 0;
    // end is where the last complete 3-byte group stops; the remaining 0, 1 or 2 bytes are padded
    // below.
    int end = bytes.length - bytes.length % 3;
    for (int i = 0; i < end; i += 3) {
      result[idx++] = codeBytes[(bytes[i] & 0xFF) >> 2];
      result[idx++] = codeBytes[((bytes[i] & 0x03) << 4) | ((bytes[i + 1] & 0xFF) >> 4)];
      result[idx++] = codeBytes[((bytes[i + 1] & 0x0F) << 2) | ((bytes[i + 2] & 0xFF) >> 6)];
      result[idx++] = codeBytes[bytes[i + 2] & 0x3F];
    }
    switch (bytes.length % 3) {
      case 2:
        result[idx++] = codeBytes[(bytes[end] & 0xFF) >> 2];
        result[idx++] = codeBytes[((bytes[end] & 0x03) << 4) | ((bytes[end + 1] & 0xFF) >> 4)];
        result[idx++] = codeBytes[(bytes[end + 1] & 0x0F) << 2];
        result[idx] = '=';
        break;
      case 1:
        result[idx++] = codeBytes[(bytes[end] & 0xFF) >> 2];
        result[idx++] = codeBytes[(bytes[end] & 0x03) << 4];
        result[idx++] = '=';
        result[idx] = '=';
    }
    try {
      return new String(result, "US-ASCII");
    } catch (UnsupportedEncodingException e) {
      // US-ASCII is a charset every Java platform must support, so this branch does not occur in
      // practice.
      throw new AssertionError(e);
    }
  }
}
