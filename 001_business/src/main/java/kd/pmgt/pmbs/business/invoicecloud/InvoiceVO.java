/*
 * Holds the data of one invoice as a plain mutable bean. Each private field has a public getter
 * that returns it as stored and a setter that replaces it, with no validation, conversion or
 * derived values. Ticket details use the nested StationPosition for the departure and destination
 * ends, and line items sit in a list of InvoiceItemVO. Several states travel as string or integer
 * codes, and the nested CheckStatus enum pairs names with the string codes kept in checkStatus. No
 * call order is required, and every instance field starts as null.
 */
package kd.pmgt.pmbs.business.invoicecloud;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 描述: 发票基本信息
 */
public class InvoiceVO {
    /**
     * 销方名称
     */
    private String salerName;
    /**
     * 发票金额
     */
    private String invoiceMoney;
    /**
     * 代理标记：
     * 0：非代理模式 或 非本人操作
     * 1：代理开具
     * 2：代客户勾选
     */
    private String proxyMark;
    /**
     * 发票下载链接（红字、蓝字）
     */
    private String downloadUrl;
    /**
     * 备注
     */
    private String remark;

    /**
     * 本方认证标记(用于接收红字:0不做认证、1:认证完成、2本方未认证、3采购退回)
     */
    private Integer authenticateFlag;

    /**
     * 收款方姓名
     */
    private String payee;

    /**
     * 验签结果
     * 1：验签通过（发票内容未被篡改）
     * 2：验签不通过（发票有可能已被篡改）
     * 3：不需验签（非XML发票）
     */
    private String checkStatus;

    /**
     * 销方税号
     */
    private String salerTaxNo;

    /**
     * 发票类型：
     * 2：增值税专用发票2联，旧版OFD或者PDF
     * 3：增值税专用发票3联，旧版OFD或者PDF
     * 4：增值税电子（普通）发票，旧版OFD或者PDF
     * 5：增值税普通发票，旧版OFD或者PDF
     * 6：增值税普通发票（卷式），旧版OFD或者PDF
     * 7：通行费发票，旧版OFD或者PDF
     * 8：机动车销售统一发票，旧版OFD或者PDF
     * 9：二手车销售统一发票，旧版OFD或者PDF
     * 10：增值税电子（普通）发票，新电子OFD或者PDF
     * 11：机动车电子销售统一发票，新电子OFD或者PDF
     * 12：数电票增值税专用发票，新电子OFD或者PDF
     */
    private String invoiceType;

    /**
     * 发票号码
     */
    private String invoiceNo;

    /**
     * 购方地址、电话
     */
    private String buyerAddressPhone;

    /**
     * 销方账号
     */
    private String salerAccount;

    /**
     * 原图地址
     */
    private String originalGraphUrl;

    /**
     * 金额（不含税）
     */
    private BigDecimal amount;

    /**
     * 购方税号
     */
    private String buyerTaxNo;

    /**
     * 不可报销原因
     */
    private String validateMessage;

    /**
     * 开票人
     */
    private String drawer;

    /**
     * 复核人
     */
    private String reviewer;

    /**
     * 开票日期
     */
    private Date invoiceDate;

    /**
     * 购方名称
     */
    private String buyerName;

    /**
     * 发票代码
     */
    private String invoiceCode;

    /**
     * 固定编码
     */
    private String serialNo;

    /**
     * 校验码
     */
    private String checkCode;

    /**
     * 验证情况
     * 1：验证通过
     * 2：验证不通过
     * 3：已验证无需再验证
     */
    private Integer checkFlag;

    /**
     * 合计金额（有税）
     */
    private BigDecimal totalAmount;

    /**
     * 销方地址、电话
     */
    private String salerAddressPhone;

    /**
     * 校验时间
     */
    private String checkTime;

    /**
     * 购方账号
     */
    private String buyerAccount;

    /**
     * 认证时间
     */
    private String authenticateTime;

