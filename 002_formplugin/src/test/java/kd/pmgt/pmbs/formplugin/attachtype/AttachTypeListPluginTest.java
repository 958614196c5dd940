/*
 * Checks the hyperlinks on the attachment type list. Seeding saves two attachment files, links
 * them into one type's attachment field, and saves the type. The test then clicks the
 * attachment-name link and the name link on that row and compares what the list opened.
 */
package kd.pmgt.pmbs.formplugin.attachtype;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.list.ListView;
import kd.bos.standin.FormHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;
import kd.bos.url.UrlService;

class AttachTypeListPluginTest {
    private DynamicObject type;

    @BeforeEach
    void seed() {
        Store.get().clear();
        Session.login(1L, 100L);
        type = Store.newObject("pmbs_attachtype");
        type.set("name", "合同附件");
        // Each file is saved before it is linked, so the entry row refers to a stored attachment;
        // the type itself is saved last, after its entries are filled.
        for (String url : new String[] {"/att/合同.pdf", "/att/补充协议.pdf"}) {
            DynamicObject file = Store.newObject("bd_attachment");
            file.set("url", url);
            Store.get().save(file);
            type.getDynamicObjectCollection("attachmentfield").addNew().set("fbasedataid", file);
        }
        Store.get().save(type);
    }

    /** The attachment-name link opens every attachment of the type; other links open the type. */
    @Test
    void attachmentNameOpensAllAttachments() {
        ListView list = FormHost.openList("pmbs_attachtype_list");
        list.clickHyperLink("attachmentfield_name", type.getPkValue());
        // The full URLs come back in the order the attachments were added, and this link shows no
        // form.
        assertEquals(Arrays.asList(UrlService.getAttachmentFullUrl("/att/合同.pdf"),
                UrlService.getAttachmentFullUrl("/att/补充协议.pdf")), list.getOpenedUrls());
        assertEquals(0, list.getShownForms().size());

        list.clickHyperLink("name", type.getPkValue());
        // The name link shows a form instead: the type's own bill form.
        assertEquals("pmbs_attachtype", list.getShownForms().get(0).getFormId());
    }
}
