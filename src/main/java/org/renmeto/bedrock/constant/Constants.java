package org.renmeto.bedrock.constant;

/**
 * <p>
 *     常量
 * </p>
 */
public final class Constants {

    private Constants() {
    }

    public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];

    /**
     * 读取缓冲区的长度; 每次读取另建同样长度的数组, 不共用此数组
     */
    public static final byte[] MAXIMUM_BYTE_ARRAY = new byte[1024];

    public static final int NEGATIVE_ONE_I = -1;

    public static final int ZERO_I = 0;

    public static final int ONE_I = 1;

    public static final double ONE_D = 1.0D;

    public static final float ONE_F = 1.0F;

}
