/*
 * Mutable holder for the two addresses an invoice-cloud import page needs, the websocket source
 * and the page URL, both null until set.
 */
package kd.pmgt.pmbs.business.invoicecloud;

/**
 * 发票云导入页面的 iframe 参数
 */
public class IFrameParam {
    /**
     * websocket 地址（iframewebsocket 的 src）
     */
    private String socketUrl;

    /**
     * 发票云页面地址
     */
    private String url;

    public String getSocketUrl() {
        return socketUrl;
    }

    public void setSocketUrl(String socketUrl) {
        this.socketUrl = socketUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
