package org.renmeto.fortify.ddns.aliyun;

/**
 * <p>
 *     阿里云 ddns 配置
 * </p>
 */
public class AliyunDdnsConfig {

    private String accessKeyId;

    private String accessKeySecret;

    private String endpoint;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

}
