// Stand-in for the host platform: the metadata of a control built at run time; createControl gives it as a map.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class ControlAp {

    protected final Map<String, Object> props = new LinkedHashMap<>();

    public void setId(String id) {
        props.put("id", id);
    }

    public void setKey(String key) {
        props.put("key", key);
    }

    public void setName(LocaleString name) {
        props.put("name", name == null ? null : name.toString());
    }

    public void setIndex(int index) {
        props.put("index", index);
    }

    public void setParentId(String parentId) {
        props.put("parentId", parentId);
    }

    public void setWidth(LocaleString width) {
        props.put("width", width == null ? null : width.toString());
    }

    public void setHeight(LocaleString height) {
        props.put("height", height == null ? null : height.toString());
    }

    public void setGrow(int grow) {
        props.put("grow", grow);
    }

    public void setShrink(int shrink) {
        props.put("shrink", shrink);
    }

    public void setRadius(String radius) {
        props.put("radius", radius);
    }

    public void setStyle(Style style) {
        props.put("style", style);
    }

    public Map<String, Object> createControl() {
        return new LinkedHashMap<>(props);
    }
}
