/*
 * Runs the publish form end to end: it saves a publish scheme, points the form at it with a class
 * name and an entity id, invokes publish and reads the generated Java source from a JUnit
 * temporary folder. The tests vary the scheme's folder, separate flag and number to check the file
 * content and the failure notification.
 */
package kd.pmgt.pmbs.formplugin.publish;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.FormHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

class PublishPluginTest {
    /**
     * JUnit injects a fresh temporary directory into each test and deletes it afterwards.
     */
    @TempDir
    Path dir;

    @BeforeEach
    void reset() {
        Store.get().clear();
        // User 1 is logged in at org 100.
        Session.login(1L, 100L);
    }

    /** Opens the publish form on a scheme that writes into that folder, for the entity pmas_projectbudget. */
    private static FormView publish(String folder, boolean separate, String app) {
        // The scheme is saved first so its key can be set in the publishsolution field.
        DynamicObject scheme = Store.newObject("pmbs_publishsolution");
        scheme.set("number", app);
        scheme.set("packagepath", "kd.pmgt.demo.model");
        // The folder is padded with spaces, yet the tests read the file at the unpadded path, so
        // publish trims it.
        scheme.set("filepath", " " + folder + " ");
        scheme.set("isseparate", separate);
        Store.get().save(scheme);
        FormView view = FormHost.open("pmbs_publish");
        FormHost.setValue(view, "publishsolution", scheme.getPkValue());
        // " projectBudget " becomes ProjectBudgetConstant.java: trimmed, capitalised, and given
        // the Constant suffix.
        FormHost.setValue(view, "classname", " projectBudget ");
        FormHost.setValue(view, "metaid", "pmas_projectbudget");
        FormHost.operate(view, "publish");
        return view;
    }

    /** Publish writes <Class>Constant.java of the entity's fields and entries into the scheme's folder. */
    @Test
    void writesTheConstantClassIntoTheSchemeFolder() throws IOException {
        // out/model does not exist yet, so publish has to create the nested folders.
        Path folder = dir.resolve("out/model");
        FormView view = publish(folder.toString(), false, "pmas");
        assertEquals(Collections.singletonList("发布成功。"), view.getSuccessNotifications());
        String java = new String(Files.readAllBytes(folder.resolve("ProjectBudgetConstant.java")), StandardCharsets.UTF_8);
        // The package line comes from the scheme's packagepath.
        assertTrue(java.startsWith("package kd.pmgt.demo.model;\n\nimport kd.bos.dataentity.entity.DynamicObject;\n"));
        assertTrue(java.contains("import kd.pmgt.pmbs.common.model.BaseConstant;"));
        assertTrue(java.contains("public class ProjectBudgetConstant extends BaseConstant{"));
        assertTrue(java.contains("public static final String formBillId = \"pmas_projectbudget\";"));
        // A base data field's constant is preceded by a comment naming its entity; entry constants
        // are prefixed with the capitalised entry name.
        assertTrue(java.contains("BaseEntityId:bd_project */\n\tpublic static final String Project = \"project\";"));
        assertTrue(java.contains("public static final String EntryEntityId_performentry= \"performentry\";"));
        assertTrue(java.contains("public static final String Performentry_Billamtoncont = \"billamtoncont\";"));
        assertFalse(java.contains("_id"));
        assertTrue(java.endsWith("}"));
    }

    /** A separate scheme writes the bare entity id and no imports; an app outside "pm" neither imports nor extends BaseConstant. */
    @Test
    void separateSchemeWritesTheBareEntityId() throws IOException {
        // With separate set, EntityId drops the "pmas_" prefix, giving "projectbudget"; app "bd"
        // also drops BaseConstant.
        publish(dir.toString(), true, "bd");
        String java = new String(Files.readAllBytes(dir.resolve("ProjectBudgetConstant.java")), StandardCharsets.UTF_8);
        assertTrue(java.contains("public static final String EntityId = \"projectbudget\";"));
        assertFalse(java.contains("import "));
        assertTrue(java.contains("public class ProjectBudgetConstant{"));
        assertFalse(java.contains("formBillId"));
    }

    /** A folder that cannot be written (a plain file stands in its way) gives a failure notification, not an error. */
    @Test
    void failureIsNotified() throws IOException {
        // A plain file at the target path makes writing fail, and the message starts with the
        // java.io exception class.
        Path file = Files.createFile(dir.resolve("taken"));
        FormView view = publish(file.toString(), false, "pmas");
        assertTrue(view.getSuccessNotifications().isEmpty());
        assertEquals(1, view.getErrorNotifications().size());
        assertTrue(view.getErrorNotifications().get(0).startsWith("失败，异常信息：java.io."));
    }
}
