/*
 * Converts invoice details returned by an external invoice interface into InvoiceVO lists, drops
 * invoices already present in the pmct_ininvoice pool, builds and saves new pmct_ininvoice
 * records, and then audits them. analysisInvoiceData picks the parsing path from the
 * invoiceinterface value. The AWS path posts the returned serialNo to a query URL and parses the
 * HTTP reply, while every other value parses the returned data directly; both paths end in
 * fastjson with a custom Date deserializer. The steps are meant to run in order: checkInvoice,
 * then syncIntoInvoicePool, then doAuditInvoice on the saved array, which deletes the whole batch
 * if auditing fails. The only instance state is the HTTP helper used by the AWS path.
 */
package kd.pmgt.pmbs.business.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.pmgt.pmbs.business.invoicecloud.InvoiceCloudReturnVO;
import kd.pmgt.pmbs.business.invoicecloud.InvoiceDateFormatDeserializer;
import kd.pmgt.pmbs.business.invoicecloud.InvoiceDetailReturnVO;
import kd.pmgt.pmbs.business.invoicecloud.InvoiceItemVO;
import kd.pmgt.pmbs.business.invoicecloud.InvoiceVO;
import kd.pmgt.pmbs.business.invoicecloud.exception.InvoiceCloudException;
import kd.pmgt.pmbs.common.enums.DefaultEnum;
import kd.pmgt.pmbs.common.enums.InvoiceInterfaceEnum;
import kd.pmgt.pmbs.common.enums.InvoiceSourceEnum;
import kd.pmgt.pmbs.common.enums.InvoiceStatusEnum;
import kd.pmgt.pmbs.common.enums.OperationEnum;
import kd.pmgt.pmbs.common.enums.StatusEnum;
import kd.pmgt.pmbs.common.utils.TextHelper;
import kd.pmgt.pmbs.common.utils.invoicecloud.HttpURLConnectionHelper;
import kd.pmgt.pmbs.common.utils.invoicecloud.InvoiceCloudConfigHelper;
import kd.pmgt.pmbs.common.utils.invoicecloud.MD5;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Apart from the HTTP helper, instances hold no state between calls, so one instance can run
 * several imports one after another. The log is static and shared by all instances.
 */
public class InvoiceImportHelper {

    private static final Log log = LogFactory.getLog(InvoiceImportHelper.class);
    /**
     * Only the AWS branch uses this helper, to post the serial-number query. Each instance of this
     * class creates its own helper.
     */
    private final HttpURLConnectionHelper connect = new HttpURLConnectionHelper();

    /**
     * 解析返回的发票数据
     */
    public List<InvoiceVO> analysisInvoiceData(Map<String, Object> paramsMap) {
        Object returnData = paramsMap.get("returnData");
        // The invoiceinterface and companyid keys must be present, because toString on a missing
        // key throws before any branching happens.
        String invoiceInterface = paramsMap.get("invoiceinterface").toString();
        String companyId = paramsMap.get("companyid").toString();
        // 判断是AWS还是发票云
        if (InvoiceInterfaceEnum.AWS.getValue().equals(invoiceInterface)) {
            // For AWS, the callback payload is read as a JSON object carrying success and
            // serialNo. For any other interface value, it is passed on as a string that already
            // holds the full invoice detail.
            JSONObject jsonObjectData = JSONObject.fromObject(returnData);
            return closedCallBackFromAws(jsonObjectData, invoiceInterface, companyId);
        } else {
            return closedCallBackFromInvoiceCloud(returnData.toString(), invoiceInterface);
        }
    }

    /**
     * 解析发票云返回的发票详情
     * @param returnData 发票云返回的发票详情
     * @param invoiceInterface 进项发票接口
     */
    private List<InvoiceVO> closedCallBackFromInvoiceCloud(String returnData, String invoiceInterface) {
        // Parser failures arrive as InvoiceCloudException. They are logged and rethrown as
        // KDBizException, so the caller gets one localized message instead of the parser's own
        // error.
        try {
            return parseInvoiceVO(returnData, invoiceInterface);
        } catch (InvoiceCloudException e) {
            log.error("发票云返回的发票详情解析异常，错误日志如下：%s", e.getMessage());
            // 抛出异常提示
            throw new KDBizException(ResManager.loadKDString("发票云返回的发票详情解析异常,请联系管理员。", "InvoiceImportHelper_4", "pmgt-pmbs-business"));
        }
    }

