package org.renmeto.fortify.http.req;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.Test;

class BodyReaderRequestFilterTest {

    @Test
    void bodyCanBeReadTwiceBehindTheFilter() throws Exception {
        Server server = new Server(new InetSocketAddress("localhost", 0));
        ServletContextHandler context = new ServletContextHandler();
        context.addFilter(BodyReaderRequestFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
        context.addServlet(new ServletHolder(new EchoTwiceServlet()), "/*");
        server.setHandler(context);
        server.start();
        try {
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < 10; i++) {
                text.append("line ").append(i).append(": the quick brown fox jumps over the lazy dog, héllo 世界\n");
            }
            // UTF-8 text and one byte that is no UTF-8, as in a binary upload
            byte[] utf8 = text.toString().getBytes(StandardCharsets.UTF_8);
            byte[] body = Arrays.copyOf(utf8, utf8.length + 1);
            body[utf8.length] = (byte) 0xFF;
            URL url = new URL("http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/echo");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            assertEquals(200, conn.getResponseCode());
            assertEquals(new String(body, StandardCharsets.UTF_8) + Base64.getEncoder().encodeToString(body),
                    new String(readAll(conn.getInputStream()), StandardCharsets.UTF_8));
        } finally {
            server.stop();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * Writes the body back twice: once read through getReader(), once more through getInputStream(),
     * as Base64 of its bytes.
     */
    public static class EchoTwiceServlet extends HttpServlet {
        @Override
        protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            StringWriter text = new StringWriter();
            try (Reader reader = req.getReader()) {
                char[] buffer = new char[1024];
                for (int n; (n = reader.read(buffer)) != -1; ) {
                    text.write(buffer, 0, n);
                }
            }
            resp.setCharacterEncoding("UTF-8");
            resp.getWriter().write(text.toString());
            resp.getWriter().write(Base64.getEncoder().encodeToString(readAll(req.getInputStream())));
        }
    }

}
