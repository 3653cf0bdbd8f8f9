// Stand-in for the host platform: code rule service, numbering records from a counter per entity.
package kd.bos.servicehelper.coderule;

import java.util.HashMap;
import java.util.Map;

import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.dataentity.entity.DynamicObject;

public class CodeRuleServiceHelper {

    private static final Map<String, Integer> COUNTERS = new HashMap<>();

    public static CodeRuleInfo getCodeRule(String entityName, DynamicObject data, String orgId) {
        return new CodeRuleInfo(entityName);
    }

    /** The entity name's last part in capitals plus a six-digit counter, e.g. PERFFILE000001. */
    public static String getNumber(CodeRuleInfo rule, DynamicObject data) {
        String entityName = rule.getEntityName();
        int next = COUNTERS.merge(entityName, 1, Integer::sum);
        String prefix = entityName.substring(entityName.lastIndexOf('_') + 1).toUpperCase();
        return prefix + String.format("%06d", next);
    }
}
