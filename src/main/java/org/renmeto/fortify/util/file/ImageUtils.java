package org.renmeto.fortify.util.file;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageInputStream;

import net.coobird.thumbnailator.Thumbnails;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.renmeto.bedrock.constant.Constants;
import org.renmeto.bedrock.util.BaseUtils;

/**
 * <code>ImageUtils.java</code>
 * <p>
 * 图片处理工具类
 *
 */
public class ImageUtils {

    private static final Logger log = LoggerFactory.getLogger(ImageUtils.class);
    private static final String REQUEST_METHOD = "GET";
    private static final int CONNECT_TIMEOUT = 3000;

    private ImageUtils() {

    }

    /**
     * 图片URL转字节数组
     *
     * @param urlPath 图片URL
     * @return 字节数组, 异常/失败: 返回一个空的数组
     */
    public static byte[] imageUrLToBinary(String urlPath) {
        // Returns early for a null or empty URL, before new URL can throw.
        if (BaseUtils.isEmpty(urlPath)) {
            return Constants.EMPTY_BYTE_ARRAY;
        }
        InputStream input = null;
        HttpURLConnection httpConn = null;
        String errorMsg = "图片URL转字符数组";
        try {
            URL url = new URL(urlPath);
            httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setRequestMethod(REQUEST_METHOD);
            // Only the connect step is time-limited. No read timeout is set, so a stalled server
            // can still block the read.
            httpConn.setConnectTimeout(CONNECT_TIMEOUT);
            input = httpConn.getInputStream();
            return readInputStream(input);
        } catch (IOException e) {
            log.error(errorMsg, e);
        } finally {
            // Runs on both success and failure, so the connection is disconnected and the stream
            // closed even after the return inside the try.
            closeStream(errorMsg, httpConn, input);
        }
        return Constants.EMPTY_BYTE_ARRAY;
    }

    /**
     * 图片URL转字节数组(无超时限制)
     *
     * @param httpUrl 图片URL
     * @return 字节数组, 异常/失败: 返回一个空的数组
     */
    public static byte[] imageUrLToBinary2(String httpUrl) {
        InputStream input = null;
        HttpURLConnection httpConn = null;
        String errorMsg = "图片URL转字符数组(无超时限制)";
        try {
            URL url = new URL(httpUrl);
            httpConn = (HttpURLConnection) url.openConnection();
            httpConn.connect();
            input = httpConn.getInputStream();
            return readInputStream(input);
        } catch (IOException e) {
            log.error(errorMsg, e);
        } finally {
            closeStream(errorMsg, httpConn, input);
        }
        return Constants.EMPTY_BYTE_ARRAY;
    }

    /**
     * Accepts either an InputStream or a FileImageInputStream and reads it to the end. Any other
     * type produces an empty array, not an error. The caller keeps ownership of the stream and
     * must close it.
     */
    private static <T> byte[] readInputStream(T stream) {
		final InputStream inputStream = stream instanceof InputStream ? (InputStream) stream : null;
		final FileImageInputStream fileInputStream = stream instanceof FileImageInputStream ? (FileImageInputStream) stream : null;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        String errorMsg = "读取输入流返回字节数组";
        try {
            // Each read fills up to buffer.length bytes, and only the first len bytes are copied.
            // The loop ends when read returns -1. Each call has its own buffer.
            byte[] buffer = new byte[Constants.MAXIMUM_BYTE_ARRAY.length];
            int len;
            if (inputStream != null) {
                while ((len = inputStream.read(buffer)) != Constants.NEGATIVE_ONE_I) {
                    output.write(buffer, Constants.ZERO_I, len);
                }
            }
            if (fileInputStream != null) {
                while ((len = fileInputStream.read(buffer)) != Constants.NEGATIVE_ONE_I) {
                    output.write(buffer, Constants.ZERO_I, len);
                }
            }
            return output.toByteArray();
        } catch (IOException e) {
            log.error(errorMsg, e);
        } finally {
            closeStream(errorMsg, output);
        }
        return Constants.EMPTY_BYTE_ARRAY;
    }

