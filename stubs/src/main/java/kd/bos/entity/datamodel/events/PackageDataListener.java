// Stand-in for the platform's interface kd.bos.entity.datamodel.events.PackageDataListener: hears cells of a grid about
// to be shown.
package kd.bos.entity.datamodel.events;

public interface PackageDataListener {
    void packageData(PackageDataEvent evt);
}
