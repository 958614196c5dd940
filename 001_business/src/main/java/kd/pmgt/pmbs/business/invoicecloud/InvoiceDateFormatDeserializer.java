/*
 * Turns a JSON date string in year-month-day form into a java.util.Date for fastjson. Blank or
 * unparsable values yield null instead of failing the whole parse.
 */
package kd.pmgt.pmbs.business.invoicecloud;

import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.JSONToken;
import com.alibaba.fastjson.parser.deserializer.AbstractDateDeserializer;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.commons.lang3.StringUtils;

public class InvoiceDateFormatDeserializer extends AbstractDateDeserializer implements ObjectDeserializer {
    private static final Log log = LogFactory.getLog(InvoiceDateFormatDeserializer.class);
    /**
     * The single shared instance, created in the static block at the end of the class; the private
     * constructor keeps it the only one.
     */
    private static final InvoiceDateFormatDeserializer INSTANCE;

    private InvoiceDateFormatDeserializer() {
    }

    public static InvoiceDateFormatDeserializer getInstance() {
        return INSTANCE;
    }

    protected <T> T cast(DefaultJSONParser parser, Type clazz, Object fieldName, Object value) {
        if (value != null && !StringUtils.isBlank(value.toString())) {
            // A new formatter is made per call because SimpleDateFormat is not thread-safe and
            // this shared instance may be used by several threads. parse reads from the start and
            // ignores trailing text, so a value with a time after the date yields just that date
            // at midnight.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

            try {
                return (T) dateFormat.parse(value.toString());
            } catch (ParseException e) {
                log.info("发票日期解析异常,fieldName:" + fieldName);
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Tells fastjson the value is expected as a string literal.
     */
    public int getFastMatchToken() {
        return JSONToken.LITERAL_STRING;
    }

    static {
        INSTANCE = new InvoiceDateFormatDeserializer();
    }
}
