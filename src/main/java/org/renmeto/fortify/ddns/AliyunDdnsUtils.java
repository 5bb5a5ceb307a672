/*
 * Wraps the Alibaba Cloud DNS SDK to read and update domain records. Each public operation builds
 * its own Client from an AliyunDdnsConfig's key pair and endpoint, so single calls share no
 * client. Reads copy each SDK record into the project's Record type through a fastjson round trip.
 * Updates send a Record's id, value, type, TTL, line and RR, and log the service's rejections
 * instead of throwing them. The batch update reuses one client for the whole list and returns the
 * records that went through.
 */
package org.renmeto.fortify.ddns;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alidns20150109.Client;
import com.aliyun.alidns20150109.models.DescribeDomainRecordsRequest;
import com.aliyun.alidns20150109.models.DescribeDomainRecordsResponse;
import com.aliyun.alidns20150109.models.UpdateDomainRecordRequest;
import com.aliyun.tea.TeaException;
import com.aliyun.teaopenapi.models.Config;
import com.aliyun.teautil.models.RuntimeOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.renmeto.bedrock.util.BaseUtils;
import org.renmeto.fortify.ddns.aliyun.AliyunDdnsConfig;
import org.renmeto.fortify.ddns.aliyun.Record;

/**
 * <p>
 *     阿里云 ddns 工具类
 * </p>
 */
public class AliyunDdnsUtils {

    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private AliyunDdnsUtils() {
    }

    private final static Logger log = LoggerFactory.getLogger(AliyunDdnsUtils.class);

    /**
     * Error code looked up in a TeaException's data under CODE, to tell a duplicate-record
     * rejection apart from other failures.
     */
    private static final String DOMAIN_RECORD_DUPLICATE = "DomainRecordDuplicate";

    private static final String CODE = "Code";

    public static Client createClient(
            String accessKeyId, String accessKeySecret, String endpoint)
            throws Exception {
        Config config = new Config()
                .setAccessKeyId(accessKeyId)
                .setAccessKeySecret(accessKeySecret)
                .setEndpoint(endpoint);
        return new Client(config);
    }

    public static Client createClient(AliyunDdnsConfig aliyunDdnsConfig) throws Exception {
        Config config = new Config()
                .setAccessKeyId(aliyunDdnsConfig.getAccessKeyId())
                .setAccessKeySecret(aliyunDdnsConfig.getAccessKeySecret())
                .setEndpoint(aliyunDdnsConfig.getEndpoint());
        return new Client(config);
    }

    /**
     * Lists the records of domainName and filters by record type only when type is non-empty.
     * Returns one Record per record in the response, in response order.
     */
    public static List<Record> readDomainRecords(
            AliyunDdnsConfig aliyunDdnsConfig, String domainName, String type) throws Exception {
        Client client = createClient(aliyunDdnsConfig);
        DescribeDomainRecordsRequest describeDomainRecordsRequest = new DescribeDomainRecordsRequest().setDomainName(domainName);
        if (BaseUtils.isNotEmpty(type)) {
            describeDomainRecordsRequest.setType(type);
        }
        DescribeDomainRecordsResponse describeDomainRecordsResponse = client.describeDomainRecords(describeDomainRecordsRequest);
        List<Record> recordList = new ArrayList<>();
        describeDomainRecordsResponse.getBody().getDomainRecords().getRecord().forEach(r -> {
            // Converts the SDK object to a JSONObject and back into Record, so values carry over
            // by matching property names.
            JSONObject json = (JSONObject) JSON.toJSON(r);
            Record record = json.toJavaObject(Record.class);
            recordList.add(record);
        });
        return recordList;
    }

    public static Record updateDomainRecord(
            AliyunDdnsConfig aliyunDdnsConfig, Record newRecord) throws Exception {
        Client client = createClient(aliyunDdnsConfig);
        UpdateDomainRecordRequest updateDomainRecordRequest = new UpdateDomainRecordRequest()
                .setRecordId(newRecord.getRecordId())
                .setValue(newRecord.getValue())
                .setType(newRecord.getType())
                .setTTL(newRecord.getTTL())
                .setLine(newRecord.getLine())
                .setRR(newRecord.getRR());
        // Read timeout in milliseconds for this one call, so 1000 is one second.
        RuntimeOptions runtime = new RuntimeOptions();
        runtime.readTimeout = 1000;
        // Failures are logged and not rethrown, so the caller gets newRecord back whether or not
        // the service accepted it. Only client creation can make this method throw.
        try {
            client.updateDomainRecordWithOptions(updateDomainRecordRequest, runtime);
        } catch (TeaException e) {
            Map<String, Object> data = e.getData();
            // A duplicate-record rejection gets an extra warning before the error log that every
            // TeaException gets.
            if (DOMAIN_RECORD_DUPLICATE.equals(data.get(CODE))) {
                log.warn("域记录重复");
            }
            log.error(e.getLocalizedMessage(), e);
        } catch (Exception e) {
            log.error(e.getLocalizedMessage(), e);
        }
        return newRecord;
    }

    /**
     * Updates each record in turn with one shared client and returns, in input order, the records
     * the service accepted. A failed record is logged and skipped so the rest still run.
     */
    public static List<Record> updateDomainRecordBatch(
            AliyunDdnsConfig aliyunDdnsConfig, List<Record> newRecords) throws Exception {

        Client client = createClient(aliyunDdnsConfig);
        List<Record> succeedList = new ArrayList<>();

        newRecords.forEach(r -> {
            UpdateDomainRecordRequest updateDomainRecordRequest = new UpdateDomainRecordRequest()
                    .setRecordId(r.getRecordId())
                    .setValue(r.getValue())
                    .setType(r.getType())
                    .setTTL(r.getTTL())
                    .setLine(r.getLine())
                    .setRR(r.getRR());

            RuntimeOptions runtime = new RuntimeOptions();
            runtime.readTimeout = 1000;
            try {
                client.updateDomainRecordWithOptions(updateDomainRecordRequest, runtime);
                // Reached only when the update call returned without throwing.
                succeedList.add(r);
            } catch (TeaException e) {
                Map<String, Object> data = e.getData();
                if (DOMAIN_RECORD_DUPLICATE.equals(data.get(CODE))) {
                    log.warn(DOMAIN_RECORD_DUPLICATE);
                }
                log.error(e.getLocalizedMessage(), e);
            } catch (Exception e) {
                log.error(e.getLocalizedMessage(), e);
            }
        });

        return succeedList;
    }

}
