// Stand-in for the host platform: an image.
package kd.bos.form.control;

import kd.bos.form.IFormView;

public class Image extends Control {

    private String url;

    public Image(String key, IFormView view) {
        super(key, view);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
