/*
 * Opens the pmd_moresuper form with a leader and a JSON list of people as custom params, then
 * checks what it draws. Up to ten people become items in list order, each holding an image part
 * and a name part. A null leader with an empty list hides both sections and draws no custom
 * control.
 */
package kd.opmc.pmd.formplugin.web.perffile;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;

class ShowMoreSuperPluginTest {

    private static FormView open(String depleader, String supers) {
        var parameter = new FormShowParameter();
        parameter.setFormId("pmd_moresuper");
        parameter.setCustomParam("depleader", depleader);
        parameter.setCustomParam("supers", supers);
        return FormView.open(parameter);
    }

    /**
     * Each drawn meta is a map whose "items" list holds its children, so the raw casts let one
     * helper walk every nesting level.
     */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> items(Object panel) {
        return (List) ((Map) panel).get("items");
    }

    @Test
    void drawsFirstTenInListOrderOrHidesEmptySections() {
        List<Map<String, String>> people = new ArrayList<>();
        for (int i = 0; i < 11; i++) {
            // Eleven people prove that the eleventh is dropped, and person 0 has an empty picture
            // so it must fall back to the default head icon.
            people.add(Map.of("name", "p" + i, "headsculpture", i == 0 ? "" : i + ".png"));
        }
        var view = open("x", SerializationUtils.toJsonString(people));
        var drawn = items(view.getCustomControlMetas().get(0));
        assertEquals(10, drawn.size());
        for (int i = 0; i < 10; i++) {
            var parts = items(drawn.get(i));
            // A stored picture is prefixed with the server base path, so person 3 expects that
            // base followed by 3.png.
            assertEquals(i == 0 ? "/icons/pc/other/default_head.png" : "http://localhost:8080/ierp/" + i + ".png", parts.get(0).get("imageKey"));
            assertEquals("p" + i, items(parts.get(1)).get(0).get("name"));
        }
        assertTrue(view.isVisible("depleader") && view.isVisible("supers"));
        view = open(null, "");
        assertFalse(view.isVisible("depleader") || view.isVisible("supers"));
        assertTrue(view.getCustomControlMetas().isEmpty());
    }
}