    /**
     * 快照地址
     */
    private String snapshotUrl;

    /**
     * 合计税额
     */
    private BigDecimal taxAmount;

    /**
     * 合计金额（中文大写）
     */
    private String totalAmountCn;

    /**
     * 发票状态：
     * 0：待开具
     * 1：开具成功
     * 2：已作废
     * 3：开具中
     * 4：待核验
     */
    private String invoiceStatus;

    /**
     * 报销状态
     * NOTUSED 未报销 USED 已报销
     */
    private String expenseStatus;

    /**
     * 乘客姓名
     */
    private String passengerName;

    /**
     * 机场建设费
     */
    private BigDecimal airportConstructionFee;

    /**
     * 燃油附加费
     */
    private BigDecimal fuelSurcharge;

    /**
     * 除机场建设费、燃油附加费以外的其他税额
     */
    private BigDecimal otherTotalTaxAmount;

    /**
     * 保险费
     */
    private BigDecimal insurancePremium;

    /**
     * 填开单位
     */
    private String fillingUnit;


    /**
     * 行程
     */
    private String trip;

    /**
     * 完税凭证号码
     */
    private String taxPaidProofNo;

    /**
     * 税率
     */
    private BigDecimal taxRate;

    /**
     * 上车时间
     */
    private String timeGetOn;

    /**
     * 下车时间
     */
    private String timeGetOff;

    /**
     * 里程
     */
    private String mileage;

    /**
     * 座位等级
     */
    private String seatGrade;

    /**
     * 座位等级名称
     */
    private String seatGradeName;

    /**
     * 目的地站
     */
    private StationPosition destinationPosition;

    /**
     * 出发站
     */
    private StationPosition departurePosition;

    /**
     * 发票抬头省份
     */
    private String province;

    /**
     * 发票抬头城市
     */
    private String city;

    /**
     * 是否修订(0-正常,1-修订)
     */
    private String isRevise;

    /**
     * 出改签标记,退票标记
     * 0：正常。
     * 1：退票
     * 2：改签
     */
    private String ticketChanges;

    /**
     * Groups the province, city and station of one end of a trip, and the outer class keeps two
     * separate instances of it, one per end. The outer class's own province and city fields are
     * distinct from these and are not filled from them. Being static, it can be built and filled
     * without an InvoiceVO, then handed to setDeparturePosition or setDestinationPosition.
     */
    public static class StationPosition {
        /**
         * 省份
         */
        private String province;

        /**
         * 市
         */
        private String city;

        /**
         * 站点
         */
        private String area;

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        /**
         * Returns the station text, which is null until setArea is called.
         */
        public String getArea() {
            return area;
        }

        public void setArea(String area) {
            this.area = area;
        }
    }

    /**
     * 明细
     */
    private List<InvoiceItemVO> items=null;

    /**
     * 第三方自定义字段
     */
    private Map<String,Object> thirdpartFieldMap;

    // 脱敏方式
    private String pixel;

    private String region;

    /**
     * This BigDecimal amount and the String invoiceMoney are kept separately, so setting one
     * leaves the other unchanged.
     */
    private BigDecimal invoiceAmount;

    /**
     * Stored exactly as given; no unit, range or normalisation is applied here.
     */
    private BigDecimal rotationAngle;

    public BigDecimal getInvoiceAmount() {
        return invoiceAmount;
    }

    public void setInvoiceAmount(BigDecimal invoiceAmount) {
        this.invoiceAmount = invoiceAmount;
    }

    /**
     * Returns the masking method as stored, with no check against any set of allowed values.
     */
    public String getPixel() {
        return pixel;
    }

