// Stand-in for the host platform: where a floating form sits beside its target.
package kd.bos.form;

public enum FloatingDirection {
    RightCenter
}
