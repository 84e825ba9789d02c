// Stand-in for the utility library's leap.lang.Beans: called members only.
package leap.lang;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

public class Beans {

    /**
     * The readable properties of bean, name to value; "class" is left out.
     */
    public static Map<String, Object> toMap(Object bean) {
        Map<String, Object> map = new LinkedHashMap<>();
        Try.throwUnchecked(() -> {
            for (PropertyDescriptor pd : Introspector.getBeanInfo(bean.getClass(), Object.class).getPropertyDescriptors()) {
                Method getter = pd.getReadMethod();
                if (null != getter) {
                    getter.setAccessible(true);
                    map.put(pd.getName(), getter.invoke(bean));
                }
            }
        });
        return map;
    }
}
