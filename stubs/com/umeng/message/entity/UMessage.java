// Stand-in for the Umeng push SDK's message: whoever plays the service fills in the fields.
package com.umeng.message.entity;

public class UMessage {
    public String activity;
    public String after_open;
    public String alias;
    public int builder_id;
    public String custom;
    public String display_type;
    public String icon;
    public String img;
    public String message_id;
    public String msg_id;
    public String pulled_package;
    public String pulled_service;
    public int random_min;
    public String sound;
    public String task_id;
    public String text;
    public String ticker;
    public String title;
    public String url;
}
