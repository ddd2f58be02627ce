/*
 * Pairs an integer report_type with a ReportListenerItemEntity payload; report_type is public and
 * has accessors, so both routes reach the same field.
 */
package com.beldarex.tool.music;

public class ATListenerReportEntity {
    public int report_type;
    private ReportListenerItemEntity data;

    public int getReport_type() {
        return report_type;
    }

    public void setReport_type(int report_type) {
        this.report_type = report_type;
    }

    public ReportListenerItemEntity getData() {
        return data;
    }

    public void setData(ReportListenerItemEntity data) {
        this.data = data;
    }
}
