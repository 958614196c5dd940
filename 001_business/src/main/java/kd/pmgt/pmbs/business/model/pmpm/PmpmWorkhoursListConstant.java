/*
 * Names the controls and grid columns of the pmpm_workhours_list form. Nested types group the
 * helper values: page cache key names, the name of the week query parameter, string codes for
 * last, this and next week, and colour strings for the week and filter buttons. Filter buttons
 * come in three numbered families: status, planned finish date and source type. Each key is btn_
 * plus the family name and an index starting at 0. The grid columns belong to the entry entity
 * entryentity, which has task, majortype and completionstatus columns, seven day columns and a
 * daysum column.
 */
package kd.pmgt.pmbs.business.model.pmpm;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

@Deprecated
public class PmpmWorkhoursListConstant extends BaseConstant {

  public final static String formBillId = "pmpm_workhours_list";

  /**
   * Loaded from formBillId when the class initializes; the nested types are separate classes,
   * initialize on their own and never run this lookup.
   */
  @Deprecated
  public final static DynamicObjectType dt =
      EntityMetadataCache.getDataEntityType(formBillId);

  /**
   * Seven status button keys, btn_status_0 to btn_status_6, differing only in the trailing index.
   */
  public final static String Status_0 = "btn_status_0";

  public final static String Status_1 = "btn_status_1";

  public final static String Status_2 = "btn_status_2";

  public final static String Status_3 = "btn_status_3";

  public final static String Status_4 = "btn_status_4";

  public final static String Status_5 = "btn_status_5";

  public final static String Status_6 = "btn_status_6";

  /**
   * Six planned finish date button keys, indexes 0 to 5.
   */
  public final static String Planfinishdate_0 = "btn_planfinishdate_0";

  public final static String Planfinishdate_1 = "btn_planfinishdate_1";

  public final static String Planfinishdate_2 = "btn_planfinishdate_2";

  public final static String Planfinishdate_3 = "btn_planfinishdate_3";

  public final static String Planfinishdate_4 = "btn_planfinishdate_4";

  public final static String Planfinishdate_5 = "btn_planfinishdate_5";

  /**
   * Start and end keys share the daterangefield_ prefix and sit next to each other in AllProperty.
   */
  public final static String Daterangefield_startdate = "daterangefield_startdate";

  public final static String Daterangefield_enddate = "daterangefield_enddate";

  /**
   * Six source type button keys, indexes 0 to 5.
   */
  public final static String Fromtype_0 = "btn_fromtype_0";

  public final static String Fromtype_1 = "btn_fromtype_1";

  public final static String Fromtype_2 = "btn_fromtype_2";

  public final static String Fromtype_3 = "btn_fromtype_3";

  public final static String Fromtype_4 = "btn_fromtype_4";

  public final static String Fromtype_5 = "btn_fromtype_5";

  /**
   * Id of the grid entry entity; the Entryentity_ keys below are columns of its rows, written as
   * entryentity.<key> in AllProperty, for example entryentity.day_1.
   */
  public final static String EntryEntityId_entryentity = "entryentity";

  public final static String Entryentity_Task = "task";

  public final static String Entryentity_MajorType = "majortype";

  public final static String Entryentity_COMPLETESTATUS = "completionstatus";

  /**
   * Seven day columns, day_1 to day_7, followed by daysum; this numbering starts at 1, while the
   * button indexes start at 0.
   */
  public final static String Entryentity_Day1 = "day_1";

  public final static String Entryentity_Day2 = "day_2";

  public final static String Entryentity_Day3 = "day_3";

  public final static String Entryentity_Day4 = "day_4";

  public final static String Entryentity_Day5 = "day_5";

  public final static String Entryentity_Day6 = "day_6";

  public final static String Entryentity_Day7 = "day_7";

  public final static String Entryentity_Daysum = "daysum";

