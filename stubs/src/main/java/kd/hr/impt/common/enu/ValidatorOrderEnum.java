// Stand-in for the host platform: when an import validator runs relative to the standard checks.
package kd.hr.impt.common.enu;

public enum ValidatorOrderEnum {
    AFTER
}
