/*
 * Converts between objects and JSON text with fastjson and turns empty input into empty results
 * instead of parse errors. The reflective jsonToObj(String, Object) fills an existing object field
 * by field. For each JSON key it finds the field of the same name and calls its setter. It
 * recurses through objToJson and itself for nested project types and for list elements. Dates,
 * lists, maps, string buffers and plain values each get their own conversion.
 */
package org.renmeto.fortify.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.renmeto.bedrock.util.BaseUtils;
import org.renmeto.bedrock.util.ClassUtils;
import org.renmeto.bedrock.util.date.DateUtils;

/**
 * JSON 工具类
 *
 */
public class JSONUtils {

    private JSONUtils() {
    }

    /**
     * 将对象转成Json字符串
     *
     * @param obj 对象
     * @return json字符串
     */
    public static String objToJson(Object obj) {
        // Map entries whose value is null stay in the output as null instead of being left out.
        return BaseUtils.isNotEmpty(obj) ? JSON.toJSONString(obj, SerializerFeature.WriteMapNullValue) : "";
    }

    /**
     * 将json字符串转为jsonObject对象
     *
     * @param jsonStr json字符串
     * @return Object
     */
    public static JSONObject jsonToObj(String jsonStr) {
        return BaseUtils.isNotEmpty(jsonStr) ? JSON.parseObject(jsonStr) : new JSONObject();
    }

    /**
     * json字符串转成对象
     *
     * @param jsonStr json 字符串
     * @param clz     对象class
     * @return 对应class的对象，字符串为空时返回空的JSONObject
     */
    public static Object jsonToObj(String jsonStr, Class<?> clz) {
        // With empty input the result is a JSONObject, not an instance of clz, so callers that
        // cast to clz must allow for that case.
        return BaseUtils.isNotEmpty(jsonStr) ? JSON.parseObject(jsonStr, clz) : new JSONObject();
    }

    public static <T> List<T> objToJsonArray(Object obj, Class<T> clz) {
        // Goes through a JSON string, so a value such as a list of maps comes back as a List of
        // clz.
        return BaseUtils.isNotEmpty(obj) ? JSON.parseArray(objToJson(obj), clz) : new ArrayList<>();
    }

    /**
     * json字符串转成对象
     *
     * @param jsonStr json 字符串
     * @param obj     封装对象
     * @throws IntrospectionException
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     * @throws ClassNotFoundException
     */
    public static Object jsonToObj(String jsonStr, Object obj) throws IntrospectionException, InvocationTargetException, IllegalAccessException, ClassNotFoundException, InstantiationException {

        JSONObject jsonObj = jsonToObj(jsonStr);
        if (jsonObj == null) {
            throw new AssertionError();
        }
        Class<?> cls = obj.getClass();
        // Fields are checked by name against every JSON key, so the cost grows with the number of
        // keys times the number of fields.
        Field[] fields = ClassUtils.getAllDeclaredFields(cls);
        for (Map.Entry<String, Object> jsonEntry : jsonObj.getInnerMap().entrySet()) {
            String jsonEntryKey = jsonEntry.getKey();
            Object jsonEntryVal = jsonEntry.getValue();
            for (Field field : fields) {

                String fieldName = field.getName();
                String fieldType = field.getType().getName();

                // A key whose value BaseUtils treats as empty leaves the field untouched, and so
                // does a key that no field name matches.
                if (!BaseUtils.isNotEmpty(jsonEntryVal) || !fieldName.equals(jsonEntryKey)) {
                    continue;
                }

                // Needs a getter and a setter named after the field. Without them
                // PropertyDescriptor throws IntrospectionException and the whole conversion stops.
                PropertyDescriptor pd = new PropertyDescriptor(fieldName, cls);
                Method setMethod = pd.getWriteMethod();

                // 非基本类型
                if (!fieldType.contains("java") && !ClassUtils.isBaseClass(fieldType)) {

                    // A project type gets a new instance filled by a recursive call on the
                    // re-serialised sub-object. For example, a field of type org.x.Child that
                    // receives {"id":1} gets a Child with its id set.
                    Object fieldInstance = ClassUtils.newInstance(fieldType);

                    jsonToObj(objToJson(jsonEntryVal), fieldInstance);
                    setMethod.invoke(obj, fieldInstance);

                } else if (fieldType.contains("util")) { // 特殊类型

                    // A type whose name contains util but neither Date, List nor Map leaves the
                    // field unset.
                    if (fieldType.contains("Date")) {
                        // A whole number, Integer or Long, is taken as epoch milliseconds, e.g. 0
                        // becomes the epoch; anything else is parsed as a date string.
                        if (jsonEntryVal instanceof Long || jsonEntryVal instanceof Integer) {
                            Long dateL = new Long(jsonEntryVal.toString());
                            setMethod.invoke(obj, new Date(dateL));
                        } else {
                            // Any other value is passed as text to DateUtils.strDateFormat, and
                            // the formats it accepts decide whether the value parses.
                            Date date = DateUtils.strDateFormat(jsonEntryVal.toString());
                            setMethod.invoke(obj, date);
                        }
                    } else if (fieldType.contains("List")) {

                        String fieldTypeName = field.getGenericType().getTypeName();
                        // The element class comes from the field's generic type name, such as
                        // java.util.List<org.x.Child>.
                        Class<?> fieldClass = ClassUtils.newClass(fieldTypeName, "list");

                        List<?> jsonArray = objToJsonArray(jsonEntryVal, fieldClass);
                        List<Object> fieldList = new ArrayList<>();
                        for (Object json : jsonArray) {

                            // JDK element types such as String or Integer are already converted
                            if (fieldClass.getName().contains("java")) {
                                fieldList.add(json);
                                continue;
                            }

                            // 每个元素使用新的实例
                            Object fieldInstance = fieldClass.newInstance();
                            // Each element is re-serialised and filled through the same recursive
                            // path as a nested field.
                            fieldList.add(jsonToObj(objToJson(json), fieldInstance));
                        }

                        setMethod.invoke(obj, fieldList);

                    } else if (fieldType.contains("Map")) {
                        // The parsed value is passed as it is, so the setter receives fastjson's
                        // own map object.
                        setMethod.invoke(obj, jsonEntryVal);
                    }

                } else if (fieldType.contains("StringBuffer")) {
                    // java.lang.StringBuffer and StringBuilder also contain java, so they skip the
                    // nested branch and are built here from the value's text.
                    StringBuffer strBufferVal = new StringBuffer(jsonEntryVal.toString());
                    setMethod.invoke(obj, strBufferVal);
                } else if (fieldType.contains("StringBuilder")) {
                    StringBuilder strBuilderVal = new StringBuilder(jsonEntryVal.toString());
                    setMethod.invoke(obj, strBuilderVal);
                } else {
                    // Converted to the field's type, e.g. an Integer for a long or String field
                    setMethod.invoke(obj, jsonObj.getObject(jsonEntryKey, field.getType()));
                }

            }
        }
        // Returns the same object it was given, now filled, which lets the list branch add the
        // result directly.
        return obj;
    }

}
