/*
 * Empty subclass with no added behaviour; the budget view report form extends it.
 */
package kd.pmgt.pmbs.report;

import kd.pmgt.pmbs.report.base.AbstractPmgtReportFormPlugin;

public class AbstractPmbsReportFormPlugin extends AbstractPmgtReportFormPlugin {
}
