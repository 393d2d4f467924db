package Decoder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;

/**
 * Stand-in for the BASE64Encoder this app calls: MIME base64 (76-character lines) by the JDK's
 * encoder.
 */
public class BASE64Encoder {

    /** Writes the whole input as base64 to the output and closes the output. */
    public void encodeBuffer(InputStream in, OutputStream out) throws IOException {
        try (OutputStream encoder = Base64.getMimeEncoder().wrap(out)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
                encoder.write(buffer, 0, n);
        }
    }
}
