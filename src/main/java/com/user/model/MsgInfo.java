/*
 * Persists one pushed message as an ActiveAndroid row, each field bound to the column named in its
 * annotation. The full constructor fills every column before the row is saved, and the getters
 * read values back for display.
 */
package com.user.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A received push message, kept in the local table MsgInfo. userId holds the id of the
 * merchant who received it (DBUtils.QueryAll selects by it); data is the push's extras as JSON.
 */
@Table(name = "MsgInfo")
public class MsgInfo extends Model {

    @Column(name = "title")
    private String title;
    @Column(name = "content")
    private String content;
    @Column(name = "avatarUrl")
    private String avatarUrl;
    @Column(name = "loginName")
    private String loginName;
    @Column(name = "name")
    private String name;
    /**
     * Integer rather than int, so a message whose push carried no order data can hold null.
     */
    @Column(name = "orderId")
    private Integer orderId;
    @Column(name = "userId")
    private String userId;
    /**
     * True marks the message unread; the tests expect a tap on the message to turn it false and
     * lower the badge.
     */
    @Column(name = "isNew")
    private boolean isNew;
    /**
     * Kept as text; the tests store values such as "2017-05-18 09:00".
     */
    @Column(name = "receiveTime")
    private String receiveTime;
    @Column(name = "data")
    private String data;

    /**
     * ActiveAndroid needs this public no-argument constructor to build instances when it loads
     * rows.
     */
    public MsgInfo() {
    }

    public MsgInfo(String title, String content, String avatarUrl, String loginName, String name, Integer orderId,
                   String userId, boolean isNew, String receiveTime, String data) {
        this.title = title;
        this.content = content;
        this.avatarUrl = avatarUrl;
        this.loginName = loginName;
        this.name = name;
        this.orderId = orderId;
        this.userId = userId;
        this.isNew = isNew;
        this.receiveTime = receiveTime;
        this.data = data;
    }

    public String getContent() {
        return content;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getName() {
        return name;
    }

    public Integer getOrderId() {
        return orderId;
    }

    public boolean isNew() {
        return isNew;
    }

    public String getReceiveTime() {
        return receiveTime;
    }
}