  /**
   * A literal kept apart from the constants: its filter entries drop the btn_ prefix, status_0
   * rather than btn_status_0. It runs status_0 to status_5 and fromtype_0 to fromtype_4. Its grid
   * part starts with entryentity.id and does not list majortype or completionstatus.
   */
  public final static String AllProperty =
      "status_0,status_1,status_2,status_3,status_4,status_5,planfinishdate_0,planfinishdate_1,planfinishdate_2,planfinishdate_3,planfinishdate_4,planfinishdate_5,daterangefield_startdate,daterangefield_enddate,fromtype_0,fromtype_1,fromtype_2,fromtype_3,fromtype_4,entryentity.id,entryentity.task,entryentity.day_1,entryentity.day_2,entryentity.day_3,entryentity.day_4,entryentity.day_5,entryentity.day_6,entryentity.day_7,entryentity.daysum";

  /**
   * 缓存键
   */
  public static class CacheKey {

    /**
     * 本周日期缓存键
     */
    public static final String THIS_WEEK_DAYS = "THIS_WEEK_DAYS";

    /**
     * 本周短日期（日期中）缓存键
     */
    public static final String THIS_WEEK_DAYS_SHORT = "THIS_WEEK_DAYS_SHORT";

    /**
     * 上周日期缓存键（工时界面使用）
     */
    public static final String LAST_WEEK_DAYS = "LAST_WEEK_DAYS";

    /**
     * 上周短日期（日期中）缓存键
     */
    public static final String LAST_WEEK_DAYS_SHORT = "LAST_WEEK_DAYS_SHORT";

    /**
     * 下周日期缓存键（工时界面使用）
     */
    public static final String NEXT_WEEK_DAYS = "NEXT_WEEK_DAYS";

    /**
     * 下周短日期（日期中）缓存键
     */
    public static final String NEXT_WEEK_DAYS_SHORT = "NEXT_WEEK_DAYS_SHORT";
    
    /**
     * 周一日期
     */
    public static final String WEEKFIRSTDAY = "WEEKFIRSTDAY";
    
    /**
     * 周日日期
     */
    public static final String WEEKLASTDAY = "WEEKLASTDAY";
  }

  /**
   * 参数项
   */
  public static class QueryParamsConstants {

    /**
     * 第几周
     */
    public static final String WEEK = "week";

  }

  /**
   * 第几周
   */
  public static enum WeekParam {

    /**
     * 上周
     */
    LASTWEEK("1"),
    /**
     * 本周
     */
    THISWEEK("2"),
    /**
     * 下周
     */
    NEXTWEEK("3");

    /**
     * The code carried by each week constant; only the constructor sets it, and there is no
     * setter.
     */
    private String value;

    WeekParam(String value) {
      this.value = value;
    }

    /**
     * Returns the string code; for example THISWEEK.getValue() is "2" while THISWEEK.ordinal() is
     * 1, so compare against this code rather than the ordinal.
     */
    public String getValue() {
      return value;
    }
  }

  /**
   * 样式常量
   */
  public static class StyleConstants {

    /**
     * 周按钮 选中背景色
     */
    public static final String WEEKBUTTON_SELECTED_BACKCOLOR = "#56aaff";

    /**
     * 周按钮 非选中背景色
     */
    public static final String WEEKBUTTON_UNSELECTED_BACKCOLOR = "#e5e5e5";

    /**
     * 任务状态，计划完成日期，来源类型按钮背景色
     */
    public static final String QUERYFILTERBUTTON_BACKCOLOR = "#F3F8FF";

    /**
     * 任务状态，计划完成日期，来源类型按钮 选中字体颜色
     */
    public static final String QUERYFILTERBUTTON_SELECTED_FORECOLOR = "#5e80eb";

    /**
     * 任务状态，计划完成日期，来源类型按钮 非选中字体颜色
     */
    public static final String QUERYFILTERBUTTON_UNSELECTED_FORECOLOR = "#8d929f";
    
    /**
     * 任务状态，计划完成日期，来源类型按钮 选中边框颜色
     */
    public static final String QUERYFILTERBUTTON_SELECTED_BORDERCOLOR = "#5e80eb";

    /**
     * 任务状态，计划完成日期，来源类型按钮 非选中边框颜色
     */
    public static final String QUERYFILTERBUTTON_UNSELECTED_BORDERCOLOR = "#F3F8FF";
  }
}
