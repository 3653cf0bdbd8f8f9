// Stand-in for the host platform: the code rule of an entity.
package kd.bos.coderule.api;

public class CodeRuleInfo {

    private final String entityName;

    public CodeRuleInfo(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }
}
