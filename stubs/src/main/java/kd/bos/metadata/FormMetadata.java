// Stand-in for the host platform: a form's metadata, read from the resource metadata/<formId>.properties.
package kd.bos.metadata;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Keys read (UTF-8 properties):
 * <ul>
 * <li>{@code entity=} the form's entity (default: the form id); the fields and controls of the entity's own
 * form file apply too, unless this file gives them again; {@code app=} its app id (optional);</li>
 * <li>{@code plugins=} / {@code listplugins=} comma lists of plugin class names of the form / of its list;</li>
 * <li>{@code columns=} comma list of the list's column field keys, a trailing {@code *} marks a hyperlink column;</li>
 * <li>{@code <field>=<kind>} for a header field, {@code <entry>.<field>=<kind>} for a field of an entry (an empty
 * kind is a plain value of the entry). Kinds: {@code basedata <entity> [ControlClass]},
 * {@code mulbasedata <entity> [ControlClass]}, {@code combo} (value kept as a string), {@code date},
 * {@code boolean} (new data starts false);</li>
 * <li>{@code controls.<key>=<ControlClass> [argument]} the control class of a key that is not a field
 * (Button, Label, Image, Search, Toolbar, Tab, TabPage, EntryGrid, FieldEdit, DateEdit, BasedataEdit,
 * PersonEdit, Control); a Tab's argument is its first current page.</li>
 * </ul>
 */
public class FormMetadata {

    /** A field: its entry (null on the header), kind, referenced entity and control class (both may be null). */
    public record Field(String name, String entry, String kind, String baseEntity, String controlClass) {
    }

    private final String formId;
    private final Properties props;
    private final Map<String, Field> fields = new LinkedHashMap<>();
    private final Set<String> entries = new LinkedHashSet<>();

    private FormMetadata(String formId, Properties props) {
        this.formId = formId;
        this.props = props;
        for (String key : props.stringPropertyNames()) {
            if (key.startsWith("controls.") || !key.contains(".") && isReserved(key)) {
                continue;
            }
            String[] words = props.getProperty(key).trim().split("\\s+");
            String entry = null;
            String name = key;
            int dot = key.indexOf('.');
            if (dot > 0) {
                entry = key.substring(0, dot);
                name = key.substring(dot + 1);
                entries.add(entry);
            }
            fields.put(name, new Field(name, entry, words[0],
                    words.length > 1 ? words[1] : null, words.length > 2 ? words[2] : null));
        }
    }

    private static boolean isReserved(String key) {
        return Arrays.asList("entity", "app", "plugins", "listplugins", "columns").contains(key);
    }

    /** The metadata of the form, or null when it has no file. */
    public static FormMetadata load(String formId) {
        if (formId == null) {
            return null;
        }
        try (InputStream in = FormMetadata.class.getClassLoader().getResourceAsStream("metadata/" + formId + ".properties")) {
            if (in == null) {
                return null;
            }
            Properties props = new Properties();
            props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            String entity = props.getProperty("entity");
            FormMetadata entityForm = entity == null || entity.equals(formId) ? null : load(entity);
            if (entityForm != null) {
                entityForm.props.forEach((key, value) -> {
                    if (!isReserved((String) key)) {
                        props.putIfAbsent(key, value);
                    }
                });
            }
            return new FormMetadata(formId, props);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String getFormId() {
        return formId;
    }

    public String getEntity() {
        return props.getProperty("entity", formId).trim();
    }

    public String getApp() {
        return props.getProperty("app");
    }

    public List<String> getPlugins() {
        return list("plugins");
    }

    public List<String> getListPlugins() {
        return list("listplugins");
    }

    public List<String> getColumns() {
        return list("columns");
    }

    /** The field with that name (header or entry), or null. */
    public Field getField(String name) {
        return fields.get(name);
    }

    public Iterable<Field> getFields() {
        return fields.values();
    }

    public boolean isEntry(String key) {
        return entries.contains(key);
    }

    /** The words of the line controls.<key>, or null. */
    public String[] getControl(String key) {
        String value = props.getProperty("controls." + key);
        return value == null ? null : value.trim().split("\\s+");
    }

    private List<String> list(String key) {
        List<String> values = new ArrayList<>();
        for (String value : props.getProperty(key, "").split(",")) {
            if (!value.isBlank()) {
                values.add(value.trim());
            }
        }
        return values;
    }
}
