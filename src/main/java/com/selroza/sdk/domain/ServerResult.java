package com.selroza.sdk.domain;

import java.util.List;

/**
 * Server opening list (Server/lists).
 */
public class ServerResult {

    private List<ListsBean> lists;

    public List<ListsBean> getLists() {
        return lists;
    }

    public static class ListsBean {

        private String day;

        public String getDay() {
            return day;
        }
    }
}
