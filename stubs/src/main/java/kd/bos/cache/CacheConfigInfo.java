// Stand-in for the host platform: settings of a local cache (kept, not enforced).
package kd.bos.cache;

public class CacheConfigInfo {

    private int maxItemSize;
    private int timeout;

    public void setMaxItemSize(int maxItemSize) {
        this.maxItemSize = maxItemSize;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
