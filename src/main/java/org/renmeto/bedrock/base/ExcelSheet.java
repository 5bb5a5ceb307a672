package org.renmeto.bedrock.base;

import java.util.List;

/**
 * <p>
 *     Excel 工作表: 名称, 表头行和内容行, 每行是单元格文本
 * </p>
 */
public class ExcelSheet {

    private final String name;

    private final List<List<String>> headers;

    private final List<List<String>> contents;

    public ExcelSheet(String name, List<List<String>> headers, List<List<String>> contents) {
        this.name = name;
        this.headers = headers;
        this.contents = contents;
    }

    public String getName() {
        return name;
    }

    public List<List<String>> getHeaders() {
        return headers;
    }

    public List<List<String>> getContents() {
        return contents;
    }

}
