package kd.pmgt.pmbs.common.model;

/**
 * 实体常量基类
 */
public class BaseConstant {
}
