package kd.opmc.pmd.business.domain.perffile.enums;

/**
 * Kinds of a personnel-change task that the pages tell apart, by the task's {@code detailtype} code.
 * Any other code of a leave-type task (chgmode "2") is an ordinary leave.
 */
public enum PersonnelChangeTypeEnum {

    /** Revision of the work experience (the file is changed, not ended). */
    REVISE_WORK_EXPERIENCE("2010"),
    /** Withdrawal of a resignation. */
    WITHDRAW_QUIT("2020");

    private final String detailType;

    PersonnelChangeTypeEnum(String detailType) {
        this.detailType = detailType;
    }

    public String getDetailType() {
        return detailType;
    }
}
