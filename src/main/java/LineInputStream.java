/*
 * Reads a stream of bytes as lines of UTF-8 text. eof() tests for the end by reading one byte and
 * pushing it back, which leaves the stream unchanged. readLine() collects raw bytes up to "\n" and
 * then decodes them, so callers test eof() before each call or catch its EOFException.
 */
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.nio.charset.StandardCharsets;

/**
 * An input stream read line by line, as UTF-8 text, for the contents files of TreeNode.
 */

public class LineInputStream extends PushbackInputStream {

public LineInputStream(InputStream in) {
  super(in);
}

  /**
   * True once nothing is left to read.
   */

public boolean eof() throws IOException {
  // PushbackInputStream built with one argument holds a single pushed-back byte, which is all that
  // this one unread needs.
  int b = read();
  if (b == -1) return true;
  unread(b);
  return false;
}

  /**
   * Return the next line without its "\n" or "\r\n".  Throws EOFException when nothing is left.
   */

public String readLine() throws IOException {
ByteArrayOutputStream line = new ByteArrayOutputStream();
int b;

  // Without this check, an exhausted stream would return "" for ever instead of ending; a last
  // line with no "\n" is still returned.
  if (eof()) throw new EOFException();
  while ((b = read()) != -1 && b != '\n') {
    line.write(b);
  }
  // Bytes are decoded only once the whole line is collected, so a multi-byte UTF-8 character is
  // never split. Only one trailing '\r' is dropped: "ab\r\n" gives "ab".
  byte[] bytes = line.toByteArray();
  int length = bytes.length;
  if (length > 0 && bytes[length-1] == '\r') length--;
  return new String(bytes, 0, length, StandardCharsets.UTF_8);
}

} // LineInputStream
