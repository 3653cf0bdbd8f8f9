// Stand-in for the host platform: the metadata of a flex panel.
package kd.bos.metadata.form.container;

import kd.bos.metadata.form.ContainerAp;

public class FlexPanelAp extends ContainerAp {

    public void setDirection(String direction) {
        props.put("direction", direction);
    }

    public void setAlignContent(String alignContent) {
        props.put("alignContent", alignContent);
    }

    public void setAlignItems(String alignItems) {
        props.put("alignItems", alignItems);
    }

    public void setJustifyContent(String justifyContent) {
        props.put("justifyContent", justifyContent);
    }

    public void setWrap(boolean wrap) {
        props.put("wrap", wrap);
    }
}
