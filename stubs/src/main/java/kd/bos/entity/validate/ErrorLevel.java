// Stand-in for the host platform: how grave an operation error is (value 0 is an error, 1 a warning).
package kd.bos.entity.validate;

public enum ErrorLevel {
    Error(0), Warning(1);

    private final int value;

    ErrorLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
