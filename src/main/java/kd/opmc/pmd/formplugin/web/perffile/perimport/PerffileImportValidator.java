/*
 * Checks imported performance-file rows after the standard validation. A first pass collects each
 * row's person number, admin org id and optional position id, then resolves all
 * organization-persons in one call. One query loads the group numbers whose business field id
 * equals PERF_PMD_PERSON_ID. A second pass then logs at most one error per row: group not in that
 * list, no depemp for the person-plus-org key or none left after optional filtering by position, or
 * more than one depemp after that filtering. Rows lacking pmdperson, adminorg or person are skipped
 * without a message.
 */
package kd.opmc.pmd.formplugin.web.perffile.perimport;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hr.impt.core.validate.AbstractValidateHandler;
import kd.opmc.pmd.business.domain.perffile.service.PerfFileImportDomainService;

/**
 * 导入绩效档案校验器
 * 1.*绩效人员组编码：对应员工组的业务领域须为绩效管理
 * 2.*人员工号 + 组织单位（+ 岗位）：须关联到唯一的组织人
 */
public class PerffileImportValidator extends AbstractValidateHandler {


    // 员工组对应的业务领域（绩效管理）
    private static final long PERF_PMD_PERSON_ID = 105010L;

    @Override
    public ValidatorOrderEnum setValidatorRole() {
        return ValidatorOrderEnum.AFTER;
    }

    @Override
    public void validate(List<ImportBillData> list, ImportLog importLog) {
        List<Map<String, Object>> depEmpGetDyList = new ArrayList<>(10);
        PerfFileImportDomainService perfFileImportDomainService = new PerfFileImportDomainService();

        for (ImportBillData data : list) {
            // One map per row, kept in row order; each key is added only when the matching JSON
            // object exists, so getDepEmpList can receive partial entries.
            Map<String, Object> depEmpDyTmp = new HashMap<>(3);
            JSONObject impData = data.getData().getJSONObject("pmd_perffile");
            JSONObject impPerson = impData.getJSONObject("person");
            if (impPerson != null) {
                String impPersonNumber = impPerson.getString("number");
                depEmpDyTmp.put("personNumber", impPersonNumber);
            }
            JSONObject impAdminOrg = impData.getJSONObject("adminorg");
            if (impAdminOrg != null) {
                Long impAdminOrgId = impAdminOrg.getLong("id");
                depEmpDyTmp.put("adminOrgId", impAdminOrgId);
            }
            JSONObject impPosition = impData.getJSONObject("position");
            if (impPosition != null) {
                Long impPositionId = impPosition.getLong("id");
                depEmpDyTmp.put("positionId", impPositionId);
            }
            depEmpGetDyList.add(depEmpDyTmp);
        }

        /**
         * 根据导入的自然人、组织、岗位获取组织人
         */
        Map<String, List<DynamicObject>> depEmpMap = perfFileImportDomainService.getDepEmpList(depEmpGetDyList);

        // 查询业务领域为绩效管理的员工组编码
        HRBaseServiceHelper empGroupService = new HRBaseServiceHelper("hbss_empgroup");
        // A single query covers all rows rather than one per row.
        DynamicObject[] empGroupColl = empGroupService.query("number",
                new QFilter[]{new QFilter("bussinessfield.id", "=", PERF_PMD_PERSON_ID)});
        List<String> pmdPersonNumberList = Arrays.stream(empGroupColl).map(dy -> dy.getString("number"))
                .collect(Collectors.toList());

        for (ImportBillData data : list) {
            JSONObject importData = data.getData().getJSONObject("pmd_perffile");
            JSONObject impPmdPerson = importData.getJSONObject("pmdperson");
            JSONObject impAdminOrg = importData.getJSONObject("adminorg");
            JSONObject impPerson = importData.getJSONObject("person");
            JSONObject impPosition = importData.getJSONObject("position");
            if (impPmdPerson == null || impAdminOrg == null || impPerson == null) {
                continue;
            }
            String importPmdPersonNumber = impPmdPerson.getString("number");
            // An empty group list makes every row that reaches this check fail here.
            if (pmdPersonNumberList.isEmpty() || !pmdPersonNumberList.contains(importPmdPersonNumber)) {
                importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(),
                        ResManager.loadKDString("第L列“*绩效人员组编码”字段维护的“{0}”业务类型不属于绩效管理，请检查数据。",
                                "CalibResultScoreValidator_commonValidate_7", "opmc-pmd-formplugin",
                                impPmdPerson.getString("number")));
                // Skipping the rest keeps each row to one message.
                continue;
            }

            /**
             * 按人员工号 + 组织单位检查组织人是否存在且唯一
             */
            String impPersonNumber = impPerson.getString("number");
            // For example, "E001" and 1001 give "E0011001".
            String checkDepEmpKey = impPersonNumber + impAdminOrg.getLong("id");
            List<DynamicObject> depEmpList = depEmpMap.get(checkDepEmpKey);
            // 组织人为空处理
            if (depEmpList == null || depEmpList.isEmpty()) {
                importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(),
                        ResManager.loadKDString("第B列“*人员工号”字段维护的“{0}”没有关联到有效的组织人，请检查数据。",
                                "CalibResultScoreValidator_commonValidate_8", "opmc-pmd-formplugin",
                                impPersonNumber));
                continue;
            }
            // 导入了岗位时，按岗位筛选组织人
            if (impPosition != null) {
                // Depemps without a position are dropped. If the filter leaves none, the row gets the
                // no-valid-depemp message.
                depEmpList = depEmpList.stream().filter(depemp -> {
                    return (depemp.getDynamicObject("position") != null)
                            && (depemp.getLong("position.id") == impPosition.getLong("id"));
                }).collect(Collectors.toList());
                if (depEmpList.isEmpty()) {
                    importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(),
                            ResManager.loadKDString("第B列“*人员工号”字段维护的“{0}”没有关联到有效的组织人，请检查数据。",
                                    "CalibResultScoreValidator_commonValidate_8", "opmc-pmd-formplugin", impPersonNumber));
                    continue;
                }
            }
            //多个组织人，给出提示
            if (depEmpList.size() > 1) {
                // Written for every row still matching several depemps; the import plugin later
                // uses the first of them.
                importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(),
                        ResManager.loadKDString("第B列“*人员工号”字段维护的“{0}”关联的“组织人”不唯一，请检查数据。",
                                "CalibResultScoreValidator_commonValidate_9", "opmc-pmd-formplugin",
                                impPersonNumber));
            }
        }
    }
}