    public void setPixel(String pixel) {
        this.pixel = pixel;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * The value keeps the scale it was set with. Compare BigDecimals with compareTo, since equals
     * treats 90 and 90.0 as different, while compareTo returns 0 for them.
     */
    public BigDecimal getRotationAngle() {
        return rotationAngle;
    }

    public void setRotationAngle(BigDecimal rotationAngle) {
        this.rotationAngle = rotationAngle;
    }

    public BigDecimal getAirportConstructionFee() {
        return airportConstructionFee;
    }

    public void setAirportConstructionFee(BigDecimal airportConstructionFee) {
        this.airportConstructionFee = airportConstructionFee;
    }

    public String getSalerName() {
        return salerName;
    }

    public void setSalerName(String salerName) {
        this.salerName = salerName;
    }

    /**
     * Returns the amount as text, unconnected to invoiceAmount or totalAmount. Code that needs
     * arithmetic must convert it, for example with new BigDecimal("100.00"), which throws
     * NumberFormatException on text that is not a number.
     */
    public String getInvoiceMoney() {
        return invoiceMoney;
    }

    public void setInvoiceMoney(String invoiceMoney) {
        this.invoiceMoney = invoiceMoney;
    }

    public String getProxyMark() {
        return proxyMark;
    }

    public void setProxyMark(String proxyMark) {
        this.proxyMark = proxyMark;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * The flag is an Integer and is null until set, so unboxing it straight into an int throws
     * NullPointerException. Guard for null, or compare with Integer.valueOf(1).equals(flag),
     * before testing the codes 0 to 3.
     */
    public Integer getAuthenticateFlag() {
        return authenticateFlag;
    }

    public void setAuthenticateFlag(Integer authenticateFlag) {
        this.authenticateFlag = authenticateFlag;
    }

    public String getPayee() {
        return payee;
    }

    public void setPayee(String payee) {
        this.payee = payee;
    }

    /**
     * The field is a String rather than a CheckStatus, so compare it with equals against
     * CheckStatus.OK.getValue(), which is "1". An == comparison with an enum constant will not
     * compile.
     */
    public String getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(String checkStatus) {
        this.checkStatus = checkStatus;
    }

    public String getSalerTaxNo() {
        return salerTaxNo;
    }

    public void setSalerTaxNo(String salerTaxNo) {
        this.salerTaxNo = salerTaxNo;
    }

    /**
     * Type codes are strings, so compare them with equals and never by ordering. For example,
     * "10".compareTo("2") is negative even though 10 is greater than 2.
     */
    public String getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public String getBuyerAddressPhone() {
        return buyerAddressPhone;
    }

    public void setBuyerAddressPhone(String buyerAddressPhone) {
        this.buyerAddressPhone = buyerAddressPhone;
    }

    public String getSalerAccount() {
        return salerAccount;
    }

    public void setSalerAccount(String salerAccount) {
        this.salerAccount = salerAccount;
    }

    public String getOriginalGraphUrl() {
        return originalGraphUrl;
    }

    public void setOriginalGraphUrl(String originalGraphUrl) {
        this.originalGraphUrl = originalGraphUrl;
    }

    /**
     * Returns the amount without tax as set. It is not recomputed from the items or from
     * totalAmount and taxAmount.
     */
    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getBuyerTaxNo() {
        return buyerTaxNo;
    }

    public void setBuyerTaxNo(String buyerTaxNo) {
        this.buyerTaxNo = buyerTaxNo;
    }

    public String getValidateMessage() {
        return validateMessage;
    }

    public void setValidateMessage(String validateMessage) {
        this.validateMessage = validateMessage;
    }

    public String getDrawer() {
        return drawer;
    }

    public void setDrawer(String drawer) {
        this.drawer = drawer;
    }

    public String getReviewer() {
        return reviewer;
    }

    public void setReviewer(String reviewer) {
        this.reviewer = reviewer;
    }

    /**
     * Returns the stored Date object itself. Because Date is mutable, calling setTime on the
     * result also changes this invoice's date.
     */
    public Date getInvoiceDate() {
        return invoiceDate;
    }

    /**
     * Keeps the caller's Date reference, so a later change to that object by the caller shows
     * through getInvoiceDate.
     */
    public void setInvoiceDate(Date invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    public String getInvoiceCode() {
        return invoiceCode;
    }

    public void setInvoiceCode(String invoiceCode) {
        this.invoiceCode = invoiceCode;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getCheckCode() {
        return checkCode;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }

    /**
     * Like authenticateFlag, this is a nullable Integer. Check it for null before unboxing, then
     * compare it with the codes 1 to 3.
     */
    public Integer getCheckFlag() {
        return checkFlag;
    }

    public void setCheckFlag(Integer checkFlag) {
        this.checkFlag = checkFlag;
    }

    /**
     * Set independently of amount and taxAmount, and nothing here checks that they add up. For
     * example, setting amount to 100.00 and taxAmount to 13.00 still leaves totalAmount null until
     * setTotalAmount is called with 113.00.
     */
    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getSalerAddressPhone() {
        return salerAddressPhone;
    }

    public void setSalerAddressPhone(String salerAddressPhone) {
        this.salerAddressPhone = salerAddressPhone;
    }

    public String getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(String checkTime) {
        this.checkTime = checkTime;
    }

    public String getBuyerAccount() {
        return buyerAccount;
    }

    public void setBuyerAccount(String buyerAccount) {
        this.buyerAccount = buyerAccount;
    }

    public String getAuthenticateTime() {
        return authenticateTime;
    }

    public void setAuthenticateTime(String authenticateTime) {
        this.authenticateTime = authenticateTime;
    }

    public String getSnapshotUrl() {
        return snapshotUrl;
    }

    public void setSnapshotUrl(String snapshotUrl) {
        this.snapshotUrl = snapshotUrl;
    }

    public BigDecimal getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(BigDecimal taxAmount) {
        this.taxAmount = taxAmount;
    }

    public String getTotalAmountCn() {
        return totalAmountCn;
    }

    public void setTotalAmountCn(String totalAmountCn) {
        this.totalAmountCn = totalAmountCn;
    }

    /**
     * Status codes "0" to "4" are strings, so test them with equals. A missing status is null
     * rather than "0".
     */
    public String getInvoiceStatus() {
        return invoiceStatus;
    }

    public void setInvoiceStatus(String invoiceStatus) {
        this.invoiceStatus = invoiceStatus;
    }

    /**
     * Holds the text codes NOTUSED or USED. They are case-sensitive when compared with equals, and
     * the value is null when never set.
     */
    public String getExpenseStatus() {
        return expenseStatus;
    }

    public void setExpenseStatus(String expenseStatus) {
        this.expenseStatus = expenseStatus;
    }

    public String getPassengerName() {
        return passengerName;
    }

    public void setPassengerName(String passengerName) {
        this.passengerName = passengerName;
    }

    /**
     * Returns the list itself, or null when setItems was never called, so callers must check for
     * null before iterating. Adding to or removing from the returned list changes this invoice's
     * items.
     */
    public List<InvoiceItemVO> getItems() {
        return items;
    }

    /**
     * Stores the caller's list reference without copying, so later changes to that list show up
     * through getItems.
     */
    public void setItems(List<InvoiceItemVO> items) {
        this.items = items;
    }

    public BigDecimal getFuelSurcharge() {
        return fuelSurcharge;
    }

    public void setFuelSurcharge(BigDecimal fuelSurcharge) {
        this.fuelSurcharge = fuelSurcharge;
    }

    public BigDecimal getOtherTotalTaxAmount() {
        return otherTotalTaxAmount;
    }

    public void setOtherTotalTaxAmount(BigDecimal otherTotalTaxAmount) {
        this.otherTotalTaxAmount = otherTotalTaxAmount;
    }

    public BigDecimal getInsurancePremium() {
        return insurancePremium;
    }

    public void setInsurancePremium(BigDecimal insurancePremium) {
        this.insurancePremium = insurancePremium;
    }

    public String getFillingUnit() {
        return fillingUnit;
    }

    public void setFillingUnit(String fillingUnit) {
        this.fillingUnit = fillingUnit;
    }

    public String getTrip() {
        return trip;
    }

    public void setTrip(String trip) {
        this.trip = trip;
    }

    public String getTaxPaidProofNo() {
        return taxPaidProofNo;
    }

    public void setTaxPaidProofNo(String taxPaidProofNo) {
        this.taxPaidProofNo = taxPaidProofNo;
    }

    /**
     * The rate is kept as set, with no check that it matches taxAmount divided by amount.
     */
    public BigDecimal getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(BigDecimal taxRate) {
        this.taxRate = taxRate;
    }

    public String getTimeGetOn() {
        return timeGetOn;
    }

    public void setTimeGetOn(String timeGetOn) {
        this.timeGetOn = timeGetOn;
    }

    public String getTimeGetOff() {
        return timeGetOff;
    }

    public void setTimeGetOff(String timeGetOff) {
        this.timeGetOff = timeGetOff;
    }

    public String getMileage() {
        return mileage;
    }

    public void setMileage(String mileage) {
        this.mileage = mileage;
    }

    public String getSeatGrade() {
        return seatGrade;
    }

    public void setSeatGrade(String seatGrade) {
        this.seatGrade = seatGrade;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * Returns the shared StationPosition, or null if unset. Changing its fields through the result
     * changes this invoice's destination.
     */
    public StationPosition getDestinationPosition() {
        return destinationPosition;
    }

    public void setDestinationPosition(StationPosition destinationPosition) {
        this.destinationPosition = destinationPosition;
    }

    /**
     * Like getDestinationPosition, this returns the stored departure object itself rather than a
     * copy.
     */
    public StationPosition getDeparturePosition() {
        return departurePosition;
    }

    public void setDeparturePosition(StationPosition departurePosition) {
        this.departurePosition = departurePosition;
    }

    public String getSeatGradeName() {
        return seatGradeName;
    }

    public void setSeatGradeName(String seatGradeName) {
        this.seatGradeName = seatGradeName;
    }

    /**
     * Values are typed as Object, so readers must cast each one to the type its writer stored. The
     * map is returned as stored, and it is null until setThirdpartFieldMap is called.
     */
    public Map<String, Object> getThirdpartFieldMap() {
        return thirdpartFieldMap;
    }

    public void setThirdpartFieldMap(Map<String, Object> thirdpartFieldMap) {
        this.thirdpartFieldMap = thirdpartFieldMap;
    }

    /**
     * Uses the strings "0" and "1", not a boolean, so test it with "1".equals(getIsRevise()),
     * which is also safe when the field is null.
     */
    public String getIsRevise() {
        return isRevise;
    }

    public void setIsRevise(String isRevise) {
        this.isRevise = isRevise;
    }

    /**
     * Codes "0", "1" and "2" mark normal, refunded and changed tickets. They are strings, so
     * compare them with equals.
     */
    public String getTicketChanges() {
        return ticketChanges;
    }

    public void setTicketChanges(String ticketChanges) {
        this.ticketChanges = ticketChanges;
    }

    /**
     * 描述: 验签结果
     */
    public enum CheckStatus {
        //验签通过（发票内容未被篡改）
        OK("1"),
        //验签不通过（发票内容可能被篡改）
        NOT_OK("2"),
        //不需验签（非XML发票）
        UNCHECK("3");
        /**
         * Holds the code that matches the strings stored in InvoiceVO.checkStatus. Only the
         * constructor sets it, so each constant keeps one fixed code.
         */
        private String value;

        CheckStatus(String value) {
            this.value = value;
        }

        /**
         * Returns the constant's code for comparison with getCheckStatus(). For example, NOT_OK
         * gives "2", so "2".equals(invoice.getCheckStatus()) means verification failed.
         */
        public String getValue() {
            return value;
        }
    }
}
