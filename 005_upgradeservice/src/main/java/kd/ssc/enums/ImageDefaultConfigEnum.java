/*
 * Holds two preset image-system settings and rebuilds one of them, chosen by its number, as a
 * single comparison string.
 */
package kd.ssc.enums;

/**
 * 预置影像系统的默认配置（编号、IP、端口、地址）
 */
public enum ImageDefaultConfigEnum {

    IMAGE_SYSTEM_001("001", "127.0.0.1", "8080", "http://127.0.0.1:8080/imc"),
    IMAGE_SYSTEM_002("002", "127.0.0.1", "8081", "http://127.0.0.1:8081/imc");

    private final String number;
    private final String ip;
    private final String port;
    private final String url;

    ImageDefaultConfigEnum(String number, String ip, String port, String url) {
        this.number = number;
        this.ip = ip;
        this.port = port;
        this.url = url;
    }

    /**
     * 编号对应的默认配置：以编号连接IP、端口、地址，与影像配置的比较串同形；未知编号返回null
     */
    public static String getValue(String number) {
        for (ImageDefaultConfigEnum config : values()) {
            if (config.number.equals(number)) {
                // String.join uses the number as the separator, so "001" gives ip, "001", port,
                // "001" and url run together; a null or unknown number ends in null.
                return String.join(number, config.ip, config.port, config.url);
            }
        }
        return null;
    }
}
