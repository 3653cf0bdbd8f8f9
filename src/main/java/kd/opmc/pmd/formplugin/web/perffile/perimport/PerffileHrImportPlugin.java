/*
 * Fills in performance-file import rows at three points of the import pipeline, and hands checking
 * to PerffileImportValidator. Before validation, the adminorg JSON is copied into
 * affiliateadminorg when that entry is empty. After the rows become DynamicObjects, a first pass
 * matches each row to its organization-person (depemp) by person number plus admin org id. That
 * pass sets person, employee, org, position and the escrow flag, may regenerate the number, and
 * collects employee and depemp ids. Those ids drive batch queries, whose results feed a second
 * pass that fills position type, company, job, dates and finish date. With an imported position,
 * the first pass matches among that position's depemps when the person has any.
 */
package kd.opmc.pmd.formplugin.web.perffile.perimport;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.coderule.opplugin.util.OrgUtil;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.enu.ValidatorEnum;
import kd.hr.impt.common.plugin.AfterCallOperationEventArgs;
import kd.hr.impt.common.plugin.AfterConvertDynamicObjectsEventArgs;
import kd.hr.impt.common.plugin.BeforeCallOperationEventArgs;
import kd.hr.impt.common.plugin.BeforeInitValidatorEventArgs;
import kd.hr.impt.common.plugin.BeforeValidateEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;
import kd.opmc.pbs.business.external.hrpi.IEmployeeService;
import kd.opmc.pbs.business.external.hrpi.impl.EmployeeServiceImpl;
import kd.opmc.pbs.common.utils.OpmcDateUtils;
import kd.opmc.pmd.business.domain.perffile.service.PerfFileImportDomainService;

/**
 * 绩效档案导入插件
 */
public class PerffileHrImportPlugin extends HRDataBaseList implements HRImportPlugin {

    private static final Log LOGGER = LogFactory.getLog(PerffileHrImportPlugin.class);

    //行号
    private static final String ROW_NUM = "rowNum";
    //政策策略
    private static final String POLICY = "policy";
    private static final String PERSON_NUMBER = "person.number";
    private static final String POLICY_FIELD = "policyfield";
    //存放导入字段前端属性的key
    private static final String IMPORT_PROP = "importprop";

    @Override
    public void beforeInitValidator(BeforeInitValidatorEventArgs args) {
        // The validator's setValidatorRole returns AFTER, so its checks run after the standard
        // ones.
        args.setValidator(ValidatorEnum.CUSTOM_VALIDATOR, new PerffileImportValidator());
    }

    /**
     * 任免单位为空时，复制组织单位作为任免单位
     */
    @Override
    public void beforeValidate(BeforeValidateEventArgs args) {
        List<ImportBillData> billDatas = args.getBillDatas();
        billDatas.forEach(billData -> {
            JSONObject perffile = billData.getData().getJSONObject("pmd_perffile");
            JSONObject affiliateAdminOrg = perffile.getJSONObject("affiliateadminorg");
            // When affiliateadminorg is missing or empty, adminorg's keys are copied into a new
            // object rather than sharing the same instance. If adminorg is also absent, the row is
            // left unchanged.
            if (ObjectUtils.isEmpty(affiliateAdminOrg)) {
                JSONObject adminorg = perffile.getJSONObject("adminorg");
                if (adminorg != null) {
                    affiliateAdminOrg = new JSONObject();
                    for (String key : adminorg.keySet()) {
                        affiliateAdminOrg.put(key, adminorg.get(key));
                    }
                    perffile.put("affiliateadminorg", affiliateAdminOrg);
                }
            }
        });

    }

    /**
     * Does nothing, so the operation runs on the rows as converted.
     */
    @Override
    public void beforeCallOperation(BeforeCallOperationEventArgs args) {

    }

    /**
     * Does nothing after the operation returns.
     */
    @Override
    public void afterCallOperation(AfterCallOperationEventArgs args) {

    }

