package com.selroza.sdk.domain;

import java.util.List;

/**
 * Notice list page, the data of HttpResult (news/noticelists).
 */
public class MessageDataResult {

    private List<ListsBean> lists;
    private int now_page;
    private int total_page;

    public List<ListsBean> getLists() {
        return lists;
    }

    public int getNow_page() {
        return now_page;
    }

    public int getTotal_page() {
        return total_page;
    }

    public static class ListsBean {

        private String title;
        private String message;
        private String time;
        private String url;
        /**
         * 1 once the notice was read.
         */
        private int status;

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public String getTime() {
            return time;
        }

        public String getUrl() {
            return url;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
