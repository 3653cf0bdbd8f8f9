// Stand-in for the host platform: permission service, answering from grants the caller sets.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.permission.api.HasPermOrgResult;

public class PermissionServiceHelper {

    private static final Set<Long> ALL_ORG_USERS = new HashSet<>();
    private static final Map<Long, Set<Long>> ORG_GRANTS = new HashMap<>();
    private static final Set<String> ITEM_GRANTS = new HashSet<>();

    /** Stand-in driver: the user may see every org (any entity). */
    public static void grantAllOrgs(long userId) {
        ALL_ORG_USERS.add(userId);
    }

    /** Stand-in driver: the user may see these orgs (any entity); adds to earlier grants. */
    public static void grantOrgs(long userId, Collection<Long> orgIds) {
        ORG_GRANTS.computeIfAbsent(userId, k -> new LinkedHashSet<>()).addAll(orgIds);
    }

    /** Stand-in driver: the user holds this function permission item on this entity. */
    public static void grantPermItem(long userId, String entityNum, String permItemId) {
        ITEM_GRANTS.add(userId + "|" + entityNum + "|" + permItemId);
    }

    /** Stand-in driver: removes every grant. */
    public static void clearGrants() {
        ALL_ORG_USERS.clear();
        ORG_GRANTS.clear();
        ITEM_GRANTS.clear();
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, String appId, String entityNum,
            String permItemId, boolean includeSub) {
        return new HasPermOrgResult(ALL_ORG_USERS.contains(userId),
                new ArrayList<>(ORG_GRANTS.getOrDefault(userId, Set.of())));
    }

    public static boolean checkPermission(long userId, String appId, String entityNum, String permItemId) {
        return ITEM_GRANTS.contains(userId + "|" + entityNum + "|" + permItemId);
    }
}