    /**
     * 转换为DynamicObject后，补充绩效档案的组织人、任职、雇员等字段
     */
    @Override
    public void afterConvertDynamicObjects(AfterConvertDynamicObjectsEventArgs args) {
        // Each array is handled on its own, so depemp lookups and the batch queries below are
        // scoped to one array at a time.
        Map<String, DynamicObject[]> dynamicObjects = args.getDynamicObjects();
        PerfFileImportDomainService perfFileImportDomainService = new PerfFileImportDomainService();
        for (DynamicObject[] dys : dynamicObjects.values()) {
            /**
             * 根据自然人与组织查询组织人
             */
            Map<String, List<DynamicObject>> depempMap = perfFileImportDomainService.getDepEmpList(dys);
            List<Long> employeeIds = new ArrayList<>(dys.length);
            List<Long> depEmpIds = new ArrayList<>(dys.length);
            for (DynamicObject dy : dys) {
                List<DynamicObject> depempList = depempMap.get(dy.getString("person.number") + dy.getLong("adminorg.id"));
                // Narrowed by the imported position as the validator narrows it (kept whole when
                // that leaves none); the first match is used, the validator logs the rest.
                if (dy.getDynamicObject("position") != null) {
                    List<DynamicObject> byPosition = depempList.stream().filter(d -> d.getDynamicObject("position") != null
                            && d.getLong("position.id") == dy.getLong("position.id")).collect(Collectors.toList());
                    depempList = byPosition.isEmpty() ? depempList : byPosition;
                }
                DynamicObject depemp = depempList.get(0);
                /**
                 * 编码不包含人员工号时，按编码规则重新生成编码
                 */
                String number = dy.getString("number");
                // Regeneration happens only when a number was imported and it does not contain the
                // person number. For example, "PF001" with person "E001" is replaced by a
                // code-rule number, while an empty number is left as is.
                if ((!ObjectUtils.isEmpty(number)) && !number.contains(dy.getString("person.number"))) {
                    String mainOrg = ((MainEntityType) dy.getDataEntityType()).getMainOrg();
                    // The main org id is resolved only when the entity type declares a main org
                    // property; otherwise null is passed to the code rule lookup.
                    final CodeRuleInfo codeRuleInfo = CodeRuleServiceHelper.getCodeRule(dy.getDataEntityType().getName(), dy, mainOrg != null ? OrgUtil.getMainOrgId(dy, mainOrg) : mainOrg);
                    final String ruleNumber = CodeRuleServiceHelper.getNumber(codeRuleInfo, dy);
                    dy.set("number", ruleNumber);
                }
                // Person, employee and adminorg are overwritten from the matched depemp, so later
                // lookups read ids from the same record; name and billno come from its person.
                dy.set("depemp", depemp);
                dy.set("employee", depemp.get("employee"));
                dy.set("person", depemp.get("person"));
                dy.set("adminorg", depemp.get("adminorg"));
                dy.set("name", depemp.getDynamicObject("person").getString("name"));
                dy.set("billno", depemp.getDynamicObject("person").getString("number"));
                //若导入时，绩效档案若无任免单位，默认组织单位 = 任免单位
                if (null == dy.get("affiliateadminorg")) {
                    dy.set("affiliateadminorg", depemp.get("adminorg"));
                }
                DynamicObject affiliateadminorg = dy.getDynamicObject("affiliateadminorg");
                // The flag is false only when both objects exist and the ids match. For example,
                // depemp adminorg 1001 with affiliate 1001 gives false, while affiliate 1002 gives
                // true.
                if (!HRObjectUtils.isEmpty(depemp) && !HRObjectUtils.isEmpty(affiliateadminorg)) {
                    if (HRObjectUtils.equals(depemp.getLong("adminorg.id"), affiliateadminorg.getLong("id"))) {
                        dy.set("isescrow", Boolean.FALSE);//组织与任免单位一致，不托管
                    } else {
                        dy.set("isescrow", Boolean.TRUE);//组织与任免单位不一致，托管
                    }
                } else {
                    dy.set("isescrow", Boolean.TRUE);//有一个不存在，默认认为组织与任免单位不一致，托管
                }
                //生成任职经历字段值。
                depEmpIds.add(depemp.getLong("id"));
                // Position and org are set in the first pass; the employee id collected alongside
                // feeds the employee, job-relation and entry queries below.
                dy.set("position", depemp.get("position_id"));
                dy.set("org", dy.get("pmdorg"));
                employeeIds.add((Long) depemp.get("employee_id"));
            }
            // 查询雇员基本信息中的入职日期
            IEmployeeService employeeService = new EmployeeServiceImpl();
            List<Map<String, Object>> employeeList = employeeService.listEmployees(employeeIds);
            // Collectors.toMap throws on duplicate ids. The later lookup uses a Long key, so it
            // matches only when the service returns ids as Long.
            Map<Object, Map<String, Object>> employeeMap = employeeList.stream().collect(Collectors.toMap(m -> m.get("id"), Function.identity()));
            // 查询当前版本的任职经历
            HRBaseServiceHelper empRelServiceHelper = new HRBaseServiceHelper("hrpi_empposorgrel");
            QFilter qf = new QFilter("depemp.id", "in", depEmpIds);
            qf.and(new QFilter("iscurrentversion", "=", "1"));
            DynamicObject[] empposrels = empRelServiceHelper.query("depemp,boid,startdate,company,postype,job", new QFilter[]{qf});
            // Only current-version relations are loaded; if one depemp has several, the first one
            // returned is kept.
            Map<Long, DynamicObject> empposrelMap = Arrays.stream(empposrels).collect(Collectors.toMap(dy -> dy.getLong("depemp.id"), Function.identity(), (v1, v2) -> v1));

            // Returns a map with "success" and "data" entries, which setDefaultJobInfo unpacks for
            // each row.
            Map<String, Object> empObj = employeeService.listEmpJobRel(employeeIds);
            LOGGER.info("===================employeeId:{}==============", employeeIds);
            LOGGER.info("===================listEmpJobRel empObj:{}==============", empObj);
            // 查询雇员入离职登记表
            HRBaseServiceHelper empentrelServiceHelper = new HRBaseServiceHelper("hrpi_empentrel");
            // The four filters are combined with AND: employee in the collected ids, current
            // version, datastatus 1 and initstatus 2.
            DynamicObject[] empentrels = empentrelServiceHelper
                    .query("enddate,employee.id,iscurrentversion,datastatus,businessstatus,initstatus",
                            new QFilter[]{getEmployeeIdsFilter(employeeIds), getCurrentQf(), getDataStatusFilter(),
                                    getInitStatusFinish()});
            // When one employee has several entry records, the first one returned is kept.
            Map<Long, DynamicObject> empentrelsMap = Arrays.stream(empentrels).collect(Collectors.toMap(dy -> dy.getLong("employee.id"), Function.identity(), (v1, v2) -> v1));

            // Second pass, run only after all lookups above are built.
            for (DynamicObject dy : dys) {
                DynamicObject depemp = dy.getDynamicObject("depemp");
                // 任职经历相关字段
                if (!ObjectUtils.isEmpty(depemp)) {
                    // With a current relation, the row links to it, gets a new primary entry line,
                    // and copies postype, company and job. The job may later be replaced by
                    // setDefaultJobInfo.
                    DynamicObject empposrel = empposrelMap.get(depemp.getLong("id"));
                    if (!ObjectUtils.isEmpty(empposrel)) {
                        dy.set("empposrel", empposrel.get("id"));
                        DynamicObjectCollection empentryentity = dy.getDynamicObjectCollection("empentryentity");
                        DynamicObject empDy = empentryentity.addNew();
                        //是否主任职
                        empDy.set("isprimary", Boolean.TRUE);
                        empDy.set("empposorgrel", empposrel.get("boid"));
                        dy.set("postype", empposrel.get("postype"));
                        dy.set("company", empposrel.get("company"));
                        dy.set("job", empposrel.get("job"));
                        // An imported startdate takes priority over the relation's start date.
                        if (null == dy.get("startdate")) {
                            dy.set("startdate", empposrel.get("startdate"));
                        }
                    } else {
                        // Without a current relation, only the position type is taken from the
                        // depemp itself.
                        dy.set("postype", depemp.get("postype_id"));
                    }
                }
                // 雇员基本信息
                Map<String, Object> employee = employeeMap.get(dy.getLong("employee.id"));
                if (!ObjectUtils.isEmpty(employee)) {
                    // The start date falls back in order: imported value, then the relation's
                    // start, then the employee's start. bsed mirrors the final startdate, but only
                    // when the employee was found.
                    dy.set("employedate", employee.get("startdate"));
                    if (null == dy.get("startdate")) {
                        dy.set("startdate", employee.get("startdate"));
                    }
                    dy.set("bsed", dy.get("startdate"));
                }
                // 默认结束日期
                setDefaultEmpentrel(dy, dy.getLong("employee.id"), empentrelsMap);

                // 绩效档案信息从岗位信息中取,默认给职务（序列，序列下的族群，类）、职级（序列、序列下的族群、类、级别、职级）
                setDefaultJobInfo(dy, dy.getLong("employee.id"), empObj);
            }
        }
    }

