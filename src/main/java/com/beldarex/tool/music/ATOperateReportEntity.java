/*
 * Pairs an integer report_type with a ReportOperateItemEntity payload; report_type is public and
 * has accessors, so both routes reach the same field.
 */
package com.beldarex.tool.music;

public class ATOperateReportEntity {
    public int report_type;
    private ReportOperateItemEntity data;

    public int getReport_type() {
        return report_type;
    }

    public void setReport_type(int report_type) {
        this.report_type = report_type;
    }

    public ReportOperateItemEntity getData() {
        return data;
    }

    public void setData(ReportOperateItemEntity data) {
        this.data = data;
    }
}
