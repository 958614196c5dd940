/*
 * Empty subclass of the platform report form plugin that adds no behaviour of its own.
 */
package kd.pmgt.pmbs.report.base;

import kd.bos.report.plugin.AbstractReportFormPlugin;

public class AbstractPmgtReportFormPlugin extends AbstractReportFormPlugin {
}