    /**
     * Filter builders used only for the entry-record query.
     */
    private QFilter getEmployeeIdsFilter(List<Long> employeeIds) {
        return new QFilter("employee.id", "in", employeeIds);
    }

    private QFilter getCurrentQf() {
        return new QFilter("iscurrentversion", "=", "1");
    }

    private QFilter getDataStatusFilter() {
        return new QFilter("datastatus", "=", "1");
    }

    private QFilter getInitStatusFinish() {
        return new QFilter("initstatus", "=", "2");
    }

    /**
     * Reads empObj "data" by employee id, sorts that employee's job items by end date ascending,
     * and copies the ids from the last item. For example, of two items, the one with the later end
     * date wins. The comparator returns 0 when either end date is null. Any exception, such as a
     * missing "success" key or a type mismatch, is logged, and fields not yet set stay unchanged.
     */
    private void setDefaultJobInfo(DynamicObject dynamicObject, Long employeeId, Map<String, Object> empObj) {
        try {
            LOGGER.info("===================employeeId:{}==============", employeeId);
            LOGGER.info("===================listEmpJobRel empObj:{}==============", empObj);
            if (empObj != null) {
                boolean success = (boolean) empObj.get("success");
                if (success) {
                    Map<Long, Object> data = (Map<Long, Object>) empObj.get("data");
                    if (data != null && !data.isEmpty()) {
                        // The data map is read with a Long key, the same type the caller passes.
                        List<Map<String, Object>> empItemList = (List<Map<String, Object>>) data.get(employeeId);
                        if (empItemList != null && !empItemList.isEmpty()) {
                            int size = empItemList.size();
                            if (size > 1) {
                                Collections.sort(empItemList, new Comparator<Map<String, Object>>() {
                                    @Override
                                    public int compare(Map<String, Object> p1, Map<String, Object> p2) {
                                        Date endDate = (Date) p1.get("enddate");
                                        Date endDate1 = (Date) p2.get("enddate");
                                        if (endDate != null && endDate1 != null) {
                                            return endDate.compareTo(endDate1);
                                        }
                                        return 0;
                                    }
                                });
                            }

                            // With a single item no sort is needed, and index size - 1 is 0.
                            Map<String, Object> empItem = empItemList.get(size - 1);
                            Long jobSeq = (Long) empItem.get("jobseq_id");
                            Long jobFamily = (Long) empItem.get("jobfamily_id");
                            Long jobClass = (Long) empItem.get("jobclass_id");
                            Long jobLevel = (Long) empItem.get("joblevel_id");
                            Long jobGrade = (Long) empItem.get("jobgrade_id");
                            Long job = (Long) empItem.get("job_id");

                            dynamicObject.set("job", job);
                            dynamicObject.set("jobseq", jobSeq);
                            dynamicObject.set("jobfamily", jobFamily);
                            dynamicObject.set("jobclass", jobClass);
                            dynamicObject.set("joblevel", jobLevel);
                            dynamicObject.set("jobgrade", jobGrade);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.error(e);
        }
    }

    /**
     * Uses the end date of the employee's current entry record when it has one; otherwise it uses
     * OpmcDateUtils.getDefaultBsled(). Exceptions are logged and finishdate may stay unset.
     */
    private void setDefaultEmpentrel(DynamicObject dynamicObject, Long employeeId,
                                     Map<Long, DynamicObject> empentrelsMap) {
        try {
            DynamicObject empObj = empentrelsMap.get(employeeId);
            LOGGER.info("===================employeeId:{}==============", employeeId);
            LOGGER.info("===================getEmpentrel empObj:{}==============", empObj);
            if (empObj != null && empObj.get("enddate") != null) {
                dynamicObject.set("finishdate", empObj.get("enddate"));
            } else {
                dynamicObject.set("finishdate", OpmcDateUtils.getDefaultBsled());
            }
        } catch (Exception e) {
            LOGGER.error(e);
        }
    }
}
