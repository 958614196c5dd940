// Stand-in for the platform's class kd.bos.entity.LinkEntryType: the row type of a conversion link entry.
package kd.bos.entity;

public class LinkEntryType extends EntryType {
    public LinkEntryType(String name) {
        super(name);
    }
}
