/*
 * Envelope for a paged message list: Result holds the MessageModel entries, this page's count and
 * the total count across all pages.
 */
package com.elvera.com.orange.network.model;

import com.elvera.com.orange.model.MessageModel;

import java.io.Serializable;
import java.util.List;

/**
 * <p>describe：消息列表的javaBean</p>
 */

public class MessageListResponse extends BaseResponse {
    public Result data;

    public static class Result implements Serializable {
        /** 数据列表 */
        public List<MessageModel> dataList;
        /** 本次数据量左后一页可能小于请求的页大小 */
        public int thisCount;
        /** 总条数 */
        public int totalCount;
    }
}
