/*
 * Holds the request parameters shared by all command calls. These are the session fields, the
 * device fields, and the per-request args, timestamp and signature that CommandManager writes
 * before each body is built. The instance comes from RestFactory and is read by the envelope
 * builder. Its getters and setters are plain field access with no checks.
 */
package com.bratera.site.rest.command;

public class ParamManager {

    /**
     * Starts empty; CommandManager puts it into the envelope only on authenticated calls, and
     * getEncryptToken returns "" while it is empty.
     */
    private String token = "";
    /*用户ID*/
    private String uid = "";
    /*过期时间*/
    private String expired = "";
    /*网络地址*/
    private String localIP = "192.168.1.1";
    /*版本*/
    private String version = "1.0.0";
    /*通讯报文格式*/
    private String format = "json";
    /*设备型号*/
    private String devcode = "";
    /*设备类型*/
    private String devtype = "android";
    /*设备码*/
    private String deviceid = "";
    /*其他参数*/
    private String args;

    /**
     * ts holds milliseconds since the epoch from System.currentTimeMillis. args and sig start null
     * until setPreferences or clean sets them.
     */
    private long ts;

    private String sig;

    /**
     * Resets the session and per-request fields to "" or 0. localIP, version, format, devcode,
     * devtype and deviceid keep their values through the reset.
     */
    public void clean() {
        this.token = "";
        this.uid = "";
        this.expired = "";
        this.sig = "";
        this.args = "";
        this.ts = 0;
    }

    public String getArgs() {
        return args;
    }

    public String getDevcode() {
        return devcode;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public String getDevtype() {
        return devtype;
    }

    public String getExpired() {
        return expired;
    }

    public String getFormat() {
        return format;
    }

    public String getLocalIP() {
        return localIP;
    }

    public String getSig() {
        return sig;
    }

    public String getToken() {
        return token;
    }

    public long getTs() {
        return ts;
    }

    public String getUid() {
        return uid;
    }

    public String getVersion() {
        return version;
    }

    public void setArgs(String args) {
        this.args = args;
    }

    public void setDevcode(String devcode) {
        this.devcode = devcode;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public void setDevtype(String devtype) {
        this.devtype = devtype;
    }

    public void setExpired(String expired) {
        this.expired = expired;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setLocalIP(String localIP) {
        this.localIP = localIP;
    }

    public void setSig(String sig) {
        this.sig = sig;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}