    /**
     * 解析AWS返回的发票详情
     */
    private List<InvoiceVO> closedCallBackFromAws(JSONObject jsonData, String invoiceInterface, String companyId) {
        log.info(String.format("关闭发票云界面后回调时返回的数据为：%s", jsonData));
        // 是否请求成功
        Boolean isSuccess = (Boolean) jsonData.get("success");
        // The success flag must be present and true. A false value stops the import before any
        // HTTP request is made.
        if (!isSuccess) {
            throw new KDBizException(ResManager.loadKDString("导入失败，请求发票云发生异常。", "InvoiceImportHelper_1", "pmgt-pmbs-business"));
        }
        // The timestamp is read once, so the same value goes into both the timestamp parameter and
        // the signature below.
        String url  = InvoiceCloudConfigHelper.getQueryByInvoiceSerialNoUrl();
        Map<String,String> params = new HashMap<>(10);
        params.put("userKey","");
        String timestamp = String.valueOf(System.currentTimeMillis());
        params.put("timestamp", timestamp);
        // client_id and sign are added only when a company id was given. Both come from the AWS
        // configuration that belongs to that organization. The sign value is md5crypt applied to
        // client id, client secret and timestamp joined without separators.
        if (StringUtils.isNotBlank(companyId)) {
            DynamicObject accountOrg = BusinessDataServiceHelper.loadSingle(companyId, "bos_org");
            DynamicObject config = InvoiceCloudConfigHelper.getConfigByAws(accountOrg);
            String clientId = config.getString("client_id"); // 客户编号
            String clientSecret = config.getString("client_secret"); // 接口秘钥
            params.put("client_id", clientId);
            // 签名规则：MD5加密（客户id+客户密钥+timestamp）md5crypt
            params.put("sign", MD5.md5crypt(clientId + clientSecret + timestamp));
        }
        // 发票serialNo
        params.put("fid", jsonData.getString("serialNo"));
        log.info(String.format("根据发票序列号请求发票云接口时传递的参数列表：%s，%s",url,params));
        String data = this.connect.doPost(url, params);
        // The reply must be a non-blank JSON object with a non-empty data array. A blank reply, or
        // a data array that is missing or empty, ends the import with the same not-found message.
        if (null == data || StringUtils.isBlank(data)) {
            log.error(String.format("导入失败，根据发票序列号未获取到发票详细信息。HTTP请求发票云返回数据为：%s", data));
            throw new KDBizException(ResManager.loadKDString("导入失败，未获取到发票详细信息。","InvoiceImportHelper_2","pmgt-pmbs-business"));
        } else {
            JSONObject dataObject = JSONObject.fromObject(data);
            JSONArray dataArray = dataObject.optJSONArray("data");
            if (null == dataArray || dataArray.isEmpty()) {
                log.error(String.format("导入失败，根据发票序列号未获取到发票详细信息。HTTP请求发票云返回数据data为：%s", data));
                throw new KDBizException(ResManager.loadKDString("导入失败，未获取到发票详细信息。","InvoiceImportHelper_2","pmgt-pmbs-business"));
            } else {
                log.info(String.format("根据发票序列号获取到发票详细信息如下：%s", data));
                try{
                    // The whole reply string is passed to the parser, not just the data array,
                    // because InvoiceDetailReturnVO maps the outer object and exposes the invoice
                    // list through getData.
                    return parseInvoiceVO(data, invoiceInterface);
                }catch (InvoiceCloudException e) {
                    log.error(String.format("发票云返回的发票详情解析异常，错误日志如下：%s", e.getMessage()));
                    // 抛出异常提示
                    throw new KDBizException(ResManager.loadKDString("发票云返回的发票详情解析异常,请联系管理员",
                            "InvoiceImportHelper_0",
                            "pmgt-pmbs-business"));
                }
            }
        }
    }

    /**
     * 发票云接口返回发票详细信息(json)转 InvoiceVO
     */
    private  List<InvoiceVO> parseInvoiceVO(String apiReturnJson, String invoiceInterface) throws InvoiceCloudException {
        // 判断是AWS还是发票云
        if (InvoiceInterfaceEnum.AWS.getValue().equals(invoiceInterface)) {
            // The interface value that analysisInvoiceData branched on also picks the shape here.
            // AWS replies map to InvoiceDetailReturnVO and yield getData. All other replies map to
            // InvoiceCloudReturnVO and yield getInvoiceData.
            InvoiceDetailReturnVO returnVO = parseInvoiceDetailReturnVO(apiReturnJson);
            return returnVO.getData();
        } else {
            InvoiceCloudReturnVO returnVO = parseInvoiceCloudReturnVO(apiReturnJson);
            return returnVO.getInvoiceData();
        }
    }

