package org.renmeto.bedrock.util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * <p>
 *     类反射工具类
 * </p>
 */
public class ClassUtils {

    private static final List<String> BASE_CLASSES = Arrays.asList(
            "byte", "short", "int", "long", "float", "double", "char", "boolean");

    private ClassUtils() {
    }

    /**
     * The declared fields of the class and of all its superclasses, the class's own first.
     */
    public static Field[] getAllDeclaredFields(Class<?> cls) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            fields.addAll(Arrays.asList(c.getDeclaredFields()));
        }
        return fields.toArray(new Field[0]);
    }

    /**
     * 是否基本类型, 如: int, long, boolean
     */
    public static boolean isBaseClass(String typeName) {
        return BASE_CLASSES.contains(typeName);
    }

    /**
     * Makes an instance of the named class through its no-argument constructor.
     */
    public static Object newInstance(String className)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        return Class.forName(className).newInstance();
    }

    /**
     * With type "list", loads the element class named inside the &lt;...&gt; of a generic type
     * name such as java.util.List&lt;a.b.Item&gt;; otherwise the class that typeName names.
     */
    public static Class<?> newClass(String typeName, String type) throws ClassNotFoundException {
        if ("list".equals(type)) {
            return Class.forName(typeName.substring(typeName.indexOf('<') + 1, typeName.lastIndexOf('>')).trim());
        }
        return Class.forName(typeName);
    }

}