    /**
     * 图片转二进制字节数组(损失部分画质)
     *
     * @param filePath 文件路径
     * @return 字节数组, 异常/失败: 返回一个空的数组
     */
    public static byte[] imageToBinaryLoss(String filePath) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        String errorMsg = "图片文件转字节数组";
        try {
            File file = new File(filePath);
            BufferedImage image = ImageIO.read(file);
            // ImageIO.read returns null for undecodable data, which gives the empty array. The
            // format name comes from the extension, for example "photo.jpg" gives "jpg".
            if (image == null) {
                log.error(errorMsg + " " + "ImageIO.read == null");
                return Constants.EMPTY_BYTE_ARRAY;
            }
            ImageIO.write(image, formatName(filePath), buffer);
            return buffer.toByteArray();
        } catch (IOException e) {
            log.error(errorMsg, e);
        } finally {
            closeStream(errorMsg, buffer);
        }
        return Constants.EMPTY_BYTE_ARRAY;
    }

    /**
     * 将二进制转换为图片(损失部分画质)
     *
     * @param bytes       字节数组
     * @param outfilePath 输出文件路径
     */
    public static void binaryToImageLoss(byte[] bytes, String outfilePath) {
        ByteArrayInputStream input = new ByteArrayInputStream(bytes);
        String errorMsg = "将二进制转换为图片(损失部分画质)";
        try {
            // Undecodable bytes are logged and write no file
            BufferedImage image = ImageIO.read(input);
            if (image == null) {
                log.error(errorMsg + " " + "ImageIO.read == null");
                return;
            }
            File file = new File(outfilePath);
            if (!file.exists()) {
                log.debug(outfilePath + "路径不存在!");
                File parent = file.getParentFile();
                // The mkdirs result is only used for logging. If the directory already exists it
                // returns false, and the code carries on.
                if (parent != null && parent.mkdirs()) {
                    log.debug(outfilePath + "路径创建成功!");
                }
                if (file.createNewFile()) {
                    log.debug(outfilePath + "文件创建成功!");
                }
            }
            ImageIO.write(image, formatName(outfilePath), file);
        } catch (IOException e) {
            log.error(errorMsg, e);
        } finally {
            closeStream(errorMsg, input);
        }

    }

    /**
     * 截取图片格式名称
     *
     * @param filePath 文件路径
     * @return 图片格式名称, 如: png, jpg, bmp, jpeg, gif
     */
    public static String formatName(String filePath) {
        return filePath.substring(filePath.lastIndexOf(".") + Constants.ONE_I);
    }

    /**
     * 图片转二进制字节数组
     *
     * @param filePath 文件路径
     * @return 字节数组, 异常/失败: 返回一个空的数组
     */
    public static byte[] imageToBinary(String filePath) {
        File file = new File(filePath);
        FileImageInputStream input = null;
        String errorMsg = "图片文件转字符数组";
        try {
            input = new FileImageInputStream(file);
            return readInputStream(input);
        } catch (IOException e) {
            log.error(errorMsg, e);
        } finally {
            closeStream(errorMsg, input);
        }
        return Constants.EMPTY_BYTE_ARRAY;
    }

    /**
     * 将二进制转换为图片
     *
     * @param bytes       字节数组
     * @param outfilePath 输出文件路径
     */
    public static void binaryToImage(byte[] bytes, String outfilePath) {
        File file = new File(outfilePath);
        FileImageOutputStream output = null;
        String errorMsg = "二进制转图片文件";
        try {
            if (!file.exists()) {
                log.debug(outfilePath + "路径不存在!");
                File parent = file.getParentFile();
                if (parent != null && parent.mkdirs()) {
                    log.debug(outfilePath + "路径创建成功!");
                }
                if (file.createNewFile()) {
                    log.debug(outfilePath + "文件创建成功!");
                }
            }
            // An existing file is emptied first, so none of its old bytes stay past the new ones.
            // output owns the file from the start, so the finally closes it even if that fails.
            RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
            output = new FileImageOutputStream(randomAccessFile);
            randomAccessFile.setLength(Constants.ZERO_I);
            output.write(bytes, Constants.ZERO_I, bytes.length);
        } catch (IOException e) {
            log.error(errorMsg, e);
        } finally {
            // FileImageOutputStream is an ImageInputStream, so this resolves to the varargs
            // overload, which skips null.
            closeStream(errorMsg, output);
        }
    }

    /**
     * 按照质量压缩图片
     *
     * @param imageBytes 图片字节数组
     * @param quality    图片质量
     * @return 处理后的图片byte数组
     */
    public static byte[] compressPicByScale(byte[] imageBytes, float quality) {
        return compressPicByScale(imageBytes, Constants.ONE_D, quality);
    }

    /**
     * 按照比例缩放图片
     *
     * @param imageBytes 图片字节数组
     * @param scale      图片比例
     * @return 处理后的图片byte数组
     */
    public static byte[] compressPicByScale(byte[] imageBytes, double scale) {
        return compressPicByScale(imageBytes, scale, Constants.ONE_F);
    }

    /**
     * 按照尺寸缩放图片
     *
     * @param imageBytes 图片字节数组
     * @param width      图片宽度
     * @param height     图片高度
     * @return 处理后的图片byte数组
     */
    public static byte[] compressPicByScale(byte[] imageBytes, int width, int height) {
        return compressPicByScale(imageBytes, width, height, Constants.ONE_F);
    }

    /**
     * 按照比例质量缩放图片
     *
     * @param imageBytes 图片字节数组
     * @param scale      图片比例
     * @param quality    图片质量
     * @return 处理后的图片byte数组
     */
    public static byte[] compressPicByScale(byte[] imageBytes, double scale, float quality) {
        ByteArrayInputStream input = new ByteArrayInputStream(imageBytes);
        // The output is pre-sized to the input length, since the result is usually no larger.
        ByteArrayOutputStream output = new ByteArrayOutputStream(imageBytes.length);
        String errorMsg = "按照比例质量压缩图片";
        try {
            Thumbnails.of(input).scale(scale).outputQuality(quality).useOriginalFormat().toOutputStream(output);
            imageBytes = output.toByteArray();
        } catch (IOException e) {
            log.error(errorMsg, e);
        } finally {
            closeStream(errorMsg, input, output);
        }
        return imageBytes;
    }

    /**
     * 缩放图片并设置图片质量
     *
     * @param imageBytes 图片字节数组
     * @param width      图片宽度
     * @param height     图片高度
     * @param quality    图片质量
     * @return 处理后的图片byte数组
     */
    public static byte[] compressPicByScale(byte[] imageBytes, int width, int height, float quality) {
        ByteArrayInputStream input = new ByteArrayInputStream(imageBytes);
        ByteArrayOutputStream output = new ByteArrayOutputStream(imageBytes.length);
        String errorMsg = "按照比例质量压缩图片";
        try {
            Thumbnails.of(input).size(width, height).outputQuality(quality).useOriginalFormat().toOutputStream(output);
            imageBytes = output.toByteArray();
        } catch (IOException e) {
            log.error(errorMsg, e);
        } finally {
            closeStream(errorMsg, input, output);
        }
        return imageBytes;
    }

    /**
     * 缩放图片, 设置图片质量并转换图片格式, 格式如: png, jpg, bmp, jpeg, gif
     *
     * @param imageBytes 图片字节数组
     * @param width      图片宽度
     * @param height     图片高度
     * @param quality    图片质量
     * @param format     图片格式
     * @return 处理后的图片byte数组
     */
    public static byte[] compressPicByScale(byte[] imageBytes, int width, int height, float quality, String format) {
        ByteArrayInputStream input = new ByteArrayInputStream(imageBytes);
        ByteArrayOutputStream output = new ByteArrayOutputStream(imageBytes.length);
        String errorMsg = "按照比例质量格式压缩图片";
        try {
            Thumbnails.of(input).size(width, height).outputQuality(quality).outputFormat(format).toOutputStream(output);
            imageBytes = output.toByteArray();
        } catch (IOException e) {
            log.error(errorMsg, e);
        } finally {
            closeStream(errorMsg, input, output);
        }
        return imageBytes;
    }

    /**
     * 比例缩放图片, 设置图片质量并转换图片格式, 格式如: png, jpg, bmp, jpeg, gif
     *
     * @param imageBytes 图片字节数组
     * @param scale      图片比例
     * @param quality    图片质量
     * @param format     图片格式
     * @return 处理后的图片byte数组
     */
    public static byte[] compressPicByScale(byte[] imageBytes, double scale, float quality, String format) {
        ByteArrayInputStream input = new ByteArrayInputStream(imageBytes);
        ByteArrayOutputStream output = new ByteArrayOutputStream(imageBytes.length);
        String errorMsg = "按照比例质量格式压缩图片";
        try {
            Thumbnails.of(input).scale(scale).outputQuality(quality).outputFormat(format).toOutputStream(output);
            imageBytes = output.toByteArray();
        } catch (IOException e) {
            log.error(errorMsg, e);
        } finally {
            closeStream(errorMsg, input, output);
        }
        return imageBytes;
    }


		/**
		 * Disconnects before closing the stream. The null OutputStream makes the three-argument
		 * overload the only match, and that overload skips the null.
		 */
		private static void closeStream(String errorMsg, HttpURLConnection httpConn, InputStream input) {
        if (httpConn != null) {
            httpConn.disconnect();
        }
        closeStream(errorMsg, input, null);
    }

    private static void closeStream(String errorMsg, InputStream input) {
        try {
            if (input != null) {
                input.close();
            }
        } catch (IOException e) {
            log.error(errorMsg + " " + "input.close", e);
        }
    }

    private static void closeStream(String errorMsg, OutputStream output) {
        try {
            if (output != null) {
                output.close();
            }
        } catch (IOException e) {
            log.error(errorMsg + " " + "output.close", e);
        }
    }

    private static void closeStream(String errorMsg, InputStream input, OutputStream output) {
        // 关闭流
        closeStream(errorMsg, input);
        closeStream(errorMsg, output);
    }

		/**
		 * Closes each stream on its own, so a failure on one stream is logged and the rest are
		 * still closed.
		 */
		private static void closeStream(String errorMsg, ImageInputStream... imageStream) {
			for (ImageInputStream imageInputStream : imageStream) {
				try {
					if (imageInputStream != null) {
						imageInputStream.close();
					}
				} catch (IOException e) {
					log.error(errorMsg, e);
				}
			}
		}

}
