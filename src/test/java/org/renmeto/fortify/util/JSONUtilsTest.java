package org.renmeto.fortify.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class JSONUtilsTest {

    @Test
    void objToJsonWritesNullMapValuesAndEmptyInputAsEmptyText() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("city", "Hangzhou");
        map.put("zip", null);
        assertEquals("{\"city\":\"Hangzhou\",\"zip\":null}", JSONUtils.objToJson(map));
        assertEquals("", JSONUtils.objToJson(new HashMap<>()));
        assertEquals("", JSONUtils.objToJson(null));
    }

    @Test
    void jsonToObjParsesToJsonObjectClassAndList() {
        JSONObject obj = JSONUtils.jsonToObj("{\"city\":\"Hangzhou\"}");
        assertEquals("Hangzhou", obj.getString("city"));
        assertTrue(JSONUtils.jsonToObj("").isEmpty());
        Address address = (Address) JSONUtils.jsonToObj("{\"city\":\"Hangzhou\"}", Address.class);
        assertEquals("Hangzhou", address.getCity());
        List<Item> items = JSONUtils.objToJsonArray(Arrays.asList(item("a"), item("b")), Item.class);
        assertEquals("b", items.get(1).getSku());
        assertTrue(JSONUtils.objToJsonArray(Collections.emptyList(), Item.class).isEmpty());
    }

    @Test
    void jsonToObjFillsAnExistingBean() throws Exception {
        Person person = new Person();
        person.setName("old");
        String json = "{\"name\":\"\",\"unknown\":1,\"age\":30,\"address\":{\"city\":\"Hangzhou\"},"
                + "\"born\":1700000000000,\"joined\":\"2024-01-02 03:04:05\",\"items\":[{\"sku\":\"a\"},{\"sku\":\"b\"}],\"tags\":[\"x\",\"y\"],"
                + "\"attrs\":{\"k\":\"v\"},\"note\":\"hi\"}";
        assertSame(person, JSONUtils.jsonToObj(json, (Object) person));
        assertEquals("old", person.getName());
        assertEquals(30, person.getAge());
        assertEquals("Hangzhou", person.getAddress().getCity());
        assertEquals(new Date(1700000000000L), person.getBorn());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-01-02 03:04:05"), person.getJoined());
        assertEquals(2, person.getItems().size());
        assertEquals("b", person.getItems().get(1).getSku());
        assertEquals("v", person.getAttrs().get("k"));
        assertEquals("hi", person.getNote().toString());
        assertEquals(Arrays.asList("x", "y"), person.getTags());
        JSONUtils.jsonToObj("{\"name\":5,\"born\":0}", (Object) person);
        assertEquals("5", person.getName());
        assertEquals(new Date(0), person.getBorn());
    }

    private static Item item(String sku) {
        Item item = new Item();
        item.setSku(sku);
        return item;
    }

    public static class Aged {
        private int age;

        public int getAge() {
            return age;
        }

        public void setAge(int age) {
            this.age = age;
        }
    }

    public static class Person extends Aged {
        private String name;
        private Address address;
        private Date born;
        private Date joined;
        private List<Item> items;
        private List<String> tags;
        private Map<String, Object> attrs;
        private StringBuilder note;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Address getAddress() {
            return address;
        }

        public void setAddress(Address address) {
            this.address = address;
        }

        public Date getBorn() {
            return born;
        }

        public void setBorn(Date born) {
            this.born = born;
        }

        public Date getJoined() {
            return joined;
        }

        public void setJoined(Date joined) {
            this.joined = joined;
        }

        public List<Item> getItems() {
            return items;
        }

        public void setItems(List<Item> items) {
            this.items = items;
        }

        public List<String> getTags() {
            return tags;
        }

        public void setTags(List<String> tags) {
            this.tags = tags;
        }

        public Map<String, Object> getAttrs() {
            return attrs;
        }

        public void setAttrs(Map<String, Object> attrs) {
            this.attrs = attrs;
        }

        public StringBuilder getNote() {
            return note;
        }

        public void setNote(StringBuilder note) {
            this.note = note;
        }
    }

    public static class Address {
        private String city;

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }
    }

    public static class Item {
        private String sku;

        public String getSku() {
            return sku;
        }

        public void setSku(String sku) {
            this.sku = sku;
        }
    }

}
