/*
 * Joins a base directory to a path, percent-escapes a path byte by byte in UTF-8 and resolves the
 * result against a code base URL, and reads a whole stream as UTF-8 text.
 */
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Static helpers that TreeNode uses to build URLs and read files.
 */

public final class Utilities {

    // Characters that may stand in a URL as they are; any other is written as %XX escapes.
    private static final String URL_CHARS = "-._~:/?#[]@!$&'()*+,;=%";

  /**
   * Return the base directory and the path joined as base/path; an empty base leaves the path.
   */

public static String addBase(String base, String path) {
  // A null or empty base leaves the path as it is; otherwise "tree" and "a.html" give
  // "tree/a.html".
  if (base == null || base.length() == 0) {
    return path;
  }
  return base + "/" + path;
}

  /**
   * Escape, as %XX of its UTF-8 bytes, each character that may not stand in a URL.
   */

public static String encode(String text) {
StringBuffer strBuff = new StringBuffer();

  for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
    // Masking maps every UTF-8 byte of a non-ASCII character to 0x80–0xFF, which matches no letter
    // or URL_CHARS entry, so each such byte becomes its own %XX; a space gives "%20".
    char ch = (char)(b & 0xff);
    // '%' is kept, so "p%20q" is not escaped a second time.
    if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || URL_CHARS.indexOf(ch) >= 0) {
      strBuff.append(ch);
    } else {
      strBuff.append(String.format("%%%02X", (int)ch));
    }
  }
  return new String(strBuff);
}

  /**
   * Return the URL of the path relative to the code base.
   */

public static URL makeURL(URL codeBase, String path) throws MalformedURLException {
  return new URL(codeBase, encode(path));
}

  /**
   * Read the whole stream as UTF-8 text.
   */

public static String readInputStreamAsString(InputStream stream) throws IOException {
  return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
}

} // Utilities
