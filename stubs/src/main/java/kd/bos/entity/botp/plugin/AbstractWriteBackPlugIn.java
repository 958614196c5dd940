// Stand-in for the platform's class kd.bos.entity.botp.plugin.AbstractWriteBackPlugIn: base of write-back plug-ins (the
// project's ones add nothing, and the stand-in runs no write-back).
package kd.bos.entity.botp.plugin;

public abstract class AbstractWriteBackPlugIn {
}
