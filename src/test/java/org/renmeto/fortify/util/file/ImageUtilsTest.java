package org.renmeto.fortify.util.file;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImageUtilsTest {

    private static byte[] png;

    @BeforeAll
    static void drawPng() throws IOException {
        BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 20, 20);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        png = out.toByteArray();
    }

    @Test
    void binaryRoundTripsKeepBytesOrSize(@TempDir Path dir) throws IOException {
        Path copy = dir.resolve("new/sub/copy.png");
        ImageUtils.binaryToImage(png, copy.toString());
        assertArrayEquals(png, Files.readAllBytes(copy));
        assertArrayEquals(png, ImageUtils.imageToBinary(copy.toString()));
        byte[] shorter = Arrays.copyOf(png, 8);
        ImageUtils.binaryToImage(shorter, copy.toString());
        assertArrayEquals(shorter, Files.readAllBytes(copy));

        Path lossy = dir.resolve("other/lossy.png");
        ImageUtils.binaryToImageLoss(png, lossy.toString());
        assertSize(40, 20, Files.readAllBytes(lossy));
        assertSize(40, 20, ImageUtils.imageToBinaryLoss(lossy.toString()));

        Path text = Files.write(dir.resolve("text.png"), "not an image".getBytes());
        assertEquals(0, ImageUtils.imageToBinaryLoss(text.toString()).length);
        Path notWritten = dir.resolve("none/text.png");
        ImageUtils.binaryToImageLoss(Files.readAllBytes(text), notWritten.toString());
        assertFalse(Files.exists(notWritten));
    }

    @Test
    void concurrentReadsKeepEachFilesBytes(@TempDir Path dir) throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(4);
        List<Future<Boolean>> sameBytes = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            byte[] content = new byte[1 << 20];
            Arrays.fill(content, (byte) i);
            String file = Files.write(dir.resolve(i + ".bin"), content).toString();
            sameBytes.add(pool.submit(() -> Arrays.equals(content, ImageUtils.imageToBinary(file))
                    && Arrays.equals(content, ImageUtils.imageToBinary(file))));
        }
        for (Future<Boolean> result : sameBytes) {
            assertTrue(result.get());
        }
        pool.shutdown();
    }

    @Test
    void compressPicByScaleResizesAndConverts() throws IOException {
        assertSize(20, 10, ImageUtils.compressPicByScale(png, 0.5));
        assertSize(40, 20, ImageUtils.compressPicByScale(png, 0.9f));
        assertSize(10, 5, ImageUtils.compressPicByScale(png, 10, 10));
        byte[] jpg = ImageUtils.compressPicByScale(png, 20, 10, 0.8f, "jpg");
        assertEquals((byte) 0xFF, jpg[0]);
        assertEquals((byte) 0xD8, jpg[1]);
        assertSize(20, 10, jpg);
    }

    @Test
    void imageUrLToBinaryReadsAUrlAndGivesEmptyOnFailure() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/a.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(png);
            }
        });
        server.start();
        try {
            String url = "http://localhost:" + server.getAddress().getPort() + "/a.png";
            assertArrayEquals(png, ImageUtils.imageUrLToBinary(url));
            assertArrayEquals(png, ImageUtils.imageUrLToBinary2(url));
        } finally {
            server.stop(0);
        }
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String unreachable = "http://localhost:" + closedPort + "/a.png";
        assertEquals(0, ImageUtils.imageUrLToBinary("").length);
        assertEquals(0, ImageUtils.imageUrLToBinary(unreachable).length);
        assertEquals(0, ImageUtils.imageUrLToBinary2(unreachable).length);
    }

    private static void assertSize(int width, int height, byte[] image) throws IOException {
        BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(image));
        assertEquals(width, decoded.getWidth());
        assertEquals(height, decoded.getHeight());
    }

}
