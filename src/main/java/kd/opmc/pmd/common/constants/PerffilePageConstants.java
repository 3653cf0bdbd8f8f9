package kd.opmc.pmd.common.constants;

/**
 * Constants of the performance-file pages.
 */
public class PerffilePageConstants {

    /** Id of the preset default performance person group (the new file's empgroup). */
    public static final Long DEFULTE_PMDPERSON = 1090L;

    /** Id of the preset default assessment policy (the new file's assesspolicy). */
    public static final Long DEFULTE_POLICY = 1010L;
}
