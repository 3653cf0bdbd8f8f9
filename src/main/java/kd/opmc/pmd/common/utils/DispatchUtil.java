package kd.opmc.pmd.common.utils;

import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * Runs a background task and shows its progress form. No host scheduler exists here, so the task
 * runs at once, in the caller's thread, before the progress form opens.
 */
public final class DispatchUtil {

    private DispatchUtil() {
    }

    /**
     * Creates the task named by taskClassName, calls its execute(Map) with params, then opens
     * progressFormId modally with the title as caption; closing that form calls the plugin back
     * with actionId. The last flag changes nothing here.
     */
    public static void dispatch(AbstractFormPlugin plugin, Map<String, Object> params, String taskClassName,
                                String progressFormId, String title, String actionId, boolean flag) {
        try {
            Object task = Class.forName(taskClassName).getDeclaredConstructor().newInstance();
            task.getClass().getMethod("execute", Map.class).invoke(task, params);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(progressFormId);
        showParameter.setCaption(title);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCloseCallBack(new CloseCallBack(plugin, actionId));
        plugin.getView().showForm(showParameter);
    }
}