    /**
     * 发票云接口返回发票详细信息(json)转InvoiceDetailReturnVO
     */
    private static InvoiceDetailReturnVO parseInvoiceDetailReturnVO(String apiReturnJson) throws InvoiceCloudException {
        InvoiceDetailReturnVO invoiceDetailVO;
        try {
            ParserConfig config = new ParserConfig();
            log.info(String.format("发票云返回的发票详情解析数据如下(AWS)：%s", apiReturnJson));
            // A new ParserConfig is built on every call, so InvoiceDateFormatDeserializer handles
            // Date fields only for this parse and fastjson's global configuration stays unchanged.
            config.putDeserializer(Date.class, InvoiceDateFormatDeserializer.getInstance());
            invoiceDetailVO = JSON.parseObject(apiReturnJson, InvoiceDetailReturnVO.class, config, JSON.DEFAULT_PARSER_FEATURE);
        } catch (Exception e) {
            // Any exception, including malformed JSON, is wrapped in InvoiceCloudException with
            // the original as its cause. The raw reply text is logged rather than the exception
            // message.
            log.error(String.format("发票云返回的发票详情解析异常，错误日志如下：%s", apiReturnJson));
            throw new InvoiceCloudException(ResManager.loadKDString("发票云返回的发票详情解析异常,请联系管理员", "InvoiceImportHelper_0", "pmgt-pmbs-business"), e);
        }
        return invoiceDetailVO;
    }

    /**
     * 发票云接口返回发票详细信息(json)转InvoiceCloudReturnVO
     */
    private static InvoiceCloudReturnVO parseInvoiceCloudReturnVO(String apiReturnJson) throws InvoiceCloudException {
        InvoiceCloudReturnVO invoiceDetailVO;
        try {
            log.info(String.format("发票云返回的发票详情解析数据如下(CLOUD)：%s", apiReturnJson));
            ParserConfig config = new ParserConfig();
            // This uses the same per-call Date deserializer setup as the AWS parser, applied to
            // the InvoiceCloudReturnVO shape.
            config.putDeserializer(Date.class, InvoiceDateFormatDeserializer.getInstance());
            invoiceDetailVO = JSON.parseObject(apiReturnJson, InvoiceCloudReturnVO.class, config, JSON.DEFAULT_PARSER_FEATURE);
        } catch (Exception e) {
            log.error(String.format("发票云返回的发票详情解析异常，错误日志如下：%s", apiReturnJson));
            throw new InvoiceCloudException(ResManager.loadKDString("发票云返回的发票详情解析异常,请联系管理员", "InvoiceImportHelper_0", "pmgt-pmbs-business"), e);
        }
        return invoiceDetailVO;
    }

    /**
     * 1.去重校验，提示重复发票
     */
    public List<InvoiceVO> checkInvoice(List<InvoiceVO> list, IFormView view) {
        // 删除与进项发票重复，导入失败的数据
        Iterator<InvoiceVO> iterator = list.iterator();
        // The caller's list is changed in place. Duplicates are removed through the iterator so
        // that deleting while looping is allowed, and the same list object is returned.
        while (iterator.hasNext()) {
            InvoiceVO invoice = iterator.next();
            // 发票唯一性规则：发票代码+发票号码；但是如果发票代码为空时，则为发票号码。
            QFilter invoiceFilter = new QFilter("invoiceno", "=", invoice.getInvoiceNo());
            String invoiceCode = invoice.getInvoiceCode();
            // For example, code 1001 with number 2002 matches only pool records that have both
            // values. With a blank code, any pool record numbered 2002 counts as a duplicate.
            if (!StringUtils.isEmpty(invoiceCode)) {
                invoiceFilter.and("invoicecode", "=", invoice.getInvoiceCode());
            }
            // 查询满足条件的发票
            QFilter invoiceStatusFilter = new QFilter("invoicestatus", "!=", InvoiceStatusEnum.CANCEL_2.getValue());
            // Pool records in the CANCEL_2 status are ignored by this check, so an invoice whose
            // earlier record has that status can be imported again.
            boolean exists = QueryServiceHelper.exists("pmct_ininvoice", new QFilter[]{invoiceFilter, invoiceStatusFilter});
            if (exists) {
                String errorTip;
                if (!StringUtils.isEmpty(invoiceCode)) {
                    errorTip = String.format(ResManager.loadKDStringExt("发票代码为[%1$s],发票号码为[%2$s]的发票已经在进项发票池中存在。",
                            "InvoiceImportHelper_3", "pmgt-pmbs-business"), invoice.getInvoiceCode(),
                            invoice.getInvoiceNo());
                } else {
                    errorTip = String.format(ResManager.loadKDStringExt("发票号码为[%1$s]的发票已经在进项发票池中存在。",
                            "InvoiceImportHelper_5", "pmgt-pmbs-business"), invoice.getInvoiceNo());
                }
                // Each duplicate raises its own notification on the view. Invoices that are not
                // duplicates stay in the list in their original order.
                view.showErrorNotification(errorTip);
                // 删除重复发票
                iterator.remove();
            }
        }
        return list;
    }

