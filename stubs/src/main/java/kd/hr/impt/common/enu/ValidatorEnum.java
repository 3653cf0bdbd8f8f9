// Stand-in for the host platform: the kinds of import validator.
package kd.hr.impt.common.enu;

public enum ValidatorEnum {
    CUSTOM_VALIDATOR
}
