// Part of the stand-in for the platform: the host's side of the platform services, for tests and the example. It seeds
// the records the services answer from (permissions, parameters, code rules, workflows), registers what the host
// provides (other applications' services, platform services, conversion rules), and runs what the platform runs
// (a push, an upgrade service, an early-warning writer, a project service by name).
package kd.bos.standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.entity.earlywarn.warn.EarlyWarnElement;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnCustomReceiver;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnWriteOut;
import kd.bos.entity.earlywarn.warnschedule.WarnMessageConfig;
import kd.bos.entity.earlywarn.warnschedule.WarnSchedule;
import kd.bos.exception.KDException;
import kd.bos.mutex.DataMutex;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

public final class ServiceHost {
    private static final Map<String, Object> BIZ_SERVICES = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();
    /** The store entities the platform services answer from (see each service). */
    public static final String PERM_ENTITY = "perm_userorgperm";
    public static final String PARAM_ENTITY = "bos_sysparameter";
    public static final String RULE_ENTITY = "bos_coderule";
    public static final String PROCESS_ENTITY = "wf_processinstance";
    private static final String PROJECT_SERVICE_FACTORY = "kd.pmgt.pmbs.servicehelper.ServiceFactory";

    private ServiceHost() {
    }

    /** Forgets what the host registered and every file and lock (the store is emptied by Store.get().clear()). */
    public static void reset() {
        BIZ_SERVICES.clear();
        SERVICES.clear();
        PlatformConvert.clearRules();
        PlatformFiles.clear();
        DataMutex.clearAll();
    }

    // ---------------------------------------------------------------- records the services answer from

    /** Grants a user a permission item of an entity in an org (orgId 0: in every org); returns the stored grant. */
    public static DynamicObject grant(long userId, long orgId, String appId, String entityId, String permItemId) {
        DynamicObject g = Store.newObject(PERM_ENTITY);
        g.set("user", userId);
        g.set("org", orgId);
        g.set("app", appId);
        g.set("entity", entityId);
        g.set("permitem", permItemId);
        return Store.get().save(g);
    }

    /** Sets a system parameter of an app for an org (orgId 0: for every org without its own value). */
    public static DynamicObject setParameter(String appId, long orgId, String key, Object value) {
        for (DynamicObject p : PlatformData.rows(PARAM_ENTITY)) {
            if (PlatformData.id(p, "org") == orgId && PlatformData.matches(p, "key", key, false)
                    && PlatformData.matches(p, "app", appId, false)) {
                DynamicObject copy = Store.get().find(PARAM_ENTITY, p.getPkValue());
                copy.set("value", value);
                return Store.get().save(copy);
            }
        }
        DynamicObject p = Store.newObject(PARAM_ENTITY);
        p.set("app", appId);
        p.set("org", orgId);
        p.set("key", key);
        p.set("value", value);
        return Store.get().save(p);
    }

    /** Stores a code rule of an entity (orgId 0: for every org): numbers are prefix + a running number of that many digits. */
    public static DynamicObject defineCodeRule(String entityId, long orgId, String prefix, int digits) {
        DynamicObject r = Store.newObject(RULE_ENTITY);
        r.set("bizobject", entityId);
        r.set("org", orgId);
        r.set("prefix", prefix);
        r.set("length", digits);
        r.set("currentno", 0L);
        r.set("enable", "1");
        return Store.get().save(r);
    }

    /** Marks a bill as being in a running workflow. */
    public static DynamicObject startWorkflow(String entityId, Object billId) {
        DynamicObject p = Store.newObject(PROCESS_ENTITY);
        p.set("entitynumber", entityId);
        p.set("businesskey", String.valueOf(billId));
        p.set("state", "running");
        return Store.get().save(p);
    }

    /** Ends the running workflows of a bill. */
    public static void finishWorkflow(Object billId) {
        for (DynamicObject p : PlatformData.rows(PROCESS_ENTITY)) {
            if (String.valueOf(billId).equals(PlatformData.text(p, "businesskey"))) {
                DynamicObject copy = Store.get().find(PROCESS_ENTITY, p.getPkValue());
                copy.set("state", "completed");
                Store.get().save(copy);
            }
        }
    }

    /** Stores an attachment file under a path; returns the path (kept in bos_attachment.ffileid). */
    public static String putFile(String path, byte[] bytes) {
        return PlatformFiles.put(path, bytes);
    }

    /** The bytes of a stored file, a download URL or a temporary file URL (e.g. an exported spreadsheet), or null. */
    public static byte[] file(String pathOrUrl) {
        return PlatformFiles.get(pathOrUrl);
    }

    // ---------------------------------------------------------------- what the host provides

    /** Registers the service of another application that DispatchServiceHelper.invokeBizService calls. */
    public static void registerBizService(String cloudId, String appId, String serviceName, Object service) {
        BIZ_SERVICES.put(bizKey(cloudId, appId, serviceName), service);
    }

    /** The registered service of another application; a KDException names an unregistered one. */
    public static Object bizService(String cloudId, String appId, String serviceName) {
        Object service = BIZ_SERVICES.get(bizKey(cloudId, appId, serviceName));
        if (service == null) {
            throw new KDException("The service " + bizKey(cloudId, appId, serviceName) + " is not registered with the stand-in.");
        }
        return service;
    }

    private static String bizKey(String cloudId, String appId, String serviceName) {
        return cloudId + "/" + appId + "/" + serviceName;
    }

    /** Registers the implementation kd.bos.service.ServiceFactory.getService gives for a type. */
    public static <T> void registerService(Class<T> type, T implementation) {
        SERVICES.put(type, implementation);
    }

    /** The registered implementation of a service type, or null. */
    public static Object service(Class<?> type) {
        return SERVICES.get(type);
    }

