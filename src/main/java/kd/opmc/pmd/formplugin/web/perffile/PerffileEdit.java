/*
 * Builds a new personal performance file in a modal form, filling person, employee, organization,
 * position, job and tenure fields from HR services once an on-the-job person ("depemp") is known.
 * The person can come from the F7 picker or from an imported row. beforeF7Select narrows the
 * picker by the user's permitted admin orgs. afterF7Select copies the picked record, then calls
 * setDefaultDepemp, setDefaultJobInfo and setDefaultEmpentrel in that order, so the later calls
 * can overwrite "job". propertyChanged recomputes isescrow when the affiliated org changes, and
 * asks for confirmation when pmdorg changes; confirmCallBack clears person fields on Yes.
 * afterImportData checks the match, the person group and existing files, and cancels the row with
 * a message on any failure.
 */
package kd.opmc.pmd.formplugin.web.perffile;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.hr.metadata.edit.PersonEdit;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.openservicehelper.permission.HRPermissionServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.opmc.pbs.business.external.hrpi.IEmployeeService;
import kd.opmc.pbs.business.external.hrpi.impl.DepempServiceImpl;
import kd.opmc.pbs.business.external.hrpi.impl.EmployeeServiceImpl;
import kd.opmc.pbs.business.tips.ShowConfigTipsUtils;
import kd.opmc.pbs.common.utils.OpmcDateUtils;
import kd.opmc.pmd.business.application.service.PerffileApplicationService;

import org.apache.commons.collections.MapUtils;

/**
 * 表单插件：新增界面插件
 */
public class PerffileEdit extends HRDataBaseEdit implements BeforeF7SelectListener, AfterF7SelectListener {
	/**
	 * Logger used by the job-history and tenure lookups to record raw service responses and any
	 * exceptions they swallow.
	 */
	private static final Log LOG = LogFactory.getLog(PerffileEdit.class);// 获取日志对象
	/**
	 * Keys of model fields; STARTDATE and ADMINORG also serve as keys into the service result
	 * maps, and POSITION_ID, POSTYPE_ID, COMPANY_ID, JOB_ID and EMPLOYEE_ID are used only as map
	 * keys.
	 */
	private static final String AFFILIATEADMINORG = "affiliateadminorg";//归属部门
	private static final String ADMINORG = "adminorg";//行政组织
	private static final String ADMINORGID = "adminorg.id";//行政组织
	private static final String STARTDATE = "startdate";//开始日期
	private static final String POSITION_ID = "position_id";//职位
	private static final String EMPLOYEE_DATE = "employedate";//入职日期
	private static final String POSTYPE_ID = "postype_id";//职位序列
	private static final String COMPANY_ID = "company_id";//任职公司 company
	private static final String JOB_ID = "job_id";//岗位-job
	private static final String EMPLOYEE_ID = "employee_id";//员工