    /**
     * 2.同步发票至进项发票池
     */
    public DynamicObject[] syncIntoInvoicePool(List<InvoiceVO> list, String accountOrgId) {
        if (list == null || list.isEmpty()) {
            // A null or empty list returns null, not an empty array, so the result must be checked
            // before it is passed to doAuditInvoice.
            return  null;
        }
        // 导入组织
        DynamicObject org = BusinessDataServiceHelper.loadSingle(Long.valueOf(RequestContext.get().getOrgId()), "bos_org");
        // 核算组织
        DynamicObject accountOrg = BusinessDataServiceHelper.loadSingle(accountOrgId, "bos_org");
        // 获取当前用户所在的组织id
        long currentUserId = RequestContext.get().getCurrUserId();
        List<Long> userDepartment = UserServiceHelper.getUserDepartment(currentUserId, false);
        // 录入组织 跟导入组织相等，若不相等则获取当前用户的主组织为录入组织
        DynamicObject createOrg;
        // The entry organization is the request's current organization when that id appears among
        // the user's departments. Otherwise, the user's main organization is loaded and used.
        if (userDepartment.contains(RequestContext.get().getOrgId())) {
            createOrg = org;
        } else {
            long userMainOrgId = UserServiceHelper.getUserMainOrgId(currentUserId);
            createOrg = BusinessDataServiceHelper.loadSingle(Long.valueOf(userMainOrgId), "bos_org");
        }

        // Array positions follow list positions, so invoiceEntities[i] is always built from
        // list.get(i).
        DynamicObject[] invoiceEntities = new DynamicObject[list.size()];
        // 币别
        QFilter numberFilter = new QFilter("number", "=", "CNY");
        // The currency is looked up once by number CNY and shared by every invoice in the batch,
        // whatever currency the source data may carry.
        DynamicObject currency = BusinessDataServiceHelper.loadSingle("bd_currency", "", new QFilter[]{numberFilter});

        // 将发票VO转换为进项发票对象
        for (int i = 0; i < list.size(); i++) {
            InvoiceVO invoiceVo = list.get(i);
            // 进项发票
            DynamicObject invoice = new DynamicObject(EntityMetadataCache.getDataEntityType("pmct_ininvoice"));
            // 序列号
            invoice.set("serialno", invoiceVo.getSerialNo());
            // 来源 接口
            invoice.set("source", InvoiceSourceEnum.SOURCE_04.getValue());
            // 发票类型
            QFilter qFilter = new QFilter("number", "=", invoiceVo.getInvoiceType());
            // The invoice type is matched on its number. When no bd_invoicetype record has that
            // number, the field is left unset instead of failing the import.
            DynamicObject invoiceType = BusinessDataServiceHelper.loadSingle("bd_invoicetype", "id", new QFilter[]{qFilter});
            if (null != invoiceType) {
                invoice.set("invoicetypeid", invoiceType);
            }
            // 发票代码
            invoice.set("invoicecode", invoiceVo.getInvoiceCode());
            // 发票号码
            invoice.set("invoiceno", invoiceVo.getInvoiceNo());
            // 创建人
            invoice.set("creator", RequestContext.get().getCurrUserId());
            // 开票日期
            invoice.set("invoicedate", invoiceVo.getInvoiceDate());
            // 接收日期
            invoice.set("receivedate", new Date());
            // 接收人
            invoice.set("receiver", RequestContext.get().getCurrUserId());
            // 币别
            invoice.set("currency", currency);
            // 价税合计金额
            invoice.set("totaloftaxamount", invoiceVo.getTotalAmount());
            // 税额
            invoice.set("totaltax", invoiceVo.getTaxAmount());
            // 金额不含税
            invoice.set("totalamount", invoiceVo.getAmount());
            // 可用额
            invoice.set("availableamt", invoiceVo.getTotalAmount());
            // 合计使用额
            invoice.set("totaluseamt", BigDecimal.ZERO);
            // 购买方纳税人识别号
            invoice.set("buyertaxno", invoiceVo.getBuyerTaxNo());
            // 购买方的开户银行
            invoice.set("buyerbank", TextHelper.getBankName(invoiceVo.getBuyerAccount()));
            // 购买方银行账号
            invoice.set("buyeraccount", TextHelper.getBankNum(invoiceVo.getBuyerAccount()));
            // 购买方电话
            invoice.set("buyerphone", TextHelper.getPhoneNum(invoiceVo.getBuyerAddressPhone()));
            // 购买方地址
            invoice.set("buyeraddress", TextHelper.getAddress(invoiceVo.getBuyerAddressPhone()));
            // 购买方(默认去组织 name:buyerName 的组织)
            QFilter buyerFilter = new QFilter("name", "=", invoiceVo.getBuyerName());
            // The buyer organization is found by an exact match on its name in bos_org. If nothing
            // matches, buyer is set to null.
            DynamicObject buyer = BusinessDataServiceHelper.loadSingle("bos_org", "", new QFilter[]{buyerFilter});
            invoice.set("buyer", buyer);
            // 销售方纳税人识别号
            invoice.set("sellertaxno", invoiceVo.getSalerTaxNo());
            // 销售方的银行
            invoice.set("sellerbank", TextHelper.getBankName(invoiceVo.getSalerAccount()));
            // 销售方银行账号
            invoice.set("selleraccount", TextHelper.getBankNum(invoiceVo.getSalerAccount()));
            // 销售方电话
            invoice.set("sellerphone", TextHelper.getPhoneNum(invoiceVo.getSalerAddressPhone()));
            // 销售方地址
            invoice.set("selleraddress", TextHelper.getAddress(invoiceVo.getSalerAddressPhone()));
            // 发票状态
            invoice.set("invoicestatus", invoiceVo.getInvoiceStatus());
            // 销售方
            QFilter sellerFilter = new QFilter("tx_register_no", "=", invoiceVo.getSalerTaxNo());
            // The seller is the enabled business partner whose tax registration number equals the
            // invoice's seller tax number. If none is found, seller is set to null.
            sellerFilter.and(new QFilter("enable", "=", "1"));
            DynamicObject seller = BusinessDataServiceHelper.loadSingle("bd_bizpartner", "", new QFilter[]{sellerFilter});
            invoice.set("seller", seller);
            // 单据状态 未提交
            invoice.set("billstatus", StatusEnum.UNCHECKED.getValue());
            // 导入组织
            invoice.set("org", org);
            // 核算组织
            invoice.set("accountorg", accountOrg);
            // 录入组织
            invoice.set("createorg", createOrg);
            // 是否已认领
            invoice.set("isclaimed", Boolean.FALSE);
            // 是否已使用
            invoice.set("isused", Boolean.FALSE);
            // The fallback bill number joins a 17-digit millisecond timestamp and a four-digit
            // random part. nextInt(9999) gives 0 to 9998, and %04d pads it, so 42 becomes 0042,
            // for example Input_<timestamp>_0042.
            String nowTime = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
            SecureRandom secureRandom = new SecureRandom();
            String randomNum = String.format("%04d", secureRandom.nextInt(9999));
            // 有编码规则时按规则取单据编号，否则按时间戳+随机数生成
            boolean existCodeRule = CodeRuleServiceHelper.isExist("pmct_ininvoice", invoice, String.valueOf(RequestContext.get().getOrgId()));
            if (existCodeRule) {
                String number = CodeRuleServiceHelper.getNumber("pmct_ininvoice", invoice, String.valueOf(RequestContext.get().getOrgId()));
                invoice.set("billno", number);
            } else {
                invoice.set("billno", "Input_" + nowTime + "_" + randomNum);
            }

            // 明细分录
            List<InvoiceItemVO> detailEntries = invoiceVo.getItems();
            // Item rows are copied only when the source list is non-empty. Clearing the collection
            // first means the entries hold exactly the source items, in source order.
            if (detailEntries != null && !detailEntries.isEmpty()) {
                DynamicObjectCollection invoiceEntries = invoice.getDynamicObjectCollection("entryentity");
                // 清空明细分录
                invoiceEntries.clear();
                // The row type is taken from a throwaway pmct_ininvoice object, and it is rebuilt
                // for every invoice in the loop.
                DynamicObjectType dt = new DynamicObject(EntityMetadataCache.getDataEntityType("pmct_ininvoice")).getDynamicObjectCollection("entryentity").getDynamicObjectType();
                for (InvoiceItemVO item : detailEntries) {
                    DynamicObject entry = new DynamicObject(dt);
                    // 交易内容（商品名称）
                    entry.set("name", item.getGoodsName());
                    // 型号
                    entry.set("model", item.getSpecModel());
                    // 单位
                    String unitName = item.getUnit();
                    if (null != unitName && !unitName.isEmpty()) {
                        // A unit matches on its exact name, or on its number as given, in lower
                        // case or in upper case. For example, kg also finds a unit numbered KG.
                        QFilter unitFilter = new QFilter("name", "=", unitName).or("number", "=", unitName)
                                .or("number", "=", unitName.toLowerCase()).or("number", "=", unitName.toUpperCase());
                        // Only units that are enabled and checked qualify. Each enum value is
                        // compared as its first character against the single-character status
                        // fields.
                        QFilter validFilter = new QFilter("enable", "=", DefaultEnum.YES.getValue().charAt(0))
                                .and("status", "=", StatusEnum.CHECKED.getValue().charAt(0));
                        DynamicObject unit = BusinessDataServiceHelper.loadSingle("bd_measureunits", "name", new QFilter[]{unitFilter, validFilter});
                        if (null != unit) {
                            entry.set("unit", unit);
                        }
                    }
                    // 数量
                    entry.set("qty", item.getNum());
                    // 不含税单价
                    BigDecimal price = item.getUnitPrice();
                    entry.set("price", item.getUnitPrice());
                    // 金额(不含税金额)
                    entry.set("amount", item.getDetailAmount());
                    // When there is no tax rate, the tax-inclusive unit price falls back to the
                    // plain unit price.
                    BigDecimal ofTaxPrice = price;
                    // 税率(bd_taxrate) 税率
                    BigDecimal tax = item.getTaxRate();
                    if (null != tax) {
                        // The source rate is a fraction, while bd_taxrate stores percentages. For
                        // example, 0.13 times 100 gives 13.00, and that value is used both for the
                        // lookup and for taxvalue.
                        BigDecimal taxRateHundred = tax.multiply(BigDecimal.TEN.multiply(BigDecimal.TEN));
                        QFilter taxFilter = new QFilter("taxrate", "=", taxRateHundred);
                        DynamicObject[] taxRate = BusinessDataServiceHelper.load("bd_taxrate", "name", new QFilter[]{taxFilter});
                        // The taxrate reference is set only when exactly one bd_taxrate record has
                        // that percentage. With zero or several matches it stays empty, while
                        // taxvalue is still filled in.
                        if (taxRate != null && taxRate.length == 1) {
                            entry.set("taxrate", taxRate[0]);
                        }
                        // 税率值（百分数）
                        entry.set("taxvalue", taxRateHundred);
                        // 含税单价
                        if (null != price) {
                            // For example, a price of 100 at rate 0.13 gives 100 × 1.13 = 113.00.
                            ofTaxPrice = price.multiply(BigDecimal.ONE.add(tax));
                        }
                    }
                    // Further down, oftaxamount adds the item tax amount to the detail amount and
                    // counts a null tax as zero, so 100 plus 13 gives 113. The detail amount
                    // itself must be non-null for that addition.
                    entry.set("oftaxprice", ofTaxPrice);
                    // (税额)
                    entry.set("tax", item.getTaxAmount());
                    // 含税总金额
                    entry.set("oftaxamount", item.getDetailAmount().add(null == item.getTaxAmount() ? BigDecimal.ZERO : item.getTaxAmount()));
                    invoiceEntries.add(entry);
                }
            }
            // 附件分录
            DynamicObjectCollection pictureEntries = invoice.getDynamicObjectCollection("pictureentry");
            // 创建下一个扫描分录的行对象
            DynamicObjectType dt = new DynamicObject(EntityMetadataCache.getDataEntityType("pmct_ininvoice")).getDynamicObjectCollection("pictureentry").getDynamicObjectType();
            // Each invoice gets exactly one picture row, and that row's file name is the invoice
            // number.
            DynamicObject item = new DynamicObject(dt);
            item.set("filename", invoiceVo.getInvoiceNo());
            // 影像地址
            if (StringUtils.isBlank(invoiceVo.getSnapshotUrl())) {
                // With no snapshot URL in the source data, the image URL is fetched by serial
                // number from the imc/rim FpzsService query service. snapshotUrl is read from the
                // first element of the reply's data array, and a null reply leaves imageurl unset.
                List<Object> invoices  = new ArrayList<>(1);
                invoices.add(invoiceVo.getSerialNo());
                Map<String, Object> invoiceMap = (Map<String, Object>) DispatchServiceHelper.invokeBizService("imc", "rim", "FpzsService", "query", new Object[]{invoices});
                if (invoiceMap != null) {
                    com.alibaba.fastjson.JSONArray invoiceData = (com.alibaba.fastjson.JSONArray) invoiceMap.get("data");
                    com.alibaba.fastjson.JSONObject invoiceInfo = invoiceData.getJSONObject(0);
                    item.set("imageurl", invoiceInfo.getString("snapshotUrl"));
                }
            } else {
                // A snapshot URL that was supplied is resolved to its real path through the
                // attachment file service before it is stored.
                String realPath = FileServiceExtFactory.getAttachFileServiceExt().getRealPath(invoiceVo.getSnapshotUrl());
                item.set("imageurl", realPath);
            }
            // 上传时间
            item.set("uploaddate", new Date());
            pictureEntries.add(item);
            invoiceEntities[i] = invoice;
        }
        // All invoices are saved in one call after the loop. The same objects are returned so they
        // can be passed to doAuditInvoice, which reads their primary keys if it has to delete
        // them.
        SaveServiceHelper.save(invoiceEntities);
        return invoiceEntities;
    }

