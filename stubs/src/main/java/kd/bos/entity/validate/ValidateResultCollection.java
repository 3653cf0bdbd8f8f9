// Stand-in for the host platform: the validators' results of an operation; success means no error at all.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

public class ValidateResultCollection {

    private final List<ValidateResult> validateErrors = new ArrayList<>();

    public List<ValidateResult> getValidateErrors() {
        return validateErrors;
    }

    public void addValidateError(ValidateResult result) {
        validateErrors.add(result);
    }

    /** The number of error infos over all results. */
    public int errorSize() {
        return validateErrors.stream().mapToInt(r -> r.getAllErrorInfo().size()).sum();
    }

    public boolean isSuccess() {
        return errorSize() == 0;
    }
}