	/**
	 * depemp gets both before and after selection callbacks, while pmdperson gets only before
	 * selection; beforeF7Select adds nothing for pmdperson because both of its branches test for
	 * the depemp key.
	 */
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		//人员字段
		PersonEdit personEdit = this.getView().getControl("depemp");
		personEdit.addAfterF7SelectListener(this);
		personEdit.addBeforeF7SelectListener(this);
		//基础资料字段
		BasedataEdit pmdPerson = this.getView().getControl("pmdperson");
		pmdPerson.addBeforeF7SelectListener(this);
	}

	@Override
	public void afterBindData(EventObject e) {
		// Shows the configured tips of the pmd_perffile form on these six controls.
		ShowConfigTipsUtils.showPanelOrControlTips(this.getView(), "pmdorg", "pmd_perffile");
		ShowConfigTipsUtils.showPanelOrControlTips(this.getView(), "pmdperson", "pmd_perffile");
		ShowConfigTipsUtils.showPanelOrControlTips(this.getView(), "policyfield", "pmd_perffile");
		ShowConfigTipsUtils.showPanelOrControlTips(this.getView(), "startdate", "pmd_perffile");
		ShowConfigTipsUtils.showPanelOrControlTips(this.getView(), "affiliateadminorg", "pmd_perffile");
		ShowConfigTipsUtils.showPanelOrControlTips(this.getView(), "isescrow", "pmd_perffile");
		super.afterBindData(e);

		this.getView().setFormTitle(ResManager.getLocaleString(
				ResManager.loadKDString("新增个人绩效档案", "PerffileEdit_0", "opmc-pmd-formplugin"),
				"PerffileEdit_0", "opmc-pmd-formplugin"));
		// isescrow is locked for the user; in this plugin it changes only through setIsescrow.
		this.getView().setEnable(Boolean.FALSE, "isescrow");
		// Bound defaults count as changes, so the flag is reset to leave the freshly opened form
		// counted as unchanged.
		this.getModel().setDataChanged(false);
	}

	public void preOpenForm(PreOpenFormEventArgs e) {
		super.preOpenForm(e);
		e.getFormShowParameter().getOpenStyle().setShowType(ShowType.Modal);// 以模态方式打开界面
	}

	@Override
	public void beforeF7Select(final BeforeF7SelectEvent beforeF7SelectEvent) {
		// The control key tells which registered field raised the event, since one listener serves
		// both depemp and pmdperson.
		String fieldKey = ((Control) beforeF7SelectEvent.getSource()).getKey();//这里面是触发事件的字段的key
		DynamicObject dynamicObject = this.getModel().getDataEntity().getDynamicObject("depemp");
		// 已选择人员时，排除当前人员
		if (HRStringUtils.equals("depemp", fieldKey) && !HRObjectUtils.isEmpty(dynamicObject)) {
			// Applies only when a person is already chosen: the current record's id is excluded,
			// and results are limited to the listed labor-relation type classes and status ids;
			// with no person chosen, none of these filters is added.
			QFilter idFilter = new QFilter("id", "not in",
					dynamicObject.getLong("id"));// id不能是存在的id
			//劳动关系
			idFilter.and(new QFilter("hrpi_empentrel.laborreltype.laborreltypecls.id", "in",
					new Long[] { 1010L, 1020L, 1030L, 1040L, 1050L }));
			//任职状态为在职
			idFilter.and(new QFilter("hrpi_empentrel.labrelstatusprd.id", "in",
					new Long[] { 1010L }));
			beforeF7SelectEvent.getCustomQFilters().add(idFilter);
		}
		//过滤有权限的行政组织（后续基于depemp过滤的行政组织字段，均根据此行政组织过滤，需保持所选为行政组织）
		if (HRStringUtils.equals("depemp", fieldKey)) {
			// null means no admin org filter is applied; any non-null set, even an empty one, is
			// added as an "in" filter.
			Set<Long> adminOrgSet = this.getPermOrgList();
			if (adminOrgSet != null) {
				beforeF7SelectEvent.getCustomQFilters().add(new QFilter("adminorg.id", "in", adminOrgSet));
			}
			// 定义弹出F7实体列表的查询条件 人员0，岗位1
			FormShowParameter formShowParameter = beforeF7SelectEvent.getFormShowParameter();
			// Custom parameter passed to the picker form, set to "0" for the person view.
			formShowParameter.setCustomParam("showeffect", "0"); // 人员
		}
	}

	@Override // 当F7的数据选择完毕会触发此事件
	public void afterF7Select(AfterF7SelectEvent afterF7SelectEvent) {
		String fieldKey = ((Control) afterF7SelectEvent.getSource()).getKey();//这里面是触发事件的字段的key
		DynamicObject dynamicObject = this.getModel().getDataEntity().getDynamicObject("depemp");
		// Runs only when depemp raised the event and now holds a value, so clearing the field
		// leaves the derived fields unchanged. Setting the affiliated org fires propertyChanged,
		// and setIsescrow then compares it with the depemp already in the model; because the
		// default equals the person's org, isescrow comes out false.
		if (HRStringUtils.equals("depemp", fieldKey) && !HRObjectUtils.isEmpty(dynamicObject)) {
			// 填充默认归属部门
			this.getModel().setValue(AFFILIATEADMINORG, dynamicObject.get(ADMINORG));
			// 人员
			this.getModel().setValue("person", dynamicObject.get("person"));
			//员工
			this.getModel().setValue("employee", dynamicObject.get("employee"));
			//行政组织
			this.getModel().setValue(ADMINORG, dynamicObject.get(ADMINORG));
			//员工姓名
			this.getModel().setValue("name", dynamicObject.getDynamicObject("person").getString("name"));
			//员工工号
			this.getModel().setValue("billno", dynamicObject.getDynamicObject("person").getString("number"));
			// 根据所选员工信息填充相关信息
			this.setDefaultDepemp(dynamicObject);
			//默认任职经历岗位信息
			this.setDefaultJobInfo(dynamicObject.getLong("employee.id"));
			//默认任职信息经历
			this.setDefaultEmpentrel(dynamicObject.getLong("employee.id"));
		}
	}


	/**
	 * 获取当前登录人具有pmd_perffile实体有新增权限的所有行政组织
	 */
	private Set<Long> getPermOrgList() {
		// 查询当前人员权限的所有行政组织
		AuthorizedOrgResult authorizedAdminOrgSet = HRPermissionServiceHelper
				.getAuthorizedAdminOrgSet(RequestContext.get()
						.getCurrUserId(), "24E05ECYZ6K0", "pmd_perffile", "47156aff000000ac", AFFILIATEADMINORG);
		// 无全员权限则返回有权限的行政组织，否则返回null表示不过滤
		if (!authorizedAdminOrgSet.isHasAllOrgPerm()) {
			// Reached only without all-org permission; the permitted org list is copied into a set
			// for the QFilter.
			List<Long> authorizedAdminOrgIdSet = authorizedAdminOrgSet.getHasPermOrgs();
			if (authorizedAdminOrgIdSet != null) {
				return new HashSet<Long>(authorizedAdminOrgIdSet);
			}
		}
		// null covers both all-org permission and a missing org list; beforeF7Select treats it as
		// "add no filter".
		return null;
	}

	/**
	 * 根据存在的员工信息，填充相关信息字段
	 * 
	 * @param dynamicObject
	 */
	private void setDefaultDepemp(DynamicObject dynamicObject) {
		// 在职人员信息
		Map<String, Object> empOrgrelMap = new DepempServiceImpl().getEmpOrgrel(dynamicObject.getLong("id"));
		//在职人员信息表中的关联单据id
		this.getModel().setValue("empposrel", empOrgrelMap.get("id"));
		//开始日期
		this.getModel().setValue(STARTDATE, empOrgrelMap.get("bsed"));
		//设置开始日期最小日期
		DateEdit dateEdit = this.getControl(STARTDATE);
		// The start date value above comes from the map's bsed entry, but the minimum comes from
		// its startdate entry; when that entry is empty, no minimum is set.
		if (!HRObjectUtils.isEmpty(empOrgrelMap.get(STARTDATE))) {
			dateEdit.setMinDate((Date) empOrgrelMap.get(STARTDATE));
		}
		//职位
		this.getView().getModel().setValue("position", empOrgrelMap.get(POSITION_ID));
		//任职经历
		this.getModel().deleteEntryData("empentryentity");
		// Removes every existing employment row and creates one fresh row before the employment
		// fields below are written.
		this.getModel().createNewEntryRow("empentryentity");
		//在职人员信息中关联的任职经历单据id
		this.getModel().setValue("empposorgrel", empOrgrelMap.get("boid"));
		IEmployeeService employeeService = new EmployeeServiceImpl();
		// The employee id from the on-the-job map is cast to Long, and the employee's startdate
		// becomes the hire date.
		Map<String, Object> employee = employeeService.getEmployee((Long)empOrgrelMap.get(EMPLOYEE_ID));
		this.getModel().setValue(EMPLOYEE_DATE, employee.get("startdate"));//从员工信息取入职日期
		this.getModel().setValue("postype", empOrgrelMap.get(POSTYPE_ID));//直接从在职人员信息表获取主职岗位序列
		this.getModel().setValue("company", empOrgrelMap.get(COMPANY_ID));
		// This job value is replaced later by setDefaultJobInfo whenever a job history row is
		// found.
		this.getModel().setValue("job", empOrgrelMap.get(JOB_ID));
		this.getModel().setValue("isprimary", true);//是否主职
	}

	/**
	 * 从员工的任职经历表中获取岗位信息
	 */
	private void setDefaultJobInfo(Long employeeId) {
		// Any exception here, such as a failed cast or a missing success flag, is logged and
		// swallowed, so the form keeps whatever job values setDefaultDepemp wrote.
		try {
			IEmployeeService employeeService = new EmployeeServiceImpl();
			//获取岗位信息-任职经历列表
			Map<String, Object> empObj = employeeService.listEmpJobRel(Collections.singletonList(employeeId));//传入员工
			LOG.info("===================employeeId:{}==============",employeeId);
			LOG.info("===================listEmpJobRel empObj:{}==============",empObj);
			if (empObj != null) {
				// The success flag is unboxed directly; every failure path leaves the model
				// untouched.
				boolean success = (Boolean) empObj.get("success");
				if (success) {
					// data maps each employee id to that employee's job history list; only the
					// list for the requested id is read.
					Map<Long, Object> data = (Map)empObj.get("data");
					if (data != null && !data.isEmpty()) {
						//empItemList 任职经历
						List<Map<String, Object>> empItemList = (List) data.get(employeeId);//任职经历列表
						if (empItemList != null && !empItemList.isEmpty()) {
							int size = empItemList.size();
							if (size > 1) {
								// Sorts ascending by end date so the last element has the latest
								// end. A pair in which either date is null compares as equal. For
								// example, three rows ending in three different years are ordered
								// oldest first, and the latest-ending row is used.
								Collections.sort(empItemList, new Comparator<Map<String, Object>>() {
									@Override
									public int compare(Map<String, Object> p1, Map<String, Object> p2) {
										//按结束时间升序排列
										Date endDate = (Date) p1.get("enddate");
										Date endDate1 = (Date) p2.get("enddate");
										if (endDate != null && endDate1 != null) {
											return endDate.compareTo(endDate1);
										}  else {
											return 0;
										}
									}
								});

							}
							//取排序后结束时间最大的岗位信息
							Map<String, Object> empItem = empItemList.get(size - 1);
							//序列
							Long jobSeq= (Long) empItem.get("jobseq_id");
							//职类
							Long jobFamily= (Long) empItem.get("jobfamily_id");
							//岗位类别
							Long jobClass=(Long) empItem.get("jobclass_id");
							//岗位级别
							Long jobLevel= (Long) empItem.get("joblevel_id");
							//岗位等级
							Long jobGrade= (Long) empItem.get("jobgrade_id");
							//岗位
							Long job= (Long) empItem.get("job_id");

							// Each id is taken from the chosen row; a null id clears its field.
							// job overrides the value set from the on-the-job record.
							this.getModel().setValue("job", job);
							this.getModel().setValue("jobseq", jobSeq);
							this.getModel().setValue("jobfamily", jobFamily);
							this.getModel().setValue("jobclass", jobClass);
							this.getModel().setValue("joblevel", jobLevel);
							this.getModel().setValue("jobgrade", jobGrade);
						}
					}
				}
			}
		} catch (Exception e) {
			LOG.error(e);
		}
	}

	/**
	 * 从员工的任职信息表中获取相关信息
	 */
	private void setDefaultEmpentrel(Long employeeId) {
		// Exceptions are logged and swallowed; finishdate then keeps its earlier value.
		try {
			IEmployeeService employeeService = new EmployeeServiceImpl();
			//获取任职信息
			Map<String, Object> empObj = employeeService.getEmpentrel(employeeId);//传入员工
			LOG.info("===================employeeId:{}==============",employeeId);
			LOG.info("===================getEmpentrel empObj:{}==============",empObj);
			// With no service result or no end date, finishdate falls back to
			// OpmcDateUtils.getDefaultBsled().
			if(empObj != null  && empObj.get("enddate") !=null ){
				this.getModel().setValue("finishdate", empObj.get("enddate")); //结束日期(任期): enddate
			}else{
				this.getModel().setValue("finishdate", OpmcDateUtils.getDefaultBsled());
			}
		} catch (Exception e) {
			LOG.error(e);
		}
	}



	// 处理字段变更事件

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		// Dispatches on the changed field's name; other fields are ignored.
		String name = e.getProperty().getName();
		switch (name) {
			case AFFILIATEADMINORG://归属部门
				//判断是否需要评价人确认。归属部门与行政组织是否同一组织
				this.setIsescrow();
				break;
			case "pmdorg"://所属组织
				//所属组织切换后，提示清空相关字段
				this.orgChangeTips(e.getChangeSet()[0]);
				break;
		}
	}

	/**
	 * 通过人员行政组织、归属行政组织判断是否需要进入评价人确认流程
	 */
	private void setIsescrow() {
		DynamicObject dynamicObject = this.getModel().getDataEntity();
		DynamicObject depemp = dynamicObject.getDynamicObject("depemp");//人员
		DynamicObject affiliateadminorg = dynamicObject.getDynamicObject(AFFILIATEADMINORG);//归属行政组织

		//人员行政组织与归属部门是否同一组织
		if (HRObjectUtils.isEmpty(depemp)
				|| HRObjectUtils.isEmpty(affiliateadminorg)
				|| !HRObjectUtils.equals(depemp.getLong(ADMINORGID), affiliateadminorg.getLong("id"))) {
			// isescrow is true when either side is empty or the org ids differ. For example, a
			// person in org 100 with affiliated org 200 gives true, while both at 100 gives false.
			this.getModel().setValue("isescrow", Boolean.TRUE);
		} else {
			this.getModel().setValue("isescrow", Boolean.FALSE);
		}
	}


	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate operate = (FormOperate) args.getSource();
		String operateKey = operate.getOperateKey();

		if (HRStringUtils.equals("save", operateKey)) {
			// The first save creates the policy entry row; each save then sets its policy from the
			// header policyfield value.
			if (this.getModel().getEntryRowCount("policyentryentity") == 0) {
				this.getModel().createNewEntryRow("policyentryentity");
			}
			this.getModel().setValue("policy", this.getModel().getValue("policyfield"));
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		// Adds nothing beyond the base behavior.
		super.afterDoOperation(afterDoOperationEventArgs);

	}

	/**
	 * 切换组织，清单据信息
	 * @param changeData
	 */
	private void orgChangeTips(ChangeData changeData) {
		// Asks only when switching from one org to another; a first selection or a clearing shows
		// no prompt. The old org's id is passed as custom data of the confirmation.
		if (!HRObjectUtils.isEmpty(changeData.getOldValue()) && !HRObjectUtils.isEmpty(changeData.getNewValue())) {
			DynamicObject oldDy = (DynamicObject) changeData.getOldValue();
			String msg = ResManager.loadKDString("切换组织，将清除单据信息，确认继续？", "PerffileEdit_1", "opmc-pmd-formplugin");
			// The answer comes back through confirmCallBack with callback id "pmdorg".
			this.getView().showConfirm(msg, null,
					MessageBoxOptions.YesNo, ConfirmTypes.Default,
					new ConfirmCallBackListener("pmdorg", this), null, oldDy.getString("id"));
		}
	}
	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		super.confirmCallBack(messageBoxClosedEvent);
		// On No, or on any other callback id, nothing is cleared and the new org stays.
		String callBackId = messageBoxClosedEvent.getCallBackId();
		//如果点击是
		if ("pmdorg".equals(callBackId) && MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
			// 清空人员相关字段
			this.getModel().setValue("depemp", null);
			// Clearing depemp fires no afterF7Select, so these dependent fields are cleared here
			// explicitly.
			this.getModel().setValue("position", null);
			this.getModel().setValue(AFFILIATEADMINORG, null);
			this.getModel().setValue("pmdperson", null);
			this.getModel().setValue(STARTDATE, null);
		}
	}

	/**
	 * 查找员工信息
	 *
	 * @return 员工信息
	 */
	private List<DynamicObject> requireDepempList() {
		DynamicObject dynamicObject= this.getModel().getDataEntity();
		// One request entry is built from the imported person number, admin org id and position.
		List<Map<String, Object>> requestList = Lists.newArrayListWithCapacity(10);
		List<DynamicObject> depList = Lists.newArrayListWithCapacity(10);
		Map<String, Object> requestMap = Maps.newHashMapWithExpectedSize(16);
		requestMap.put("number", dynamicObject.getString("person.number"));//员工编号，员工唯一
		requestMap.put(ADMINORG, dynamicObject.getLong(ADMINORGID));//行政组织
		// A position id of 0 stands for none and is sent as null.
		requestMap.put("position", 0L == dynamicObject.getLong("position.id") ? null : Long.valueOf(dynamicObject.getLong("position.id")));//岗位
		requestList.add(requestMap);
		// The result carries a success flag and data keyed by person number.
		Map<String, Object> dempMap = new DepempServiceImpl().listDepEmpInfo(requestList);
		if (!MapUtils.getBoolean(dempMap, "success")) {
			// An unsuccessful call returns an empty list, which afterImportData reports as no
			// matching person.
			return depList;
		}

		Map data = MapUtils.getMap(dempMap, "data");
		if(HRObjectUtils.isEmpty(data)){
			return depList;
		}
		// Reads the list under the same person number used in the request; it is null when that
		// number is absent.
		depList = (List<DynamicObject>) MapUtils.getObject(data,  dynamicObject.getString("person.number"));
		return depList;
	}
	@Override
	public void afterImportData(ImportDataEventArgs e) {
		super.afterImportData(e);

		DynamicObject dynamicObject= this.getModel().getDataEntity();
		// Exactly one matching on-the-job record is required; none or several cancel the imported
		// row.
		List<DynamicObject> depempList = this.requireDepempList();
		if(CollectionUtils.isEmpty(depempList)){//没有对应的在职人员
			e.setCancel(true);
			e.addCancelMessage(0, 0, ResManager.loadKDString("没有关联到有效的组织人，请联系管理员或稍后再试。", "PerffileEdit_2", "opmc-pmd-formplugin"));
			return;
		} else if (depempList.size() > 1) {
			e.setCancel(true);
			e.addCancelMessage(0, 0, ResManager.loadKDString("存在重复关联的人员。", "PerffileEdit_3", "opmc-pmd-formplugin"));
			return;
		}

		DynamicObject pmdPersonDy = dynamicObject.getDynamicObject("pmdperson");//人员组
		// The person group must be filled in before its business field can be checked.
		if (HRObjectUtils.isEmpty(pmdPersonDy)) {
			e.setCancel(true);
			e.addCancelMessage(0, 0, ResManager.loadKDString("请填写绩效人员组。", "PerffileEdit_6", "opmc-pmd-formplugin"));
			return;
		}
		Long bussinessfieldId = pmdPersonDy.getLong("bussinessfield.id");//绩效人员组的业务类型
		// Only a person group whose business field id equals 105010 passes; null and 0 are
		// rejected as well.
		if(null == bussinessfieldId || 0 == bussinessfieldId || 105010L!= bussinessfieldId) {
			e.setCancel(true);
			e.addCancelMessage(0, 0, ResManager.loadKDString("请选择绩效管理业务类型下的人员组。", "PerffileEdit_7", "opmc-pmd-formplugin"));
			return;
		}


		// 员工
		DynamicObject depemp = depempList.get(0);
		// The matched record becomes depemp, and the person fields below are copied from it as on
		// the F7 path.
		this.getModel().setValue("depemp",depemp);
		//员工
		this.getModel().setValue("employee", depemp.get("employee"));
		// 人员
		this.getModel().setValue("person", depemp.get("person"));
		//行政组织
		this.getModel().setValue(ADMINORG,  depemp.get(ADMINORG));
		//员工姓名
		this.getModel().setValue("name", depemp.getDynamicObject("person").getString("name"));
		//员工工号
		this.getModel().setValue("billno", depemp.getDynamicObject("person").getString("number"));

		// Unlike the F7 path, an imported affiliated org is kept and filled only when empty, so
		// isescrow may come out true.
		if(null== dynamicObject.get(AFFILIATEADMINORG)) {
			// 填充默认归属部门
			this.getModel().setValue(AFFILIATEADMINORG, depemp.get(ADMINORG));
		}
		//判断是否需要评价人确认。归属部门与行政组织是否同一组织
		this.setIsescrow();

		//在职人员信息
		Map<String, Object> empOrgrelMap = new DepempServiceImpl().getEmpOrgrel(depemp.getLong("id"));
		//在职人员信息表中的关联单据id
		this.getModel().setValue("empposrel", empOrgrelMap.get("id"));
		//开始日期
		if(null== dynamicObject.get(STARTDATE)) {
			// An imported start date is also kept; when empty, it is filled from the map's
			// startdate entry, not from bsed as in setDefaultDepemp.
			this.getModel().setValue(STARTDATE, empOrgrelMap.get(STARTDATE));
		}
		//职位
		this.getView().getModel().setValue("position", empOrgrelMap.get("position_id"));
		//任职经历
		this.getModel().deleteEntryData("empentryentity");
		this.getModel().createNewEntryRow("empentryentity");
		//在职人员信息中关联的任职经历单据id
		this.getModel().setValue("empposorgrel", empOrgrelMap.get("boid"));

		// org mirrors the chosen performance org.
		this.getModel().setValue("org", this.getModel().getValue("pmdorg"));
		IEmployeeService employeeService = new EmployeeServiceImpl();


		Map<String, Object> employee = employeeService.getEmployee((Long)empOrgrelMap.get("employee_id"));
		this.getModel().setValue(EMPLOYEE_DATE, employee.get("startdate"));//从员工信息取入职日期(startdate)
		this.getModel().setValue("postype", empOrgrelMap.get("postype_id"));//直接从在职人员信息表获取主职岗位序列
		this.getModel().setValue("company", empOrgrelMap.get("company_id"));
		this.getModel().setValue("job", empOrgrelMap.get("job_id"));
		this.getModel().setValue("isprimary", true);//是否主职

		// employee may be held as a bare id or as a loaded object; in any other case 0 is passed
		// to the lookups below.
		Long employeeId = 0L;
		if (depemp.get("employee") instanceof Long) {
			employeeId = (Long) depemp.get("employee");
		}
		if (depemp.get("employee") instanceof DynamicObject) {
			employeeId = (Long) depemp.get("employee.id");
		}
		//默认任职经历岗位信息
		this.setDefaultJobInfo(employeeId);
		//默认任职信息经历
		this.setDefaultEmpentrel(employeeId);

		// Runs after all fields are filled: another current-version file for the same person and
		// pmdorg, not in status D and with a different id, cancels the imported row.
		QFilter qFilter = new QFilter("depemp.id", "=", dynamicObject.getLong("depemp.id"));
		qFilter.and(new QFilter("pmdorg.id", "=", dynamicObject.getLong("pmdorg.id")));
		qFilter.and(new QFilter("billstatus", "!=", "D"));
		qFilter.and(new QFilter("iscurrentversion", "=", "1"));
		qFilter.and(new QFilter("pmdorg", "=", dynamicObject.getLong("pmdorg.id")));
		qFilter.and(new QFilter("id", "!=", dynamicObject.getLong("id")));
		if(new PerffileApplicationService().isExists(qFilter)) {
			e.setCancel(true);
			e.addCancelMessage(0, 0, ResManager.loadKDString("该绩效组织已存在相同的人员档案。", "PerffileEdit_8", "opmc-pmd-formplugin"));
			return;
		}
	}

}