    /** Registers a conversion rule (JSON, see PlatformConvert); returns its id. */
    public static String registerConvertRule(String json) {
        return PlatformConvert.register(json);
    }

    // ---------------------------------------------------------------- what the platform runs

    /** Pushes source bills into target bills, as ConvertServiceHelper.push does (the targets are not saved). */
    public static ConvertOperationResult push(String sourceEntity, String targetEntity, String ruleId, Object... sourcePks) {
        PushArgs args = new PushArgs();
        args.setSourceEntityNumber(sourceEntity);
        args.setTargetEntityNumber(targetEntity);
        args.setRuleId(ruleId);
        args.setHasRight(true);
        args.setBuildConvReport(true);
        List<ListSelectedRow> rows = new ArrayList<>();
        for (Object pk : sourcePks) {
            rows.add(new ListSelectedRow(pk));
        }
        args.setSelectedRows(rows);
        return PlatformConvert.push(args);
    }

    /** Runs an upgrade service (a class name or an instance): its before step, then its after step. */
    public static List<UpgradeResult> runUpgrade(Object service, String ver, String iteration, String dbKey, String sqlFileName) {
        IUpgradeService s = service instanceof IUpgradeService ? (IUpgradeService) service
                : (IUpgradeService) instance(String.valueOf(service));
        List<UpgradeResult> results = new ArrayList<>();
        results.add(s.beforeExecuteSqlWithResult(ver, iteration, dbKey, sqlFileName));
        results.add(s.afterExecuteSqlWithResult(ver, iteration, dbKey, sqlFileName));
        return results;
    }

    /** The context of an early-warning run: the scanned entity, the schedule (a bos_warnschedule id) and its templates. */
    public static EarlyWarnContext warnContext(String dataSourceId, Object scheduleId, String singleContent,
                                               String mergeContent, boolean mergeSendMessage) {
        return new EarlyWarnContext(new EarlyWarnElement(dataSourceId),
                new WarnSchedule(scheduleId, new WarnMessageConfig(singleContent, mergeContent, mergeSendMessage)));
    }

    /** Runs an early-warning writer (a class name or an instance) on the rows a scan found. */
    public static void runWarnWriteOut(Object writer, DynamicObjectCollection rows, EarlyWarnContext context) {
        IEarlyWarnWriteOut w = writer instanceof IEarlyWarnWriteOut ? (IEarlyWarnWriteOut) writer
                : (IEarlyWarnWriteOut) instance(String.valueOf(writer));
        w.writeOut(rows, context);
    }

    /** Scans the data source of the context (its stored objects matching the filters), then runs the writer on them. */
    public static DynamicObjectCollection runWarnScan(Object writer, EarlyWarnContext context, QFilter... filters) {
        String entity = context.getEarlyWarn().getDataSourceId();
        DynamicObjectCollection rows = new DynamicObjectCollection(EntityMetadataCache.getDataEntityType(entity), null,
                Query.load(entity, filters, null));
        runWarnWriteOut(writer, rows, context);
        return rows;
    }

    /** Asks an early-warning receiver plug-in (a class name or an instance) for the receivers of the data. */
    public static List<Long> warnReceivers(Object receiver, EarlyWarnContext context, DynamicObject[] data) {
        IEarlyWarnCustomReceiver r = receiver instanceof IEarlyWarnCustomReceiver ? (IEarlyWarnCustomReceiver) receiver
                : (IEarlyWarnCustomReceiver) instance(String.valueOf(receiver));
        return r.getReceiverIds(context, data);
    }

    /** Calls a project service by name through the project's kd.pmgt.pmbs.servicehelper.ServiceFactory. */
    public static Object callService(String serviceName, String methodName, Object... args) {
        Object service;
        try {
            Method getService = Class.forName(PROJECT_SERVICE_FACTORY).getMethod("getService", String.class);
            service = getService.invoke(null, serviceName);
        } catch (InvocationTargetException e) {
            throw rethrow(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new KDException("cannot reach " + PROJECT_SERVICE_FACTORY + ": " + e);
        }
        return invoke(service, methodName, args == null ? new Object[0] : args);
    }

    /** Invokes the public method of that name whose parameters take the arguments. */
    public static Object invoke(Object target, String methodName, Object[] args) {
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(methodName) && accepts(m.getParameterTypes(), args)) {
                try {
                    m.setAccessible(true);
                } catch (RuntimeException e) {
                    // a public method of a public class needs no access change
                }
                try {
                    return m.invoke(target, args);
                } catch (InvocationTargetException e) {
                    throw rethrow(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new KDException("cannot call " + methodName + ": " + e);
                }
            }
        }
        throw new KDException("No method " + methodName + Arrays.toString(args) + " on " + target.getClass().getName());
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class<?> t = types[i].isPrimitive() ? boxed(types[i]) : types[i];
            if (args[i] == null ? types[i].isPrimitive() : !t.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> boxed(Class<?> p) {
        if (p == int.class) {
            return Integer.class;
        }
        if (p == long.class) {
            return Long.class;
        }
        if (p == boolean.class) {
            return Boolean.class;
        }
        if (p == double.class) {
            return Double.class;
        }
        if (p == float.class) {
            return Float.class;
        }
        if (p == short.class) {
            return Short.class;
        }
        if (p == byte.class) {
            return Byte.class;
        }
        return Character.class;
    }

    private static RuntimeException rethrow(Throwable cause) {
        if (cause instanceof RuntimeException) {
            return (RuntimeException) cause;
        }
        if (cause instanceof Error) {
            throw (Error) cause;
        }
        return new KDException("service call failed: " + cause);
    }

    private static Object instance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new KDException("cannot create " + className + ": " + e);
        }
    }
}
