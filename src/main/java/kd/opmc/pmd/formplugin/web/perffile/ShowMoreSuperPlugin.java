/*
 * Draws a row of up to ten reporting superiors into a form's custom control. The opener passes a
 * JSON list of person maps under "supers". When custom control metadata loads, drawFlex parses
 * that list, keeps at most the first ten entries and builds one flex panel that holds a head image
 * and a name label for each person. It then hands that panel's items to the "content1" control.
 * Before data binding, the "depleader" and "supers" controls are hidden when their parameters are
 * empty, and the static builders fix each control's id, key, parent and style.
 */
package kd.opmc.pmd.formplugin.web.perffile;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.opmc.pmd.formplugin.web.perffile.util.StyleBuilder;

public class ShowMoreSuperPlugin extends HRDataBaseEdit {
    private static final String NAME = "name";
    private static final int SHOW_SIZE = 10;
    private static final Log LOGGER = LogFactory.getLog(ShowMoreSuperPlugin.class);

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs args) {
        super.loadCustomControlMetas(args);
        // The "supers" parameter feeds the "content1" container; depleader is only hidden or shown
        // in this code, never drawn.
        drawFlex(args, "supers", "content1");
    }

    private void drawFlex(LoadCustomControlMetasArgs args, String paramKey, String flexKey) {
        FormShowParameter source = (FormShowParameter)args.getSource();
        String param = (String)source.getCustomParam(paramKey);
        // An empty or missing parameter adds nothing, leaving the container without generated
        // items.
        if (HRStringUtils.isNotEmpty(param)) {
            List<Map<String, Object>> infoList = (List) SerializationUtils.fromJsonString(param, List.class);
            // Caps the list at ten: 14 entries give size 10 and 3 entries give 3. The check inside
            // subList applies the same cap again.
            int size = infoList.size() <= SHOW_SIZE ? infoList.size() : SHOW_SIZE;
            List<Map<String, Object>> realList = infoList.subList(0, size >= SHOW_SIZE ? SHOW_SIZE : size);
            // Reverses the sublist in place, which also reorders that range of infoList.
            // createLeadersFlexPanelAp walks the list from its end, so the two reversals cancel
            // and persons appear in the JSON's original order.
            Collections.reverse(realList);
            FlexPanelAp leadersFlexPanelAp = createLeadersFlexPanelAp(realList);
            Map<String, Object> mapHeadMap = new HashMap<>();
            mapHeadMap.put("id", flexKey);
            // Only the built panel's generated "items" are passed, attached to the existing
            // control named by flexKey instead of adding the panel itself.
            mapHeadMap.put("items", leadersFlexPanelAp.createControl().get("items"));
            args.getItems().add(mapHeadMap);
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String depleader = (String)formShowParameter.getCustomParam("depleader");
        String supers= (String)formShowParameter.getCustomParam("supers");
        // Hides each section when its parameter is absent, matching drawFlex, which draws nothing
        // for an empty "supers".
        if(HRStringUtils.isEmpty(depleader)){
            this.getView().setVisible(false, "depleader");
        }
        if(HRStringUtils.isEmpty(supers)){
            this.getView().setVisible(false, "supers");
        }
    }

    //绘制汇报对象
    public static FlexPanelAp createLeadersFlexPanelAp(List<Map<String, Object>> personList) {
        FlexPanelAp myFlexPanelAp = getMyFlexPanelAp();
        int index = 1;
        // Iterates from the last element backward, so panels are appended in reverse of the order
        // received.
        for (int i = personList.size() - 1; i >= 0; i--) {
            Map<String, Object> map = personList.get(i);

            // Each person takes four consecutive indexes so ids and keys stay distinct. The first
            // person gets personflex1, personflex12, personname3 and headsculpture4, and the
            // second gets personflex5, personflex16, personname7 and headsculpture8.
            FlexPanelAp personFlexPanelAp = getPersonFlexPanelAp(index++);
            FlexPanelAp personFlex1PanelAp = getPersonFlex1PanelAp(index++);
            LabelAp personNameLabelAp = getPersonNameLabelAp(index++);
            ImageAp headSculptureImageAp = getHeadSculptureImageAp(index++);

            // A missing name gives an empty label. A missing or empty headsculpture keeps the
            // default head image set by getHeadSculptureImageAp.
            personNameLabelAp.setName(new LocaleString((String) map.getOrDefault(NAME, "")));
            String pic = (String) map.getOrDefault("headsculpture", "");
            if (HRStringUtils.isNotEmpty(pic)) {
                headSculptureImageAp.setImageKey(HRImageUrlUtil.getImageFullUrl(pic));
            }

            // The image and a column panel holding the name sit side by side in the person panel,
            // which is then appended to the outer row.
            personFlexPanelAp.getItems().add(headSculptureImageAp);
            personFlex1PanelAp.getItems().add(personNameLabelAp);
            personFlexPanelAp.getItems().add(personFlex1PanelAp);
            myFlexPanelAp.getItems().add(personFlexPanelAp);
        }
        return myFlexPanelAp;
    }

    public static FlexPanelAp getMyFlexPanelAp() {
        FlexPanelAp ap = new FlexPanelAp();
        // This fixed id is the parent id given to every per-person control built below.
        ap.setId("kVcGY4BJCq");
        ap.setDirection("row");
        ap.setAlignContent("flex-start");
        ap.setAlignItems("flex-start");
        ap.setJustifyContent("flex-start");
        ap.setIndex(6);
        ap.setKey("myflex");
        // Wrapping is off, so all persons, up to ten, stay on one row.
        ap.setWrap(false);
        ap.setGrow(0);
        return ap;
    }

    public static FlexPanelAp getPersonFlexPanelAp(int index) {
        FlexPanelAp ap = new FlexPanelAp();
        // Id and key carry the index suffix so several person panels can coexist; the fixed 133px
        // by 50px size sets each person's slot.
        ap.setId("P6iQxj89uf" + index);
        ap.setDirection("row");
        ap.setAlignItems("flex-start");
        ap.setJustifyContent("flex-start");
        ap.setIndex(index);
        ap.setName(new LocaleString(ResManager.loadKDString("Flex容器", "ShowMoreSuperPlugin_0", "opmc-pmd-formplugin")));
        ap.setKey("personflex" + index);
        ap.setParentId("kVcGY4BJCq");
        ap.setWrap(false);
        ap.setGrow(0);
        ap.setShrink(1);
        ap.setWidth(new LocaleString("133px"));
        ap.setHeight(new LocaleString("50px"));
        ap.setStyle(StyleBuilder.createStyleBuilder().withMargin("0px", "5px", "5px", "5px").build());
        return ap;
    }

    public static FlexPanelAp getPersonFlex1PanelAp(int index) {
        FlexPanelAp ap = new FlexPanelAp();
        ap.setId("P6iQDUj89uf" + index);
        ap.setDirection("column");
        ap.setAlignItems("flex-start");
        ap.setJustifyContent("flex-start");
        ap.setIndex(index);
        ap.setName(new LocaleString(ResManager.loadKDString("Flex容器", "ShowMoreSuperPlugin_0", "opmc-pmd-formplugin")));
        ap.setKey("personflex1" + index);
        ap.setParentId("P6iQxj89uf");
        ap.setWrap(false);
        ap.setGrow(0);
        ap.setShrink(1);
        ap.setWidth(new LocaleString("100px"));
        ap.setStyle(StyleBuilder.createStyleBuilder().withMargin("12px", "0px", "0px", "2px").build());
        return ap;
    }

    public static FlexPanelAp getPersonFlex2PanelAp(int index) {
        FlexPanelAp ap = new FlexPanelAp();
        // Unlike the per-person builders, this id and key carry no index, so a form can hold only
        // one instance.
        ap.setId("P6iAUxj89uf");
        ap.setDirection("row");
        ap.setAlignItems("center");
        ap.setJustifyContent("space-between");
        ap.setIndex(index);
        ap.setName(new LocaleString(ResManager.loadKDString("Flex容器", "ShowMoreSuperPlugin_0", "opmc-pmd-formplugin")));
        ap.setKey("personflex2");
        ap.setParentId("P6iQxj89uf");
        ap.setWrap(false);
        ap.setGrow(0);
        ap.setShrink(1);
        ap.setWidth(new LocaleString("100px"));
        ap.setStyle(StyleBuilder.createStyleBuilder().withMargin("0px", "0px", "0px", "0px").build());
        return ap;
    }

    public static ImageAp getHeadSculptureImageAp(int index) {
        ImageAp ap = new ImageAp();
        // The default image stays until createLeadersFlexPanelAp replaces it with a full URL built
        // from the person's headsculpture path.
        ap.setImageKey("/icons/pc/other/default_head.png");
        ap.setId("micCxIk7ib"+index);
        ap.setRadius("12px");
        ap.setKey("headsculpture"+index);
        ap.setHeight(new LocaleString("24px"));
        ap.setParentId("P6iQxj89uf");
        ap.setWidth(new LocaleString("24px"));
        ap.setGrow(0);
        ap.setShrink(1);
        ap.setStyle(StyleBuilder.createStyleBuilder().withMargin("12px", "0px", "0px", "0px").build());
        return ap;
    }

    public static LabelAp getPersonNameLabelAp(int index) {
        LabelAp ap = new LabelAp();
        ap.setLabelStyle("1");
        ap.setId("dB4fWptkAU" + index);
        ap.setKey("personname" + index);
        // The label's index is always 1; the parameter only suffixes the id and key.
        ap.setIndex(1);
        ap.setParentId("P6iQxj89uf");
        ap.setName(new LocaleString(ResManager.loadKDString("标签", "ShowMoreSuperPlugin_1", "opmc-pmd-formplugin")));
        ap.setFontSize(14);
        ap.setWidth(new LocaleString("90px"));
        ap.setStyle(StyleBuilder.createStyleBuilder().withMargin("3px", "4px", "0px", "4px").build());
        ap.setGrow(0);
        ap.setShrink(1);
        return ap;
    }

    /**
     * Builds a rounded blue label whose id and key are fixed, so like the other unsuffixed
     * builders it fits one instance per form.
     */
    public static LabelAp getPosTypeLabelAp() {
        LabelAp ap = new LabelAp();
        ap.setLabelStyle("2");
        ap.setId("xYitSs6ULw");
        ap.setRadius("10px");
        ap.setKey("postype");
        ap.setForeColor("rgb(85, 130, 243)");
        ap.setIndex(2);
        ap.setParentId("P6iQxj89uf");
        ap.setName(new LocaleString(ResManager.loadKDString("标签", "ShowMoreSuperPlugin_1", "opmc-pmd-formplugin")));
        ap.setStyle(StyleBuilder.createStyleBuilder().withMargin("3px", "0px", "0px", "0px").build());
        ap.setGrow(0);
        ap.setShrink(0);
        return ap;
    }

    public static LabelAp getPositionLabelAp() {
        LabelAp ap = new LabelAp();
        ap.setLabelStyle("1");
        ap.setId("dB4fWdtkAU");
        ap.setKey("position");
        ap.setIndex(1);
        ap.setParentId("P6iQxj89uf");
        ap.setName(new LocaleString(ResManager.loadKDString("岗位", "ShowMoreSuperPlugin_2", "opmc-pmd-formplugin")));
        ap.setFontSize(14);
        ap.setWidth(new LocaleString("90px"));
        ap.setStyle(StyleBuilder.createStyleBuilder().withMargin("0px", "0x", "0px", "4px").build());
        ap.setGrow(0);
        ap.setShrink(1);
        return ap;
    }

}
