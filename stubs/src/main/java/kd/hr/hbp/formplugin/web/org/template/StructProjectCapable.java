// Stand-in for the host platform: the struct-project part of the admin-org tree (nothing to register in the stand-in).
package kd.hr.hbp.formplugin.web.org.template;

import java.util.EventObject;

public class StructProjectCapable {

    public void registerListener(EventObject e) {
    }
}
