package org.renmeto.fortify.http.req;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 *     请求体读取
 * </p>
 */
public class BodyReaderRequestWrapper extends HttpServletRequestWrapper {

    private static final Logger log = LoggerFactory.getLogger(BodyReaderRequestWrapper.class);

    private final String body;

    /**
     * Drains the whole body into memory, one char per byte (ISO-8859-1), so the bytes come back
     * unchanged; on an IOException the body keeps whatever was read before the error.
     */
    public BodyReaderRequestWrapper(HttpServletRequest request) {
        super(request);
        StringBuilder bodyBuf = new StringBuilder();

        try (
                InputStream ins = request.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(ins, StandardCharsets.ISO_8859_1));
        ) {
            char[] charBuffer = new char[128];
            int len;
            while ((len = reader.read(charBuffer)) != -1) {
                bodyBuf.append(charBuffer, 0, len);
            }
        } catch (IOException e) {
            log.error(e.getLocalizedMessage(), e);
        }
        this.body = bodyBuf.toString();
    }

    @Override
    public BufferedReader getReader() {
        // Each call returns a new reader over the cached body, so the body can be read any number
        // of times. It decodes with the request's character encoding, or UTF-8 when none is given.
        String charset = getCharacterEncoding() != null ? getCharacterEncoding() : "UTF-8";
        return new BufferedReader(new InputStreamReader(this.getInputStream(), Charset.forName(charset)));
    }

    @Override
    public ServletInputStream getInputStream() {
        // Re-encodes the cached text with ISO-8859-1, which gives back the original bytes.
        final ByteArrayInputStream byteArrayIns = new ByteArrayInputStream(body.getBytes(StandardCharsets.ISO_8859_1));

        return new ServletInputStream() {

            @Override
            public boolean isFinished() {
                return false;
            }

            @Override
            public boolean isReady() {
                return false;
            }

            @Override
            public void setReadListener(ReadListener readListener) {

            }

            @Override
            public int read() {
                // Returns -1 once the cached bytes are used up, which ends the stream.
                return byteArrayIns.read();
            }

        };
    }

}