    /**
     * 3.审核发票
     */
    public void doAuditInvoice(DynamicObject[] invoices) {
        // Validation messages are appended with no separator, so the thrown message lists every
        // failure in a single string.
        StringBuilder errors = new StringBuilder();

        // The audit runs with the ishasright variable set to true, which is supplied by create.
        OperationResult operationResultAudit = OperationServiceHelper.executeOperate(OperationEnum.AUDIT.getValue(), "pmct_ininvoice", invoices, this.create(OperateOption.create()));
        if (!operationResultAudit.isSuccess()) {
            ValidateResultCollection validateResult = operationResultAudit.getValidateResult();
            List<ValidateResult> validateErrors = validateResult.getValidateErrors();
            for (ValidateResult errorInfo : validateErrors) {
                errorInfo.getAllErrorInfo().forEach(error -> errors.append(error.getMessage()));
            }
            // When the operation failed without any validation errors, the result's own message is
            // used, so an error text is still produced whenever the result carries one.
            if (errors.length() == 0) {
                errors.append(operationResultAudit.getMessage());
            }
        }
        // 审核不通过时，删除发票并抛出错误
        if (StringUtils.isNotEmpty(errors.toString())) {
            // A failed audit deletes every invoice in the batch, not only the rejected ones, by
            // primary key, and then throws. For example, auditing three invoices where one fails
            // removes all three.
            List<Long> invoiceIds = Arrays.stream(invoices).map(o -> Long.parseLong(o.getPkValue().toString())).collect(Collectors.toList());
            DeleteServiceHelper.delete("pmct_ininvoice", new QFilter[]{new QFilter("id", "in", invoiceIds)});
            throw new KDBizException(errors.toString());
        }
    }

    /**
     * Sets ishasright to the string true on the given option and returns that same option object,
     * so it can be used inline in the executeOperate call.
     */
    private OperateOption create(OperateOption option) {
        option.setVariableValue("ishasright", Boolean.TRUE.toString());
        return option;
    }
}
