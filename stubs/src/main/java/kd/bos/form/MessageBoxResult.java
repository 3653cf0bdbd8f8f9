// Stand-in for the host platform: the button a user pressed in a confirm box (OK counts as Yes).
package kd.bos.form;

public enum MessageBoxResult {
    Yes, No
}
