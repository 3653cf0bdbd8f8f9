// Stand-in for the host platform: the server's URLs.
package kd.bos.url;

public class UrlService {

    public static String getDomainContextUrl() {
        return "http://localhost:8080/ierp";
    }
}
