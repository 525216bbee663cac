/*
 * Pairs a string tag, which tells message kinds apart, with a payload of any type T.
 */
package com.elvera.com.orange.model;

import java.io.Serializable;

/**
 * Description: 事件消息传输模型
 */

public class EventMessage<T> implements Serializable {
    /** 消息标签,为了区分消息类型 */
    public String tag;
    /** 消息内容 */
    public T content;

    public EventMessage(String tag,T content){
        this.tag = tag;
        this.content = content;
    }
}
