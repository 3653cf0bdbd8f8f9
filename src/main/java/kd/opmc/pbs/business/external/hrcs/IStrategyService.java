package kd.opmc.pbs.business.external.hrcs;

/**
 * Org strategies: which performance management org governs an admin org.
 */
public interface IStrategyService {

    /** The id of the performance org that governs the admin org, or null when none is configured. */
    Long getPerfOrgId(long adminOrgId);
}
