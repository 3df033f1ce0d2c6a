/*
 * Bundles a category list, a consult-report list and a total page count into one serializable
 * object. Its setters return this so calls can be chained, e.g. new
 * UtilBean().setTotalPage(3).setCategoryList(list).
 */
package com.alritia.entity;

import java.io.Serializable;
import java.util.List;

public class UtilBean implements Serializable {

    private List<CategoryListData> categoryList;
    private List<ConsultReportBean> consultReportList;
    /**
     * Defaults to 0 until setTotalPage is called, and the lists default to null.
     */
    private int totalPage;

    public List<CategoryListData> getCategoryList() {
        return categoryList;
    }

    public UtilBean setCategoryList(List<CategoryListData> categoryList) {
        this.categoryList = categoryList;
        return this;
    }

    public List<ConsultReportBean> getConsultReportList() {
        return consultReportList;
    }

    public UtilBean setConsultReportList(List<ConsultReportBean> consultReportList) {
        this.consultReportList = consultReportList;
        return this;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public UtilBean setTotalPage(int totalPage) {
        this.totalPage = totalPage;
        return this;
    }
}
