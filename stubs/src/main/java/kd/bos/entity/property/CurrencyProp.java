// Stand-in for the platform's class kd.bos.entity.property.CurrencyProp: a reference to a currency.
package kd.bos.entity.property;

public class CurrencyProp extends BasedataProp {
    public CurrencyProp(String name) {
        super(name, "bd_currency");
    }
}
