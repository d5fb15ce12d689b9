package com.selroza.sdk.domain;

import java.util.List;

/**
 * News and activity list (news/lists). The reply has no code, only the page.
 */
public class ActivityResult {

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

        private String post_title;
        private String post_content;
        private String tag;
        private String time;
        private String url;

        public String getPost_title() {
            return post_title;
        }

        public String getPost_content() {
            return post_content;
        }

        public String getTag() {
            return tag;
        }

        public String getTime() {
            return time;
        }

        public String getUrl() {
            return url;
        }
    }
}
