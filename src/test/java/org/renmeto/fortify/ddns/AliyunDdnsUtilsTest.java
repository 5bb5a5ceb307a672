package org.renmeto.fortify.ddns;

import static org.junit.jupiter.api.Assertions.assertEquals;

import aliyundns.AliyunDnsStub;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.renmeto.fortify.ddns.aliyun.AliyunDdnsConfig;
import org.renmeto.fortify.ddns.aliyun.Record;

class AliyunDdnsUtilsTest {

    private AliyunDnsStub stub;

    private AliyunDdnsConfig config;

    @BeforeEach
    void startStub() throws Exception {
        stub = new AliyunDnsStub(0, AliyunDnsStub.KEYSTORE);
        stub.addRecord("example.com", "www", "A", "192.0.2.1");
        stub.addRecord("example.com", "mail", "MX", "mx.example.com");
        stub.addRecord("example.org", "www", "A", "192.0.2.9");
        config = new AliyunDdnsConfig();
        config.setAccessKeyId("test-id");
        config.setAccessKeySecret("test-secret");
        config.setEndpoint("localhost:" + stub.getPort());
    }

    @AfterEach
    void stopStub() {
        stub.stop();
    }

    @Test
    void readDomainRecordsWithAndWithoutType() throws Exception {
        assertEquals(2, AliyunDdnsUtils.readDomainRecords(config, "example.com", null).size());
        List<Record> records = AliyunDdnsUtils.readDomainRecords(config, "example.com", "A");
        assertEquals(1, records.size());
        Record record = records.get(0);
        assertEquals(Arrays.asList("1", "www", "A", "192.0.2.1", 600L, "default"), Arrays.asList(
                record.getRecordId(), record.getRR(), record.getType(), record.getValue(), record.getTTL(), record.getLine()));
    }

    @Test
    void updateDomainRecordChangesTheValueAndLogsADuplicate() throws Exception {
        Record record = AliyunDdnsUtils.readDomainRecords(config, "example.com", "A").get(0);
        record.setValue("192.0.2.2");
        record.setTTL(300L);
        AliyunDdnsUtils.updateDomainRecord(config, record);
        Record updated = AliyunDdnsUtils.readDomainRecords(config, "example.com", "A").get(0);
        assertEquals("192.0.2.2", updated.getValue());
        assertEquals(300L, updated.getTTL());

        record.setTTL(60L);
        AliyunDdnsUtils.updateDomainRecord(config, record);
        assertEquals(300L, AliyunDdnsUtils.readDomainRecords(config, "example.com", "A").get(0).getTTL());
    }

    @Test
    void updateDomainRecordBatchReturnsTheAcceptedOnly() throws Exception {
        List<Record> records = AliyunDdnsUtils.readDomainRecords(config, "example.com", null);
        Record good = records.get(0);
        good.setValue("192.0.2.3");
        Record duplicate = records.get(1);
        List<Record> accepted = AliyunDdnsUtils.updateDomainRecordBatch(config, Arrays.asList(good, duplicate));
        assertEquals(Arrays.asList(good), accepted);
    }

}
